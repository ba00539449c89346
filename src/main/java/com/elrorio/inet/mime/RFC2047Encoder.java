/*
 * Encodes header values as encoded words and decodes them again. Encoding builds each word from
 * table markers, the charset name, a designator and the Base64 form of the value's bytes in that
 * charset, and splits long values into pieces that fit the room left after the header name.
 * Decoding finds start and end marker positions, checks each candidate span against two patterns,
 * and sends each accepted span to getDecodedWord. getDecodedWord picks a Codec from CodecFactory
 * by the one-letter designator. Every method reads markers, patterns and messages from the shared
 * strings table, which the static initializer fills when the class is initialised, before any
 * method runs.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static-only helper; the class holds no per-instance state, and all methods share the strings
 * table.
 */
public class RFC2047Encoder
{

/**
 * Private so the class cannot be instantiated; callers use the static methods.
 */
private RFC2047Encoder()
{
}

/**
 * This method is called to encode a string according to RFC2047
 *
 * @param value the string to encode
 * @param mapCharset the character set to set in the rfc encoding name
 * @param headerLength this is the length of the header name
 * @return String The enocded value
 */
public static String encode(String value, String mapCharset, int headerLength) throws java.io.UnsupportedEncodingException
{
	// A header name of 75 or more characters would leave an encodeLimit of zero or less, so the
	// call fails at once with the message held in table entry 4.
	if(headerLength >= 75)
	{
		throw new java.io.UnsupportedEncodingException(strings[4]);
	}
	
	// The whole value is encoded first; if it fits within encodeLimit, this result is returned
	// unchanged.
	String hdrvalue = encodeWord(value, mapCharset);

	// Room left for each encoded piece, e.g. headerLength 20 gives 55, and any piece of 55 or more
	// characters triggers a split.
	int encodeLimit = 75 - headerLength;

	// For the charsets in table entries 3 and 5, encodeWord returns the raw text, and split pieces
	// are then joined with no space between them.
	boolean plainText = false;
	
	if(mapCharset.equalsIgnoreCase(strings[3]))
    { 
         plainText = true;
    }
	else if(mapCharset.equalsIgnoreCase(strings[5]))
	{
		plainText = true;
	}

	// Splitting runs only when the full encoding reaches the limit; if value is empty, the loop
	// below never runs and hdrvalue keeps the unsplit encoding.
	if(hdrvalue.length() >= encodeLimit)
	{
		StringBuffer encvalue = new StringBuffer();

		// Greedy chunking: the piece grows one character at a time until its encoding reaches the
		// limit, then shrinks by one and is emitted. E.g. plain text, limit 5 and value "abcdefg":
		// "abcde" reaches 5, so "abcd" is emitted; then "efg" reaches the end of the array and is
		// appended, giving "abcdefg".
		char[] chars = value.toCharArray();
		int start = 0;

		outer:
		while(start < chars.length)
		{
			// i is the length of the current piece; it restarts at 1 for each new piece.
			int i = 1;

		    // Bounding i by the characters left keeps new String(chars, start, i) inside the
		    // array.
		    while(i <= (chars.length - start))
		    {
			 	String tmpstr = encodeWord(new String(chars, start, i), mapCharset);
				
				// The i > 1 test ensures progress: a single character whose encoding alone reaches
				// the limit is not emitted here. The loop grows to two characters, backs up to
				// one, and emits that character even though it is over the limit.
				if(tmpstr.length() >= encodeLimit && i > 1)
				{
					//Back up 1 character
					i--;
					// The shorter piece is re-encoded because tmpstr holds the encoding of the
					// piece that was too long.
					String parttmpstr = encodeWord(new String(chars, start, i), mapCharset);
					
					//Move the start past the encoded part
					start += i;

					// Pieces are appended in order, so the joined output follows the order of
					// value's characters.
					encvalue.append(parttmpstr);

					// Encoded pieces are separated by a single space; the last piece (appended
					// below) gets none.
					if(!plainText)
					{
						encvalue.append(" ");
					}

					// Restarts the inner loop with i = 1 at the new start position.
					continue outer;
				}

				// The piece reaches the end of value and still fits, so it is appended as the
				// final piece; only here is hdrvalue replaced by the split result.
				if((start + i) == chars.length)
				{
					encvalue.append(encodeWord(new String(chars, start, i), mapCharset));
					hdrvalue = encvalue.toString();
					break outer;
				}

				i++;
			}
		}
	}
    return hdrvalue;
}

/**
 * This method encodes a word but would not encode the entire string only a single
 * word eg. java or joe
 * This is breakdown of how the strings are built
 *
 * base64: =?<charset>?B?<string>?=
 *
 * @param value the string to encode
 * @param mapCharset the character set to set in the rfc encoding name
 * @return String The enocded value
 */
private static String encodeWord(String value, String mapCharset) throws java.io.UnsupportedEncodingException
{
	// Builds the encoded word in a buffer; every branch returns a String, and this method itself
	// never returns null.
	StringBuffer encvalue = new StringBuffer();
	
	// A null charset means no encoding: the value comes back as is.
	if(mapCharset == null)
	{
		encvalue.append(value);
		return encvalue.toString();
	}

	boolean plainText = false;
	
	// Table entries 5 and 3 both produce the raw value; entry 5 returns here, and entry 3 reaches
	// the else branch below.
	if(mapCharset.equalsIgnoreCase(strings[5]))
	{
		encvalue.append(value);
		return encvalue.toString();
	}
	else if(mapCharset.equalsIgnoreCase(strings[3]))
    { 
         plainText = true;
    }

    // getBytes throws UnsupportedEncodingException for a charset the JVM does not know, and the
    // exception passes through encode to the caller.
    if(!plainText)
    {
   		//Must use base64
   		Base64 base64 = new Base64();

   		//Append the first boundary
   		encvalue.append(strings[2]);

   		//Append the charset
   		encvalue.append(mapCharset);

   		//Append the encoding designation
   		encvalue.append(strings[10]);
   		
   		//Get the encoded string
   		char[] tmpChars = base64.encode(value.getBytes(mapCharset));

   		//Append it to the resulting string
   		encvalue.append(new String(tmpChars));

   		//Append the termination boundary to the resulting string
   		encvalue.append(strings[0]);

    }
    else
    {
    	//Return the string as is
    	encvalue.append(value);
    }

	// For the Base64 path the result is entry 2, charset, entry 10, payload and entry 0, in that
	// order.
	return encvalue.toString();
}

/**
* This method is used to decode a string that is already encoded using
* RFC2047. The string could be one word (eg. Joe), many words, or specially
* encoded foreign language words.
*
* They key indicators of rfc2047 encoding are the following
*
* 1) =?iso-8859-1?
*
* 2) =?iso-8859-1?B? or =?iso-8859-1?Q?
*
* 3) The extra indicators every "word" must contain
*
* There are 2 types of RFC2047 encodings
*
* The first is the word by word method. This is when an entire string was encoded.
*
* eg. Mr. John Smith
*
* 	becomes
*
* 	=?iso-8859-1?B?OdYPXRDO=?= where =?iso-8859-1? begins the encoding and is followed by the
* 	charset and then method B for base64 and Q for quoted printable.
*
* The second is the mixed method. This is when some of the "words" are actually regular
* text while others are rfc2047 encoded.
*
* @param s the Rfc2047 String
* @return the decoded String
*/
public static String getDecodedValue(String s)
{
	// The working copy starts as s with every match of the regex in entry 7 replaced by entry 6.
	// Candidate positions below are taken from the original s, so a candidate is replaced only if
	// its exact text still occurs in this copy.
	String decodedString = new String(s.replaceAll(strings[7], strings[6]));

	// Both lists hold positions in ascending order, which the pairing loop below relies on.
	Vector starts = findEncodedStarts(s);
	Vector encodeEnds = findEncodedEnds(s);
	// End of the last replaced span; a start that lies before it is skipped, so replaced spans
	// never overlap.
	int lastEnd = 0;
	
	// Patterns from entries 8 and 9 are compiled once per call and matched case-insensitively;
	// matches() requires the whole candidate to fit a pattern.
	Pattern p1 = Pattern.compile(strings[8], Pattern.CASE_INSENSITIVE);
	Pattern p2 = Pattern.compile(strings[9], Pattern.CASE_INSENSITIVE);

	// Each start is paired with each end after it; once a start is replaced, lastEnd moves past
	// it, so each start yields at most one replacement, with the nearest end that matches a
	// pattern.
	for(int i = 0; i < starts.size(); i++)
	{
		int startIndex = ((Integer) starts.get(i)).intValue();

		for(int j = 0; j < encodeEnds.size(); j++)
		{
			int endIndex = ((Integer) encodeEnds.get(j)).intValue();

			if(startIndex < endIndex)
			{
				// A span must be at least 7 characters from start to end position. E.g. start 0
				// and end 10 gives the candidate s.substring(0, 12), which takes in the two
				// characters at the end position.
				if((endIndex - startIndex) >= 7)
				{
					//This might be a rfc2047 encoded string so continue processing
					String matchString = s.substring(startIndex, (endIndex + 2));

					if(startIndex >= lastEnd)
					{
						//Only replace candidates that match one of the patterns
						Matcher m1 = p1.matcher(matchString);
						boolean b1 = m1.matches();

						if(!b1)
						{
							Matcher m2 = p2.matcher(matchString);
							boolean b2 = m2.matches();

							if(b2)
							{
								lastEnd = endIndex;
								// String.replace changes every occurrence, so identical encoded
								// words elsewhere in the text are decoded in the same step.
								decodedString = decodedString.replace(matchString, getDecodedWord(matchString));
							}
						}
						else
						{
							// The first pattern is checked first; the second is tried only when
							// the first fails, and either match leads to the same replacement.
							lastEnd = endIndex;

							decodedString = decodedString.replace(matchString, getDecodedWord(matchString));
						}
					}
				}
			}
		}
	}
	// Text outside accepted spans is left as it stood after the first replaceAll.
	return decodedString;
}

/**
 * Returns the ascending positions of table entry 0 in s. Each search resumes just past the
 * previous match, so matches do not overlap. The list is empty when there are none.
 */
private static Vector findEncodedEnds(String s)
{
	String encodedEnd = strings[0];

	Vector encodeEnds = new Vector();

	int i = s.indexOf(encodedEnd);

	// The length test never stops the loop on its own; the loop ends when indexOf returns -1.
	while(i < s.length())
	{
		if(i != -1)
		{
			encodeEnds.add(new Integer(i));
			i = s.indexOf(encodedEnd, i + encodedEnd.length());
		}
		else
		{
			break;
		}
	}
	return encodeEnds;
}

/**
 * Same scan as findEncodedEnds, but for table entry 2; both lists are read together by
 * getDecodedValue.
 */
private static Vector findEncodedStarts(String s)
{
	String encodedStart = strings[2];

	Vector encodeStarts = new Vector();

	int i = s.indexOf(encodedStart);

	while(i < s.length())
	{
		if(i != -1)
		{
			encodeStarts.add(new Integer(i));
			i = s.indexOf(encodedStart, i + encodedStart.length());
		}
		else
		{
			break;
		}
	}
	return encodeStarts;
}

/** 
* This method is called to decode a String using RFC2047.
*
* @param encodedWord the Rfc2047 String
* @return String the decoded String
*/
public static String getDecodedWord(String encodedWord)
{
	String returnStr = null;

	int startCharset = encodedWord.indexOf("") + 1;
	int startDecode = encodedWord.indexOf("", startCharset);

	// The payload begins two characters after the character at startDecode, skipping the
	// designator and the separator after it.
	int startString = startDecode + 1 + 2;
	int endIndex = encodedWord.indexOf(strings[0], startString);

	String charset = encodedWord.substring(startCharset, startDecode);
	String decoding = encodedWord.substring(startDecode + 1, startDecode + 2);
	String encoded = encodedWord.substring(startString, endIndex);

	// The factory chooses the codec from the designator letter; a letter it does not support
	// leaves codec null.
	Codec codec = CodecFactory.getCodec(decoding);

	// For quoted-printable payloads, each underscore is replaced by table entry 1 before decoding;
	// other characters are copied unchanged.
	if(codec instanceof QuotedPrintable)
	{
		if(encoded.indexOf("") != -1)
		{
			char[] tmpCharArray = encoded.toCharArray();
			StringBuffer tmpBuf = new StringBuffer();

			for(int i = 0; i < tmpCharArray.length; i++)
			{
				char nextChar = tmpCharArray[i];

				if(nextChar == '_')
				{
					tmpBuf.append(strings[1]);
				}
				else
				{
					tmpBuf.append(nextChar);
				}
			}

			encoded = tmpBuf.toString();
		}
	}

	byte[] returnData = null;

	try
	{
		if(codec != null)
		{
			returnData = codec.decode(encoded.toCharArray());
		}
		
		// With no codec, returnData stays null and this constructor throws, so the catch below
		// returns the input.
		returnStr = new String(returnData, charset);
	}
	catch(Exception ex)
	{
		// Any failure, whether an unknown charset, a bad payload or a missing codec, returns the
		// encoded word untouched rather than throwing.
		returnStr = encodedWord;
	}
	return returnStr;
}

/**
* This method is used to decode a string that is already encoded using
* RFC2047. 
*
* @param encodedString the Rfc2047 String
* @return the decoded String
 * @throws java.io.UnsupportedEncodingException 
*/
public static String decode(String encodedString) throws java.io.UnsupportedEncodingException
{
	String returnStr = null;

	// Decoding starts at the first start marker; text before it is not part of the result.
	int startString = encodedString.indexOf(strings[2]);

	// The +2 moves the end past the two characters at the terminator's position.
	int endI = encodedString.indexOf(strings[0], startString) + 2;

    try
	{
		//Extend the end over adjacent terminators until whitespace is reached
		while(!Character.isWhitespace(encodedString.charAt(endI)))
		{
			int endIndex = encodedString.indexOf(strings[0], endI);

			if(endIndex != -1)
			{
				endI = endIndex + 2;
			}
			else
			{
				break;
			}
		}
	}
	catch(IndexOutOfBoundsException ex)
	{
		//Reached the end of the string
	}

	// Although the span may cover several adjacent words, charset, designator and payload are
	// taken from its first word, and the payload stops at the first terminator.
	String encodedStr = encodedString.substring(startString, endI);

	int startCharset = encodedStr.indexOf("") + 1;
	int startDecode = encodedStr.indexOf("", startCharset);
	int startPos = startDecode + 1 + 2;
	int endPos = encodedStr.indexOf(strings[0], startPos);

	String charset = encodedStr.substring(startCharset, startDecode);
	String decoding = encodedStr.substring(startDecode + 1, startDecode + 2);
	String encoded = encodedStr.substring(startPos, endPos);

	Codec codec = CodecFactory.getCodec(decoding);

	// Same underscore replacement as in getDecodedWord, applied before the quoted-printable codec
	// sees the payload.
	if(codec instanceof QuotedPrintable)
	{
		if(encoded.indexOf("") != -1)
		{
			char[] tmpCharArray = encoded.toCharArray();
			StringBuffer tmpBuf = new StringBuffer();

			for(int i = 0; i < tmpCharArray.length; i++)
			{
				char nextChar = tmpCharArray[i];

				if(nextChar == '_')
				{
					tmpBuf.append(strings[1]);
				}
				else
				{
					tmpBuf.append(nextChar);
				}
			}

			encoded = tmpBuf.toString();
		}
	}

	byte[] returnData = null;

	try
	{
		// Unlike getDecodedWord, a missing codec or a codec failure is reported to the caller as
		// UnsupportedEncodingException, with no message.
		if(codec != null)
		{
			returnData = codec.decode(encoded.toCharArray());
		}
		else
		{
			throw new java.io.UnsupportedEncodingException();
		}
	}
	catch(Exception ex)
	{
		throw new java.io.UnsupportedEncodingException();
	}
	// An unknown charset name makes this constructor throw UnsupportedEncodingException, which the
	// method declares.
	returnStr = new String(returnData, charset);
	return returnStr;
}

/**
 * Shared table of 11 entries used as markers, replacements, regex patterns and messages by every
 * method above; it is assigned once in the static initializer.
 */
private static final String[] strings;
/**
 * Each entry is rebuilt from a literal by XOR-ing every character with one of five key characters,
 * chosen by position mod 5 (e.g. position 7 uses the case for 7 % 5 = 2), and the result is then
 * interned.
 */
static
{
    // Decodes the string table
    String[] values = new String[11];
    // The literal is turned into a char array that is changed in place; target and chars refer to
    // the same array.
    String text = "";
    int length = text.toCharArray().length;
    char[] chars = text.toCharArray();
    int limit = length;
    int index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        // XOR with the same key character restores the value that was stored, so applying the step
        // twice gives back the input.
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    // Interning lets equal entries share one String instance.
    String result = new String(chars).intern();
    values[0] = result;
    // The same steps repeat for each later entry, each starting with a fresh literal, length and
    // index.
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[1] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[2] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[3] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[4] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[5] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[6] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[7] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[8] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[9] = result;
    text = "";
    length = text.toCharArray().length;
    chars = text.toCharArray();
    limit = length;
    index = 0;
    while (limit > index) {
        char key;
        int pos = index++;
        char[] target = chars;
        int targetPos = pos;
        int ch = chars[pos];
        switch (pos % 5) {
            case 0: {
                key = 'Y';
                break;
            }
            case 1: {
                key = '1';
                break;
            }
            case 2: {
                key = 'v';
                break;
            }
            case 3: {
                key = '7';
                break;
            }
            default: {
                key = 'V';
                break;
            }
        }
        char plain = (char)(ch ^ key);
        target[targetPos] = plain;
        limit = length;
    }
    result = new String(chars).intern();
    values[10] = result;
    // The finished array is assigned only after all 11 slots are filled, so no method sees a
    // partial table.
    strings = values;
}

}
