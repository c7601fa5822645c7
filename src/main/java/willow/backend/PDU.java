/*
 * Base for the packets exchanged with the remote launderer, together with the protocol's type
 * codes and subtypes and the helpers that subclasses share. Outgoing packets override pickle() to
 * build their complete bytes, and write() sends those bytes in a single call. Incoming packets use
 * chopString on their text payloads.
 */
package willow.backend;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Protocol Data Unit object.
 */
class PDU {

	static final String WILLOW_PROTOCOL_VERSION = "1.0";
	static final int CONNECT     =  0;
	static final int CONNECTED   =  1;
	static final int ERROR       =  2;
	static final int SEARCH      =  3;
	static final int STATS       =  4;
	static final int TITLE_REQ   =  5;
	static final int TITLE       =  6;
	static final int RECORD_REQ  =  7;
	static final int RECORD      =  8;
	static final int DISCONNECT  =  9;
	static final int TOGGLE_ECHO = 10;
	static final int CHEAT       = 11;
	static final int CANCEL      = 12;
	static final int INFO        = 13;
	static final int EXT_REQ     = 14;
	static final int EXTS        = 15;
	static final int USER_REQ    = 16;
	static final int USER        = 17;
	static final int BROWSE_REQ  = 18;
	static final int BROWSE      = 19;

	/**
	 * Error subtypes, read from an error packet's first header int; DatabaseConnection maps each
	 * one to an error, warning or update message.
	 */
	static final int MISC	      = 0;
	static final int BAD_SEARCH   = 1;
	static final int DEAD	      = 2;
	static final int UPDATE	      = 3;
	static final int PROT_VERS    = 4;
	static final int WARNING      = 5;
	static final int BOOL_REQ     = 0;
	static final int TEXT_REQ     = 1;
	static final int MASKED_REQ   = 2;
	/**
	 * Info subtypes; only FIELDS_INFO keeps a field count.
	 */
	static final int COPYRIGHT_INFO = 0;
	static final int FIELDS_INFO  = 1;

	static final String UID_TAG   = "UserID";
	static final String PW_TAG    = "Password";

	/**
	 * Equals six 4-byte ints, the fixed header written by every pickle here and read by PDUReader.
	 */
	static final int PACKET_NET_SIZE = 24;

	void write(DataOutputStream stream) throws IOException {
		byte[] bytes = pickle();
		stream.write(bytes,0,bytes.length);
	}
	byte[] pickle() throws IOException { return null; }

	/**
	 * Copies all of a and then all of b into a new array, so a 24-byte header and a 7-byte payload
	 * give 31 bytes.
	 */
	byte[] arrayMerge(byte[] a, byte[] b) {
		byte[] merged = new byte[a.length+b.length];
		int sdex;
		int tdex = 0;

		for (sdex=0; sdex<a.length; sdex++,tdex++)
			merged[tdex] = a[sdex];
		for (sdex=0; sdex<b.length; tdex++,sdex++)
			merged[tdex] = b[sdex];
		return merged;
	}
	String chopString(String s) {
		if (s == null)
			return s;
		// Removes only one trailing zero char, so "abc\0" becomes "abc" and "abc\0\0" becomes
		// "abc\0".
		if (s.charAt(s.length()-1) == 0) {
			return s.substring(0,s.length()-1);
		} else {
			return s;
		}	
	}
}
