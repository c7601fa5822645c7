package willow.msg;

import willow.db_config.DatabaseMenu;

// Message with database menu from from back end.

public class MenuInfoMsg extends InfoMsg {

  private DatabaseMenu menu; // Every possible menu setting

  /**
   * Holds the DatabaseMenu by reference; getMenu returns that same object.
   */
  public MenuInfoMsg(DatabaseMenu menu) {
    this.menu = menu;
  } // end of constructor

  public DatabaseMenu getMenu() {
    return menu;
  }
}
// end of MenuInfoMsg
