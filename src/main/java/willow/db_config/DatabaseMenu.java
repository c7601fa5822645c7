/*
 * Builds a database's menu trees from two files under a base URL. db.info is read first into
 * blurbs, mapping each '$' tag to the text lines after it; db.conf is then read through
 * ConfigLine, whose keywords are mapped to codes by db_config_fields. begin_menu and end_menu
 * lines nest tree nodes, item lines add leaves, and each closed top-level menu joins trees. Items
 * are shared by tag in items, so a repeated tag yields one DatabaseMenuItem.
 */
package willow.db_config;

import javax.swing.tree.DefaultMutableTreeNode;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class DatabaseMenu {

  /**
   * Marks a db.info line that starts a new tag; the rest of that line, trimmed, is the tag.
   */
  static final char INFO_TAG_CHAR = '$';
  static final char DELIM_CHAR = ':';

  // db_config_fields enumeration
  static final int /* enum */DB_EOF = -1; // not really a field value, but
                                          // ConfigLine can see this
  static final int /* enum */VERSION = 0;
  /**
   * The keyword strings below are keys of db_config_fields, each paired with the code just above
   * it.
   */
  static final String VERSION_S = "conf_version";
  static final int /* enum */BEG_MENU = 1;
  static final String BEG_MENU_S = "begin_menu";
  static final int /* enum */END_MENU = 2;
  static final String END_MENU_S = "end_menu";
  static final int /* enum */MENU_ITEM = 3;
  static final String MENU_ITEM_S = "item";
  static final int /* enum */MENU_SEP = 4;
  static final String MENU_SEP_S = "separator";

  private Hashtable db_config_fields; // names of the fields in the config
                                       // file, mapped to db_config_fields
                                       // values

  private Hashtable items = new Hashtable();
  /**
   * Info text per tag from db.info; each stored line keeps its trailing newline.
   */
  private Hashtable blurbs = new Hashtable();

  /**
   * Finished top-level menu roots, in the order their outermost end_menu lines are read.
   */
  Vector trees = new Vector();

  public DatabaseMenu(String base_url) throws ConfigException, MalformedURLException, IOException {

    DataInputStream stream = null;
    LineNumberInputStream lstream = null;
    URL url;
    String linebuf; // line of text read from the stream
    int field; // integer identifying field in the menu file
    String tag = null;
    String blurb_text = null;

    {
      DefaultMutableTreeNode cur_root = null; // Root of current menu tree
      DefaultMutableTreeNode cur_node = null; // Node being added to DB config
      int colon; // index of colon in MENU_ITEM lines

      // Must run before the first ConfigLine, which is handed this keyword map.
      initHashTab();

      // first, read in .info file
      url = new URL(base_url + "/db.info");

      stream =
          new DataInputStream(lstream =
              new LineNumberInputStream(new BufferedInputStream(url.openStream())));
      while (true) {
        try {
          linebuf = stream.readLine();
        } catch (EOFException e) {
          break;
        } catch (IOException e) {
          // the info stream is closed before the error leaves the constructor
          try {
            stream.close();
          } catch (IOException ex) {
          }
          throw e;
        }
        if (linebuf == null) // EOF is shown by returning null
          break;

        // The appended newline keeps line breaks inside a blurb and gives an empty line length
        // one, so charAt(0) below never fails.
        linebuf = linebuf.concat("\n");

        // Lines starting with '#' are skipped anywhere, even inside a blurb.
        if (linebuf.charAt(0) != '#') {
          if (linebuf.charAt(0) == INFO_TAG_CHAR) {
            // A '$' line starts a new tag, so the text collected for the previous tag, if any, is
            // stored first.
            if ((tag != null) && (blurb_text != null))
              blurbs.put(tag, blurb_text);
            tag = linebuf.substring(1).trim();
            blurb_text = null;
          } else {

            // Text read before the first '$' line is collected here but dropped when that line
            // arrives, because tag is still null then.
            if (blurb_text == null)
              blurb_text = linebuf;
            else
              blurb_text = blurb_text + linebuf;
          }
        }
      }
      // store the blurb of the last tag in the file
      if (tag != null && blurb_text != null)
        blurbs.put(tag, blurb_text);

      // clean up
      try {
        stream.close();
      } catch (IOException e) {
      }

      // open config file
      url = new URL(base_url + "/db.conf");
      stream =
          new DataInputStream(lstream =
              new LineNumberInputStream(new BufferedInputStream(url.openStream())));
      try {
        readloop:
        while (true) {
          // A line whose field is DB_EOF ends the loop; a menu still open at that point is not
          // added to trees.
          ConfigLine line = new ConfigLine(stream, db_config_fields);
          field = line.getField();

          switch (field) {
            case DatabaseMenu.DB_EOF:
              break readloop;

            case DatabaseMenu.VERSION:
              // check version as currently defined (1.1)
              if (!line.getValue().equals("1.1")) {
                throw new ConfigException("Config file version mismatch.\n"
                    + "Expecting 1.1 got " + line.getValue());
              }
              break;

            case DatabaseMenu.BEG_MENU:
              linebuf = line.getValue();
              // Example: 'books: Book list' gives tag 'books' and label 'Book list'; with no colon
              // the whole value is the tag and the label is null.
              if ((colon = linebuf.indexOf(DELIM_CHAR)) < 0) {
                tag = linebuf.trim();
                linebuf = null;
              } else {
                tag = linebuf.substring(0, colon).trim();
                linebuf = linebuf.substring(colon + 1).trim();
              }

              DatabaseMenuItem cur_item;
              // An existing item for the tag is reused, so the label and blurb from its first
              // appearance win.
              if ((cur_item = (DatabaseMenuItem) items.get(tag)) == null) {
                cur_item = new DatabaseMenuItem(tag, linebuf, (String) blurbs.get(tag));
                items.put(tag, cur_item);
              }
              // With no open menu this starts a new root; otherwise the menu becomes a child of
              // the open one and is itself the open menu.
              if (cur_root == null) {
                cur_root = new DefaultMutableTreeNode(cur_item);
              } else {
                cur_node = new DefaultMutableTreeNode(cur_item);
                cur_root.add(cur_node);
                cur_root = cur_node;
              }
              break;

            case DatabaseMenu.END_MENU:
              if (cur_root == null) {
                throw new ConfigException("Menu file format problem\n" + "end_menu with no menu open");
              }
              // Closing a nested menu returns to its parent; closing a root files it in trees.
              // Example: begin a, begin b, item c, end, end yields one tree a > b > c.
              if (cur_root.getParent() != null) {
                cur_root = (DefaultMutableTreeNode) cur_root.getParent();
              } else {
                trees.addElement(cur_root);
                cur_root = null;
              }
              break;

            case DatabaseMenu.MENU_ITEM:
              linebuf = line.getValue();
              if ((colon = linebuf.indexOf(DELIM_CHAR)) < 0) {
                tag = linebuf.trim();
                linebuf = null;
              } else {
                tag = linebuf.substring(0, colon).trim();
                linebuf = linebuf.substring(colon + 1).trim();
              }

              if ((cur_item = (DatabaseMenuItem) items.get(tag)) == null) {
                cur_item = new DatabaseMenuItem(tag, linebuf, (String) blurbs.get(tag));
                items.put(tag, cur_item);
              }
              // An item needs an open menu to attach to.
              if (cur_root != null) {
                cur_node = new DefaultMutableTreeNode(cur_item);
                cur_root.add(cur_node);
              } else {
                throw new ConfigException("Menu file format problem\n" + "Starts with item, not menu");
              }
              break;

            case DatabaseMenu.MENU_SEP:
              // Separators are accepted but add nothing to the tree.
              break;

          } // end of switch
        } // end of while(true)
      } catch (IOException ex) {
        throw new ConfigException("Problem reading config file " + url + " --\n" + ex);
      } catch (NumberFormatException nfe) {
        throw new ConfigException("Config file syntax error at line " + lstream.getLineNumber());
      } finally {
        try {
          stream.close();
        } catch (IOException ex) {
        }
      }
    }
  } // end of constructor()

  /**
   * Maps each config keyword to its Integer field code for ConfigLine.
   */
  private void initHashTab() {
    db_config_fields = new Hashtable();
    db_config_fields.put(VERSION_S, new Integer(VERSION));
    db_config_fields.put(BEG_MENU_S, new Integer(BEG_MENU));
    db_config_fields.put(END_MENU_S, new Integer(END_MENU));
    db_config_fields.put(MENU_ITEM_S, new Integer(MENU_ITEM));
    db_config_fields.put(MENU_SEP_S, new Integer(MENU_SEP));
  } // end of initHashTab()

  public Vector getTrees() {
    return trees;
  }

  public Hashtable getItems() {
    return items;
  }
} // end of DatabaseMenu
