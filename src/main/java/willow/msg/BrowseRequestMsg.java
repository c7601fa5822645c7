/*
 * Carries a browse request: reference number, search type, how many lines from which offset, the
 * list to browse and an optional prefix. The constructor checks its input and throws
 * BadMsgException on a bad type or a null list name.
 */
package willow.msg;

public class BrowseRequestMsg extends Msg {

  protected int ref_num;
  protected char search_type;
  public static final char HEADER = 'H';
  public static final char CHARACTER = 'C';
  public static final char NUMERIC = 'N';
  protected int lines_wanted;
  protected int line_offset;
  protected String list_name;
  protected String prefix_string;

  public BrowseRequestMsg(int ref_num, char search_type, int lines_wanted, int line_offset,
      String list_name, String prefix_string) throws BadMsgException {

    this.ref_num = ref_num;

    // Only 'H', 'C' or 'N' pass; any other char throws before the remaining fields are set.
    if (search_type != HEADER && search_type != CHARACTER && search_type != NUMERIC)
      throw new BadMsgException("Invalid search_type:" + search_type);
    this.search_type = search_type;
    this.lines_wanted = lines_wanted;
    this.line_offset = line_offset;

    if (list_name == null)
      throw new BadMsgException("null list name");
    this.list_name = list_name;

    // prefix_string may be null; no check is made.
    this.prefix_string = prefix_string;

  } // end of constructor

  public int getRefNum() {
    return ref_num;
  }

  public char getSearchType() {
    return search_type;
  }

  public int getLinesWanted() {
    return lines_wanted;
  }

  public int getLineOffset() {
    return line_offset;
  }

  public String getListName() {
    return list_name;
  }

  public String getPrefixString() {
    return prefix_string;
  }

}
