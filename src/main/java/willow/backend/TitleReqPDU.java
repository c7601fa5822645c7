/*
 * Requests one title by number as a bare 24-byte header: the type code, zero payload length, the
 * number, then three zero ints.
 */
package willow.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class TitleReqPDU extends PDU {
	int which;

	TitleReqPDU(int which) {
		this.which = which;
	}
	byte[] pickle() throws IOException {
		ByteArrayOutputStream bstream;
		DataOutputStream stream = new DataOutputStream(bstream = new ByteArrayOutputStream());
		
		stream.writeInt(PDU.TITLE_REQ);
		stream.writeInt(0);
		stream.writeInt(which);
		stream.writeInt(0);
		stream.writeInt(0);
		stream.writeInt(0);
		return bstream.toByteArray();
		
	}		
}
