/*
 * Holds one returned record: its number, whether it is a summary (any nonzero flag counts as
 * true), and its NUL-trimmed text.
 */
package willow.backend;

class RecordPDU extends PDU {
	int record_num;
	boolean is_summary;
	String record;

	RecordPDU(int record_num, int is_summary, int num_hilites, byte[] data) {
		this.record_num = record_num;
		this.is_summary = (is_summary != 0);
		if (data != null) 
			record = chopString(new String(data));
	}
	int getRecordNum() { return record_num; }
	String getRecord() { return record; }
	boolean getIsSummary() { return is_summary; }
}
