package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * MimeHeaderAttr represents an attribute of a MimeHeader object.
 */
public class MimeHeaderAttr implements Serializable
{

    protected String name;

    protected String value;

    /**
	 * Special Characters
	 */
    private static final char[] specialChars =
    {};

    public MimeHeaderAttr()
    {
        name = "";
        value = "";
    }

    /**
     * MimeHeaderAttr constructor which accepts a String representing the attribute.
     * @param line (String) the attribute in a String format i.e. "attrname=value"
     * @exception com.elrorio.inet.mime.MimeException
     */
    public MimeHeaderAttr(String line)
            throws MimeException
    {
        this();
        parse(line.getBytes());
    }

    /**
     * MimeHeaderAttr constructor which accepts a byte array representing the attribute.
     * @param line (byte[]) the attribute in a byte[] format i.e. "attrname=value"
     * @exception com.elrorio.inet.mime.MimeException
     */
    public MimeHeaderAttr(byte[] line)
            throws MimeException
    {
        this();
        parse(line);
    }

    public MimeHeaderAttr(String name, String value)
            throws MimeException
    {
        this(name, value, stringTable[1]);
    }

    public MimeHeaderAttr(String name, String value, String charset)
            throws MimeException
    {
        int modus = MimeMessage.mode;
        this.name = name;
        this.value = value;

        try
        {
            this.value = encodeValue(value, charset);
            boolean b = value.startsWith("");

            if (modus == 0)
            {
                if (b)
                {
                    return;
                }
                b = hasSpecialChars();
            }

            if (!b)
            {
                return;
            }

            this.value = "" + this.value + "";
        }

        catch (UnsupportedEncodingException e)
        {
            throw new MimeException(stringTable[5] + charset);
        }
    }

	private String encodeValue(String value, String charset)
            throws UnsupportedEncodingException
    {
        return RFC2047Encoder.encode(value, charset, 0);
    }

    protected void parse(byte[] line)
            throws MimeException
    {
        parse(new ByteBuffer(line));
    }

    protected void parse(ByteBuffer line)
            throws MimeException
    {
        int modus = MimeMessage.mode;

        try
        {
            String buffer = line.toString(stringTable[2]).trim();

            int eq = buffer.indexOf('=');

            if ((eq != -1))
            {
                name = buffer.substring(0, eq);
                value = buffer.substring(eq + 1);
            }
            else
            {
                name = buffer;
                value = null;
            }

            if ((modus == 0) && (name != null))
            {
                name = name.trim();
            }

            if ((modus == 0) && (value == null))
            {
                return;
            }

            value = value.trim();
        }

        catch (UnsupportedEncodingException e)
        {
            throw new MimeException(stringTable[4], e);
        }

        catch (StringIndexOutOfBoundsException e)
        {
            throw new MimeException(stringTable[3] + line.toString(), e);
        }
    }

    /**
     * Returns the name of the attribute e.g. "attr" when the attribute given is "attr=val".
     * @return (String) the name of the attribute.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the name of the attribute.
     * @param name (String) the name of the attribute.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Return the value of the attribute e.g. "val" when the attribute given is "attr=val".
     * @return (String) the value of the attribute without any double quotes, or null if it has none.
     * @exception com.elrorio.inet.mime.MimeException
     */
    public String getValue()
            throws MimeException
    {
        String value = getValueString();
        return value == null ? null : MimeMessage.removeChar(value, '"');
    }

    /**
     * Returns the value of the attribute as a String.
     * @return (String) the value of the attribute (after decoding, if necessary).
     */
    public String getValueString()
    {
        String value = this.value;
        if ((MimeMessage.mode == 0) && (value != null))
        {
            if (value.indexOf(stringTable[0]) != -1)
            {
                value = RFC2047Encoder.getDecodedValue(this.value);
            }
            else
            {
                value = this.value;
            }
        }
        return value;
    }

    /**
     * Set the value of the attribute.
     * @param value (String) the value of the attribute.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Returns a String representation of the attribute.
     * @return (String) the String representation of the attribute.
     */
    @Override
    public String toString()
    {
        String value = this.value;
        int modus = MimeMessage.mode;
        if (modus == 0)
        {
            if (value != null)
            {
                return name + "" + this.value;
            }
            value = name;
        }

        return value;
    }

    private boolean hasSpecialChars()
    {
        int modus = MimeMessage.mode;
        boolean found = false;

        char[] charArray = value.toCharArray();
        for (int i = 0; i < charArray.length; i++)
        {
            char c = charArray[i];
            for (int j = 0; j < specialChars.length; j++)
            {
                char special = specialChars[j];
                found = found || (c == special);
                if (modus != 0)
                {
                    break;
                }
            }

            if (modus != 0)
            {
                break;
            }
        }
        return found;
    }

    
    private static final String[] stringTable;
    
    static {
    String[] strings;
    {
        String[] t = new String[6]; 
    
            	{
    				char[] it = "".toCharArray();
    				for (int i = 0, len = it.length; i < len; i++) {
    					int keyId;
    				    switch(i % 5) {
							case 0: keyId = 86; break;
							case 1: keyId = 52; break;
							case 2: keyId = 82; break;
							case 3: keyId = 58; break;
							default: keyId = 76;
    					}

    					it[i] ^= keyId;
    				}

    				t[0] = new String(it).intern();
    			}
        

            	{
    				char[] it = "".toCharArray();
    				for (int i = 0, len = it.length; i < len; i++) {
    					int keyId;
    				    switch(i % 5) {
							case 0: keyId = 86; break;
							case 1: keyId = 52; break;
							case 2: keyId = 82; break;
							case 3: keyId = 58; break;
							default: keyId = 76;
    					}

    					it[i] ^= keyId;
    				}

    				t[1] = new String(it).intern();
    			}
        

            	{
    				char[] it = "".toCharArray();
    				for (int i = 0, len = it.length; i < len; i++) {
    					int keyId;
    				    switch(i % 5) {
							case 0: keyId = 86; break;
							case 1: keyId = 52; break;
							case 2: keyId = 82; break;
							case 3: keyId = 58; break;
							default: keyId = 76;
    					}

    					it[i] ^= keyId;
    				}

    				t[2] = new String(it).intern();
    			}
        

            	{
    				char[] it = "".toCharArray();
    				for (int i = 0, len = it.length; i < len; i++) {
    					int keyId;
    				    switch(i % 5) {
							case 0: keyId = 86; break;
							case 1: keyId = 52; break;
							case 2: keyId = 82; break;
							case 3: keyId = 58; break;
							default: keyId = 76;
    					}

    					it[i] ^= keyId;
    				}

    				t[3] = new String(it).intern();
    			}
        

            	{
    				char[] it = ""
            		.toCharArray();
    				for (int i = 0, len = it.length; i < len; i++) {
    					int keyId;
    				    switch(i % 5) {
							case 0: keyId = 86; break;
							case 1: keyId = 52; break;
							case 2: keyId = 82; break;
							case 3: keyId = 58; break;
							default: keyId = 76;
    					}

    					it[i] ^= keyId;
    				}

    				t[4] = new String(it).intern();
    			}
        

            	{
    				char[] it = "".toCharArray();
    				for (int i = 0, len = it.length; i < len; i++) {
    					int keyId;
    				    switch(i % 5) {
							case 0: keyId = 86; break;
							case 1: keyId = 52; break;
							case 2: keyId = 82; break;
							case 3: keyId = 58; break;
							default: keyId = 76;
    					}

    					it[i] ^= keyId;
    				}

    				t[5] = new String(it).intern();
    			}
        
        strings = t; }
    
    stringTable = strings;
    }
}
