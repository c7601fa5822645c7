package willow.backend;

/**
 * A BROWSE reply: the header layout for an 'H' request, list lines for the others. data stays
 * null when the PDU has no payload.
 */
class BrowseResultPDU extends PDU {
	int ref_num;
	int line_pos;
	byte[] data;

	BrowseResultPDU(int ref_num, int line_pos, byte[] data) {
		this.ref_num = ref_num;
		this.line_pos = line_pos;
		this.data = data;
	}
	int getRefNum() { return ref_num; }
	int getLinePos() { return line_pos; }
	byte[] getData() { return data; }
}
