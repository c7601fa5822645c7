/*
 * Holds an error packet's subtype code and its text, with one trailing NUL removed.
 */
package willow.backend;

class ErrorPDU extends PDU {
	protected int type;
	protected String text;

	ErrorPDU(int type, byte[] data) {
		this.type = type;
		if (data != null) 
			text = chopString(new String(data));
	}
	int getType() { return type; }
	String getText() { return text; }
}
