package willow.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import willow.msg.BrowseRequestMsg;

class BrowseRequestPDU extends PDU {
	BrowseRequestMsg msg;

	BrowseRequestPDU(BrowseRequestMsg msg) {
		this.msg = msg;
	}

	/**
	 * Header is type, payload length, ref number, search type ('H', 'C' or 'N'), lines wanted
	 * and line offset. The payload is the list name and the prefix string, each ending in NUL;
	 * a null prefix goes as an empty one.
	 */
	byte[] pickle() throws IOException {
		byte[] header,data;
		ByteArrayOutputStream bstream;
		DataOutputStream stream = new DataOutputStream(bstream = new ByteArrayOutputStream());

		stream.writeBytes(msg.getListName());
		stream.writeByte(0);
		if (msg.getPrefixString() != null)
			stream.writeBytes(msg.getPrefixString());
		stream.writeByte(0);
		data = bstream.toByteArray();

		stream = new DataOutputStream(bstream = new ByteArrayOutputStream());
		stream.writeInt(PDU.BROWSE_REQ);
		stream.writeInt(data.length);
		stream.writeInt(msg.getRefNum());
		stream.writeInt(msg.getSearchType());
		stream.writeInt(msg.getLinesWanted());
		stream.writeInt(msg.getLineOffset());
		header = bstream.toByteArray();

		return arrayMerge(header,data);
	}
}
