package com.elrorio.inet.util;

/** This class implements a BASE64 Character Encoding/Decoding Scheme. This scheme is
 * designed to represent arbitrary sequences of octets in a form that is acceptable for electronic mail
 * and file transport, through the translation of the data into a radix-64 representation.
 */
public class Base64 implements Codec
{
    private static char[] alphabet = unscramble(prepareChars("")).toCharArray();

    public char[] encode( byte[] in )
    {
        char[] out = new char[ ((in.length+2)/3)*6];
        int lineCount = 0; int outPos = 0; int inPos = 0;

        while(inPos < in.length)
        {
            // extract up to 3 bytes
            int b1 = 0xFF & in[inPos];
            int group = ( 0xFFFF & (b1 << 8) );

            int hasMore = 0;
            if ( ++inPos < in.length )
            {
                hasMore++;
                int b2 = 0xFF & in[inPos];
                ++inPos;

                // combine at high end
                group |= b2;
            }

            group = group << 8;

            if(inPos < in.length)
            {
                hasMore++;
                int b3 = 0xFF & in[inPos];
                group = (group) | b3;
                ++inPos;
            }

            // 6 bits at a time
            out[outPos+3] = alphabet[ hasMore >= 2 ? (group & 0x3F) : 64 ];
            group = (group >> 6);
            out[outPos+2] = alphabet[ hasMore >= 1 ? group & 0x3F : 64  ];
            group = group >> 6;
            out[outPos+1] =  alphabet[ group & 0x3F  ];
            out[outPos+0] =  alphabet[ (group >> 6) & 0x3F  ];
            outPos += 4; // we have advanced by four
            lineCount += 4;

            //handle wrapping at appropriate intervals
            if(lineCount == lineLength - lineLength % 4)
            {
                out[outPos+0] = '\r';
                ++outPos;
                out[outPos+0] = '\n';
                ++outPos;
                lineCount = 0;
            }
        }

        char[] actualOutput = new char[outPos];
        System.arraycopy(out,0,actualOutput,0,outPos);

        return actualOutput;

    }

    public byte[] decode( char[] in )
    {
        // lengths = length * 3/4 minus padding discovered later
        // discount invalid chars later

        int outLength = in.length;
        for(int i = 0; i < in.length; ++i)
        {
            if ( in[i] > 255 || decodeTable[in[i]] < 0 ) // non-base64 char, padding and (lineBreak,space etc)
            {
                --outLength;
            }
        }
        int outPos = (outLength/4)*3;

        // account for a partial last group
        switch( outLength % 4 ) // based on chars left in last group
        {
            case 3 : outPos += 2; break;
            case 2 : outPos += 1; break;
            case 1 : // ignore these
            case 0 : // no padding
        }

        byte[] out = new byte[outPos];

        int group = 0;
        int quadPos = 0; // number of pending bits in group

        outPos = 0;
        for(int i = 0; i < in.length ; ++i )
        {
            int inNum = in[i] > 255 ? -1 : decodeTable[in[i]];
            if ( inNum < 0 ) continue; // not valid in base64

            // append to interim value (24 bits = 4 six bit octets)
            group = (group << 6);
            quadPos += 6;
            group = group | inNum;

            // emit a byte once at least 8 bits are pending
            if ( quadPos >= 8)
            {
                quadPos -= 8;
                out[outPos++] = (byte)( ( group >> quadPos ) & 0xFF );
            }
        }

        if ( outPos != out.length)
        {
            throw new Error(messages[0] + outPos + messages[1] + out.length + "" );
        }

        return out;
    }

    public void setLineLength( int length )
    {
        this.lineLength = length;
    }

    public int getLineLength()
    {
        return lineLength;
    }

    // Maps characters to their 6-bit values; -1 marks characters outside the alphabet.

    private static byte[] decodeTable = new byte[256];

    static
    {
        for ( int i = 0; i < 256; i++ )
        {
            decodeTable[i] = -1;
        }

        for ( int i = 'A'; i <= 'Z'; i++ )
        {
            decodeTable[i] = (byte) ( i - 'A' ); // 0 .. 25
        }

        for ( int i = 'a'; i <= 'z'; i++ )
        {
            decodeTable[i] = (byte) ( 26 + i - 'a' ); // 26 .. 51
        }

        for ( int i = '0'; i <= '9'; i++ )
        {
            decodeTable[i] = (byte) ( 52 + i - '0' ); // 52 .. 61
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    // This instance variable controls the line wrapping behaviour (default is 72)
    int lineLength = 72;

    private static char[] prepareChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length < 2)
        {
            chars[0] ^= 0x35;
        }

        return chars;
    }

    private static String unscramble(char[] chars)
    {
        for( int i =0, n=chars.length; i<n; ++i)
        {
            int s =7;

            switch (i % 5)
            {
                case 0 :
                    s = 97;
                    break;
                case 1 :
                {
                    int x = 71;
                    s = x;
                    break;
                }
                case 2 :
                {
                    int y = 5 * 5;
                    s = y + 12;
                    break;
                }
                case 3 :
                    s = 39;
                    break;
                default :
                    s = 53;
                    break;
            }

            chars[i] = (char)(chars[i]^s);
        }

        return new String(chars).intern();
    }

    private static final String[] messages = new String[]
            {
                    unscramble(prepareChars("")),
                    unscramble(prepareChars(""))
            };
}
