/*
 * Parses a raw MIME message from bytes into an ordered header list and a body, splits a multipart
 * body at its boundary into nested MimeMessage parts, and rebuilds the bytes on demand. The
 * parsing constructor runs parseHeaders before parseParts and then clears the changed flag. As a
 * result, getMessage returns the original input untouched until a setter, header method or part
 * method sets that flag on this message or on any nested part. Headers live in two structures that
 * addHeader, addReplaceHeader and removeHeader keep in step: the ordered headers vector and
 * headerIndex, which is keyed by lowercased name. A body is held either as messageBody, the
 * still-encoded bytes from parsing, or as definedBody, caller-supplied bytes that getMessage
 * encodes with the codec for the transfer-encoding header. Several methods also branch on the
 * static mode field, which all instances share.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteTokenizer;
import com.elrorio.util.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MimeMessage implements Serializable
{
   /**
    * Body supplied through a setBody overload or setBodyAsFile, kept unencoded. Every setter that
    * fills it also nulls messageBody, so the two never compete for the same body. getMessage
    * encodes it when serializing.
    */
   protected byte[] definedBody;
   /**
    * Body as it appeared in parsed input, still transfer-encoded; for a multipart message it holds
    * only the text before the first boundary. getBodyData decodes it on read, and it takes
    * precedence over definedBody there and in getRawBodyData.
    */
   protected byte[] messageBody;
   /**
    * The bytes given to the parsing constructor; getMessage returns this exact array while nothing
    * has changed.
    */
   protected byte[] message;
   /**
    * Cached header value, updated by addHeader and addReplaceHeader when a header's lowercased
    * name equals strings[5], and set directly by setContentType and addPart.
    */
   protected String contentType;
   protected String characterEncoding;
   /**
    * Headers in the order added; duplicate names are allowed here.
    */
   protected Vector headers;
   protected Vector parts;
   /**
    * Maps a lowercased header name to the header most recently stored under it, because each put
    * overwrites the earlier entry; so a name added twice appears twice in headers but only the
    * later one is found by getHeader.
    */
   protected Hashtable headerIndex;
   /**
    * Set by every mutator and cleared at the end of the parsing constructor, since parsing itself
    * calls addHeader and addPart; isChanged also consults nested parts.
    */
   protected boolean changed;
   /**
    * Only recorded for getBodyAsFile; nothing in this class reads the file's bytes.
    */
   private File bodyFile;

   /**
    * Builds an empty message for assembly by the caller; when mode is 0 a Validator is consulted
    * and a RuntimeException carrying its message is thrown if it reports invalid.
    */
   public MimeMessage()
   {
      this.definedBody = null;
      this.messageBody = null;
      this.message = null;
      this.contentType = null;
      this.characterEncoding = null;
      this.headers = new Vector();
      this.parts = new Vector();
      this.headerIndex = new Hashtable();
      this.changed = false;
      this.bodyFile = null;
      Validator validator = new Validator();
      if (mode == 0)
      {
         if (validator.isValid())
         {
            this.headers = new Vector();
            this.parts = new Vector();
         }
         else {
            throw new RuntimeException(validator.getMessage());
         }
      }
   }

   /**
    * Splits data into header and body bytes, then parses each. Any Exception raised while parsing
    * is caught and not rethrown, so the object keeps whatever headers and parts were added before
    * the failure.
    */
   public MimeMessage(byte[] data) throws MimeException
   {
      this.definedBody = null;
      this.messageBody = null;
      this.message = null;
      this.contentType = null;
      this.characterEncoding = null;
      this.headers = new Vector();
      this.parts = new Vector();
      this.headerIndex = new Hashtable();
      this.changed = false;
      this.bodyFile = null;
      // Kept so getMessage can hand back the input unchanged when no edit follows.
      this.message = data;
      try
      {
         ByteBuffer source = new ByteBuffer(data);
         ByteBuffer headerPart = new ByteBuffer();
         ByteBuffer bodyPart = new ByteBuffer();
         // The body starts four bytes past the start of the match, so the separator is consumed as
         // a four-byte sequence.
         int separator = source.indexOf(strings[12].getBytes());
         if (separator != -1)
         {
            headerPart.append(source.getBuffer(0, separator));
            bodyPart.append(source.getBuffer(separator + 4));
         }
         else
         {
            // no header/body separator found: split line by line
            ByteTokenizer tokenizer = new ByteTokenizer(source, strings[4].getBytes(), true, false);
            // Latches to 1 at the first line that is neither a continuation nor contains ':';
            // every later line goes to the body even if it looks like a header. For lines "A: 1",
            // " x", "hello", "B: 2" the header gets the first two and the body gets "hello" and
            // "B: 2".
            int inBody = 0;
            int lineCount = 0;
            while (tokenizer.hasMoreElements())
            {
               ByteBuffer line = (ByteBuffer)tokenizer.nextElement();
               if (inBody == 0)
               {
                  if ((line.indexOf((byte)' ') == 0) || (line.indexOf((byte)'\t') == 0))
                  {
                     // continuation of a folded header line
                     headerPart.append(line);
                     headerPart.append(strings[4].getBytes());
                     lineCount++;
                     continue;
                  }
                  if (line.indexOf((byte)':') != -1)
                  {
                     headerPart.append(line);
                     headerPart.append(strings[4].getBytes());
                     lineCount++;
                     continue;
                  }
               }
               inBody = 1;
               bodyPart.append(line);
               bodyPart.append(strings[4].getBytes());
               lineCount++;
            }
         }
         // Headers must be in place first, because parseParts looks up the type header and its
         // boundary attribute to decide whether to split the body.
         parseHeaders(headerPart);
         parseParts(bodyPart);
      }
      catch (Exception e)
      {
         // Parsing calls addHeader and addPart, which set changed; it is reset so that a freshly
         // parsed message serializes from its cached bytes.
         this.changed = false;
         return;
      }
      finally
      {
         this.changed = false;
      }
   }

   /**
    * Returns cached input when possible; otherwise rebuilds headers, a separator line, the body
    * and each part (recursively through the part's own getMessage), ending with a closing boundary
    * line when parts exist.
    */
   public byte[] getMessage()
      throws MimeException
   {
      // The cache needs message to be non-null, so a message built with the no-argument
      // constructor is always rebuilt.
      if ((this.message != null) && (!isChanged()))
         return this.message;
      try
      {
         ByteBuffer out = new ByteBuffer();
         for (int i = 0; i < this.headers.size(); i++)
         {
            out.append(((MimeHeader)this.headers.elementAt(i)).toString(), strings[0]);
            out.append(strings[4], strings[0]);
         }
         // A caller-supplied body is encoded on the way out. Here every part is preceded by
         // strings[4] before its boundary line, with one further strings[4] ahead of the first
         // part.
         if ((this.definedBody != null) && (this.definedBody.length > 0))
         {
            out.append(strings[4], strings[0]);

            Codec codec = CodecFactory.getCodec(getContentTransferEncoding());
            // With no codec for the transfer encoding, the bytes go out as given.
            if (codec == null)
            {
               out.append(this.definedBody);
            }
            else
            {
               char[] encoded = codec.encode(this.definedBody);
               if (codec instanceof Uuencode)
               {
                  // break the encoded output every 64 characters
                  for (int j1 = 0; j1 < encoded.length; j1++)
                  {
                     // Inserts '\n' before every 64th character after the first; for 130 encoded
                     // characters, breaks land before index 64 and 128, giving lines of 64, 64 and
                     // 2.
                     if ((j1 % 64 == 0) && (j1 > 0))
                        out.append('\n');
                     out.append(encoded[j1]);
                  }
               }
               else
               {
                  out.append(new String(encoded), strings[0]);
               }
            }
            if (this.parts.size() > 0)
               out.append(strings[4], strings[0]);
            for (int n = 0; n < this.parts.size(); n++)
            {
               out.append(strings[4], strings[0]);
               out.append(strings[3], strings[0]);
               out.append(getBoundary(), strings[0]);
               out.append(strings[4], strings[0]);
               out.append(((MimeMessage)this.parts.elementAt(n)).getMessage());
            }
         }
         else
         {
            // Parsed body branch: messageBody is written as stored, without re-encoding. The first
            // part's boundary line follows the body directly, with no leading strings[4].
            out.append(strings[4], strings[0]);
            byte[] body = this.messageBody;
            if ((body != null) && (body.length > 0))
            {
               out.append(this.messageBody);
               if (this.parts.size() > 0)
                  out.append(strings[4], strings[0]);
            }
            for (int n = 0; n < this.parts.size(); n++)
            {
               if (n != 0)
                  out.append(strings[4], strings[0]);
               out.append(strings[3], strings[0]);
               out.append(getBoundary(), strings[0]);
               out.append(strings[4], strings[0]);
               out.append(((MimeMessage)this.parts.elementAt(n)).getMessage());
            }
         }
         // Closing boundary: the boundary framed by strings[3] on both sides, as written by
         // getBoundary, which trims the value but keeps any quotes.
         if (this.parts.size() > 0)
         {
            out.append(strings[4], strings[0]);
            out.append(strings[3], strings[0]);
            out.append(getBoundary(), strings[0]);
            out.append(strings[3], strings[0]);
            out.append(strings[4], strings[0]);
         }
         return out.toByteArray();
      }
      catch (UnsupportedEncodingException e)
      {
         // Raised when strings[0], used as the charset name for every text append, is not
         // supported.
         throw new MimeException(strings[2], e);
      }
   }

   // true if this message or any of its parts, at any depth, changed since it was parsed
   private boolean isChanged()
   {
      for (int i = 0; i < this.parts.size(); i++)
      {
         if (((MimeMessage)this.parts.elementAt(i)).isChanged())
            return true;
      }
      return this.changed;
   }

   /**
    * Leaves the whole body in messageBody unless the type header exists, its lowercased value
    * starts with strings[10], and it has a boundary attribute. Otherwise the body is cut at the
    * closing marker and split at each delimiter into parts.
    */
   private void parseParts(ByteBuffer body)
      throws UnsupportedEncodingException, MimeException
   {
      MimeHeader typeHeader = getHeader(strings[7]);
      if (typeHeader == null)
      {
         this.messageBody = body.toByteArray();
         return;
      }
      if (!typeHeader.getValue().toLowerCase().startsWith(strings[10]))
      {
         this.messageBody = body.toByteArray();
         return;
      }
      MimeHeaderAttr boundaryAttr = typeHeader.getAttribute(strings[9]);
      if ((boundaryAttr == null) || (boundaryAttr.value == null))
      {
         this.messageBody = body.toByteArray();
         return;
      }
      boundaryAttr = typeHeader.getAttribute(strings[9]);
      // Quotes are removed from the trimmed boundary before it is matched against the body.
      String delimiter = strings[19] + removeChar(boundaryAttr.value.trim(), '"') + strings[4];
      // Looks first for the closing marker with the strings[19] prefix, then for one with the
      // strings[3] prefix; content after the marker is dropped, and without either marker the
      // whole body is split.
      int end = body.indexOf(strings[19] + removeChar(boundaryAttr.value.trim(), '"') + strings[3], strings[0]);
      if (end == -1)
         end = body.indexOf(strings[3] + removeChar(boundaryAttr.value.trim(), '"') + strings[3], strings[0]);
      ByteBuffer content;
      if (end == -1)
         content = body.getBuffer(0);
      else
         content = body.getBuffer(0, end);
      if (content.startsWith(strings[3], strings[0]))
      {
         ByteBuffer prefixed = new ByteBuffer();
         prefixed.append(strings[4], strings[0]);
         prefixed.append(content);
         content = prefixed;
      }
      // Each token after the preamble becomes a part parsed by a new MimeMessage, so nested
      // multiparts recurse. addPart also removes this message's strings[1] header when mode is 0.
      ByteTokenizer tokenizer = new ByteTokenizer(content, delimiter.getBytes(strings[0]), true, false);
      // the text before the first boundary is the preamble
      if (tokenizer.hasMoreElements())
         this.messageBody = tokenizer.nextBuffer().toByteArray();
      while (tokenizer.hasMoreElements())
      {
         ByteBuffer partData = tokenizer.nextBuffer();
         addPart(new MimeMessage(partData.toByteArray()));
      }
   }

   /**
    * Tokenizes on CR LF bytes and joins each header line with the following lines that start with
    * space or tab before handing it to MimeHeader.parse. For pieces "A: 1", " 2", "B: 3", the
    * first header is built from "A: 1" and " 2" appended together, and "B: 3" is parsed last as
    * the final lookahead line.
    */
   private void parseHeaders(ByteBuffer headerData)
      throws UnsupportedEncodingException, MimeException
   {
      byte[] crlf = { 13, 10 };
      ByteTokenizer tokenizer = new ByteTokenizer(headerData, crlf, true);
      MimeHeader header = null;
      ByteBuffer line = tokenizer.nextBuffer();
      ByteBuffer headerLine = new ByteBuffer();
      // A single piece is parsed as one header and kept only when MimeHeader reports it valid.
      if (!tokenizer.hasMoreElements())
      {
         header = new MimeHeader();
         header.parse(headerData);
         if (header.isValid())
            addHeader(header);
      }
      while (tokenizer.hasMoreElements())
      {
         // set when the input ends inside a folded header line
         boolean endsInFold = false;
         // line is always one piece ahead: it holds the next header's start once the fold loop
         // stops.
         headerLine.append(line);
         line = tokenizer.nextBuffer();
         while (line.startsWith(" ", strings[0]) || line.startsWith("\t", strings[0]))
         {
            headerLine.append(line);
            // If input ends inside a fold, the last piece is already in headerLine; the flag stops
            // it being added again as a separate header below.
            if (!tokenizer.hasMoreElements())
            {
               endsInFold = true;
               break;
            }
            line = tokenizer.nextBuffer();
         }
         // Blank accumulated lines produce no header.
         if (headerLine.toString().trim().length() > 0)
         {
            header = new MimeHeader();
            header.parse(headerLine);
            addHeader(header);
         }
         headerLine = new ByteBuffer();
         // After the tokenizer runs dry, the final lookahead line is parsed on its own; this path
         // does not check isValid.
         if ((!tokenizer.hasMoreElements()) && (!endsInFold))
         {
            headerLine.append(line);
            header = new MimeHeader();
            header.parse(headerLine);
            addHeader(header);
         }
      }
   }

   /**
    * Copies every character except unwanted; removeChar("\"abc\"", '"') gives "abc". Used to strip
    * quotes from a boundary value.
    */
   protected static String removeChar(String text, char unwanted)
   {
      int length = text.length();
      StringBuffer result = new StringBuffer(length);
      for (int j = 0; j < length; j++)
      {
         char c = text.charAt(j);
         if (c != unwanted)
            result.append(c);
      }
      return result.toString();
   }

   /**
    * Stores the value and writes it as the strings[7] header, replacing any header of that name in
    * place.
    */
   public void setContentType(String type)
      throws MimeException
   {
      synchronized (this)
      {
         this.contentType = type;
      }
      addReplaceHeader(new MimeHeader(strings[7], type));
   }

   public String getContentType()
   {
      return this.contentType;
   }

   /**
    * Value of the strings[1] header, or null when it is missing and mode is 0; getMessage uses it
    * to pick the encoding codec.
    */
   public String getContentTransferEncoding()
   {
      MimeHeader header = getHeader(strings[1]);
      if ((mode == 0) && (header == null))
         return null;
      return header.getValue();
   }

   /**
    * Marks the message changed and clears messageBody, so body readers and getMessage use
    * definedBody, which is set to the bytes of strings[6] in the platform charset.
    */
   public void setBodyAsFile(File file)
   {
      this.changed = true;
      this.bodyFile = file;
      this.definedBody = strings[6].getBytes();
      this.messageBody = null;
   }

   public File getBodyAsFile()
   {
      return this.bodyFile;
   }

   /**
    * Encodes with the platform default charset and, unlike the charset overload, leaves the type
    * header alone.
    */
   public void setBody(String body)
   {
      synchronized (this)
      {
         setBody(body.getBytes());
      }
   }

   /**
    * Encodes body with the given charset, then makes sure a strings[7] header exists, creating it
    * with the value strings[17]. When that header's lowercased value starts with strings[13], a
    * strings[16] attribute naming the charset is added. changed is set before the encoding
    * attempt, so it stays set even when MimeException is thrown.
    */
   public void setBody(String body, String charset)
      throws MimeException
   {
      synchronized (this)
      {
         this.changed = true;
         try
         {
            this.definedBody = body.getBytes(charset);
            this.messageBody = null;
         }
         catch (UnsupportedEncodingException e)
         {
            throw new MimeException(strings[14] + charset + strings[15], e);
         }

         MimeHeader typeHeader = getHeader(strings[7]);
         if (typeHeader == null)
            typeHeader = new MimeHeader(strings[7], strings[17]);
         String value = typeHeader.getValue().toLowerCase();
         if (value.startsWith(strings[13]))
         {
            value = charset;
            if (value == null)
               typeHeader.addAttribute(new MimeHeaderAttr(strings[16], strings[0]));
            else
               typeHeader.addAttribute(new MimeHeaderAttr(strings[16], charset));
         }
         addReplaceHeader(typeHeader);
      }
   }

   /**
    * Keeps the given array reference as the body and drops any parsed body.
    */
   public void setBody(byte[] body)
   {
      synchronized (this)
      {
         this.changed = true;
         this.definedBody = body;
         this.messageBody = null;
      }
   }

   /**
    * Reads the whole file into memory in 1024-byte chunks and stores it through setBody(byte[]);
    * the stream is closed in the finally block whether or not reading fails.
    */
   public void setBody(File file)
      throws IOException
   {
      synchronized (this)
      {
         FileInputStream in = new FileInputStream(file);
         try
         {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            for (int count = 0; (count = in.read(chunk)) != -1; )
            {
               out.write(chunk, 0, count);
            }
            setBody(out.toByteArray());
         }
         catch (IOException e)
         {
            throw e;
         }
         finally
         {
            in.close();
         }
      }
   }

   /**
    * Same lookup as getHeader, returning its value; null for a missing header when mode is 0.
    */
   public String getHeaderValue(String name)
   {
      MimeHeader header = getHeader(name);
      if ((mode == 0) && (header == null))
         return null;
      return header.getValue();
   }

   /**
    * Keys are stored lowercased, so the direct lookup normally finds the header. When mode is 0
    * and it misses, each key is compared with equalsIgnoreCase.
    */
   public MimeHeader getHeader(String name)
   {
      MimeHeader header = (MimeHeader)this.headerIndex.get(name.toLowerCase());
      if ((mode == 0) && (header == null))
      {
         Enumeration keys = this.headerIndex.keys();
         while (keys.hasMoreElements())
         {
            String key = (String)keys.nextElement();
            if (key.equalsIgnoreCase(name))
            {
               header = (MimeHeader)this.headerIndex.get(key);
               break;
            }
         }
      }
      return header;
   }

   /**
    * Decodes getBodyData with the charset from the type header's strings[16] attribute, defaulting
    * to strings[18]. An unsupported charset falls back to the platform default. Any other
    * exception leaves the result null, which becomes "" when mode is 0.
    */
   public String getBody()
      throws MimeException
   {
      String body = null;
      byte[] data = null;
      try
      {
         String charset = null;
         MimeHeader typeHeader = getHeader(strings[7]);
         if (typeHeader != null)
         {
            MimeHeaderAttr charsetAttr = typeHeader.getAttribute(strings[16]);
            if (charsetAttr != null)
               charset = charsetAttr.getValue();
         }
         if (charset == null)
            charset = strings[18];
         data = getBodyData();
         if (data != null)
            body = new String(data, charset);
      }
      catch (UnsupportedEncodingException e)
      {
         body = new String(data);
      }
      catch (Exception e)
      {
      }
      if ((mode == 0) && (body == null))
         body = "";
      return body;
   }

   /**
    * A parsed body is decoded with the codec named by the strings[1] header, reading the stored
    * bytes as strings[0] characters. With no codec, the messageBody array itself is returned. Only
    * when there is no parsed body is definedBody returned. Exceptions are printed and yield null.
    */
   public byte[] getBodyData()
      throws MimeException
   {
      byte[] data = null;
      try
      {
         if (this.messageBody != null)
         {
            Codec codec = null;
            MimeHeader encodingHeader = getHeader(strings[1]);
            if (encodingHeader != null)
               codec = CodecFactory.getCodec(encodingHeader.getValue());
            if (codec != null)
               return codec.decode(new String(this.messageBody, strings[0]).toCharArray());
            return this.messageBody;
         }
         data = this.definedBody;
      }
      catch (UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return data;
   }

   /**
    * Same precedence as getBodyData, but the bytes are returned without decoding.
    */
   public byte[] getRawBodyData()
   {
      if (this.messageBody != null)
         return this.messageBody;
      return this.definedBody;
   }

   /**
    * Trimmed boundary attribute of the type header, or null when that header or its attribute is
    * absent; surrounding quotes are kept.
    */
   public String getBoundary()
      throws MimeException
   {
      String boundary = null;
      MimeHeader typeHeader = getHeader(strings[7]);
      if (typeHeader == null)
         return null;
      MimeHeaderAttr boundaryAttr = typeHeader.getAttribute(strings[9]);
      if ((boundaryAttr == null) || (boundaryAttr.value == null))
         return null;
      boundary = boundaryAttr.getValue().trim();
      return boundary;
   }

   /**
    * Decimal text of a random double in [0, 1000), such as "523.91"; it makes generated boundaries
    * differ between calls in the same millisecond.
    */
   private String randomSuffix()
   {
      return Double.toString(Math.random() * 1000.0D);
   }

   /**
    * Appends the part and, when mode is 0, makes sure a boundary exists and removes the strings[1]
    * header on every call. getMessage therefore writes parts with this message's boundary and no
    * transfer-encoding header of its own.
    */
   public void addPart(MimeMessage part)
      throws MimeException
   {
      synchronized (this)
      {
         this.changed = true;
         this.parts.addElement(part);

         if (mode == 0)
         {
            if (getBoundary() == null)
            {
               // Boundary text is strings[11], then the current time in milliseconds, then
               // randomSuffix.
               String boundary = strings[11] + Long.toString(System.currentTimeMillis()) + "" + randomSuffix();

               MimeHeader existing = getHeader(strings[7]);
               MimeHeader typeHeader = new MimeHeader(strings[7], strings[8]);
               if (existing != null)
               {
                  // An existing type header is reused only when its value starts with strings[10];
                  // this check is case-sensitive, unlike the lowercased check in parseParts.
                  // contentType is set to strings[8] in either case.
                  if (existing.getValue().startsWith(strings[10]))
                     typeHeader = existing;
               }
               typeHeader.addAttribute(new MimeHeaderAttr(strings[9], boundary));
               addReplaceHeader(typeHeader);
               this.contentType = new String(strings[8]);
            }
            removeHeader(strings[1]);
         }
      }
   }

   public Enumeration getParts()
   {
      return this.parts.elements();
   }

   /**
    * The index must be in range or Vector throws ArrayIndexOutOfBoundsException; the boundary
    * header is left in place.
    */
   public void removePart(int index)
   {
      synchronized (this)
      {
         this.changed = true;
         this.parts.removeElementAt(index);
      }
   }

   public void removeParts()
   {
      synchronized (this)
      {
         this.changed = true;
         this.parts.clear();
      }
   }

   /**
    * Appends header, allowing duplicate names, and points headerIndex at it. When mode is not 0,
    * changed is still set but nothing is stored.
    */
   public void addHeader(MimeHeader header)
   {
      synchronized (this)
      {
         this.changed = true;
         String lowerName = header.name.toLowerCase();
         if (mode != 0)
            return;
         if (lowerName.equals(strings[5]))
            this.contentType = header.value;
         this.headers.addElement(header);
         this.headerIndex.put(header.getName().toLowerCase(), header);
      }
   }

   /**
    * Replaces the first header with the same name (ignoring case) in its original position, or
    * appends it when none exists. Any later duplicates stay in headers, but headerIndex now maps
    * the name to the new header.
    */
   public void addReplaceHeader(MimeHeader header)
   {
      synchronized (this)
      {
         this.changed = true;
         int index = indexOfHeader(header.name);
         if ((mode != 0) || (index != -1))
            this.headers.set(index, header);
         else
            addHeader(header);
         if (header.name.toLowerCase().equals(strings[5]))
            this.contentType = header.value;
         if (mode != 0)
            this.headers.set(index, header);
         this.headerIndex.put(header.name.toLowerCase(), header);
      }
   }

   public void addReplaceHeader(String name, String value)
      throws MimeException
   {
      synchronized (this)
      {
         addReplaceHeader(new MimeHeader(name, value));
      }
   }

   /**
    * Position of the first header whose name matches ignoring case, or -1 when none does.
    */
   private int indexOfHeader(String name)
   {
      int index = -1;
      for (int j = 0; j < this.headers.size(); j++)
      {
         MimeHeader header = (MimeHeader)this.headers.elementAt(j);
         if (header.name.toLowerCase().equals(name.toLowerCase()))
         {
            index = j;
            break;
         }
      }
      return index;
   }

   public void addHeader(String name, String value)
      throws MimeException
   {
      addHeader(new MimeHeader(name, value));
   }

   /**
    * Does nothing, and leaves changed alone, when the lowercased name is not indexed. Otherwise
    * every header with that name is removed.
    */
   public void removeHeader(String name)
   {
      if (!this.headerIndex.containsKey(name.toLowerCase()))
         return;
      this.changed = true;
      // Matches are gathered first and removed afterwards, so removals do not shift indices while
      // the loop scans headers.
      Vector matches = new Vector();

      for (int i = 0; i < this.headers.size(); i++)
      {
         MimeHeader header = (MimeHeader)this.headers.elementAt(i);
         if (header.getName().equalsIgnoreCase(name))
            matches.add(header);
      }
      for (int i = 0; i < matches.size(); i++)
      {
         this.headers.remove(matches.elementAt(i));
      }
      this.headerIndex.remove(name.toLowerCase());
   }

   public Enumeration getHeaders()
   {
      return this.headers.elements();
   }

   /**
    * Builds a new vector of matching headers, so later header changes do not alter the returned
    * enumeration.
    */
   public Enumeration getHeaders(String name)
   {
      Vector matches = new Vector();
      for (int i = 0; i < this.headers.size(); i++)
      {
         MimeHeader header = (MimeHeader)this.headers.elementAt(i);
         if (header.getName().equalsIgnoreCase(name))
            matches.addElement(header);
      }
      return matches.elements();
   }

   /**
    * Parts are numbered in the order they were added or parsed; an out-of-range index throws from
    * Vector.
    */
   public MimeMessage getPart(int index)
   {
      return (MimeMessage)this.parts.elementAt(index);
   }

   /**
    * Shared by all instances. The value 0 enables the Validator check, the case-insensitive header
    * scan, null results for missing headers, the "" body default and boundary handling in addPart.
    * Other values skip those steps.
    */
   public static int mode;
   public static int controlState;
   /**
    * Twenty texts built once by the static block and used as header names, separators, markers and
    * charset names throughout the class.
    */
   private static final String[] strings;

   /**
    * Builds each entry by XORing every character of a literal with one of five constants picked by
    * its position modulo 5, then interning the result.
    */
   static
   {
      String[] arreglo = new String[20];
      char[] c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      String tem = new String(c1).intern();
      arreglo[0] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[1] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[2] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[3] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[4] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[5] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[6] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[7] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[8] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[9] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[10] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[11] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[12] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[13] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[14] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[15] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[16] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[17] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[18] = tem;

      c1 = "".toCharArray();
      for (int i = 0; i < c1.length; i++) {
            c1[i] = (char) (c1[i]^(i%5==0?96:i%5==1?86:i%5==2?48:i%5==3?110:114));}
      tem = new String(c1).intern();
      arreglo[19] = tem;

      strings = arreglo;
   }

}
