/*
 * Wraps a stream in a DataInputStream to read big-endian 32-bit ints, length-prefixed byte
 * strings, strings decoded with a fixed charset, and multi-precision integers whose prefix counts
 * bits rather than bytes. A bad length whose allocation fails, whether it is negative or too large
 * for memory, becomes an IOException with one fixed message, so callers handle a single exception
 * type. The message and the charset name are built once in the static block. The shared
 * SSHComFormat.flowState governs the zero-length and sign-byte handling of mpints.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Checks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String errorMessage;
    private static final String encoding;

    private final DataInputStream input;

    public DataReader(InputStream inputStream) {
        Checks.notNull(inputStream);

        this.input = new DataInputStream(inputStream);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        byte[] bytes;
        try {
            // The length prefix is a signed 4-byte int, so a prefix with its top bit set comes out
            // negative and lands in the NegativeArraySizeException handler.
            bytes = new byte[input.readInt()];
            // readFully blocks until the array is full, or throws EOFException if the stream ends
            // first; that exception is not converted to the fixed message.
            input.readFully(bytes);
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
        return bytes;
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), encoding);
    }

    public BigInteger readMpint() throws IOException {
        // the length is given in bits
        int byteLength = (readInt() + 7) / 8;
        // When flowState is 0, a zero byte length yields BigInteger zero built from one zero byte,
        // and nothing more is read.
        if (SSHComFormat.flowState == 0 && byteLength == 0) {
            return new BigInteger(new byte[1]);
        }

        try {
            byte[] bytes = new byte[byteLength];
            input.readFully(bytes);
            // The bytes are an unsigned magnitude, but the BigInteger constructor reads two's
            // complement, which is why the sign-byte step is needed.
            return new BigInteger(prependSignByte(bytes));
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    /**
     * When flowState is 0 and the first byte has its top bit set, a 0x00 byte is put in front. For
     * example, 0x80 0x01 becomes 0x00 0x80 0x01 and reads as 32769 rather than as a negative
     * number. Otherwise the array is returned as it is.
     */
    private byte[] prependSignByte(byte[] bytes) {
        if (SSHComFormat.flowState == 0 && bytes.length >= 1 && bytes[0] < 0) {
            byte[] prependedBytes = new byte[bytes.length + 1];
            System.arraycopy(bytes, 0, prependedBytes, 1, bytes.length);
            return prependedBytes;
        }
        return bytes;
    }

    static {
        // XOR-decode the constants
        char[] chars = "".toCharArray();
        // Both constants use the same key cycle 41, 34, 106, 91, 113, chosen by each char's index
        // mod 5.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        errorMessage = new String(chars).intern();

        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        encoding = new String(chars2).intern();
    }
}
