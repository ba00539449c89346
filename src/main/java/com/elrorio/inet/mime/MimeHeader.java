package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.Flags;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * MimeHeader.java - A class that represents a Mime header. Name, value and optional attribute
 * properties are supported.
 * <p/>
 * The first part of a header line is the header name. The part after the ':' is the value
 * property. A header can have multiple attributes.
 * @see com.elrorio.inet.mime.MimeHeaderAttr
 */
public class MimeHeader implements Serializable
{
    private static final byte[] separator;
    private static final String[] strings;

    /**
     * The name of the mime header.
     */
    protected String name;

    /**
     * Contains the string mime header value.
     */
    protected String value;

    private Vector attributes = null;
    private boolean folding = true;
    private boolean folded = false;

    /**
     * MimeHeader - Create an empty MimeHeader object. When empty, you can parse a byte array using
     * parse(byteArray), or begin to manually build the header.
     * @throws com.elrorio.inet.mime.MimeException if the character set is not supported
     * @see #parse(byte[] data)
     */
    public MimeHeader() throws MimeException
    {
        this("", "", strings[17]);
    }

    /**
     * MimeHeader - Create a MimeHeader with the specified name and the specifed value string.
     * @param n the name of the header
     * @param v the string header value
     * @throws com.elrorio.inet.mime.MimeException if the character set is not supported
     */
    public MimeHeader(String n, String v) throws MimeException
    {
        this(n, v, strings[17]);
    }

    /**
     * MimeHeader - Create a MimeHeader with the specified name and the specifed value string.
     * @param n       the name of the header
     * @param v       the data of the header
     * @param charset the type of character encoding to use
     * @throws com.elrorio.inet.mime.MimeException if the character set is not supported
     */
    public MimeHeader(String n, String v, String charset) throws MimeException
    {
        name = n;
        value = v;

        attributes = new Vector();

        try
        {
            value = encodeValue(n, v, charset);
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new MimeException(strings[5] + charset);
        }
    }

    /**
     * MimeHeader - Create a MimeHeader by parsing a byte array of data.
     * @param s byte array containing the header information
     * @throws com.elrorio.inet.mime.MimeException if there is parse error
     */
    public MimeHeader(byte[] s) throws MimeException
    {
        this();
        parse(s);
    }

    // encode a header's value and return it
    private String encodeValue(String n, String v, String charset)
            throws UnsupportedEncodingException
    {
        int state = MimeMessage.controlState;
        if (state != 0)
        {
            return n;
        }
        if (n.equalsIgnoreCase(strings[8]) || n.equalsIgnoreCase(strings[14])
                || n.equalsIgnoreCase(strings[6]))
        {
            return v;
        }
        if (!n.equalsIgnoreCase(strings[12]) && !n.equalsIgnoreCase(strings[7])
                && !n.equalsIgnoreCase(strings[11]) && !n.equalsIgnoreCase(strings[10]))
        {
            return encodeWord(v, charset, n.length() + 2);
        }
        // address list headers: encode each display name separately
        EmailAddressList addrList = new EmailAddressList(v);
        Enumeration elist = addrList.getEmailAddresses();
        int idx = 0;
        StringBuffer buf = new StringBuffer();
        while (elist.hasMoreElements())
        {
            idx++;
            EmailAddress e = (EmailAddress) elist.nextElement();
            String name = e.getName();
            String email = e.getEmail();
            if (idx != 1)
            {
                buf.append(strings[9]);
            }
            if (name == null || name.trim().length() == 0)
            {
                buf.append(email);
            }
            else
            {
                StringBuffer encodedAddr = new StringBuffer();
                name = name.trim();
                email = email.trim();
                if (!name.startsWith(""))
                {
                    encodedAddr.append(encodeWord(name, charset, 0));
                }
                else if (name.endsWith(""))
                {
                    encodedAddr.append("");
                    encodedAddr.append(encodeWord(name.substring(1, name.length() - 1),
                                                  charset, 0));
                    encodedAddr.append("");
                }
                else
                {
                    encodedAddr.append(encodeWord(name, charset, 0));
                }
                encodedAddr.append(strings[13] + email + "");
                buf.append(encodedAddr.toString());
            }
        }
        return buf.toString();
    }

    private String encodeWord(String str, String charset, int currentLineLen)
            throws UnsupportedEncodingException
    {
        int state = MimeMessage.controlState;
        if (state == 0)
        {
            if (str == null)
            {
                str = "";
            }
            return RFC2047Encoder.encode(str, charset, currentLineLen);
        }
        return str;
    }

    /**
     * parse - Parse a mime header.
     * @param buffer a byte array with the header content
     * @throws com.elrorio.inet.mime.MimeException if there is a parse error
     * @see #MimeHeader(byte[] s)
     */
    protected void parse(byte[] buffer) throws MimeException
    {
        parse(new ByteBuffer(buffer));
    }

    /**
     * parse - Parse a mime header.
     * @param b a ByteBuffer with the header content
     * @throws com.elrorio.inet.mime.MimeException if there is a parse error
     * @see #MimeHeader(byte[] s)
     */
    protected void parse(ByteBuffer b) throws MimeException
    {
        int state = MimeMessage.controlState;
        String msg = unfold(b.toString());
        b = new ByteBuffer(msg.getBytes());

        try
        {
            int colonPos = b.indexOf((byte) ':');
            ByteBuffer nameBuf = b.getBuffer(0, colonPos);
            ByteBuffer valBuf = b.getBuffer(colonPos + 1);
            boolean matched = valBuf.startsWith(" ", strings[1]);

            if (state == 0)
            {
                if (matched)
                {
                    valBuf = valBuf.getBuffer(1);
                }
                name = nameBuf.toString(strings[1]);
                matched = name.toLowerCase().startsWith(strings[0])
                        || name.toLowerCase().startsWith(strings[2]);
            }
            if (!matched)
            {
                value = valBuf.toString(strings[1]);
            }
            else
            {
                // headers that carry attributes after the value
                ByteBufferTokenizer tkn = new ByteBufferTokenizer(valBuf, separator);
                value = tkn.nextBuffer().toString(strings[1]);
                boolean interrupted = false;
                while (tkn.hasMoreElements())
                {
                    ByteBuffer attrData = tkn.nextBuffer();
                    if (state != 0)
                    {
                        interrupted = true;
                        break;
                    }
                    String s = attrData.toString();
                    if (s.trim().length() == 0)
                    {
                        break;
                    }
                    MimeHeaderAttr atr = new MimeHeaderAttr();
                    atr.parse(attrData);
                    addAttribute(atr);
                }
                if (state != 0 && !interrupted)
                {
                    value = valBuf.toString(strings[1]);
                }
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new MimeException(strings[4]);
        }
        catch (Exception e)
        {
            throw new MimeException(strings[3] + e, e);
        }
        if (Flags.enabled)
        {
            state++;
            MimeMessage.controlState = state;
        }
    }

    /**
     * getName - Get the header name.
     * @return a String value containing the header name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * getValue - Get the header data.
     * @return a string containing the header's data
     */
    public String getValue()
    {
        return MimeMessage.removeChar(getValueString(), '"');
    }

    /**
     * getValueString - Get the header data.
     * @return a string containing the header's data
     */
    public String getValueString()
    {
        int state = MimeMessage.controlState;
        String lowerName = name.toLowerCase();
        if (state != 0)
        {
            return lowerName;
        }
        if (lowerName.equals(strings[0]) || lowerName.equals(strings[2]))
        {
            return value;
        }
        else if (value.contains(strings[18]))
        {
            return RFC2047Encoder.getDecodedValue(value);
        }
        return value;
    }

    /**
     * setName - Assign a header name. This method is typically used in conjunction with the no
     * arg constructor.
     * <p/>
     * <code>
     * MimeHeader mh = new MimeHeader(); mh.setName("MyHeader"); mh.setValue("MyData");
     * </code>
     * @param n a header name string value
     */
    public void setName(String n)
    {
        name = n;
    }

    /**
     * setValue - Assign a string data value to the header.
     * @param v the header data value
     * @see #setName(String n)
     */
    public void setValue(String v)
    {
        value = v;
    }

    /**
     * addAttribute - Add an attribute to the header. More than one attribute can be used.
     * @param a the MimeHeaderAttr
     * @see com.elrorio.inet.mime.MimeHeaderAttr
     */
    public void addAttribute(MimeHeaderAttr a)
    {
        int state = MimeMessage.controlState;
        int pos = -1;
        for (int idx = 0; idx < attributes.size(); idx++)
        {
            MimeHeaderAttr existing = (MimeHeaderAttr) attributes.elementAt(idx);
            if (state != 0 || existing.name.toLowerCase().equals(a.name.toLowerCase()))
            {
                if (state != 0)
                {
                    break;
                }
                pos = idx;
            }
            if (state == 0)
            {
                continue;
            }
            break;
        }
        if (state == 0)
        {
            if (pos != -1)
            {
                attributes.set(pos, a);
                if (state == 0)
                {
                    return;
                }
            }
            attributes.add(a);
        }
    }

    /**
     * addAttribute - Add an attribute to the header. More than one attribute can be used.
     * @param n the attribute name
     * @param v the attribute value
     * @throws com.elrorio.inet.mime.MimeException if there is a parse error
     */
    public void addAttribute(String n, String v) throws MimeException
    {
        addAttribute(new MimeHeaderAttr(n, v));
    }

    /**
     * removeAttribute - Remove the specified attribute from the list.
     * @param id the index of the attribute to remove
     * @see #addAttribute(MimeHeaderAttr a)
     * @see #getAttribute(String n)
     */
    public void removeAttribute(int id)
    {
        attributes.removeElementAt(id);
    }

    /**
     * getAttribute - Get the value of the specified attribute.
     * @param name the name of the attribute to get
     * @return the MimeHeaderAttr for the specified attribute
     * @see #addAttribute(MimeHeaderAttr a)
     * @see #removeAttribute(int id)
     */
    public MimeHeaderAttr getAttribute(String name)
    {
        int state = MimeMessage.controlState;
        for (int idx = 0; idx < attributes.size(); idx++)
        {
            MimeHeaderAttr atr = (MimeHeaderAttr) attributes.elementAt(idx);
            if (state == 0)
            {
                if (atr.name.toLowerCase().equals(name.toLowerCase()))
                {
                    return atr;
                }
                else
                {
                    continue;
                }
            }
            break;
        }
        return null;
    }

    /**
     * getAttributes - Get an enumeration of MimeHeaderAttr.
     * @return an Enumeration
     */
    public Enumeration getAttributes()
    {
        return attributes.elements();
    }

    /**
     * toString - Get a string representation of the header.
     * @return a string representation of the header
     */
    @Override
    public String toString()
    {
        int state = MimeMessage.controlState;
        StringBuffer sb = new StringBuffer(name);
        sb.append(strings[20]);
        sb.append(value);
        for (int idx = 0; idx < attributes.size(); idx++)
        {
            sb.append(strings[19]);
            if (state != 0)
            {
                break;
            }
            sb.append(((MimeHeaderAttr) attributes.elementAt(idx)).toString());
        }
        return fold(sb.toString());
    } // toString

    /**
     * fold - This is a helper method for the toString method. It will break the header into
     * several lines if the header line exceeds 75 characters. It only folds a header once.
     */
    protected String fold(String buff)
    {
        int state = MimeMessage.controlState;
        if (state != 0 || !folding || buff.length() <= 75 || folded)
        {
            return buff;
        }
        StringBuffer out = new StringBuffer();
        StringBuffer text = new StringBuffer(buff);
        int i = 0;
        String line = null;
        int bpos = text.indexOf("") + 1;
        line = text.substring(0, bpos);
        String rest = text.substring(bpos);
        out.append(line);

        while (true)
        {
            if ((bpos = rest.lastIndexOf(" ", 75)) == -1 || bpos <= 0)
            {
                // no space to break at, cut the text into fixed-size pieces
                try
                {
                    do
                    {
                        if (i == 0)
                        {
                            int len = 75 - line.length();
                            line = rest.substring(0, len);
                            rest = rest.substring(len);
                        }
                        else
                        {
                            line = rest.substring(0, 75);
                            rest = rest.substring(75);
                        }
                        if (i != 0)
                        {
                            out.append(" " + line);
                        }
                        else
                        {
                            i++;
                            out.append(line);
                        }
                        if (!(rest.length() > 75))
                        {
                            break;
                        }
                        out.append(strings[15]);
                    }
                    while (true);
                    out.append(strings[16] + rest);
                    break;
                }
                catch (IndexOutOfBoundsException iof)
                {
                    out.append(rest + strings[15]);
                    break;
                }
            }
            line = rest.substring(0, bpos);
            rest = rest.substring(bpos);
            if (i == 0)
            {
                i++;
                out.append(line);
            }
            else
            {
                out.append(" " + line);
            }
            if (rest.length() > 75)
            {
                out.append(strings[15]);
            }
            else
            {
                out.append(strings[16] + rest);
                break;
            }
        } // while

        folded = true;
        return out.toString();
    }

    /**
     * unfold - return a string containing a single line to represent the header. The toString
     * method returns a string that will have more than one line if the header is long.
     * @return the data as a single line
     */
    protected String unfold(String s) // unfold the header value string into one line
    {
        int state = MimeMessage.controlState;
        int i = 1;
        StringBuffer out = new StringBuffer();
        StringTokenizer tkn = new StringTokenizer(s, strings[15]);
        String line = null;
        while (tkn.hasMoreElements())
        {
            line = ((String) tkn.nextElement()).trim();
            if (state != 0)
            {
                return line;
            }
            if (i != 0)
            {
                out.append(line);
            }
            else
            {
                out.append(" " + line);
            }
            i = 0;
        }
        return out.toString();
    }

    /**
     * isFolding - Get the value of the folding property. The toString method will "fold" header
     * lines to be easier to read.
     * @return a boolean value
     * @see #setFolding(boolean folding)
     */
    public boolean isFolding()
    {
        return folding;
    }

    /**
     * setFolding - Turn on or off the ability to fold long header lines. The toString method uses
     * this property to determine if it should split long lines.
     * @param folding boolean value
     * @see #isFolding()
     */
    public void setFolding(boolean folding)
    {
        this.folding = folding;
    }

    /**
     * isValid - is this a valid header. The only check currently done is to see if there is a name
     * associated with this header.
     * @return true if this a valid header
     */
    public boolean isValid()
    {
        int state = MimeMessage.controlState;
        if (state != 0)
        {
            return (name.length() & 1) != 0;
        }
        return name != null && name.trim().length() > 0;
    }

    static
    {
        // decode the table of header strings
        String[] temp = new String[21];
        for (int i = 0; i < temp.length; i++)
        {
            char[] carray = "".toCharArray();
            int j = carray.length;
            for (int k = 0; k < j; ++k)
            {
                carray[k] ^= (k % 5 == 3) ? 97 : ((k % 5 == 2) ? 3 : ((k % 5 == 1) ? 47 : ((k % 5 == 0) ? 31 : 47)));
            }
            temp[i] = new String(carray).intern();
        }
        strings = temp;
        separator = new byte[]{(byte) ';'};
    }

}
