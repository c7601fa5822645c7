/*
 * Builds the main Swing window and turns each user action into a Willow.userCommand call, while
 * Willow calls the public methods below to update the display. The state field, set through
 * setState, decides which buttons and menu items are enabled. Changing list_choice re-runs
 * setState so that the browse buttons follow the chosen list. setConfig must run before
 * buildSearch or fillFieldChoices, since both read db. Titles are numbered from 1 in commands and
 * on screen, but the list model counts from 0, so the selection listener and getSelectedTitles add
 * one.
 */
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import willow.backend.Search;
import willow.browse.BrowseChunk;
import willow.browse.BrowseInfo;
import willow.db_config.DatabaseConfig;
import willow.db_config.DatabaseMenu;
import willow.db_config.DatabaseMenuItem;
import willow.db_config.SearchField;

/**
 *
 * Main window of the Willow application: the database menu, the search form, titles, summary,
 * browse list and messages. Each command the user gives is handed to Willow.userCommand.
 *
 **/


public class GUI extends JFrame {

    /**
     * Shared by the buttons, choosers and lists; db_label uses a bold 14-point copy of it.
     */
    Font default_font = new Font ("SansSerif", Font.PLAIN, 12);

    Willow       willow;
    /**
     * Null until the first setConfig call.
     */
    DatabaseConfig db;
    /**
     * Built on first use of the Record format item and then reused, so the dialog keeps its
     * settings.
     */
    FormatOptions format_options;
    /**
     * State set by Willow: 0 not connected, 1 connected and idle, 2 connecting, 3 searching,
     * 4 retrieving, 5 titles shown and more to fetch, 6 all titles shown.
     */
    int          state;
    /**
     * Starts false and changes only through setAbbrev.
     */
    boolean      is_abbrev;

    JTree        menu_tree;
    JTextArea    info_area = new JTextArea (5, 20);
    JButton      open_btn = new JButton ("Open database");

    JLabel       db_label = new JLabel ("No database");
    /**
     * Row i of the search form pairs field_choices[i] with term_fields[i]; buildSearchPanel fills
     * both arrays.
     */
    JComboBox    field_choices[] = new JComboBox[DatabaseConfig.NUM_SEARCH_FIELDS];
    JTextField   term_fields[] = new JTextField[DatabaseConfig.NUM_SEARCH_FIELDS];
    JCheckBox    limit_boxes[] = new JCheckBox[DatabaseConfig.NUM_LIMIT_FIELDS];
    JCheckBox    full_form_box = new JCheckBox ("Full search form");
    JButton      search_btn = new JButton ("Search");
    JButton      cancel_btn = new JButton ("Cancel");
    JButton      more_btn = new JButton ("More titles");
    JButton      disconnect_btn = new JButton ("Disconnect");

    /**
     * Holds title n at index n-1.
     */
    DefaultListModel title_model = new DefaultListModel ();
    JList        title_list = new JList (title_model);
    JButton      full_btn = new JButton ("Full record");
    JTextArea    summary_area = new JTextArea ();
    /**
     * Set only by showFull, and only after the record text has been read in.
     */
    JEditorPane  full_pane;

    JComboBox    list_choice = new JComboBox ();
    JButton      browse_btn = new JButton ("Browse");
    JTextField   browse_field = new JTextField (10);
    JButton      find_btn = new JButton ("Find");
    DefaultListModel browse_model = new DefaultListModel ();
    JList        browse_list = new JList (browse_model);

    JTextArea    message_area = new JTextArea (6, 60);
    JMenuItem    save_item = new JMenuItem ("Save summaries...");


    /**
     * The panels are built before the listeners are attached, and setState(0) runs before the
     * window is shown, so no command is enabled until Willow reports a connection.
     */
    public GUI (String title, Willow willow) {
	super (title);
	this.willow = willow;

	setJMenuBar (buildMenuBar ());
	getContentPane().add ("West", buildMenuPanel ());

	JPanel center = new JPanel (new BorderLayout ());
	center.add ("North", buildSearchPanel ());
	JPanel title_panel = new JPanel (new BorderLayout ());
	title_panel.add ("Center", new JScrollPane (title_list));
	title_panel.add ("South", full_btn);
	summary_area.setEditable (false);
	summary_area.setLineWrap (true);
	JSplitPane split = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT,
					   title_panel, new JScrollPane (summary_area));
	split.setResizeWeight (0.5);
	center.add ("Center", split);
	getContentPane().add ("Center", center);

	getContentPane().add ("East", buildBrowsePanel ());
	message_area.setEditable (false);
	getContentPane().add ("South", new JScrollPane (message_area));

	// Selecting a title asks for its summary; the lead is the title the user clicked last.
	title_list.addListSelectionListener (new ListSelectionListener () {
		public void valueChanged (ListSelectionEvent e) {
		    // The lead is used instead of the first selected index so that the summary follows the
		    // user's latest click. The check that it is still selected skips the event that fires
		    // when the user deselects that row.
		    int which = title_list.getLeadSelectionIndex();
		    if (!e.getValueIsAdjusting() && state != 0 &&
			which >= 0 && title_list.isSelectedIndex (which))
			GUI.this.willow.userCommand (Willow.SELECT, which+1);
		}
	    });
	full_btn.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    // Already 1-based; an empty selection sends nothing.
		    int which[] = getSelectedTitles();
		    if (which.length > 0)
			GUI.this.willow.userCommand (Willow.RETRIEVE, which);
		}
	    });
	addCommand (search_btn, Willow.SEARCH);
	addCommand (cancel_btn, Willow.CANCEL);
	addCommand (more_btn, Willow.TITLES);
	addCommand (disconnect_btn, Willow.DISCONNECT);
	addCommand (browse_btn, Willow.BROWSE_INIT);
	addCommand (find_btn, Willow.BROWSE_CHAR);

	// Swing does not hide the window when it is closed; closing only sends QUIT, and Willow
	// decides what happens next.
	setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
	addWindowListener (new WindowAdapter () {
		public void windowClosing (WindowEvent e) {
		    GUI.this.willow.userCommand (Willow.QUIT);
		}
	    });

	setState (0);
	setSize (1100, 720);
	setVisible (true);
    }


    /**
     * command is final so that the anonymous listener can capture it; these commands take no
     * argument.
     */
    private void addCommand (JButton btn, final int command) {
	btn.setFont (default_font);
	btn.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    willow.userCommand (command);
		}
	    });
    }


    private JMenuBar buildMenuBar () {
	JMenuBar bar = new JMenuBar ();
	JMenu file_menu = new JMenu ("File");
	JMenuItem url_item = new JMenuItem ("Configuration URL...");
	url_item.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    // Cancel returns null, and that null is passed to setConfigURL unchanged.
		    willow.setConfigURL (JOptionPane.showInputDialog
			(GUI.this, "Configuration URL:", willow.getConfigURL()));
		}
	    });
	save_item.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    int which[] = getSelectedTitles();
		    JFileChooser chooser = new JFileChooser ();
		    // Because of the short-circuit, the file chooser never opens when no title is
		    // selected.
		    if (which.length > 0 &&
			chooser.showSaveDialog (GUI.this) == JFileChooser.APPROVE_OPTION)
			willow.userCommand (Willow.SAVE_SUMM, which,
					    chooser.getSelectedFile().getPath());
		}
	    });
	JMenuItem quit_item = new JMenuItem ("Quit");
	quit_item.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    willow.userCommand (Willow.QUIT);
		}
	    });
	file_menu.add (url_item);
	file_menu.add (save_item);
	file_menu.addSeparator ();
	file_menu.add (quit_item);
	bar.add (file_menu);

	JMenu options_menu = new JMenu ("Options");
	JMenuItem format_item = new JMenuItem ("Record format...");
	format_item.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    if (format_options == null)
			format_options = new FormatOptions (GUI.this);
		    format_options.pop();
		}
	    });
	options_menu.add (format_item);
	bar.add (options_menu);
	return bar;
    }


    private JPanel buildMenuPanel () {
	JPanel panel = new JPanel (new BorderLayout ());
	panel.setBorder (BorderFactory.createTitledBorder ("Databases"));
	// Placeholder until setMenu installs the real tree; the hidden root keeps the top level flat.
	menu_tree = new JTree (new DefaultMutableTreeNode ("No menu"));
	menu_tree.setRootVisible (false);
	menu_tree.setShowsRootHandles (true);
	menu_tree.addTreeSelectionListener (new TreeSelectionListener () {
		public void valueChanged (TreeSelectionEvent e) {
		    DatabaseMenuItem item = getSelectedItem ();
		    // Nodes that are not database items clear the text; the caret reset scrolls long
		    // descriptions back to the top.
		    info_area.setText (item == null ? null : item.getInfo());
		    info_area.setCaretPosition (0);
		    // Only leaves can be opened, because inner nodes are submenus.
		    open_btn.setEnabled (item != null &&
			getSelectedNode().isLeaf());
		}
	    });
	menu_tree.addMouseListener (new MouseAdapter () {
		public void mouseClicked (MouseEvent e) {
		    // openDatabase repeats the leaf check, so a double-click on a submenu only expands or
		    // collapses it.
		    if (e.getClickCount() == 2)
			openDatabase ();
		}
	    });
	open_btn.setFont (default_font);
	open_btn.setEnabled (false);
	open_btn.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    openDatabase ();
		}
	    });
	info_area.setEditable (false);
	info_area.setLineWrap (true);
	info_area.setWrapStyleWord (true);
	JScrollPane tree_scroll = new JScrollPane (menu_tree);
	tree_scroll.setPreferredSize (new Dimension (220, 250));
	panel.add ("North", tree_scroll);
	panel.add ("Center", new JScrollPane (info_area));
	panel.add ("South", open_btn);
	return panel;
    }


    private JPanel buildSearchPanel () {
	JPanel panel = new JPanel ();
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	panel.setLayout (gbl);
	panel.setBorder (BorderFactory.createTitledBorder ("Search"));

	gbc.insets = new Insets (2,5,2,5);
	// One constraints object is reused for every cell; setting gridwidth to REMAINDER ends the
	// current grid row.
	gbc.anchor = gbc.WEST;
	gbc.gridwidth = gbc.REMAINDER;
	db_label.setFont (default_font.deriveFont (Font.BOLD, 14));
	panel.add (db_label, gbc);

	// Six rows, each a field chooser followed by the text to search that field for.
	for (int i=0; i<DatabaseConfig.NUM_SEARCH_FIELDS; i++) {
	    field_choices[i] = new JComboBox ();
	    field_choices[i].setFont (default_font);
	    // The prototype fixes the chooser's width, whatever the length of the field labels.
	    field_choices[i].setPrototypeDisplayValue ("Subject heading words");
	    gbc.gridwidth = 1;
	    // The chooser keeps its natural size, and the text field takes all the extra width.
	    gbc.fill = gbc.NONE;
	    gbc.weightx = 0;
	    panel.add (field_choices[i], gbc);
	    term_fields[i] = new JTextField (30);
	    gbc.gridwidth = gbc.REMAINDER;
	    gbc.fill = gbc.HORIZONTAL;
	    gbc.weightx = 1;
	    panel.add (term_fields[i], gbc);
	}

	JPanel limit_panel = new JPanel (new GridLayout (1, 0));
	for (int j=0; j<DatabaseConfig.NUM_LIMIT_FIELDS; j++) {
	    limit_boxes[j] = new JCheckBox ();
	    limit_boxes[j].setFont (default_font);
	    // Hidden until setConfig shows one box for each limit field of the database.
	    limit_boxes[j].setVisible (false);
	    limit_panel.add (limit_boxes[j]);
	}
	// gbc still holds REMAINDER and HORIZONTAL from the last row, so the limit boxes get a
	// full-width row of their own.
	panel.add (limit_panel, gbc);

	full_form_box.setFont (default_font);
	// Shown by setConfig only for databases in basic mode; toggling it rebuilds the choosers.
	// Because it stays hidden until then, db is already set whenever the listener runs.
	full_form_box.setVisible (false);
	full_form_box.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    fillFieldChoices ();
		}
	    });
	panel.add (full_form_box, gbc);

	JPanel btn_panel = new JPanel ();
	btn_panel.add (search_btn);
	btn_panel.add (cancel_btn);
	btn_panel.add (more_btn);
	btn_panel.add (disconnect_btn);
	panel.add (btn_panel, gbc);
	return panel;
    }


    private JPanel buildBrowsePanel () {
	JPanel panel = new JPanel (new BorderLayout ());
	panel.setBorder (BorderFactory.createTitledBorder ("Browse"));
	// A single column: list chooser, Browse button, then the find row.
	JPanel top = new JPanel (new GridLayout (0, 1));
	list_choice.setFont (default_font);
	list_choice.addActionListener (new ActionListener () {
		public void actionPerformed (ActionEvent e) {
		    // Keeps the same state but re-checks whether a list is chosen, so Browse and Find
		    // enable as soon as a non-blank list is picked.
		    setState (state);
		}
	    });
	top.add (list_choice);
	top.add (browse_btn);
	JPanel find_panel = new JPanel ();
	find_panel.add (browse_field);
	find_panel.add (find_btn);
	top.add (find_panel);
	panel.add ("North", top);
	browse_list.setFont (default_font);
	// getBrowseLines reports this 15 as the number of lines to request.
	browse_list.setVisibleRowCount (15);
	JScrollPane browse_scroll = new JScrollPane (browse_list);
	browse_scroll.setPreferredSize (new Dimension (230, 250));
	panel.add ("Center", browse_scroll);
	return panel;
    }


    // =======================================================================
    // ========================= CALLED BY WILLOW ============================
    // =======================================================================


    /**
     * Enables the commands that the state allows.
     */
    public void setState (int state) {
	this.state = state;
	// For example, state 5 enables Search, More titles, Full record, Save and Disconnect, and
	// disables Cancel.
	search_btn.setEnabled (state == 1 || state == 5 || state == 6);
	cancel_btn.setEnabled (state == 2 || state == 3);
	more_btn.setEnabled (state == 5);
	disconnect_btn.setEnabled (state != 0);
	full_btn.setEnabled (state == 5 || state == 6);
	save_item.setEnabled (state == 5 || state == 6);
	// Browsing needs a connection and a non-blank list in list_choice.
	boolean browsable = (state != 0) && (getCurListName() != null);
	browse_btn.setEnabled (browsable);
	find_btn.setEnabled (browsable);
    }

    public int getState () {
	return (state);
    }

    public void showMessage (String text) {
	message_area.append (text);
	message_area.append ("\n");
	// Moving the caret to the end scrolls the area to the newest message.
	message_area.setCaretPosition (message_area.getDocument().getLength());
    }

    public void setMenu (DatabaseMenu menu) {
	// The new root's label is never shown, because the root is hidden.
	DefaultMutableTreeNode root = new DefaultMutableTreeNode ("Databases");
	Vector trees = menu.getTrees();
	for (int i=0; i<trees.size(); i++)
	    root.add ((DefaultMutableTreeNode) trees.elementAt(i));
	menu_tree.setModel (new DefaultTreeModel (root));
	// getRowCount is read on every pass, and expanding a row adds its children as new rows, so
	// nested submenus are expanded as well.
	for (int i=0; i<menu_tree.getRowCount(); i++)
	    menu_tree.expandRow (i);
    }

    public void setConfig (DatabaseConfig db) {
	this.db = db;
	db_label.setText (db.getDbName());
	full_form_box.setSelected (false);
	// For example, a basic-mode database that also has no advanced mode gets no full-form option.
	full_form_box.setVisible (db.isBasicMode() && !db.isNoAdvMode());
	fillFieldChoices ();
	for (int i=0; i<term_fields.length; i++)
	    term_fields[i].setText ("");

	Vector limits = db.getLimitFields();
	for (int j=0; j<limit_boxes.length; j++) {
	    limit_boxes[j].setSelected (false);
	    // With two limit fields, boxes 0 and 1 are shown with their labels and every other box is
	    // hidden.
	    limit_boxes[j].setVisible (j < limits.size());
	    if (j < limits.size())
		limit_boxes[j].setText (((SearchField)limits.elementAt(j)).getLabel());
	}

	// The lists that the search fields name, each once, after a blank entry for none.
	list_choice.removeAllItems ();
	// The blank first entry is selected after the refill, so getCurListName returns null until the
	// user picks a list.
	list_choice.addItem ("");
	Vector fields = db.getSearchFields();
	for (int i=0; i<fields.size(); i++) {
	    Vector lists = ((SearchField)fields.elementAt(i)).getLists();
	    // A field may name no lists. The getIndexOf check means that two fields naming the same
	    // list add it only once.
	    for (int k=0; lists != null && k<lists.size(); k++)
		if (((DefaultComboBoxModel) list_choice.getModel()).getIndexOf (lists.elementAt(k)) < 0)
		    list_choice.addItem (lists.elementAt(k));
	}
	// The titles and summary shown belong to the last database's results.
	title_model.removeAllElements ();
	summary_area.setText ("");
	browse_model.removeAllElements ();
	// Box visibility changed above, so the panel has to be laid out again.
	validate ();
    }

    /**
     * Returns null when no term row has text. Otherwise the titles and summary of the last
     * search are cleared, since a new result set is on its way.
     */
    public Search buildSearch () {
	Search search = null;
	for (int i=0; i<term_fields.length; i++) {
	    // A row counts only when its trimmed text is non-blank and a field is chosen. Its index i
	    // is passed along so that Search knows which row the term came from.
	    String text = term_fields[i].getText().trim();
	    if (text.length() > 0 && field_choices[i].getSelectedItem() != null) {
		// The Search object is created only for the first counted row, so a null search means the
		// form had no terms.
		if (search == null)
		    search = new Search ();
		search.addTerm (i, (SearchField) field_choices[i].getSelectedItem(), text);
	    }
	}
	if (search == null)
	    return (null);
	// Only visible, ticked boxes count, and box j stands for limit field j. Limits alone never
	// make a search, because the method has already returned null when there are no terms.
	for (int j=0; j<limit_boxes.length; j++)
	    if (limit_boxes[j].isVisible() && limit_boxes[j].isSelected())
		search.addLimit (j, (SearchField) db.getLimitFields().elementAt(j));
	title_model.removeAllElements ();
	summary_area.setText ("");
	return (search);
    }

    /**
     * Titles are numbered from 1 and may arrive out of order, so each is placed by its number.
     */
    public void showTitle (int which, String title) {
	// For example, if title 3 arrives first, the model is padded to three blank rows and then row
	// index 2 becomes "3. " followed by the title.
	while (title_model.getSize() < which)
	    title_model.addElement ("");
	title_model.setElementAt (new StringBuffer().append (which)
				  .append (". ").append (title).toString(), which-1);
    }

    public void showSummary (String text) {
	summary_area.setText (text);
	summary_area.setCaretPosition (0);
    }

    public void showFull (Reader reader) {
	// Each call builds a new HTML pane and window, so earlier full-record windows stay open.
	JEditorPane pane = new JEditorPane ();
	pane.setContentType ("text/html");
	pane.setEditable (false);
	try {
	    pane.read (reader, null);
	} catch (IOException e) {
	    // On a read failure no window opens and full_pane keeps its previous value.
	    showMessage ("Could not show the full records: " + e);
	    return;
	}
	JFrame frame = new JFrame ("Full Record");
	frame.getContentPane().add ("Center", new JScrollPane (full_pane = pane));
	frame.setSize (600, 500);
	frame.setLocationRelativeTo (this);
	frame.setVisible (true);
    }

    public void showCopyright (String text, boolean show) {
	// When show is false, the text is dropped.
	if (show)
	    showMessage (text);
    }

    public boolean isAbbrev () {
	return (is_abbrev);
    }

    /**
     * Called by FormatOptions; a change of label form drops the summaries fetched in the old one.
     */
    public void setAbbrev (boolean abbrev) {
	// Setting the current value again sends no command, so the fetched summaries are kept.
	if (abbrev != is_abbrev) {
	    is_abbrev = abbrev;
	    willow.userCommand (Willow.ABBREV_CHANGE);
	}
    }

    public String getCurListName () {
	String name = (String) list_choice.getSelectedItem();
	// The blank entry counts as no list.
	return ((name == null || name.equals("")) ? null : name);
    }

    public String getBrowseText () {
	return (browse_field.getText());
    }

    public int getBrowseLines () {
	// This reports the configured row count, not how many rows currently fit on screen.
	return (browse_list.getVisibleRowCount());
    }

    public int getBrowseOffset () {
	return (0);
    }

    /**
     * Shows each record of the chunk on one line, its fields separated by bars.
     */
    public void showBrowseResult (BrowseInfo info, BrowseChunk chunk) {
	// Each call replaces the previous chunk. For example, the record ["Ada Brennan", "4"] becomes
	// "Ada Brennan | 4".
	browse_model.removeAllElements ();
	for (int i=0; i<chunk.getCount(); i++) {
	    Vector record = chunk.getRecord(i);
	    StringBuffer line = new StringBuffer ();
	    for (int f=0; f<record.size(); f++) {
		if (f > 0)
		    line.append (" | ");
		line.append (record.elementAt(f));
	    }
	    browse_model.addElement (line.toString());
	}
    }


    // =======================================================================
    // ============================ PRIVATE HELPERS ==========================
    // =======================================================================


    /**
     * A basic form offers only basic fields; the full form offers all but the basic-only ones.
     * Each chooser then starts at its default field, if the config names one for its row.
     */
    private void fillFieldChoices () {
	// Basic applies only to a basic-mode database whose full-form box is unticked.
	boolean basic = db.isBasicMode() && !full_form_box.isSelected();
	Vector fields = db.getSearchFields();
	for (int i=0; i<field_choices.length; i++) {
	    // Every row's chooser is rebuilt from the same field list, which drops the old selection.
	    field_choices[i].removeAllItems ();
	    for (int k=0; k<fields.size(); k++) {
		SearchField field = (SearchField) fields.elementAt(k);
		// The basic form keeps only basic fields; the full form keeps every field that is not
		// basic-only.
		if (basic ? field.isBasicField() : !field.isBasicOnly())
		    field_choices[i].addItem (field);
	    }
	    // Without a default, the chooser stays on its first added field, which
	    // DefaultComboBoxModel selects automatically.
	    if (db.getDfltField(i) != null)
		field_choices[i].setSelectedItem (db.getDfltField(i));
	}
    }

    private DefaultMutableTreeNode getSelectedNode () {
	// Null when nothing is selected in the tree.
	return ((DefaultMutableTreeNode) menu_tree.getLastSelectedPathComponent());
    }

    private DatabaseMenuItem getSelectedItem () {
	DefaultMutableTreeNode node = getSelectedNode ();
	// The root and any node that does not carry a DatabaseMenuItem give null.
	if (node == null || !(node.getUserObject() instanceof DatabaseMenuItem))
	    return (null);
	return ((DatabaseMenuItem) node.getUserObject());
    }

    /**
     * Only a leaf is a database; the nodes above it are menus.
     */
    private void openDatabase () {
	DatabaseMenuItem item = getSelectedItem ();
	if (item != null && getSelectedNode().isLeaf())
	    willow.userCommand (Willow.DATABASE, item.getTag());
    }

    private int[] getSelectedTitles () {
	// Turns rows into 1-based title numbers; for example, rows 0 and 2 become [1, 3]. An empty
	// selection gives an empty array, which every caller checks for.
	int indices[] = title_list.getSelectedIndices();
	for (int i=0; i<indices.length; i++)
	    indices[i]++;
	return (indices);
    }
}
