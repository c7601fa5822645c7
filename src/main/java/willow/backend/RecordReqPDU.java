/*
 * Requests one summary or full record as a six-int header, optionally followed by a display-fields
 * string.
 */
package willow.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class RecordReqPDU extends PDU {
	int which;
	boolean is_summary;
	boolean is_abbrev;
	String display_fields;

	RecordReqPDU(int which, boolean is_summary, boolean is_abbrev, String display_fields) {
		this.which = which;
		this.is_summary = is_summary;
		this.is_abbrev = is_abbrev;
		this.display_fields = display_fields;
	}

	byte[] pickle() throws IOException {
		ByteArrayOutputStream bstream;
		DataOutputStream stream = new DataOutputStream(bstream = new ByteArrayOutputStream());

		stream.writeInt(PDU.RECORD_REQ);
		// Payload length; writeBytes sends one byte per char, so "ab,cd" gives 5.
		if (display_fields != null)
			stream.writeInt(display_fields.length());
		else
			stream.writeInt(0);
		stream.writeInt(which);
		if (is_summary)
			stream.writeInt(1);
		else
			stream.writeInt(0);
		if (is_abbrev)
			stream.writeInt(1);
		else
			stream.writeInt(0);
		// Zero pads the header to six ints.
		stream.writeInt(0);
		if (display_fields != null)
			stream.writeBytes(display_fields);
		return bstream.toByteArray();
	}
}
