/*
 * Describes one search field: a label plus an optional command, list names and flags for limit and
 * basic use, all set after construction through setters. toString returns the label.
 */
package willow.db_config;

import java.util.Vector;

public class SearchField {

  protected String label;
  protected Vector lists;
  protected String command;
  protected boolean is_limit = false;
  protected boolean is_basic = false;
  protected boolean basic_only = false;

  public SearchField(String label) {
    this.label = label;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public void setIsLimit(boolean val) {
    is_limit = val;
  }

  public void setIsBasicField(boolean val) {
    is_basic = val;
  }

  public void setBasicOnly(boolean val) {
    basic_only = val;
  }

  /**
   * lists stays null until the first addList call, so getLists returns null for a field with no
   * lists.
   */
  public void addList(String list) {
    if (lists == null)
      lists = new Vector();
    lists.addElement(list);
  }

  public String toString() {
    return getLabel();
  }

  public String getLabel() {
    return label;
  }

  public Vector getLists() {
    return lists;
  }

  public String getCommand() {
    return command;
  }

  public boolean isLimit() {
    return is_limit;
  }

  public boolean isBasicField() {
    return is_basic;
  }

  public boolean isBasicOnly() {
    return basic_only;
  }
}
// end of SearchField
