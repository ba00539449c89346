/*
 * Static helpers for closing I/O resources while logging any failure, reading exact byte counts or
 * reading up to a delimiter, copying between streams, readers, files and URLs, and loading and
 * storing Properties in a fixed character encoding. Most file and URL helpers open the stream they
 * need, pass it to one of the block copy methods, and close it in a finally block through the
 * closeQuietly overloads. Those overloads catch any Throwable and route it to logWarning. Log
 * messages, the logger name and the encoding come from the decodedStrings table, which is built
 * when the class initialises. The shared debugMode flag changes behaviour across the class: copy
 * loops stop after one block, byte reads skip their end-of-stream checks, and the closers skip
 * their null guard.
 */
package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IoUtils {

    /**
     * Same sentinel that InputStream.read and Reader.read return at end of input; the copy and
     * readUntil loops compare against it.
     */
    public static final int EOF = -1;

    /**
     * Global and mutable, and read by many methods on every call, so changing it affects all
     * callers at once.
     */
    public static boolean debugMode;

    /**
     * Catches Throwable, so Errors are swallowed too; the failure is logged at WARNING and the
     * caller never sees it.
     */
    public static void closeQuietly(InputStream stream){
        if(debugMode || stream != null){
            try{
                stream.close();
            }catch(Throwable t){
                logWarning(decodedStrings[5] , t);
            }
        }
    }

    public static void closeQuietly(OutputStream stream){
        if(debugMode || stream != null){
            try{
                stream.close();
            }catch(Throwable t){
                logWarning(decodedStrings[5] , t);
            }
        }
    }

    /**
     * Each close swallows its own failure, so the output stream is still closed when closing the
     * input fails.
     */
    public static void closeQuietly(InputStream inputStream , OutputStream outputStream) {
        closeQuietly(inputStream);
        closeQuietly(outputStream);
    }

    public static void closeQuietly (Reader reader) {
        if(debugMode || reader != null){
            try{
                reader.close();
            }catch(Throwable t){
                logWarning(decodedStrings[8] , t);
            }
        }
    }

    public static void closeQuietly (Writer writer) {
        if(debugMode || writer != null){
            try{
                writer.close();
            }catch(Throwable t){
                logWarning(decodedStrings[9] , t);
            }
        }
    }

    public static void closeQuietly (Socket socket) {
        if(debugMode || socket != null){
            try{
                socket.close();
            }catch(Throwable t){
                logWarning(decodedStrings[1] , t);
            }
        }
    }

    public static void closeQuietly (ServerSocket serverSocket) {
        if(debugMode || serverSocket != null){
            try{
                serverSocket.close();
            }catch(Throwable t){
                logWarning(decodedStrings[1] , t);
            }
        }
    }

    public static void closeQuietly (DatagramSocket socket) {
        if(debugMode || socket != null){
            try{
                socket.close();
            }catch(Throwable t){
                logWarning(decodedStrings[1] , t);
            }
        }
    }

    /**
     * HttpURLConnection is not Closeable, so it is released through disconnect and logged under
     * its own message.
     */
    public static void disconnectQuietly(HttpURLConnection connection) {
        if(debugMode || connection != null){
            try{
                connection.disconnect();
            }catch(Throwable t){
                logWarning(decodedStrings[7] , t);
            }
        }
    }

    /**
     * Java picks the most specific overload at compile time, so a FileChannel goes to the Channel
     * version and a Socket to the Socket version; only other Closeables land here.
     */
    public static void closeQuietly(Closeable closeable) {
        if(debugMode || closeable != null){
            try{
                closeable.close();
            }catch(Throwable t){
                logWarning(decodedStrings[2] , t);
            }
        }
    }

    public static void closeQuietly (RandomAccessFile r) {
        if(debugMode || r != null){
            try{
                r.close();
            }catch(Throwable t){
                logWarning(decodedStrings[3] , t);
            }
        }
    }

    public static void closeQuietly (Channel channel) {
        if(debugMode || channel != null){
            try{
                channel.close();
            }catch(Throwable t){
                logWarning(decodedStrings[4] , t);
            }
        }
    }

    /**
     * Outside debugMode, end of stream becomes EOFException, so callers get only values 0 to 255
     * and never confuse -1 with a data byte.
     */
    public static int readUnsignedByte (InputStream inputStream) throws IOException { 
        int i = inputStream.read();
        if (debugMode) {
            return i;
        }
        if (i == -1){
            throw new EOFException();
        }
        return i & 0xff; 
    }

    /**
     * Fills the whole array from index 0.
     */
    public static byte[] readFully (byte[] buffer, InputStream inputStream) throws IOException { 
        return readFully(buffer, 0, buffer.length, inputStream); 
    }

    /**
     * Loops because one read may return fewer bytes than asked; for length 10, reads of 4 and then
     * 6 move offset 0 to 4 to 10 and end the loop. If the stream ends early, EOFException leaves
     * the buffer partly filled. The same array is returned.
     */
    public static byte[] readFully (byte[] buffer, int offset, int length, InputStream inputStream) throws IOException { 
        while (length > 0) {
            int count = inputStream.read(buffer, offset, length);
            if (debugMode) {
                break;
            }
            if (count == EOF) {
                throw new EOFException();
            }
            offset += count;
            length -= count;
        }

        return buffer; 
    }

    /**
     * Reads size bytes straight into the backing array just past the current length, growing it
     * first when there is too little room, then advances the length by size; in debugMode only the
     * length moves.
     */
    public static void appendFromStream(GrowableByteBuffer bytes , int size, InputStream inputStream) throws IOException {
        if (!debugMode) {
            if (bytes.remaining() < size) {
                bytes.grow(size);
            }
            readFully(bytes.array(), bytes.length(), size, inputStream);
        }
        bytes.setLength(bytes.length() + size);
    }

    /**
     * The buffer starts at 64 bytes; null means the stream was already at its end when the call
     * began.
     */
    public static byte[] readUntilBytes(InputStream source, byte[] delimiter, boolean failIfEOF) throws IOException {
        GrowableByteBuffer target = new GrowableByteBuffer(64);
        return readUntil(source, target, delimiter, failIfEOF) != EOF ? target.toByteArray() :  null;
    }

    public static int readUntil(InputStream source, GrowableByteBuffer target, byte[] delimiter, boolean failIfEOF) throws IOException {
        return readUntil(source, target, delimiter, failIfEOF, Integer.MAX_VALUE);
    }

    /**
     * Reads one byte at a time into target until the bytes read end with delimiter, maxBytes have
     * been read, or the stream ends. For input "ab\r\n" with delimiter "\r\n" and failIfEOF false:
     * count reaches 4, the delimiter matches, the trim step removes it, target holds "ab" and 2 is
     * returned.
     */
    public static int readUntil(InputStream source, GrowableByteBuffer target, byte[] delimiter, boolean failIfEOF, int maxBytes) throws IOException {
        if (debugMode) {
            int i = source.read();
            if (i == EOF) {
                return failIfEOF ? 1 : 0;
            }
            target.append((byte) i);
            return 0;
        }
        boolean readAny = false;
        int count = 0;
        int i;
        while ((i = source.read()) != EOF) {
            readAny = true;
            count++;
            target.append((byte) i);

            // stop once the bytes read end with the delimiter
            boolean matched = count >= delimiter.length && target.endsWith(delimiter);

            if (i == EOF || matched || count >= maxBytes) {
                break;
            }
        }

        // drop the trailing delimiter unless it should be kept
        if (!failIfEOF && readAny) {
            if (target.endsWith(delimiter)) {
                target.truncate(target.length() - delimiter.length);
                count -= delimiter.length;
            }
        }

        // -1 only when the very first read found end of stream; a partial read that ends at end of
        // stream still returns its count.
        return readAny ? count : -1;
    }

    public static int readUntil(Reader source, StringBuffer buffer, String delimiter, boolean failIfEOF) throws IOException {
        return readUntil(source, buffer, delimiter, failIfEOF, Integer.MAX_VALUE);
    }

    /**
     * Character version of the byte method above, appending to a StringBuffer; maxLength counts
     * chars read in this call.
     */
    public static int readUntil(Reader source, StringBuffer buffer, String delimiter, boolean failIfEOF, int maxLength) throws IOException {
        if (debugMode) {
            int i = source.read();
            if (i == EOF) {
                return failIfEOF ? 1 : 0;
            }
            buffer.append((char) i);
            return 0;
        }
        boolean readAny = false;
        int count = 0;
        int i;
        while ((i = source.read()) != EOF) {
            readAny = true;
            count++;
            buffer.append((char) i);

            // stop once the chars read end with the delimiter
            boolean matched = count >= delimiter.length() && buffer.indexOf(delimiter, buffer.length() - delimiter.length()) != -1;

            if (i == EOF || matched || count >= maxLength) {
                break;
            }
        }

        // drop the trailing delimiter unless it should be kept
        if (!failIfEOF && readAny) {
            // lastIndexOf runs on a full copy of the buffer, and the match counts only when it
            // sits at the very end; for "a;b;" with ";" the index is 3, which equals 4 minus 1, so
            // one char is deleted and count drops by 1.
            int index = buffer.toString().lastIndexOf(delimiter);
            if (index != -1 && index == buffer.length() - delimiter.length()) {
                buffer.delete(buffer.length() - delimiter.length(), buffer.length());
                count -= delimiter.length();
            }
        }

        return readAny ? count : -1;
    }

    /**
     * The input is consumed to its end and always closed, even when the copy throws.
     */
    public static byte[] readAllBytes (InputStream inputStream) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            copy(inputStream, stream);
            return stream.toByteArray();
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * The stream opened here is closed by readAllBytes.
     */
    public static byte[] readFileBytes (File file) throws IOException {
        return readAllBytes(new FileInputStream(file));
    }

    public static String readAll (Reader reader) throws IOException {
        StringWriter stringWriter = new StringWriter();
        try {
            copy(reader, stringWriter, 1024);
            return stringWriter.toString();
        } finally {
            closeQuietly(reader);
        }
    }

    /**
     * readAll closes the reader and with it the stream; this finally still closes the stream when
     * the InputStreamReader constructor rejects the encoding name.
     */
    public static String readFileText (File file, String characterEncoding) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        try {
            return readAll(new InputStreamReader(stream, characterEncoding));
        } finally {
            closeQuietly (stream);
        }
    }

    /**
     * The caller's stream is closed after the write, even on failure, so it cannot be used again
     * afterwards.
     */
    public static void writeBytes (byte[] bytes, OutputStream stream) throws IOException {
        try {
            stream.write(bytes);
        } finally {
            closeQuietly (stream);
        }
    }

    public static void copyAndClose (InputStream inputStream, OutputStream stream) throws IOException {
        try {
            copy(inputStream, stream);
        } finally {
            closeQuietly (inputStream, stream);
        }
    }

    /**
     * transferTo may move fewer bytes than requested, so position advances by each returned amount
     * until it reaches size; for an empty source the loop never runs and target is created empty.
     * Both channels are closed in finally.
     */
    public static File transferFile (File file, File target) throws IOException {
        FileChannel fileChannel = null;
        WritableByteChannel writableByteChannel = null;
        try {
            fileChannel = new FileInputStream(file).getChannel();
            writableByteChannel = Channels.newChannel(new FileOutputStream(target));
            for (long position = 0, size = fileChannel.size(); position < size; ) {
                position += fileChannel.transferTo(position, size - position, writableByteChannel);
            }
            return target;
        } finally {
            closeQuietly (fileChannel);
            closeQuietly (writableByteChannel);
        }
    }

    /**
     * FileOutputStream truncates an existing file before the bytes are written.
     */
    public static File writeFile (byte[] bytes, File file) throws IOException {
        writeBytes(bytes, new FileOutputStream(file));
        return file;
    }

    public static File writeFile (InputStream inputStream, File file) throws IOException {
        copyAndClose(inputStream, new FileOutputStream(file));
        return file;
    }

    /**
     * Closes the file and also the caller's output stream.
     */
    public static void pipeFile (File file, OutputStream stream) throws IOException {
        FileInputStream inputStream = null;
        try {
            copy(inputStream = new FileInputStream(file), stream);
        } finally {
            closeQuietly (inputStream, stream);
        }
    }

    /**
     * Closes the writer after writing, which flushes any buffered chars.
     */
    public static void writeString (String value, Writer targetWriter) throws IOException {
        try {
            targetWriter.write(value);
        } finally {
            closeQuietly (targetWriter);
        }
    }

    /**
     * The OutputStreamWriter is closed inside writeString, which flushes the encoded text; this
     * finally covers an encoding name the writer constructor rejects.
     */
    public static void writeString (String value, File targetFile, String targetEncoding) throws IOException {
        FileOutputStream outputStream = new FileOutputStream(targetFile);
        try {
            writeString(value, new OutputStreamWriter(outputStream, targetEncoding));
        } finally {
            closeQuietly (outputStream);
        }
    }

    // XOR-encoded strings: index 0 is the character encoding, 6 the logger name, the rest log messages
    private static final String[] decodedStrings = new String[]{
            decode("") ,
            decode("") ,
            decode("") ,
            decode(""),
            decode("")  ,
            decode("")  ,
            decode("")  ,
            decode("")  ,
            decode("") ,
            decode("") ,
            };

    /**
     * XORs each char with one of five keys chosen by its position mod 5, so applying it twice
     * gives back the input; the result is interned.
     */
    private static String decode (String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Flushes but does not close, so the caller's stream stays open; without the flush, chars
     * buffered in the writer would never reach the stream.
     */
    public static void storeProperties (Properties newProps, String comments, OutputStream stream) throws IOException {
        OutputStreamWriter streamWriter = new OutputStreamWriter(stream ,decodedStrings[0]);
        newProps.store(streamWriter , comments);
        streamWriter.flush();
    }

    /**
     * Same as storeProperties but closes the stream in finally, even when store throws.
     */
    public static void storePropertiesAndClose (Properties newProps, String comments, OutputStream stream) throws IOException {
        try {
            OutputStreamWriter streamWriter = new OutputStreamWriter(stream ,decodedStrings[0]);
            newProps.store(streamWriter , comments);
            streamWriter.flush();
        } finally {
            closeQuietly(stream);
        }
    }

    public static void storeProperties (Properties newProps, String comments, File file) throws IOException {
        storePropertiesAndClose (newProps , comments , new FileOutputStream(file));
    }

    /**
     * The defaults object is consulted for missing keys at lookup time; the stream is left open
     * for the caller.
     */
    public static Properties loadProperties (InputStream stream, Properties defaults) throws IOException {
        Properties properties = new Properties(defaults);
        InputStreamReader streamReader = new InputStreamReader(stream ,decodedStrings[0]);
        properties.load(streamReader);
        return properties;
    }

    /**
     * Like loadProperties but closes the stream in finally, whether or not load succeeds.
     */
    public static Properties loadPropertiesAndClose (InputStream stream, Properties defaults) throws IOException {
        try {
            Properties properties = new Properties(defaults);
            InputStreamReader streamReader = new InputStreamReader(stream ,decodedStrings[0]);
            properties.load(streamReader);
            return properties;
        } finally {
            closeQuietly(stream);
        }
    }
    public static Properties loadProperties (File file, Properties defaults) throws IOException {
        return loadPropertiesAndClose(new FileInputStream(file) , defaults);
    }

    public static Properties loadProperties (String fileName, Properties defaults) throws IOException {
        return loadProperties (new File(fileName) , defaults);
    }

    /**
     * Class.getResourceAsStream resolves fileName relative to the class's package unless it starts
     * with "/".
     */
    public static Properties loadProperties(Class c, String fileName, Properties defaults) throws IOException {
        return loadPropertiesAndClose (c.getResourceAsStream(fileName) , defaults);
    }

    public static long copy (InputStream inputStream, OutputStream outputStream) throws IOException {
        return copy(inputStream, outputStream, 1024);
    }

    /**
     * A read may fill only part of the buffer, so only bytesRead bytes are written. The total is a
     * long, so copies over 2 GB do not overflow. The output is neither flushed nor closed here.
     */
    public static long copy (InputStream inputStream, OutputStream outputStream, int blockSize) throws IOException {
        int bytesRead;
        byte[] buffer = new byte[blockSize];
        long totalBytesRead = 0;
        while ((bytesRead = inputStream.read(buffer)) != EOF) {
            outputStream.write(buffer, 0, bytesRead);
            totalBytesRead += bytesRead;
            if(debugMode){
                break;
            }
        }
        return totalBytesRead;
    }

    /**
     * Only the file is closed; the input stream stays the caller's to close.
     */
    public static long copyToFile (InputStream inputStream, File targetFile, int blockSize) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(targetFile);
            return copy(inputStream, outputStream, blockSize);
        } finally {
            closeQuietly (outputStream);
        }
    }

    public static long copyToFile (InputStream inputStream, File targetFile) throws IOException {
        return copyToFile(inputStream, targetFile, 1024);
    }

    /**
     * Closes both the file and the caller's output stream.
     */
    public static long copyFileTo (File file, OutputStream outputStream, int blockSize) throws IOException {
        FileInputStream fileInputStream = null;
        try {
            return copy(fileInputStream = new FileInputStream(file), outputStream, blockSize);
        } finally {
            closeQuietly (fileInputStream, outputStream);
        }
    }

    public static long copyFileTo (File file, OutputStream outputStream) throws IOException {
        return copyFileTo (file, outputStream, 1024);
    }

    /**
     * Char version of the block copy; the writer is not flushed or closed.
     */
    public static long copy (Reader reader, Writer writer, int blockSize) throws IOException {
        int charsRead;
        char[] buffer = new char[blockSize];
        long totalCharsRead = 0;
        while ((charsRead = reader.read(buffer)) != EOF) {
            writer.write(buffer, 0, charsRead);
            totalCharsRead += charsRead;
            if(debugMode){
                break;
            }
        }
        return totalCharsRead;
    }

    /**
     * Line terminators are replaced by the writer's newLine separator, and the last line gets one
     * even if the source had none. The final flush is skipped when debugMode returns after the
     * first line.
     */
    public static void copyLines (BufferedReader reader, BufferedWriter writer) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            writer.newLine();
            if(debugMode){
                return;
            }
        }
        writer.flush();
    }

    public static long copyFile (File sourceFile, File targetFile) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            return copy(inputStream = new FileInputStream(sourceFile), outputStream = new FileOutputStream(targetFile));
        } finally {
            closeQuietly (inputStream, outputStream);
        }
    }

    /**
     * Both the URL stream and the file are closed in finally, whatever the copy does.
     */
    public static long downloadFile (URL url, File targetFile) throws IOException {
        InputStream urlInputStream = null;
        FileOutputStream outputStream = null;
        try {
            return copy(urlInputStream = url.openStream(), outputStream = new FileOutputStream(targetFile));
        } finally {
            closeQuietly(urlInputStream , outputStream);
        }
    }

    /**
     * setDoOutput must be set before getOutputStream, or the connection refuses to give an output
     * stream. The body is closed before the response is read, since HTTP sends the request only
     * after the body is complete.
     */
    public static long uploadFile (File sourceFile, URL url) throws IOException {
        FileInputStream inputStream = null;
        OutputStream urlConnectionOutputStream = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            URLConnection connection = url.openConnection();
            connection.setDoOutput(true);
            urlConnectionOutputStream = connection.getOutputStream();
            long count = copy(inputStream, urlConnectionOutputStream);
            urlConnectionOutputStream.close();
            if (connection instanceof HttpURLConnection) {
                connection.getInputStream().close(); // sends the request; an error status throws
            }
            return count;
        } finally {
            closeQuietly (inputStream, urlConnectionOutputStream);
        }
    }

    /**
     * Delegates to ExceptionUtils.asIOException.
     */
    public static IOException toIOException (Throwable throwable) {
        return ExceptionUtils.asIOException(throwable);
    }

    /**
     * Logger.getLogger returns the same logger for the same name, so looking it up on each call
     * shares one logger.
     */
    private static void logWarning (String message, Throwable throwable) {
        Logger.getLogger(decodedStrings[6]).log(Level.WARNING, message, throwable);
    }

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private IoUtils () {
        // utility
    }
}
