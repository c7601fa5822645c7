/*
 * Holds a search's result id, its hit count, and the NUL-trimmed text; the first header int is the
 * id.
 */
package willow.backend;

class StatsPDU extends PDU {
	private int num_results;
	private int result_id;
	private String text;

	StatsPDU(int result_id, int num_results, byte[] data) {
		this.result_id = result_id;
		this.num_results = num_results;
		if (data != null) 
			text = chopString(new String(data));
	}
	int getNumResults() { return num_results; }
	int getResultsId() { return result_id; }
	String getText() { return text; }
}
