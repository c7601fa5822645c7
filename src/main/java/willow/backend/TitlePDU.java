/*
 * Holds one returned title and its number, with one trailing NUL dropped.
 */
package willow.backend;

class TitlePDU extends PDU {
	int title_num;
	String title;

	TitlePDU(int title_num, byte[] data) {
		this.title_num = title_num;
		if (data != null) 
			title = chopString(new String(data));
	}
	int getTitleNum() { return title_num; }
	String getTitle() { return title; }
}
