/*
 * Carries one browse result: the request's reference number, a line position and the returned
 * bytes, whose array is kept as given.
 */
package willow.msg;

public class BrowseResultMsg extends Msg {

  protected int ref_num;
  protected int line_pos;
  protected byte[] data;

  public BrowseResultMsg(int ref_num, int line_pos, byte[] data) {

    this.ref_num = ref_num;
    this.line_pos = line_pos;
    this.data = data;

  } // end of constructor

  public int getRefNum() {
    return ref_num;
  }

  public int getLinePos() {
    return line_pos;
  }

  public byte[] getData() {
    return data;
  }

} // end of class BrowseResultMsg
