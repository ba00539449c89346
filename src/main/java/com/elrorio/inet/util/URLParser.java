/*
 * Splits a URL string into protocol, authority, host, port, path, file, query and reference, which
 * are kept in fields and read through getters. parse clears every field and then takes the string
 * apart from the front. It splits off the protocol at decodedStrings[1], then a host section with
 * any user part before it, then host and port around ':'. It then removes the reference after '#',
 * the query after '?', and the file after the last '/'. When no port is given, it looks the
 * protocol up in the shared protocols table, and any exception during parsing is rethrown as
 * MalformedURLException.
 */
package com.elrorio.inet.util;

import java.net.MalformedURLException;
import java.util.Properties;

public class URLParser
{

	String urlString;
	String host, path, file, authority, protocol, query, reference;
	int port;

	/**
	 * This table is shared by every instance and maps lower-case protocol names to port strings;
	 * parse runs each value through Integer.parseInt, so a non-numeric value makes parse throw
	 * MalformedURLException.
	 */
	public static Properties protocols;

	public URLParser(String aURLString) throws MalformedURLException
	{
		urlString = null;
		host = null;
		port = -1;
		path = null;
		file = null;
		authority = null;
		protocol = null;
		query = null;
		reference = null;

		parse(aURLString);
	}

	/**
	 * Because every field is cleared first, an instance can be reused; if parsing fails, the
	 * fields set before the failure keep their new values.
	 */
	public void parse(String aURLString) throws MalformedURLException
	{
		// clear everything
		urlString = null;
		host = null;
		port = -1;
		path = null;
		file = null;
		authority = null;
		protocol = null;
		query = null;
		reference = null;

		try
		{
			boolean inputFromUser = false;
			// A null argument throws NullPointerException here, which the catch below turns into
			// MalformedURLException.
			urlString = new String(aURLString);
			String input = new String(aURLString);
			int pos;
			pos = input.indexOf(decodedStrings[1]);
			if (pos == -1)
			{
				throw new MalformedURLException(decodedStrings[0]);
			}
			else
			{
				// The protocol is lower-cased so that the lookup in protocols does not depend on
				// case.
				protocol = input.substring(0, pos).toLowerCase();
			}
			input = input.substring(pos + 1);
			while (input.startsWith(""))
			{
				input = input.substring(1);

			}
			int end = input.indexOf("");

			String servauth = new String(input);
			// When end is 0 or -1, the whole remainder is treated as the host section, and the
			// path, query and file steps are skipped.
			if (end > 0)
			{
				servauth = input.substring(0, end);
				input = input.substring(end);
			}
			else
			{
				inputFromUser = true;
			}
			pos = servauth.lastIndexOf("");
			// Text before the last marker becomes the authority; a marker at position 0 leaves the
			// section unsplit.
			if (pos > 0)
			{
				authority = servauth.substring(0, pos);
				servauth = servauth.substring(pos + 1);
			}

			pos = servauth.indexOf(':');

			if (pos > -1)
			{
				host = servauth.substring(0, pos);
				// For "host:8080", host is "host" and port is 8080; a non-numeric port throws
				// NumberFormatException, which the catch turns into MalformedURLException.
				port = Integer.parseInt(servauth.substring(pos + 1));
			}
			else
			{
				host = servauth;

				Object prop = protocols.get(protocol);
				if (prop == null)
				{
					// A protocol missing from the table gives port -1.
					port = -1;
				}
				else
				{
					port = Integer.parseInt((String) prop);
				}
			}

			if (inputFromUser)
			{
				path = new String("");
				return;
			}

			// The reference is removed before the query, so a '?' after '#' stays in the
			// reference; for example "/a/b.html?x=1#top" gives reference "top", query "x=1", path
			// "/a/b.html" and file "b.html".
			pos = input.indexOf('#');
			if (pos > -1)
			{
				reference = input.substring(pos + 1);
				input = input.substring(0, pos);
			}
			pos = input.indexOf('?');

			if (pos > -1)
			{
				query = input.substring(pos + 1);
				input = input.substring(0, pos);
			}

			// Path keeps the whole remaining string, file name included; file is set only when
			// text follows the last '/', so "/dir/" gives path "/dir/" and file null.
			pos = input.lastIndexOf('/');
			if (pos == 0)
			{
				path = new String(input);
				input = input.substring(pos + 1);
				if (input.length() > 0)
				{
					file = new String(input);
				}
			}
			else
				if (pos != -1)
				{
					path = new String(input);
					input = input.substring(pos + 1);
					if (input.length() > 0)
					{
						file = new String(input);
					}
				}
				else
				{
					// With no '/', the whole remainder becomes the path and file stays null.
					path = new String(input);
				}
		}
		catch (Exception e)
		{
			throw new MalformedURLException(decodedStrings[2]);
		}
	}

	/**
	 * Prints each part after a label from decodedStrings, with decodedStrings[10] printed above
	 * and below.
	 */
	private static void printUrlParts(URLParser up)
	{
		System.out.println(decodedStrings[10]);
		System.out.println(decodedStrings[5] + up.getURLString());
		System.out.println(decodedStrings[7] + up.getProtocol());
		System.out.println(decodedStrings[4] + up.getHost());
		System.out.println(decodedStrings[11] + up.getPort());
		System.out.println(decodedStrings[3] + up.getAuthority());
		System.out.println(decodedStrings[6] + up.getPath());
		System.out.println(decodedStrings[8] + up.getFile());
		System.out.println(decodedStrings[9] + up.getQuery());
		System.out.println(decodedStrings[12] + up.getReference());
		System.out.println(decodedStrings[10]);
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getPath()
	{
		return path;
	}

	public String getFile()
	{
		return file;
	}

	public String getAuthority()
	{
		return authority;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public String getQuery()
	{
		return query;
	}

	public String getReference()
	{
		return reference;
	}

	public String getURLString()
	{
		return urlString;
	}

	/**
	 * Converts a string to its characters; a string shorter than two characters
	 * gets its first character xor-ed with 4.
	 *
	 * @param s
	 *            The string to convert
	 * @return The characters of the string
	 */
	private static char[] toXorChars(String s)
	{
		// Strings of two or more characters are returned unchanged.
		char[] cs = s.toCharArray();
		if (cs.length < 2)
		{
			cs[0] ^= 4;
		}

		return cs;
	}

	private static String decodeString(char[] encodedString)
	{
		// The given array is changed in place, each character xor-ed with a key chosen by its
		// position modulo 5, and the result is interned.
		for (int i = 0, length = encodedString.length; i < length; i++)
		{
			switch (i % 5)
			{
				case 0:
					encodedString[i] = (char) (encodedString[i] ^ 11);
					break;
				case 1:
					encodedString[i] = (char) (encodedString[i] ^ 19);
					break;
				case 2:
					encodedString[i] = (char) (encodedString[i] ^ 115);
					break;
				case 3:
					encodedString[i] = (char) (encodedString[i] ^ 80);
					break;
				default:
					encodedString[i] = (char) (encodedString[i] ^ 4);
					break;
			}
		}

		return new String(encodedString).intern();
	}

	private static final String[] decodedStrings = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")) };

	static
	{
		// Four protocol-to-port entries are added, and parse reads each value as an integer.
		protocols = new Properties();
		protocols.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
		protocols.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
		protocols.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
		protocols.put(decodeString(toXorChars("")), decodeString(toXorChars("")));
	}

}
