/*
 * Holds an info packet: the raw data bytes, plus a field count kept only for the fields-info
 * subtype, so other subtypes leave it zero.
 */
package willow.backend;

class InfoPDU extends PDU {
	int type;
	int fields_cnt;
	byte[] data;

	InfoPDU(int type, int fields_cnt, byte[] data) {
		this.type = type;
		if (type == PDU.FIELDS_INFO) 
			this.fields_cnt = fields_cnt;
		this.data = data;
	}

	int getType() { return type; }
	int getFieldsCount() { return fields_cnt; }
	byte[] getData() { return data; }
	String getText() { return (data == null) ? null : chopString(new String(data)); }
}
