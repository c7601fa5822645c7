/*
 * Runs each user job end to end. A launderer built from stubs/Launderer.java serves port 3030, and
 * a second one with two-second searches serves port 3031 for the cancel test. user.home points at
 * a temporary folder, so preferences and saved files land there. Each test writes a preferences
 * file, starts Willow, drives its window with button clicks queued on the Swing event thread, and
 * polls the visible results with waitFor. Synchronising on willow in state and answer waits until
 * the handler thread has finished, and closeWindow disconnects and disposes the window after every
 * test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each job of the program, driven through the main window as a user would, with Willow, GUI and
 * DatabaseConnection joined as the program joins them, against the launderer stand-in.
 */
public class WillowJobsTest {
	/**
	 * A relative file URL, resolved against the working folder the tests run from.
	 */
	static final String CONFIG_URL = "file:stubs/config";
	static Process launderer, slow_launderer;
	static File home;
	Willow willow;
	GUI gui;

	@BeforeClass
	public static void startLaunderer() throws Exception {
		home = Files.createTempDirectory("willow-home").toFile();
		// Set before any Willow is created, so the JavaWillow.prefs file is read from and written
		// to the temporary folder.
		System.setProperty("user.home", home.getPath());
		// "0" means searches on this launderer take no extra time.
		launderer = startLaunderer(3030, "0");
	}

	/** Starts a launderer stand-in on port whose searches each take seconds. */
	static Process startLaunderer(int port, String seconds) throws Exception {
		// Runs the single-file Java source with the port, the data folder and the search delay as
		// arguments, logging to a file in the temporary home.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Launderer.java", "" + port, "stubs/data", seconds)
			.redirectErrorStream(true).redirectOutput(new File(home, "launderer" + port + ".log")).start();
		waitFor("the launderer stand-in", () -> {
			// The launderer is ready once a connection succeeds; try-with-resources closes the
			// probe socket at once.
			try (Socket s = new Socket("localhost", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return process;
	}

	@AfterClass
	public static void stopLaunderer() {
		launderer.destroy();
		if (slow_launderer != null)
			slow_launderer.destroy();
	}

	@After
	public void closeWindow() throws Exception {
		// invokeAndWait makes sure the Disconnect click has run before the window is disposed.
		if (gui.getState() != 0)
			SwingUtilities.invokeAndWait(() -> gui.disconnect_btn.doClick());
		gui.dispose();
	}

	// ---------------------------------------------------------------- helpers

	static <T> T waitFor(String what, Callable<T> probe) throws Exception {
		// Polls every 50 ms for up to 20 seconds.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			T value = probe.call();
			// Null and FALSE mean not ready yet, so a probe can return either a condition or the
			// object it was looking for.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
		}
		fail("timed out waiting for " + what);
		// Only there for the compiler, because fail throws.
		return null;
	}

	static void click(AbstractButton button) {
		// invokeLater keeps the test thread free when the click opens a modal dialog, so answer
		// can deal with it.
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/**
	 * Depth-first; returns the first component of the type, or null.
	 */
	static Component find(Container c, Class type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return child;
			Component found = (child instanceof Container) ? find((Container) child, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Waits for a modal dialog, answers it with input, and returns its message once the thread
	 * that showed it has let go of Willow.
	 */
	String answer(String input) throws Exception {
		JDialog dialog = waitFor("a dialog", () -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
					return (JDialog) w;
			return null;
		});
		String[] message = { "" };
		SwingUtilities.invokeAndWait(() -> {
			// A file chooser is answered by selecting input as the file, and its message stays
			// empty.
			JFileChooser chooser = (JFileChooser) find(dialog, JFileChooser.class);
			if (chooser != null) {
				chooser.setSelectedFile(new File(input));
				chooser.approveSelection();
				return;
			}
			// Otherwise the dialog holds a JOptionPane. input is typed only if the dialog has a
			// text field, and the first button found depth-first is clicked.
			message[0] = String.valueOf(((JOptionPane) find(dialog, JOptionPane.class)).getMessage());
			JTextField field = (JTextField) find(dialog, JTextField.class);
			if (field != null)
				field.setText(input);
			((JButton) find(dialog, JButton.class)).doClick();
		});
		waitFor("the dialog to close", () -> !dialog.isShowing());
		synchronized (willow) {
			return message[0];
		}
	}

	static void savePrefs(String url) throws Exception {
		// Stored where Willow's next start picks up the configuration URL.
		UserPrefs prefs = new UserPrefs();
		prefs.setConfigURL(url);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(home, "JavaWillow.prefs")))) {
			out.writeObject(prefs);
		}
	}

	void start(String url) throws Exception {
		savePrefs(url);
		willow = new Willow();
		// The Willow constructor builds the window and publishes it in its static gui field.
		gui = Willow.gui;
	}

	/** The GUI's state once the handler that set it has finished setting the buttons. */
	int state() {
		synchronized (willow) {
			return gui.getState();
		}
	}

	String messages() {
		return gui.message_area.getText();
	}

	void select(String label) throws Exception {
		// The menu loads after start, so this waits for the node to appear first.
		TreeNode node = waitFor("the menu item " + label, () -> findNode((TreeNode) gui.menu_tree.getModel().getRoot(), label));
		// Selecting the node on the event thread fires the tree listener, which enables the Open
		// button for a leaf.
		SwingUtilities.invokeAndWait(() -> gui.menu_tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) node).getPath())));
	}

	/** Opens the database of the menu item labelled label. */
	void open(String label) throws Exception {
		select(label);
		click(gui.open_btn);
	}

	static TreeNode findNode(TreeNode node, String label) {
		// Nodes are matched by their toString label; the first match depth-first wins.
		if (label.equals(node.toString()))
			return node;
		TreeNode found = null;
		for (int i = 0; found == null && i < node.getChildCount(); i++)
			found = findNode(node.getChildAt(i), label);
		return found;
	}

	/** A copy of the sample configuration, with from replaced by to in the file named name. */
	static String configWith(String name, String from, String to) throws Exception {
		File config = Files.createTempDirectory(home.toPath(), "config").toFile();
		// The four sample files are copied so that the edit never touches stubs/config.
		for (String file : new String[] { "db.info", "db.conf", "books", "articles" })
			Files.copy(new File("stubs/config", file).toPath(), new File(config, file).toPath());
		Files.write(new File(config, name).toPath(), (new String(Files.readAllBytes(new File(config, name).toPath()))
			.replace(from, to)).getBytes());
		// The trailing slash is removed so the URL has the same form as CONFIG_URL.
		return config.toURI().toString().replaceAll("/$", "");
	}

	void openBooks() throws Exception {
		openBooks(CONFIG_URL);
	}

	void openBooks(String url) throws Exception {
		start(url);
		open("Book catalogue");
		// The info text in the messages shows the connection result has been handled, not just the
		// state change.
		waitFor("connected", () -> state() == 1 && messages().contains("Sample book catalogue"));
	}

	/** Searches the field chosen in row for text and waits for the first batch of titles. */
	void search(int row, String text, int state) throws Exception {
		gui.term_fields[row].setText(text);
		click(gui.search_btn);
		waitFor("titles", () -> state() == state);
	}

	void selectTitles(int... numbers) throws Exception {
		int[] indices = new int[numbers.length];
		for (int i = 0; i < numbers.length; i++)
			indices[i] = numbers[i] - 1;
		SwingUtilities.invokeAndWait(() -> {
			// Clearing first makes the listener fire again even when the same titles are selected
			// twice in a row.
			gui.title_list.clearSelection();
			gui.title_list.setSelectedIndices(indices);
		});
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void menuIsLoadedFromTheConfigurationURL() throws Exception {
		start(new File(home, "no-such-folder").toURI().toString());
		// The missing folder raises a dialog; null leaves it without input.
		assertTrue(answer(null).contains("Could not open configuration menu URL"));
		// Item 0 of the File menu is Configuration URL.
		click(gui.getJMenuBar().getMenu(0).getItem(0));
		answer(CONFIG_URL);
		TreeNode books = waitFor("the menu", () -> findNode((TreeNode) gui.menu_tree.getModel().getRoot(), "Book catalogue"));
		assertEquals("Sample databases", books.getParent().toString());
		assertEquals("Journal articles", findNode(books.getParent(), "More databases").getChildAt(0).toString());
		assertEquals(CONFIG_URL, willow.getConfigURL());
		select("Book catalogue");
		assertTrue(gui.info_area.getText().startsWith("A catalogue of 42 made-up books"));
	}

	@Test
	public void choosingADatabaseConnectsAndFillsTheSearchForm() throws Exception {
		openBooks();
		assertEquals("Book catalogue", gui.db_label.getText());
		assertEquals("Title words", gui.field_choices[0].getSelectedItem().toString());
		assertEquals("Subject", gui.field_choices[2].getSelectedItem().toString());
		assertEquals("Any field", gui.field_choices[3].getSelectedItem().toString());
		assertEquals("French only", gui.limit_boxes[1].getText());
		assertFalse(gui.limit_boxes[2].isVisible());
		assertEquals(3, gui.list_choice.getItemCount());
		assertTrue(messages().contains("CONNECTED"));
		assertTrue(gui.search_btn.isEnabled());
	}

	@Test
	public void basicFormOffersBasicFieldsUntilTheFullFormIsChosen() throws Exception {
		start(CONFIG_URL);
		open("Journal articles");
		waitFor("connected", () -> state() == 1);
		assertTrue(gui.full_form_box.isVisible());
		// The basic form offers two fields, and the full form three.
		assertEquals(2, gui.field_choices[0].getItemCount());
		click(gui.full_form_box);
		waitFor("the full form", () -> gui.field_choices[0].getItemCount() == 3);
		assertEquals("Title words", gui.field_choices[0].getItemAt(0).toString());
	}

	@Test
	public void searchShowsTheFirstThirtyTitles() throws Exception {
		openBooks();
		// 36 matches, of which the first 30 are shown, so the state is 5.
		search(2, "history", 5);
		// each message reaches Willow on a thread of its own, so the progress line may come last
		waitFor("the progress line", () -> messages().contains("UPDATE:Searching 42 records of books"));
		assertTrue(messages().contains("36 items matched"));
		assertEquals(30, gui.title_model.getSize());
		assertEquals("1. A History of Rivers in the North / Ada Brennan", gui.title_model.getElementAt(0));
		assertTrue(gui.more_btn.isEnabled());
	}

	@Test
	public void searchWithTermAndLimitKeepsOnlyMatchingRecords() throws Exception {
		openBooks();
		gui.limit_boxes[1].setSelected(true);
		// With the French limit ticked, all 8 matches fit in one batch, so the state is 6.
		search(2, "history", 6);
		assertTrue(messages().contains("French only"));
		assertTrue(messages().contains("8 items matched"));
		assertEquals(8, gui.title_model.getSize());
	}

	@Test
	public void emptySearchFormWarnsAndSendsNothing() throws Exception {
		openBooks();
		click(gui.search_btn);
		assertTrue(answer(null).contains("Must select at least one term to search"));
		assertEquals(1, gui.getState());
		// No SEARCHING message shows that nothing reached the launderer.
		assertFalse(messages().contains("SEARCHING"));
	}

	@Test
	public void moreTitlesFetchesTheRest() throws Exception {
		openBooks();
		search(2, "history", 5);
		click(gui.more_btn);
		waitFor("all titles", () -> state() == 6);
		assertEquals(36, gui.title_model.getSize());
		assertTrue(((String) gui.title_model.getElementAt(35)).startsWith("36. "));
		assertFalse(gui.more_btn.isEnabled());
		// the first summary of the search is past the first 30 results
		selectTitles(36);
		waitFor("the summary of 36", () -> gui.summary_area.getText().startsWith("Title: "));
	}

	@Test
	public void summaryShowsExpandedThenAbbreviatedLabels() throws Exception {
		openBooks();
		search(2, "history", 5);
		selectTitles(30);
		waitFor("the summary", () -> gui.summary_area.getText().startsWith("Title: "));
		assertTrue(gui.summary_area.getText().contains("Subject: "));

		// Item 0 of the Options menu is Record format.
		click(gui.getJMenuBar().getMenu(1).getItem(0));
		// format_options is created lazily, so the probe returns it only once it exists and is
		// showing.
		FormatOptions options = waitFor("the format dialog", () -> gui.format_options != null && gui.format_options.isShowing() ? gui.format_options : null);
		SwingUtilities.invokeAndWait(() -> {
			options.abbrev_btn.setSelected(true);
			((JButton) find(options.getContentPane(), JButton.class)).doClick();
		});
		assertTrue(gui.isAbbrev());
		// Asking for title 30 again fetches its summary with the new labels.
		selectTitles(30);
		waitFor("the abbreviated summary", () -> gui.summary_area.getText().startsWith("ti: "));
		assertTrue(gui.summary_area.getText().contains("su: "));
	}

	@Test
	public void fullRecordsOfTwoTitlesShowTogether() throws Exception {
		openBooks();
		search(1, "brennan", 6);
		selectTitles(1, 2);
		click(gui.full_btn);
		// full_pane is set only after showFull has read the records.
		waitFor("the full records", () -> gui.full_pane);
		String text = gui.full_pane.getDocument().getText(0, gui.full_pane.getDocument().getLength());
		assertTrue(text.contains("Title: A History of Rivers in the North"));
		assertTrue(text.contains("Author: Ada Brennan"));
		// A second "Title: " proves that both records are in the pane.
		assertTrue(text.indexOf("Title: ", text.indexOf("Title: ") + 1) > 0);
		waitFor("all titles shown again", () -> state() == 6);
		assertFalse(gui.more_btn.isEnabled());
		SwingUtilities.getWindowAncestor(gui.full_pane).dispose();
	}

	@Test
	public void savedSummariesAreAppendedToTheFile() throws Exception {
		File file = new File(home, "summaries.txt");
		openBooks();
		search(2, "history", 5);
		selectTitles(3, 30);
		// Two saves of two titles each. The message area is cleared between saves so that the
		// second wait sees the second save's message.
		for (int i = 1; i <= 2; i++) {
			click(gui.save_item);
			answer(file.getPath());
			waitFor("the save", () -> messages().contains("Saved summaries to " + file.getPath()));
			gui.message_area.setText("");
		}
		String saved = new String(Files.readAllBytes(file.toPath()));
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
		// number of titles saved: 2 × 2 = 4.
		assertEquals(4, saved.split("Title: ", -1).length - 1);
		assertTrue(saved.startsWith("Title: The Story of Bridges\n"));
	}

	@Test
	public void browseListsValuesAndFindsByPrefix() throws Exception {
		openBooks();
		// No list is chosen yet, so browsing stays off.
		assertFalse(gui.browse_btn.isEnabled());
		SwingUtilities.invokeAndWait(() -> gui.list_choice.setSelectedItem("au"));
		click(gui.browse_btn);
		waitFor("the list", () -> gui.browse_model.getSize() == 12);
		assertEquals("Ada Brennan | 4", gui.browse_model.getElementAt(0));
		assertEquals("Tomas Okafor | 3", gui.browse_model.getElementAt(11));
		gui.browse_field.setText("mi");
		click(gui.find_btn);
		waitFor("the found line", () -> "Mira Sato | 3".equals(gui.browse_model.getElementAt(0)));
		assertEquals(6, gui.browse_model.getSize());
	}

	@Test
	public void cancelStopsWaitingForTheSearch() throws Exception {
		slow_launderer = startLaunderer(3031, "2");
		// Only the books config is pointed at the slow launderer.
		openBooks(configWith("books", "localhost:3030", "localhost:3031"));
		gui.term_fields[2].setText("history");
		click(gui.search_btn);
		waitFor("the search", () -> state() == 3);
		click(gui.cancel_btn);
		waitFor("the cancel", () -> messages().contains("Search CANCELLED"));
		assertEquals(1, gui.getState());
		// Waits past the two-second search so that any late result would have shown up.
		Thread.sleep(2000);
		assertFalse(messages().contains("items matched"));
		assertEquals(0, gui.title_model.getSize());
		search(2, "history", 5);
		assertTrue(messages().contains("36 items matched"));
	}

	@Test
	public void disconnectClosesTheConnection() throws Exception {
		openBooks();
		click(gui.disconnect_btn);
		waitFor("disconnected", () -> messages().contains("DISCONNECTED"));
		assertEquals(0, gui.getState());
		assertFalse(gui.search_btn.isEnabled());
		// Leaves time for any late warning to arrive.
		Thread.sleep(500);
		assertFalse(messages().contains("WARNING"));
	}

	@Test
	public void driverWarningIsShownAndTheSessionGoesOn() throws Exception {
		openBooks();
		gui.field_choices[0].setSelectedItem(gui.db.lookupField("Year (limit)"));
		gui.term_fields[0].setText("1950");
		click(gui.search_btn);
		assertEquals("WARNING:\nA search needs at least one text term", answer(null));
		assertEquals(1, gui.getState());
		gui.term_fields[0].setText("");
		search(2, "history", 5);
	}

	@Test
	public void missingDatabaseOnTheDriverWarnsAndDisconnects() throws Exception {
		// The articles config now names a database the launderer does not have.
		start(configWith("articles", "db_int_name=articles", "db_int_name=gone"));
		open("Journal articles");
		assertTrue(answer(null).contains("No database gone"));
		waitFor("disconnected", () -> state() == 0);
	}

	@Test
	public void quitSavesTheConfigurationURLForTheNextStart() throws Exception {
		String url = new File("stubs/config").getAbsoluteFile().toURI().toString().replaceAll("/$", "");
		start(CONFIG_URL);
		willow.setConfigURL(url);
		// Turns System.exit into an exception the test can catch, and allows every other
		// permission.
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
			public void checkPermission(Permission p) {
			}
		});
		try {
			// Index 3 is Quit, because the separator takes index 2.
			gui.getJMenuBar().getMenu(0).getItem(3).doClick();
			fail("quit did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		gui.dispose();
		// A fresh Willow must read the URL saved at quit.
		willow = new Willow();
		gui = Willow.gui;
		assertEquals(url, willow.getConfigURL());
		waitFor("the menu", () -> findNode((TreeNode) gui.menu_tree.getModel().getRoot(), "Book catalogue"));
	}
}
