package willow.browse;

import java.util.StringTokenizer;
import java.util.Vector;

import willow.msg.BrowseResultMsg;

/** A class to encapsulate a 'chunk' of results from a browse command */
public class BrowseChunk  
  {
  /** implementation variables */
  private int line_pos;
  /**
   * Records in arrival order; each record is a Vector of String fields.
   */
  private Vector items;

  /** constructor - takes a BrowseResultMsg object */
  public BrowseChunk(BrowseResultMsg msg)
    {
    items = new Vector();
    line_pos = msg.getLinePos();

    /** tokenize the message including terminators */
    String data = new String(msg.getData());
    StringBuffer delims = new StringBuffer("\n");
    delims.append((char)'\036');
    StringTokenizer tokenizer = new StringTokenizer(data, delims.toString(), true);

    Vector line = new Vector();
    while(tokenizer.hasMoreTokens()) 
      { 
      // The condition below consumes the token after each field: a newline closes the record,
      // while '\036' is dropped and the record goes on. The last record is kept without a trailing
      // newline, and empty data gives no records.
      line.addElement(tokenizer.nextToken()); 
      /** if a newline had a 30 before it, don't consider as a field */
      if((!tokenizer.hasMoreTokens()) || (tokenizer.nextToken().equals("\n")))
        {
        items.addElement(line);
        line = new Vector();
        }
      }
    }
  
  /* getter methods */
  public int getLinePos() { return(line_pos); }
  public Vector getRecord(int which) { return((Vector)items.elementAt(which)); }
  public int getCount() { return(items.size()); }
  }
