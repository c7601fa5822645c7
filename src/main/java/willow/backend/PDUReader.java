package willow.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Read PDU from a stream until we have read a complete PDU.
 * then return the PDU.
 */
class PDUReader {
	/**
	 * Read from a stream until a complete PDU is received
	 * then instantiate the PDU object and return it.
	 */
	PDU read(DataInputStream stream) throws IOException {
		int type;
		int data_len;
		byte[] data_buf = null;
		int i;
		int header_ints[] = new int[4];

		type = stream.readInt();
		data_len = stream.readInt();
		for (i=0; i<4; i++)
			header_ints[i] = stream.readInt();
		if (data_len > 0) {
			data_buf = readData(stream, data_len);
		}

		switch (type) {
			case PDU.RECORD:
				return new RecordPDU(header_ints[0],header_ints[1],header_ints[2],data_buf);
			case PDU.STATS:
				return new StatsPDU(header_ints[0],header_ints[1],data_buf);
			case PDU.TITLE:
				return new TitlePDU(header_ints[0],data_buf);
			case PDU.INFO:
				return new InfoPDU(header_ints[0],header_ints[1],data_buf);
			case PDU.ERROR:
				return new ErrorPDU(header_ints[0],data_buf);
			case PDU.CONNECTED:
				return new ConnectedPDU();
			case PDU.BROWSE:
				return new BrowseResultPDU(header_ints[0],header_ints[1],data_buf);
			default:
				// An unknown type is rejected only after its payload has been consumed. The
				// Listener stops on this IOException.
				throw new IOException("Received unknown PDU from driver: " + type);
		}
	}

	/**
	 * Read exactly len bytes from the stream, growing the buffer only
	 * as data actually arrives.
	 */
	private static byte[] readData(DataInputStream stream, int len) throws IOException {
		// The buffer is capped at 8192 bytes, so a large announced length is not allocated before
		// the bytes arrive. For example, len 20000 is read in chunks of 8192, 8192 and 3616.
		byte[] chunk = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = len;

		while (remaining > 0) {
			int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
			// read may return fewer bytes than asked. -1 means the stream closed in the middle of
			// the payload.
			if (n < 0)
				throw new EOFException("Unexpected end of stream from driver");
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
