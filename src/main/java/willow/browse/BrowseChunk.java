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
    delims.append('\036');
    StringTokenizer tokenizer = new StringTokenizer(data, delims.toString(), true);

    Vector line = new Vector();
    while(tokenizer.hasMoreTokens()) 
      { 
      // The token after each field is consumed: a newline closes the record, while '\036' is
      // dropped and the record goes on. A separator where a field should stand ends an empty
      // field. The last record is kept without a trailing newline, and empty data gives no records.
      String token = tokenizer.nextToken();
      if(token.equals("\036") || token.equals("\n"))
        line.addElement("");
      else
        {
        line.addElement(token); 
        token = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "\n";
        }
      /** if a newline had a 30 before it, don't consider as a field */
      if(token.equals("\n"))
        {
        items.addElement(line);
        line = new Vector();
        }
      }
    // data ending in '\036' leaves a last record whose last field is empty
    if(line.size() > 0)
      {
      line.addElement("");
      items.addElement(line);
      }
    }
  
  /* getter methods */
  public int getLinePos() { return(line_pos); }
  public Vector getRecord(int which) { return((Vector)items.elementAt(which)); }
  public int getCount() { return(items.size()); }
  }
