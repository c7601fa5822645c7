/*
 * Holds one field's description from a browse result: a name, a length, a position and five flags,
 * all set once in the constructor and only read afterwards through the getters. BrowseInfo builds
 * one instance per field record while it walks its message data.
 */
package willow.browse;

/** class to handle the field attributes of a BrowseInfo class */
public class BrowseFieldAttributes  
  {
  /** implementation variables */
  protected String fieldName;
  protected int fieldLength;
  protected int fieldPosition;
  /**
   * Each of the five flags comes from a single digit in the browse info data and is true only when
   * that digit is 1.
   */
  protected boolean fieldBrowsable;
  protected boolean fieldSearchable;
  protected boolean fieldSeeValue;
  protected boolean fieldSeeLabel;
  protected boolean fieldJustify;

  /** constructor */
  public BrowseFieldAttributes(String fName, 
    int fLength, int fPosition, 
    boolean fBrowsable, boolean fSearchable, 
    boolean fSeeValue, boolean fSeeLabel, 
    boolean fJustify)
    {
    fieldName = fName;
    fieldLength = fLength;
    fieldPosition = fPosition;
    fieldBrowsable = fBrowsable; 
    fieldSearchable = fSearchable;
    fieldSeeValue = fSeeValue;
    fieldSeeLabel = fSeeLabel;
    fieldJustify = fJustify;
    }

  /** The 'get' methods */
  public String getFieldName() { return(fieldName); }
  public int getFieldLength() { return(fieldLength); }
  public int getFieldPosition() { return(fieldPosition); }
  public boolean getFieldBrowsable() { return(fieldBrowsable); }
  public boolean getFieldSearchable() { return(fieldSearchable); }
  public boolean getFieldSeeValue() { return(fieldSeeValue); }
  public boolean getFieldSeeLabel() { return(fieldSeeLabel); }
  public boolean getFieldJustify() { return(fieldJustify); }
  }
