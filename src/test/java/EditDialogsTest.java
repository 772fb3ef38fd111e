/*
 * Drives the dialogs that edit the members file and the custom speeches file. Each dialog is
 * modal, so it is opened from its menu item with open, which does not wait for it to close; its
 * JTable is then changed on the event thread. Any option pane a click raises is answered by
 * answer, which must be started before that click, because click returns only once the pane has
 * closed. Results are read back from the view order of the table, from the files in the data
 * folder and from the main table's editors.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

/** Jobs 9 and 10: the dialogs that edit custom speeches and members. */
public class EditDialogsTest extends AppFixture {

	/**
	 * Both live under DATA, which the fixture empties and refills with defaults at start-up.
	 */
	static File members = new File(DATA, "members.txt");
	static File custom = new File(DATA, "CustomCollection.xml");

	/**
	 * Joins the first column in view order, after any sorting, with commas, as in "alice,Bob,Zed".
	 */
	static String column(JTable t) throws Exception {
		return edt(() -> {
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < t.getRowCount(); i++)
				names.append(i == 0 ? "" : ",").append(t.getValueAt(i, 0));
			return names.toString();
		});
	}

	static void select(JTable t, int row) throws Exception {
		edt(() -> {
			t.setRowSelectionInterval(row, row);
			return null;
		});
	}

	/**
	 * The first toggle sorts column 0 ascending and the second flips it to descending; the table
	 * must already have a row sorter.
	 */
	static void sortDescending(JTable t) throws Exception {
		edt(() -> {
			t.getRowSorter().toggleSortOrder(0);
			t.getRowSorter().toggleSortOrder(0);
			return null;
		});
	}

	/**
	 * The answering thread starts before the closing event so it is already polling when the
	 * confirmation pane shows; edt returns only after that pane closes.
	 */
	static Future<List<String>> close(JDialog d, String answer) throws Exception {
		Future<List<String>> asked = answer(answer);
		edt(() -> {
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		return asked;
	}

	@Test
	public void editMembersSortsSavesDeletesTheSelectedRowAndAsksOnClose() throws Exception {
		// The dialog lists these as alice, Bob, Zed, so its sort ignores case.
		Files.write(members.toPath(), Arrays.asList("Zed", "alice", "Bob"));
		JDialog d = open("Edit members...", "Members");
		JTable t = find(d, JTable.class, x -> true);
		assertEquals("alice,Bob,Zed", column(t));
		click(button(d, "Add"));
		edt(() -> {
			// Add puts its blank row at the top of the view, so row 0 is the new one; the saved
			// file keeps that order, with Carl first.
			t.setValueAt("Carl", 0, 0);
			return null;
		});
		click(button(d, "Save"));
		assertEquals(Arrays.asList("Carl", "alice", "Bob", "Zed"), Files.readAllLines(members.toPath()));
		// Saving also refills the main table's speaker editor, where the new name is expected at
		// index 3.
		JComboBox<?> speakers = (JComboBox<?>) ((javax.swing.DefaultCellEditor) table.getColumnModel().getColumn(0).getCellEditor()).getComponent();
		assertEquals("Carl", edt(() -> speakers.getItemAt(3)));

		// Sorted descending the view reads Zed, Carl, Bob, alice, so Delete on view row 0 must
		// remove Zed, not the model's first row.
		sortDescending(t);
		select(t, 0);
		click(button(d, "Delete"));
		assertEquals("Carl,Bob,alice", column(t));
		// Cancel closes without writing, so the file still holds four names although Zed is gone
		// from the dialog.
		click(button(d, "Cancel"));
		assertFalse(d.isDisplayable());
		assertEquals(4, Files.readAllLines(members.toPath()).size());

		d = open("Edit members...", "Members");
		click(button(d, "Add"));
		// An added row alone counts as a change, so closing asks; "No" closes without writing.
		assertEquals("[Member information has been modified.\nWould you like to save?]", close(d, "No").get().toString());
		assertFalse(d.isDisplayable());
		assertEquals(4, Files.readAllLines(members.toPath()).size());
	}

	@Test
	public void editCustomSpeechesSavesBookCustomAndDeletesTheSelectedRowAfterSorting() throws Exception {
		// The default file lists Toast and ar-Practice Minute.
		restoreCustomSpeeches();
		JDialog d = open("Edit custom speeches...", "Custom Speeches");
		JTable t = find(d, JTable.class, x -> true);
		assertEquals("Toast,ar-Practice Minute", column(t));
		click(button(d, "New"));
		// By the refusals in the row-rules test, the columns run name, min, max, red, amber,
		// green: here 60, 120, 120, 90, 60.
		fill(t, 0, "Debate", "60", "120", "120", "90", "60");
		click(button(d, "Save"));
		String xml = new String(Files.readAllBytes(custom.toPath()));
		assertTrue(xml.contains("<name>Custom</name>"));
		assertTrue(xml.contains("<name>Debate</name>"));
		// The main speech list is refilled, with the Custom book and its speeches ahead of Basic
		// Speeches.
		assertTrue(MainWindowTest.items((JComboBox<?>) ((javax.swing.DefaultCellEditor) table.getColumnModel().getColumn(1).getCellEditor()).getComponent())
				.startsWith("[Custom, Debate, Toast, ar-Practice Minute, Basic Speeches"));

		sortDescending(t);
		// Toast, Debate, ar-Practice Minute is descending only when case is ignored, so view row 0
		// is Toast.
		assertEquals("Toast,Debate,ar-Practice Minute", column(t));
		select(t, 0);
		click(button(d, "Delete"));
		assertEquals("Debate,ar-Practice Minute", column(t));
		assertEquals("[Speech information has been modified.\nWould you like to save?]", close(d, "Yes").get().toString());
		assertFalse(new String(Files.readAllBytes(custom.toPath())).contains("Toast"));
	}

	@Test
	public void customSpeechesFileThatCannotBeWrittenOrReadIsReportedAndKept() throws Exception {
		restoreCustomSpeeches();
		JDialog d = open("Edit custom speeches...", "Custom Speeches");
		fill(find(d, JTable.class, x -> true), 0, "Roast");
		// A folder of the same name makes the write fail; both Save and Close report it, and the
		// dialog stays open.
		custom.delete();
		custom.mkdir();
		Future<List<String>> told = answer("OK", "OK");
		click(button(d, "Save"));
		click(button(d, "Close"));
		// The folder must be removed before the defaults can be copied back.
		custom.delete();
		restoreCustomSpeeches();
		String notSaved = "The custom speeches could not be saved to " + custom.getPath() + ".";
		assertEquals("[" + notSaved + ", " + notSaved + "]", told.get().toString());
		assertTrue(d.isDisplayable());
		click(button(d, "Cancel"));

		// Truncated XML makes the read fail; New is then disabled, and Cancel must leave the bad
		// bytes as they are.
		Files.write(custom.toPath(), "<tmCollection><books>".getBytes());
		told = answer("OK");
		d = open("Edit custom speeches...", "Custom Speeches");
		assertEquals("[The custom speeches could not be read from " + custom.getPath() + ".]", told.get().toString());
		assertFalse(button(d, "New").isEnabled());
		click(button(d, "Cancel"));
		assertEquals("<tmCollection><books>", new String(Files.readAllBytes(custom.toPath())));
		restoreCustomSpeeches();
	}

	static void fill(JTable t, int row, String... values) throws Exception {
		edt(() -> {
			for (int c = 0; c < values.length; c++)
				t.setValueAt(values[c], row, c);
			return null;
		});
	}

	@Test
	public void customSpeechRowRulesRefuseAndKeepTheRow() throws Exception {
		restoreCustomSpeeches();
		JDialog d = open("Edit custom speeches...", "Custom Speeches");
		JTable t = find(d, JTable.class, x -> true);
		sortDescending(t);
		select(t, 0);
		click(button(d, "New"));
		int row = edt(() -> t.getSelectedRow());
		TableModel m = t.getModel();
		assertEquals("", edt(() -> t.getValueAt(row, 0)));

		String[][] cases = {
			{ "", "0", "0", "0", "0", "0", "Speech Name must contain a value" },
			{ "Quiz", "60", "3541", "120", "90", "60", "Value of Max Time must less then 3541." },
			{ "Quiz", "130", "120", "120", "90", "60", "Value of Max Time must be greater than the value of Min Time." },
			{ "Quiz", "60", "120", "120", "90", "90", "Value of Amber must be greater than the value of Green." },
			{ "Quiz", "60", "120", "60", "90", "60", "Value of Red must be greater than the value of Green." },
			{ "Quiz", "60", "120", "90", "120", "60", "Value of Red must be greater than the value of Amber." },
			{ "Toast", "60", "120", "120", "90", "60", "Speech Name must be unique." } };
		for (String[] c : cases) {
			edt(() -> {
				// Written through the model, so the view index is converted; after the descending
				// sort the two orders differ.
				m.setValueAt("0", t.convertRowIndexToModel(row), 5);
				return null;
			});
			// The first case has an empty name, so the row is left as New made it.
			if (!c[0].isEmpty())
				fill(t, row, Arrays.copyOf(c, 6));
			Future<List<String>> refusal = answer("OK");
			click(button(d, "Save"));
			assertEquals(c[6], refusal.get().get(0));
			// Every refusal keeps all three rows, the two defaults and the new one, and nothing
			// reaches the file.
			assertEquals(3, edt(() -> m.getRowCount()).intValue());
		}
		assertFalse(new String(Files.readAllBytes(custom.toPath())).contains("Quiz"));

		// These checks fire as each cell is set, not on Save; every refused value is put back,
		// leaving abc, 60 and 120.
		Future<List<String>> refusal = answer("OK", "OK", "OK");
		fill(t, row, "abc");
		edt(() -> {
			t.setValueAt("x1", row, 1);
			t.setValueAt("-5", row, 2);
			t.setValueAt("", row, 0);
			return null;
		});
		// The empty-name message from the cell check differs in spelling from the one Save gives.
		assertEquals("[Please enter numbers only., Please enter positive numbers only., Speech Name must contiain a value.]", refusal.get().toString());
		assertEquals("[abc, 60, 120]", edt(() -> Arrays.asList(t.getValueAt(row, 0), t.getValueAt(row, 1), t.getValueAt(row, 2))).toString());
		click(button(d, "Cancel"));
	}
}
