/*
 * Parses a browse result message into a header of list size, field count and display lines,
 * followed by one BrowseFieldAttributes per field. A single index walks the bytes in order: each
 * text value ends at a '\036' byte, which is then skipped. The header's field count sets how many
 * field records are read, so the data must hold at least that many or indexing runs past the
 * array. The records go into a vector that getFieldAttributes reads by position.
 */
package willow.browse;

import java.util.Vector;

import willow.msg.BrowseResultMsg;

/** class to handle the 'browse_info' attributes */
public class BrowseInfo  
  {
  /** implementation variables */
  protected int listSize;
  protected int fieldCount;
  protected int displayLines;
  protected Vector browseFieldAttrVector;

  /** constructor */
  public BrowseInfo(BrowseResultMsg msg)
    {
    byte[] data = msg.getData();
    int indx = 0;
    browseFieldAttrVector = new Vector(10);

    StringBuffer temp = new StringBuffer();
    // Copies bytes up to the next '\036'; with no terminator left, the index passes the array end
    // and ArrayIndexOutOfBoundsException is thrown.
    while(data[indx] != '\036')
      {
      temp.append((char)data[indx++]);
      }
    // Steps over the terminator so that the next read starts at the following value.
    indx++;

    // new Integer throws NumberFormatException on an empty or non-numeric value.
    this.listSize = (new Integer(new String(temp))).intValue();
    temp = new StringBuffer();

    while(data[indx] != '\036')
      {
      temp.append((char)data[indx++]);
      }
    indx++;

    this.fieldCount = (new Integer(new String(temp))).intValue();
    temp = new StringBuffer();

    while(data[indx] != '\036')
      {
      temp.append((char)data[indx++]);
      }
    indx++;

    this.displayLines = (new Integer(new String(temp))).intValue();
    temp = new StringBuffer();

    int i;
    String fname;
    int flength;
    int fposition;
    boolean fbrowsable;
    boolean fsearchable;
    boolean fseevalue;
    boolean fseelabel;
    boolean fjustify;
    int itemp;
    for(i = 0; i < this.fieldCount; i++)
      {
      temp = new StringBuffer();
      while(data[indx] != '\036')
        {
        temp.append((char)data[indx++]);
	}
      indx++;
      fname = (new String(temp));

      temp = new StringBuffer();
      while(data[indx] != '\036')
        {
        temp.append((char)data[indx++]);
	}
      indx++;
      flength = (new Integer(new String(temp))).intValue();

      temp = new StringBuffer();
      while(data[indx] != '\036')
        {
        temp.append((char)data[indx++]);
	}
      indx++;
      fposition = (new Integer(new String(temp))).intValue();

      temp = new StringBuffer();
      // Each flag is exactly one byte with no terminator. A digit other than 1 gives false, and a
      // non-digit throws NumberFormatException. For example, the bytes "10011" give browsable
      // true, searchable false, see value false, see label true and justify true.
      temp.append((char)data[indx++]);
      itemp = (new Integer(new String(temp))).intValue();
      fbrowsable = (itemp == 1);

      temp = new StringBuffer();
      temp.append((char)data[indx++]);
      itemp = (new Integer(new String(temp))).intValue();
      fsearchable = (itemp == 1);

      temp = new StringBuffer();
      temp.append((char)data[indx++]);
      itemp = (new Integer(new String(temp))).intValue();
      fseevalue = (itemp == 1);

      temp = new StringBuffer();
      temp.append((char)data[indx++]);
      itemp = (new Integer(new String(temp))).intValue();
      fseelabel = (itemp == 1);

      temp = new StringBuffer();
      temp.append((char)data[indx++]);
      itemp = (new Integer(new String(temp))).intValue();
      fjustify = (itemp == 1);

      // Skips the one byte after the five flags without checking it, so the next record starts
      // right after it.
      indx++;

      browseFieldAttrVector.addElement(new 
        BrowseFieldAttributes(fname, 
	flength, fposition, 
	fbrowsable, fsearchable, 
	fseevalue, fseelabel, 
	fjustify));
      }
    }

  /* 'get' methods */
  public int getFieldCount() { return(fieldCount); }
  public int getListSize() { return(listSize); }
  public int getDisplayLines() { return(displayLines); }
  /**
   * fieldNum is zero-based in the order the records appeared in the data, from 0 to
   * getFieldCount() - 1.
   */
  public BrowseFieldAttributes getFieldAttributes(int fieldNum) 
    { return((BrowseFieldAttributes)browseFieldAttrVector.elementAt(fieldNum)); }
  }
