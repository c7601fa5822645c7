package willow.msg;

import willow.db_config.DatabaseConfig;

// Message with database info from from back end.

public class DbInfoMsg extends InfoMsg {

  private DatabaseConfig db; // Every possible config setting

  /**
   * Holds the DatabaseConfig by reference; getDb returns that same object.
   */
  public DbInfoMsg(DatabaseConfig db) {
    this.db = db;
  } // end of constructor

  public DatabaseConfig getDb() {
    return db;
  }
}
// end of DbInfoMsg
