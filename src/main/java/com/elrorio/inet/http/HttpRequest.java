/*
 * Builds an outgoing HTTP request on top of MimeMessage by keeping the URL, method, version,
 * cookies, parameters and proxy settings, and turning them into headers, a request line and, for
 * one method, a body. The constructors and setURL/setProxyHost recompute the Host header from the
 * request target, which depends on both the URL and the proxy host. getRequestLine puts parameters
 * into the target for the methods at strings[0] and strings[23]. getMessage puts them into the
 * body for the method at strings[12] through getRequestData, then adds content and connection
 * headers before the superclass renders the message. Every fixed text the class uses is looked up
 * by position in two static tables that are filled once when the class loads.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Only instance fields take part in serialization; the two static lookup tables are rebuilt by the
 * static initializer in each JVM that loads the class.
 */
public class HttpRequest extends MimeMessage
	implements Serializable
{
	/**
	 * Maps cookie name to value. A repeated name overwrites the earlier value. Hashtable rejects
	 * null names or values with a NullPointerException. Its enumeration order is not insertion
	 * order, so the combined cookie header may list cookies in any order.
	 */
	private Hashtable	cookies=new Hashtable();
	/**
	 * Keeps parameters in insertion order and allows repeated names. addParameter appends, and
	 * addReplaceParameter overwrites matching entries in place. getRequestLine and getRequestData
	 * both walk this vector front to back.
	 */
	private Vector		parameters=new Vector();

	/**
	 * The static tables are complete before any instance exists, so reading strings[0] here is
	 * valid. The constructor then sets this field again from its own argument.
	 */
	private String		method=strings[0];

	/**
	 * Raw, non-encoded URL exactly as passed to setURL. The proxy rewrite in getRequestTarget and
	 * all parameter appending are done on copies, never stored back here.
	 */
	private String		url;
	/**
	 * Holds 0 until setProxyPort is called, and is returned unchanged by getProxyPort.
	 */
	private int 		proxyPort;
	/**
	 * A null value means no proxy. This one field decides the request-target form, the Host header
	 * value and which of the two connection headers getMessage adds.
	 */
	private String 		proxyHost;
	/**
	 * Read only by addProxyAuthHeader, at getMessage time. A null username means no proxy
	 * authorization header is added.
	 */
	private String		proxyUsername;
	private String		proxyPassword;

	/**
	 * Appended after strings[21] at the end of every request line, whichever method branch ran.
	 */
	private String		httpVersion;

	/**
	 * Chooses the parameter encoding. When true, encodeParameter does its own UTF-8
	 * percent-encoding through the byte table. When false, it uses URLEncoder with the platform
	 * default charset.
	 */
	private boolean		utf8;

	private static final byte	carriageReturn=13;
	private static final byte	lineFeed=10;

	/**
	 * The 26 fixed texts, addressed only by index throughout the class. Slot i gets whatever the
	 * i-th assignment in the static block produces, so reordering those assignments changes every
	 * lookup that uses a later index.
	 */
	private static final String[] strings;
	/**
	 * Holds the text for each byte value, indexed by that value (0 to 255). encodeParameter
	 * appends slot b for every byte b it has to escape.
	 */
	private static final String[] percentEncodedBytes;
	

	/**
	 * Runs once, before any constructor or static method of this class. Each slot is filled by
	 * passing a literal through toXorChars and then xorToString, in source order.
	 */
	static
	{
		// A single counter serves both tables and is reset between them, so each slot is
		// determined purely by the position of its assignment.
		int				stringIndex=0;

			// all string constants are decoded at class load
		strings=new String[26];
		// The intern call inside xorToString makes equal decoded texts share one String instance.
		// The class still compares them with equals, not ==.
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));
		strings[stringIndex++]=xorToString(toXorChars(""));

		// Sized so that any byte value, including the UTF-8 lead bytes up to 0xF4 that
		// encodeParameter can compute, is a valid index.
		percentEncodedBytes=new String[256];
		// Restarts at zero so the first assignment below fills the slot for byte value 0.
		stringIndex=0;
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
		percentEncodedBytes[stringIndex++]=xorToString(toXorChars(""));
	}


	/**
	 * Creates a HttpRequest object using the specified URL and the
	 * default HTTP request method.
	 *
	 * @param url The URL to be requested.
	 *
	 * @exception HttpException If the URL is malformed.
	 */
	public HttpRequest(String url)
		throws HttpException
	{
		// Delegates with the default method from strings[0], so both constructors share the same
		// setup and validation.
		this(url,strings[0]);
	}


	/**
	 * Creates a HttpRequest object using the specified URL and HTTP
	 * request method.
	 *
	 * @param url The URL to be requested.
	 * @param method The HTTP request method.
	 *
	 * @exception HttpException If the URL is malformed.
	 */
	public HttpRequest(String url,String method)
		throws HttpException
	{
		// Default version. setHttpVersion can change it at any point before getRequestLine is
		// called.
		this.httpVersion=strings[3];
		// UTF-8 percent-encoding is the default. Call setUTF8(false) before building the message
		// to switch to URLEncoder.
		this.utf8=true;
		// The method is stored upper-cased, and getRequestLine and getMessage compare against it
		// with case-sensitive equals. Unlike setMethod, this line does not skip null; a null
		// method throws NullPointerException here.
		this.method=method.toUpperCase();

		try
		{
			// setURL accepts any string and swallows Host-header failures, so this call alone does
			// not validate the URL. The checks below do that.
			setURL(url);
			// Adds a fixed header (name strings[1], value strings[2]) to every request. It
			// replaces rather than appends, so it can be overridden later.
			addReplaceHeader(strings[1],strings[2]);

				// make sure it's a valid URL
			new URLParser(url);
			// Called again here so that a MalformedURLException or MimeException reaches the
			// caller. The same call inside setURL ignores those errors.
			addHostHeader();
		}
		catch (MalformedURLException murlex)
		{
			// Both failure kinds are rethrown as HttpException with the original exception kept as
			// the cause, so callers only need to handle one checked type.
			throw new HttpException(murlex.getMessage(),murlex);
		}
		catch (MimeException mimeEx)
		{
			throw new HttpException(mimeEx.getMessage(),mimeEx);
		}
	}


	/**
	 * Sets the proxy to be used and to which all requests should be 
	 * passed through.  Setting this to null will stop requests
	 * from being made through a proxy server.
	 *
	 * @param host The Host address to be used as a proxy.<br>
	 *	 		null to disable proxy.
	 */
	public void setProxyHost(String host)
	{
		// Changing the proxy and recomputing the Host header happen under the same lock as setURL,
		// so the two stay consistent with each other.
		synchronized (this)
		{
			this.proxyHost=host;

			try
			{
				// The Host header has to be rebuilt because getRequestTarget rewrites the target
				// when a proxy is set. If this fails, the previous Host header stays in place.
				addHostHeader();
			}
			catch (Exception e)
			{
				// nothing I can do here
			}
		}
	}


	/**
	 * Gets the host address of the proxy being used to handle this
	 * request.
	 *
	 * @return String representation of the proxy address being used.
	 * <br>null if no proxy is being used.
	 */
	public String getProxyHost()
	{
		return proxyHost;
	}


	/**
	 * Sets the port used for HTTP requests through the specified proxy.
	 *
	 * @param port The port number being used.
	 */
	public void setProxyPort(int port)
	{
		// Only stored. Changing it does not touch any header.
		this.proxyPort=port;
	}


	/**
	 * Gets the port number used for HTTP requests through the specified 
	 * proxy.
	 *
	 * @return Port number being used.
	 */
	public int getProxyPort()
	{
		return proxyPort;
	}


	/**
	 * Gets the username used for proxy authentication.
	 *
	 * @return String username used for access. NULL if one has not been set.
	 */
	public String getProxyUsername()
	{
		return proxyUsername;
	}


	/**
	 * Sets basic authentication parameters to be used when connecting
	 * to a proxy.  Basic authentication is a plain text username/password
	 * pair that is Base64 encoded before it's sent across the wire.
	 *
	 * @param username Username to be used for basic authentication.<br>
	 * null to disable basic authentication of a particular proxy.
	 * @param password Password to be used for basic authentication.
	 */
	public void setProxyLogin(String username,String password)
	{
		// Both values are replaced together under the lock. The header itself is built later, when
		// getMessage calls addProxyAuthHeader.
		synchronized (this)
		{
			this.proxyUsername=username;
			this.proxyPassword=password;
		}
	}

	
	/**
	 * Sets an HTTP cookie value.
	 *
	 * @param name The name of the cookie.
	 * @param value The data associated with the cookie.
	 */
	public void addCookie(String name,String value)
	{
		// Updates the table first, so the cookie is kept even if building the header below fails.
		this.cookies.put(name,value);

		try
		{
			// The header is rebuilt from scratch from every stored cookie, giving a single header
			// named strings[19] that holds them all. The replace call discards the previous
			// combined header.
			MimeHeader header=new MimeHeader();
			header.setName(strings[19]);

			Enumeration		cookieEnum=cookies.keys();
			String			cookieName;
			String			cookieValue;
			StringBuffer	buffer=new StringBuffer();
			while (cookieEnum.hasMoreElements())
			{
				cookieName=(String)cookieEnum.nextElement();
				cookieValue=(String)cookies.get(cookieName);
				buffer.append(cookieName);
				buffer.append("");
				buffer.append(cookieValue);

				// strings[18] is written only between entries, never after the last one. With
				// cookies a and b the value is a's pair, the separator, then b's pair.
				if (cookieEnum.hasMoreElements())
					buffer.append(strings[18]);
			}

			header.setValue(buffer.toString());
			addReplaceHeader(header);
		}
		catch (Exception e)
		{
			// Failures are printed and not rethrown, so addCookie never signals an error to its
			// caller.
			e.printStackTrace();
		}
	}


	/**
	 * Adds a header to the HttpRequest without overwriting a previous
	 * occurrence of it.
	 *
	 * @param header The MimeHeader to be added.
	 */
	@Override
	public void addHeader(MimeHeader header)
	{
		// All four add and replace overrides turn folding off before delegating. Every header this
		// class sets, including those from the constructor and addHostHeader, goes through one of
		// them.
		header.setFolding(false);
		super.addHeader(header);
	}


	/**
	 * Adds a header into the HttpRequest without overwriting a previous
	 * occurrence of it.
	 *
	 * @param key The name of the header.
	 * @param data String representation of the header to be added.
	 *
	 * @exception MimeException If the header is malformed.
	 */
	@Override
	public void addHeader(String key,String data)
		throws MimeException
	{
		MimeHeader header=new MimeHeader(key,data);
		header.setFolding(false);
		super.addHeader(header);
	}


	/**
	 * Adds or replaces a MimeHeader.
	 *
	 * @param header The MimeHeader to be added.
	 */
	@Override
	public void addReplaceHeader(MimeHeader header)
	{
		header.setFolding(false);
		super.addReplaceHeader(header);
	}


	/**
	 * Adds or replaces a header in this MimeMessage.
	 *
	 * @param key The name of the header.
	 * @param data String representation of the header to be added.
	 *
	 * @exception MimeException If the MimeHeader is malformed.
	 */
	@Override
	public void addReplaceHeader(String key,String data)
		throws MimeException
	{
		MimeHeader header=new MimeHeader(key,data);
		header.setFolding(false);
		super.addReplaceHeader(header);
	}


	/**
	 * Appends without checking for an existing name, so the same name can be sent several times,
	 * in the order added.
	 */
	public void addParameter(HttpParameter parameter)
	{
		parameters.addElement(parameter);
	}


	/**
	 * Replaces every HTTP parameter having the same name as the given
	 * HttpParameter, or adds it if no such parameter exists.
	 *
	 * @param newParameter An HttpParameter object.
	 */
	public void addReplaceParameter(HttpParameter newParameter)
	{
		// The loop keeps going after the first match, so every entry with this name is
		// overwritten. For example, [a=1, b=2, a=3] plus a new a=9 gives [a=9, b=2, a=9], with
		// both slots holding the same object.
		boolean			replace=false;
		HttpParameter	sessionParameter=null;
		String			paramName=newParameter.getName();

		for (int i=0;i<this.parameters.size();i++)
		{
			sessionParameter=(HttpParameter)parameters.elementAt(i);
			if (sessionParameter.getName().equals(paramName))
			{
				parameters.setElementAt(newParameter,i);
				replace=true;
			}
		}

		// The new parameter is appended only when no existing entry shared its name.
		if (replace==false)
			addParameter(newParameter);
	}


	/**
	 * Replaces every HTTP parameter having the given name, or adds
	 * a new one if no such parameter exists.
	 *
	 * @param name The HTTP parameter name which this value
	 * is associated with.
	 * @param value The HTTP parameter value.
	 */
	public void addReplaceParameter(String name,String value)
	{
		addReplaceParameter(new HttpParameter(name,value));
	}


	/**
	 * Sets an HTTP parameter into this HttpRequest.
	 *
	 * @param name The HTTP parameter name which this value
	 * is associated with.
	 * @param value The HTTP parameter value.
	 */
	public void addParameter(String name,String value)
	{
		addParameter(new HttpParameter(name,value));
	}


	/**
	 * Removes all of the previously set parameters.
	 */
	public void clearParameters()
	{
		// Affects only the parameter list. Headers already set, and a body already set by an
		// earlier getMessage call, are left as they are.
		parameters.removeAllElements();
	}


	/**
	 * Removes all of the previously set cookies.
	 */
	public void clearCookies()
	{
		// The combined cookie header is removed as well, so a later getMessage does not send
		// cookies that were cleared from the table.
		cookies.clear();
		removeHeader(strings[19]);
	}


	/**
	 * Gets this HttpRequest's parameters.
	 *
	 * @return Enumeration of this HttpRequest's parameters.
	 */
	public Enumeration getParameters()
	{
		// Returns an Enumeration over the live vector, not a snapshot.
		return parameters.elements();
	}


	/**
	 * Sets the HTTP basic authentication parameters into the current
	 * request.
	 *
	 * @param username The non-encoded username to be used in basic
	 * authentication.
	 * @param password The non-encoded password corresponding to the
	 * supplied username.
	 *
	 * @exception HttpException If setting of the header fails.
	 */
	public void setBasicAuthentication(String username,String password)
		throws HttpException
	{
		synchronized (this)
		{
			try
			{
				// Joins the name and password with a colon. getBytes uses the platform default
				// charset for any non-ASCII characters.
				String	toEncode=username+':'+password;
				char[]	encodedBytes=null;
				Base64	encoder=new Base64();
	
				encodedBytes=encoder.encode(toEncode.getBytes());
				// The value is the prefix strings[16] followed by the Base64 text, stored under
				// header name strings[17]. A second call replaces the first rather than adding
				// another header.
				String authString=strings[16]+new String(encodedBytes);
				addReplaceHeader(new MimeHeader(strings[17],authString));
			}
			catch (MimeException mex)
			{
				throw new HttpException(mex.getMessage(),mex);
			}
		}
	}


	/**
	 * Sets the useragent of the client used to initiate the HTTP
	 * request.
	 *
	 * @param userAgent Name of the user agent.
	 *
	 * @exception HttpException If the associated MimeHeader cannot be added.
	 */
	public void setUserAgent(String userAgent)
		throws HttpException
	{
		try
		{
			// Uses the same header name, strings[15], that getUserAgent reads, and replaces any
			// earlier value.
			addReplaceHeader(new MimeHeader(strings[15],userAgent));
		}
		catch (MimeException mex)
		{
			throw new HttpException(mex.getMessage(),mex);
		}
	}


	/**
	 * Gets the User-Agent of this HttpRequest.
	 */
	public String getUserAgent()
	{
		// Returns null when no header with that name has been set.
		MimeHeader header=getHeader(strings[15]);
		if (header==null)
			return null;
		return header.getValue();
	}

	
	/**
	 * Sets the HTTP method used for this request.  A null value is
	 * ignored.
	 *
	 * @param method The HTTP method request to be set. 
	 */
	public void setMethod(String method)
	{
		// A null method keeps the current one. Any other value is upper-cased so that the
		// case-sensitive equals checks in getRequestLine and getMessage match however the caller
		// spelled it.
		if (method!=null)
		{
			synchronized (this)
			{
				this.method=method.toUpperCase();
			}
		}
	}


	/**
	 * Gets the HTTP request method that will be performed upon the 
	 * generation of this HttpRequest.
	 */
	public String getMethod()
	{
		return this.method;
	}


	/**
	 * Sets the non-encoded URL for this HttpRequest to which the HTTP
	 * request will be made.
	 *
	 * @param url The url to set.
	 */
	public void setURL(String url)
	{
		// The parse result is discarded and every exception ignored, so any string, even an
		// unparseable one, is stored below.
		synchronized (this)
		{
			try
			{
				URLParser parser=new URLParser(url);
				parser.getQuery();
			}
			catch (Exception e)
			{
				// ignored
			}

			// Stored unmodified. Encoding and any proxy rewrite happen later, on copies.
			this.url=url;
	
			try
			{
				// Recomputes the Host header for the new URL. If that fails, for instance because
				// the URL cannot be parsed, the previous Host header remains.
				addHostHeader();
			}
			catch (Exception e)
			{
				// nothing I can do here
			}
		}
	}


	/**
	 * Gets the URL set for this HttpRequest.
	 */
	public String getURL()
	{
		return this.url;
	}


	/**
	 * Without a proxy this returns the stored URL unchanged. With a proxy, and a URL whose
	 * protocol equals strings[5] (ignoring case), it returns strings[4] followed by the parsed URL
	 * string from its ninth character on. A URL string of 30 characters therefore contributes its
	 * last 22. Any other protocol is returned as is. Any failure, including a URL string shorter
	 * than eight characters, is printed and falls back to the stored URL.
	 */
	private String getRequestTarget()
	{
		String target=getProxyHost();
		if (target==null)
			return this.url;
	
		try
		{
			URLParser parser=new URLParser(this.url);
			String protocol=parser.getProtocol();

			if (protocol.equalsIgnoreCase(strings[5]))
			{
				String buffer=parser.getURLString();
				target=strings[4]+buffer.substring(8);
			}
			else
				target=this.url;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			target=this.url;
		}

		return target;
	}

	
	/**
	 * Parses the request target, not the raw URL, so with a proxy the host comes from the
	 * rewritten target. Port 80 gives the bare host in header strings[6]. Any other port, such as
	 * 8080, gives the host followed by the port number.
	 */
	private void addHostHeader()
		throws MalformedURLException, MimeException
	{
		URLParser parser=new URLParser(getRequestTarget());
		if (parser.getPort()!=80)
		{
			addReplaceHeader(
				strings[6],
				parser.getHost()+""+parser.getPort()
			);
		}
		else
		{
			addReplaceHeader(strings[6],parser.getHost());
		}	
	}


	/**
	 * Gets the HTTP request line used for this request.
	 *
	 * @return The request line used for this request.
	 */
	protected String getRequestLine()
		throws MalformedURLException
	{
		// Builds the request line in one of three ways, depending on which of strings[0],
		// strings[12] or strings[23] equals the method. For any other method the line holds only
		// strings[21] and the version, with no method text or target.
		StringBuffer retBuffer=new StringBuffer();

		// In this branch the parameters go into the request target, and getRequestData does not
		// provide a body.
		if (getMethod().equals(strings[0]))
		{
			StringBuffer	paramBuffer=new StringBuffer(getRequestTarget());
			Enumeration		paramEnum=parameters.elements();

			if (paramEnum.hasMoreElements())
			{
				// The separator placed before the first parameter depends on whether the stored
				// URL, not the rewritten target, contains the searched text.
				if (this.url.indexOf("")==-1)
					paramBuffer.append("");
				else
					paramBuffer.append("");
			}

			HttpParameter parameter;
			while (paramEnum.hasMoreElements())
			{
				parameter=(HttpParameter)paramEnum.nextElement();
				// Parameters flagged as encoded are copied verbatim. All others go through
				// encodeParameter. This branch honours the flag, but getRequestData ignores it.
				if (parameter.isEncoded())
					paramBuffer.append(parameter.getName());
				else
					paramBuffer.append(encodeParameter(parameter.getName()));

				// The name/value separator is written even when the value is null, so such a
				// parameter appears as its name plus the separator. getRequestData writes the
				// separator only when a value exists.
				paramBuffer.append("");
				if (parameter.getValue()!=null)
				{
					if (parameter.isEncoded())
						paramBuffer.append(parameter.getValue());
					else
						paramBuffer.append(encodeParameter(parameter.getValue()));
				}

				// The joining text is written only between parameters, never after the last one.
				if (paramEnum.hasMoreElements())
					paramBuffer.append("");
			}

			// The assembled string is parsed again so its path and query can be taken apart when
			// no proxy is used.
			URLParser parser=new URLParser(paramBuffer.toString());
			retBuffer.append(strings[20]);
			
		
			// With a proxy the full URL string goes on the line. Without one, only the path and
			// query are used, and the path gets the leading text added when it does not already
			// start with it.
			if (getProxyHost()!=null)
				retBuffer.append(parser.getURLString());
			else
			{
				String path=parser.getPath();
				if (!path.startsWith(""))
					retBuffer.append("");

				retBuffer.append(parser.getPath());

				String query=parser.getQuery();
				if (query!=null)
				{
					retBuffer.append("");
					retBuffer.append(query);
				}
			}
		}
		else if (getMethod().equals(strings[12]))
		{
			// Uses the stored URL rather than getRequestTarget, so the proxy rewrite does not
			// apply here. Parameters are left out because getMessage sends them as the body for
			// this method.
			StringBuffer	paramBuffer=new StringBuffer(getURL());
			URLParser parser=new URLParser(paramBuffer.toString());

			retBuffer.append(strings[24]);
			
			if (getProxyHost()!=null)
				retBuffer.append(parser.getURLString());
			else
			{
				String path=parser.getPath();
				if (!path.startsWith(""))
					retBuffer.append("");
	
				retBuffer.append(parser.getPath());
	
				String query=parser.getQuery();
				if (query!=null)
				{
					retBuffer.append("");
					retBuffer.append(query);
				}
			}
		}
		else if (getMethod().equals(strings[23]))
		{

			// Mirrors the strings[0] branch except for the leading text strings[22]. A change to
			// parameter joining or encoding there needs the same change here.
			StringBuffer	paramBuffer=new StringBuffer(getRequestTarget());
			Enumeration		paramEnum=parameters.elements();
	
			if (paramEnum.hasMoreElements())
			{
				if (this.url.indexOf("")==-1)
					paramBuffer.append("");
				else
					paramBuffer.append("");
			}
	
			HttpParameter parameter;
			while (paramEnum.hasMoreElements())
			{
				parameter=(HttpParameter)paramEnum.nextElement();
				if (parameter.isEncoded())
					paramBuffer.append(parameter.getName());
				else
					paramBuffer.append(encodeParameter(parameter.getName()));
	
				paramBuffer.append("");
				if (parameter.getValue()!=null)
				{
					if (parameter.isEncoded())
						paramBuffer.append(parameter.getValue());
					else
						paramBuffer.append(encodeParameter(parameter.getValue()));
				}
	
				if (paramEnum.hasMoreElements())
					paramBuffer.append("");
			}
	
			URLParser parser=new URLParser(paramBuffer.toString());
			retBuffer.append(strings[22]);
			
		
			if (getProxyHost()!=null)
				retBuffer.append(parser.getURLString());
			else
			{
				String path=parser.getPath();
				if (!path.startsWith(""))
					retBuffer.append("");
	
				retBuffer.append(parser.getPath());
	
				String query=parser.getQuery();
				if (query!=null)
				{
					retBuffer.append("");
					retBuffer.append(query);
				}
			}
		}

		// Runs for every method, including those that matched no branch.
		retBuffer.append(strings[21]+this.httpVersion);

		return retBuffer.toString();
	}


	/**
	 * Serialises the parameters for use as a body, and returns an empty string when there are
	 * none. Every name and value is encoded, whatever its isEncoded flag says. Any exception, such
	 * as one from a null name, is wrapped in HttpException.
	 */
	protected String getRequestData()
		throws HttpException
	{
		StringBuffer retBuffer=new StringBuffer();

		synchronized (this)
		{
			try
			{
				Enumeration	paramEnum=parameters.elements();
				if (!paramEnum.hasMoreElements())
					return retBuffer.toString();
				
				// For the strings[0] method only, a leading text is written before the first
				// parameter.
				if (method.equals(strings[0]))
					retBuffer.append("");
	
				HttpParameter parameter;
				String		paramValue;
					
				while (paramEnum.hasMoreElements())
				{
					parameter=(HttpParameter)paramEnum.nextElement();
					retBuffer.append(encodeParameter(parameter.getName()));
					paramValue=parameter.getValue();
					if (paramValue!=null)
					{
						// The separator and value are written only when the value is non-null, so
						// such a parameter is sent as its bare name.
						retBuffer.append("");
						retBuffer.append(encodeParameter(paramValue));
					}
	
					if (paramEnum.hasMoreElements())
						retBuffer.append("");
			    }
			}
			catch (Exception e)
			{
				throw new HttpException(e.getMessage(),e);
			}
		}

		return retBuffer.toString();
	}


	/**
	 * Adds the proxy authorization header when a proxy login is set.
	 */
	private void addProxyAuthHeader()
		throws MimeException
	{
		// Does nothing unless setProxyLogin was given a non-null username. A null password is
		// turned into the text null by Java string concatenation.
		if (proxyUsername==null)
			return;

		String	toEncode=proxyUsername+""+proxyPassword;
		char[]	encodedBytes=null;
		Base64	encoder=new Base64();

		encodedBytes=encoder.encode(toEncode.getBytes());
		// Uses the same prefix, strings[16], as setBasicAuthentication, under header name
		// strings[25]. The header is replaced on every getMessage call, so repeated calls do not
		// duplicate it.
		String authString=strings[16]+new String(encodedBytes);
		addReplaceHeader(strings[25],authString);
	}


	/**
	 * Gets the message as a byte[] array.
	 */
	@Override
	public byte[] getMessage()
		throws MimeException
	{
		// Only the strings[12] method gets a body built from the parameters and content headers
		// computed here. All other methods skip straight to the connection header below.
		if (method.equals(strings[12]))
		{
			try
			{
				// The body is replaced only when there are parameters. With none, a body the
				// caller set earlier is kept.
				String postBody=getRequestData();
				if ((postBody!=null) && (postBody.length()>0))
					setBody(postBody);
			}
			catch (HttpException httpEx)
			{
				throw new MimeException(httpEx.getMessage(),httpEx);
			}

			// The whole message is rendered once here just to measure it. Everything after the
			// marker counts toward the body length. The headers added below are missing from this
			// render but present in the final one at the end.
			ByteBuffer	buffer=new ByteBuffer(super.getMessage());
			long		bodyLength=0;

			byte[]		marker={};
			int			index=buffer.indexOf(marker);
			buffer=buffer.getBuffer(index+marker.length);	// step past marker too

			byte[] bodyArray=buffer.toByteArray();
			bodyLength+=bodyArray.length;

			MimeMessage		part;
			// parts is inherited from MimeMessage. For each part whose body is a file, the file's
			// length less the byte length of strings[10] is added, so the total combines rendered
			// bytes with file sizes.
			for (int i=0;i<parts.size();i++)
			{
				part=(MimeMessage)this.parts.get(i);
				if (part.getBodyAsFile()!=null)
					bodyLength+=(part.getBodyAsFile().length()-strings[10].getBytes().length);
			}

			// The default content type strings[8] is set only when the caller has not already set
			// one.
			MimeHeader contentType=getHeader(strings[14]);
			if (contentType==null)
				addReplaceHeader(new MimeHeader(strings[14],strings[8]));

			// The length header is rewritten when it is missing or differs from the computed
			// value. A computed 42 against an existing 40 replaces the header with 42, while an
			// existing 42 is left alone.
			MimeHeader contentLength=getHeader(strings[9]);
			if ((contentLength==null) || (!contentLength.getValue().equals(""+bodyLength)))
				addReplaceHeader(new MimeHeader(strings[9],""+bodyLength));
		}


		// With a proxy, the optional proxy authorization header and header strings[11] (value
		// strings[7]) are set. Otherwise header strings[13] gets the same value. Both are replaced
		// rather than appended, so calling getMessage again does not duplicate them.
		if (proxyHost!=null)
		{
			addProxyAuthHeader();
			addReplaceHeader(strings[11],strings[7]);
		}
		else
			addReplaceHeader(strings[13],strings[7]);
		
		// This second render includes the body, content type and length, and connection headers
		// set above.
		return super.getMessage();
	}


	/**
	 * Gets the HTTP version to be used.
	 */
	public String getHttpVersion()
	{
		return httpVersion;
	}


	/**
	 * Sets the HTTP version to be used.
	 *
	 * @param version The HTTP version to be used.  Ex. HTTP/1.0, HTTP/1.1
	 */
	public void setHttpVersion(String version)
	{
		// Stored without checks and used as is at the end of the next request line.
		this.httpVersion=version;
	}

	/**
	 * Encodes one name or value. In UTF-8 mode, ASCII letters, digits and the listed marks pass
	 * through, and a space becomes a plus sign. Every other character is turned into UTF-8 bytes,
	 * and each byte b is replaced by percentEncodedBytes[b]. Every computed index stays within 0
	 * to 255. A null argument throws NullPointerException on either path.
	 */
	private String encodeParameter(String parameter)
	{
		if (utf8)
		{
			char[] chars	= parameter.toCharArray();
			int len			= chars.length;
			StringBuilder builder=new StringBuilder();
			for (int k=0;k<len;k++)
			{
				char ch=chars[k];
				if (('A' <= ch) && (ch <= 'Z'))
					builder.append(ch);
				else if (('a' <= ch) && (ch <= 'z'))
					builder.append(ch);		
				else if (('0' <= ch) && (ch <= '9'))
					builder.append(ch);
				else if (ch==' ')
					builder.append('+');
				else if (ch=='-')
					builder.append(ch);
				else if (ch=='_')
					builder.append(ch);
				else if (ch=='.')
					builder.append(ch);
				else if (ch=='!')
					builder.append(ch);
				else if (ch=='~')
					builder.append(ch);
				else if (ch=='*')
					builder.append(ch);
				else if (ch=='\'')
					builder.append(ch);
				else if (ch=='(')
					builder.append(ch);
				else if (ch==')')
					builder.append(ch);
				else if (ch<=0x7F)
					builder.append(percentEncodedBytes[ch]);
				else if (ch<=0x7FF)
				{
					// Two-byte form for U+0080 to U+07FF. For U+00E9 (233), 233>>6 is 3, giving
					// 0xC3, and 233&0x3F is 0x29, giving 0xA9.
					builder.append(percentEncodedBytes[0xC0|(ch>>6)]);
					builder.append(percentEncodedBytes[0x80|(ch&0x3F)]);
				}
				else if (Character.isHighSurrogate(ch) && (k+1<len) && Character.isLowSurrogate(chars[k+1]))
				{
					// A valid surrogate pair is combined into one code point and written as four
					// bytes. For U+1F600 this gives 0xF0, 0x9F, 0x98, 0x80. The ++k skips the low
					// surrogate so it is not encoded a second time.
					int cp=Character.toCodePoint(ch,chars[++k]);
					builder.append(percentEncodedBytes[0xF0|(cp>>18)]);
					builder.append(percentEncodedBytes[0x80|((cp>>12)&0x3F)]);
					builder.append(percentEncodedBytes[0x80|((cp>>6)&0x3F)]);
					builder.append(percentEncodedBytes[0x80|(cp&0x3F)]);
				}
				else
				{
					// Three-byte form for the remaining BMP characters, including unpaired
					// surrogates. For U+20AC (8364), 8364>>12 is 2, giving 0xE2; (8364>>6)&0x3F is
					// 2, giving 0x82; and 8364&0x3F is 44, giving 0xAC.
					builder.append(percentEncodedBytes[0xE0|(ch>>12)]);
					builder.append(percentEncodedBytes[0X80|((ch>>6)&0x3F)]);
					builder.append(percentEncodedBytes[0X80|(ch&0x3F)]);
				}
			}
			return builder.toString();
		}
		else
		{
			try
			{
				// The charset name comes from an existing Charset, so the checked exception is
				// wrapped in an unchecked one rather than declared.
				return URLEncoder.encode(parameter,Charset.defaultCharset().name());
			}
			catch (UnsupportedEncodingException e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * @return the utf8
	 */
	public boolean isUTF8()
	{
		return utf8;
	}

	/**
	 * @param utf8 the utf8 to set
	 */
	public void setUTF8(boolean utf8)
	{
		// Not synchronized. The flag is read on every encodeParameter call, so a change affects
		// the next getRequestLine or getMessage.
		this.utf8=utf8;
	}

	/**
	 * Copies the literal into a new char array. For a one-character input, that char is also XORed
	 * with a fixed character before xorToString applies its own pass.
	 */
	private static char[] toXorChars(String plain)
	{
		char chars[]= plain.toCharArray();
		if (chars.length<2)
			chars[0] ^= 'e';
		return chars;
	}
	/**
	 * XORs each char in place with one of five fixed characters, chosen by position modulo 5;
	 * index 7, for example, uses the third one. The result is then interned. The array passed in
	 * is modified, so callers hand over a fresh array each time.
	 */
	private static String xorToString(char[] chars)
	{
		for (int i=0,n=chars.length;i<n;i++)
		{
			chars[i] ^= ((i%5)==0)?'N':((i%5)==1)?'w':((i%5)==2)?'w':((i%5)==3)?')':'e';
		}
		return (new String(chars)).intern();
	}
	public static boolean traceEnabled;
}
