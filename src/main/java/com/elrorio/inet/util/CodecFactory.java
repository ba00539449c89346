/*
 * Maps a codec name to a new Base64, QuotedPrintable or Uuencode instance by comparing it against
 * the names in a fixed order.
 */
package com.elrorio.inet.util;

public class CodecFactory
{
    private CodecFactory()
    {
    }

    /**
     * Returns null for a null name or one that matches nothing. Each call builds a new codec, so
     * callers never share state such as a line length.
     */
    public static Codec getCodec(String name)
    {
        if(null == name) return null;

        Codec codec = null;

        // The name is lowercased before each comparison, and the first matching branch wins.
        if(name.toLowerCase().equals(codecNames[2]))
        {
          codec = new Base64();
        }
        else if(name.toLowerCase().equals(codecNames[0]))
        {
          codec = new QuotedPrintable();
        }
        else if(name.toLowerCase().equals(codecNames[1]))
        {
          codec = new Uuencode();
        }
        else if(name.toLowerCase().equals(""))
        {
          codec = new Base64();
        }
        else if(name.toLowerCase().equals(""))
        {
          codec = new QuotedPrintable();
        }

        return codec;
    }

    private static final String[] codecNames = new String[]
            {
                    "".intern(),
                    "".intern(),
                    "".intern()
            };
}
