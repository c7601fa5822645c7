/*
 * Checks how DatabaseConfig and DatabaseMenu read their files and which errors they raise. Config
 * files come either from the stubs/config folder or from text that the helpers write into a fresh
 * temporary folder, and are read through a file URL. A menu is read from a base URL under which
 * the tests place db.info and db.conf.
 */
package willow.db_config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The database config files and the menu, as the program reads them, and their errors.
 */
public class ConfigParsingTest {

	static URL write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes());
		return file.toURI().toURL();
	}

	/**
	 * Each call makes its own temporary folder, so the files written by one test do not collide
	 * with another's.
	 */
	static URL config(String text) throws Exception {
		return write(Files.createTempDirectory("willow-config").toFile(), "db", text);
	}

	static void assertRejected(String text, String message) throws Exception {
		try {
			new DatabaseConfig(config(text));
			fail("accepted: " + text);
		} catch (ConfigException e) {
			// Only the start of the message is compared, so text such as a line number may follow;
			// the message also serves as the failure text.
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void databaseConfigReadsFieldsLimitsListsAndEnvironment() throws Exception {
		DatabaseConfig db = new DatabaseConfig(new File("stubs/config/books").toURI().toURL());
		assertEquals("Book catalogue", db.getDbName());
		assertEquals("localhost", db.getDriverHost());
		assertEquals("3030", db.getDriverPort());
		assertEquals(5, db.getSearchFields().size());
		assertEquals("Subject", db.getDfltField(2).getLabel());
		assertNull(db.getDfltField(4));
		assertNull(db.lookupField("Any field").getCommand());
		assertTrue(db.lookupField("Year (limit)").isLimit());
		assertEquals(Arrays.asList("au"), db.lookupField("Author").getLists());
		assertEquals("la=French", db.lookupField("French only").getCommand());
		assertEquals(2, db.getLimitFields().size());
		EnvConfig env = (EnvConfig) db.getEnvironList().elementAt(0);
		assertEquals("WILLOW_CHARSET=ascii", env.getName() + "=" + env.getValue());
		assertTrue(db.showCopyright());
	}

	@Test
	public void basicModeFlagsMarkTheirFields() throws Exception {
		DatabaseConfig db = new DatabaseConfig(new File("stubs/config/articles").toURI().toURL());
		assertTrue(db.isBasicMode());
		assertTrue(db.lookupField("Keywords").isBasicOnly() && db.lookupField("Keywords").isBasicField());
		assertTrue(db.lookupField("Title words").isBasicField());
		assertTrue(!db.lookupField("Author").isBasicField() && !db.isNoAdvMode());
	}

	@Test
	public void driverStringNeedsThreePartsAndSomePortsAreRemapped() throws Exception {
		// Ports 2128 and 2123 come back as 2130 and 2131; a driver string with only host and port
		// is refused, and the reported line counts the comment line before it.
		assertEquals("2130", new DatabaseConfig(config("driver=w:host:2128\n")).getDriverPort());
		assertEquals("2131", new DatabaseConfig(config("driver=w:host:2123\n")).getDriverPort());
		assertRejected("# comment\ndriver=host:3030\n", "Bad driver string: 'host:3030' at line 2");
	}

	@Test
	public void malformedConfigsAreRejected() throws Exception {
		// A t_field_cmd with no t_field_name line before it is a syntax error at its own line.
		assertRejected("t_field_cmd=ti\n", "Config file syntax error at line 1");
		assertRejected("env_val=x\n", "Config file syntax error");
		assertRejected("t_field_name=Title\ndflt_at=first\n", "Config file syntax error at line 2");
		assertRejected("conf_version=1.0\n", "Config file version mismatch");
		try {
			new DatabaseConfig(new File("no-such-config").toURI().toURL());
			fail("missing file accepted");
		} catch (ConfigException e) {
			assertTrue(e.getMessage().startsWith("Could not open"));
		}
	}

	@Test
	public void displayFieldsListTheDefaultShortNames() throws Exception {
		DatabaseConfig db = new DatabaseConfig(config(""));
		// Each display field is a flag byte, then its short name and long name, each ending in
		// NUL; all three fields are kept, but only ti and au, flagged 1, go into the
		// NUL-terminated list. An empty config file is accepted.
		db.initDisplayFields(3, "\1ti\0Title\0\0pu\0Publisher\0\1au\0Author\0".getBytes());
		assertEquals(3, db.getDisplayFields().size());
		assertEquals("ti\0au\0", db.getDisplayFieldsList());
	}

	@Test
	public void menuNestsMenusAndAttachesInfoTexts() throws Exception {
		DatabaseMenu menu = new DatabaseMenu("file:stubs/config");
		assertEquals(1, menu.getTrees().size());
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) menu.getTrees().elementAt(0);
		assertEquals("Sample databases", root.toString());
		assertEquals(2, root.getChildCount());
		// The articles item is the first entry under the root's second child, so that child is a
		// nested menu.
		DatabaseMenuItem articles = (DatabaseMenuItem) ((DefaultMutableTreeNode) root.getChildAt(1).getChildAt(0)).getUserObject();
		assertEquals("articles", articles.getTag());
		assertTrue(articles.getInfo().startsWith("Five made-up journal articles."));
		assertEquals(4, menu.getItems().size());
		// a tag with no text of its own, right before another tag
		File dir = Files.createTempDirectory("willow-menu").toFile();
		// $a is followed at once by $b, so a gets a null info rather than an empty string, and b's
		// text keeps its trailing newline.
		write(dir, "db.info", "$a\n$b\nB text\n");
		write(dir, "db.conf", "begin_menu=a:A\nitem=b:B\nend_menu\n");
		menu = new DatabaseMenu(dir.toURI().toString());
		assertNull(((DatabaseMenuItem) menu.getItems().get("a")).getInfo());
		assertEquals("B text\n", ((DatabaseMenuItem) menu.getItems().get("b")).getInfo());
	}

	@Test
	public void menuErrorsAreReported() throws Exception {
		File dir = Files.createTempDirectory("willow-menu").toFile();
		String base = dir.toURI().toString();
		try {
			// The empty folder has no db.info, which gives a FileNotFoundException rather than a
			// ConfigException.
			new DatabaseMenu(base);
			fail("missing db.info accepted");
		} catch (FileNotFoundException e) {
		}
		write(dir, "db.info", "$a\nA\n");
		// An item with no begin_menu around it is a format problem, and conf_version 1.0 is a
		// version mismatch; db.conf is rewritten for each case while db.info stays as written.
		for (String conf : new String[] { "item=a:A\n", "conf_version=1.0\n" }) {
			write(dir, "db.conf", conf);
			try {
				new DatabaseMenu(base);
				fail("accepted: " + conf);
			} catch (ConfigException e) {
				assertTrue(e.getMessage().startsWith(conf.startsWith("item") ? "Menu file format problem" : "Config file version mismatch"));
			}
		}
	}
}
