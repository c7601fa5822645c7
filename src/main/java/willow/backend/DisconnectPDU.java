package willow.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class DisconnectPDU extends PDU {
	/**
	 * Fixed 24-byte PDU with no payload: type and five zeros.
	 */
	byte[] pickle() throws IOException {
		ByteArrayOutputStream bstream;
		DataOutputStream stream = new DataOutputStream(bstream = new ByteArrayOutputStream());

		stream.writeInt(PDU.DISCONNECT);
		for (int i=0; i<5; i++)
			stream.writeInt(0);
		return bstream.toByteArray();
	}
}
