/*
 * Drives the main window through its toolbar, menus and table editors. Every test begins from one
 * blank, selected row set straight in the shared table model, since all tests share one running
 * program. Speakers and speeches are picked through the table's own combo editors, and results are
 * checked in the cells, in Default.tus in the home Documents folder and in config.properties in
 * the data folder. restart closes and relaunches the program to see what is read back, and answer,
 * started before each click, presses buttons in the panes and file choosers that click raises.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Future;

import javax.swing.JComboBox;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1 to 8 and 11 through the main window. */
public class MainWindowTest extends AppFixture {

	/**
	 * The program and its table outlive each test and test order is not fixed, so rows are reset
	 * before every test.
	 */
	@Before
	public void oneBlankRow() throws Exception {
		edt(() -> {
			model.setRowCount(0);
			model.addRow(new Object[] { "", "", "", "", "", "", "" });
			table.setRowSelectionInterval(0, 0);
			return null;
		});
	}

	/**
	 * The speech file opened on a first start, as the status bar check below expects.
	 */
	static File speechFile() {
		return new File(home, "Documents" + File.separator + "Default.tus");
	}

	@Test
	public void firstStartCopiesDefaultsAndOpensTheWindow() throws Exception {
		// The defaults in config are copied into the data folder on first start; each pair of
		// files is compared line by line.
		for (String name : new String[] { "members.txt", "CustomCollection.xml" })
			assertEquals(name, Files.readAllLines(new File("config", name).toPath()), Files.readAllLines(new File(DATA, name).toPath()));
		Properties defaults = new Properties(), copied = new Properties();
		defaults.load(new FileInputStream(new File("config", "config.properties")));
		copied.load(new FileInputStream(new File(DATA, "config.properties")));
		// Only LastFile may differ from the defaults, so it is removed before the comparison.
		copied.remove("LastFile");
		assertEquals(defaults, copied);
		StatusBar status = find(frame, StatusBar.class, s -> true);
		assertEquals("Current file: " + speechFile().getPath(), status.getText());
		assertTrue(find(frame, StopWatch.class, s -> true).isShowing());
	}

	@Test
	public void speechRowsFillTimesSaveAndComeBackAfterRestart() throws Exception {
		edt(() -> {
			table.editCellAt(0, 0);
			((JComboBox<?>) table.getEditorComponent()).setSelectedItem("Dana Evans");
			return null;
		});
		pickSpeech(0, "Ice Breaker");
		assertEquals("Dana Evans", cell(0, 0));
		// Picking Ice Breaker fills 4:00 and 6:00 into columns 2 and 3, and the speech file is
		// written at once with the speech as item 1 of the first saved row.
		assertEquals("4:00", cell(0, 2));
		assertEquals("6:00", cell(0, 3));
		assertEquals("Ice Breaker", ((List<?>) savedRows(speechFile()).get(0)).get(1).toString());

		// "Insert" puts the new blank row above the selected one, so Ice Breaker moves down to row
		// 1.
		answer("Insert");
		click(button("Add Speech"));
		assertEquals(2, model.getRowCount());
		assertEquals("", cell(0, 1));
		assertEquals("Ice Breaker", cell(1, 1).toString());

		edt(() -> {
			table.setRowSelectionInterval(1, 1);
			return null;
		});
		click(button("Start Speech"));
		// Sleeping past one second makes the duration at least 0:01, in minutes and two-digit
		// seconds.
		Thread.sleep(1100);
		click(button("Stop Speech"));
		assertFalse(((String) cell(1, 4)).isEmpty());
		assertFalse(((String) cell(1, 5)).isEmpty());
		String duration = (String) cell(1, 6);
		assertTrue(duration, duration.matches("\\d+:\\d\\d"));
		// Stopping at once yields no duration, so column 6 stays null.
		pickSpeech(0, "ar-Practice Minute");
		click(button("Start Speech"));
		click(button("Stop Speech"));
		assertEquals(null, cell(0, 6));

		// After the restart the rows, duration included, come back from the speech file, and Reset
		// All is enabled.
		restart();
		assertEquals(2, model.getRowCount());
		assertEquals("Ice Breaker", cell(1, 1).toString());
		assertEquals(duration, cell(1, 6));
		assertTrue(button("Reset All Speeches").isEnabled());
		// Opening and closing the speech editor without a choice must keep ar-Practice Minute;
		// both calls give true.
		edt(() -> table.editCellAt(0, 1) && table.getCellEditor().stopCellEditing());
		assertEquals("ar-Practice Minute", String.valueOf(cell(0, 1)));

		edt(() -> {
			table.setRowSelectionInterval(1, 1);
			return null;
		});
		// "No" keeps the time; Reset All with "Yes" clears column 6 and the saved row's fifth
		// value.
		answer("No");
		click(button("Reset Speech"));
		assertEquals(duration, cell(1, 6));
		answer("Yes");
		click(button("Reset All Speeches"));
		assertEquals(null, cell(1, 6));
		assertEquals(null, ((List<?>) savedRows(speechFile()).get(1)).get(4));
	}

	@Test
	public void segmentRowsFollowTheirSpeechInOrderAndAreTimedInTurn() throws Exception {
		// The panel gives the segment behind a selected segment row.
		MemberSpeechTablePanel panel = find(frame, MemberSpeechTablePanel.class, p -> true);
		edt(() -> {
			model.addRow(new Object[] { "", "", "", "", "", "", "" });
			return null;
		});
		pickSpeech(0, "Panel Discussion");
		// Panel Discussion adds a row for each segment under its speech, names indented by three
		// spaces, with their own min and max; four rows counting the second blank one.
		assertEquals("[   Discussion, 10:00, 15:00]", ((List<?>) model.getDataVector().get(1)).subList(1, 4).toString());
		assertEquals("[   Summary, 1:00, 2:00]", ((List<?>) model.getDataVector().get(2)).subList(1, 4).toString());
		assertEquals(4, model.getRowCount());
		edt(() -> {
			table.setRowSelectionInterval(2, 2);
			return null;
		});
		assertEquals("Summary", edt(() -> panel.getSelectedSegment().getType()));
		Future<List<String>> refusal = answer("OK");
		click(button("Start Speech"));
		// Summary follows Discussion, so starting it first is refused.
		assertTrue(refusal.get().get(0).startsWith("Can't time this segment yet."));
		edt(() -> {
			table.setRowSelectionInterval(1, 1);
			return null;
		});
		assertEquals("Discussion", edt(() -> panel.getSelectedSegment().getType()));

		// A speech without segments takes the segment rows away, leaving the speech row and the
		// blank one.
		pickSpeech(0, "Ice Breaker");
		assertEquals(2, model.getRowCount());
		assertEquals("", cell(1, 1));

		pickSpeech(0, "Panel Discussion");
		edt(() -> {
			table.setRowSelectionInterval(1, 1);
			return null;
		});
		// No answer is started here, so Add Speech must raise no pane when a segment row is
		// selected; row 3 then holds no speech and Start refuses it.
		click(button("Add Speech"));
		edt(() -> {
			table.setRowSelectionInterval(3, 3);
			return null;
		});
		refusal = answer("OK");
		click(button("Start Speech"));
		assertEquals("[Please select a speech.]", refusal.get().toString());
	}

	@Test
	public void deleteSpeechTakesItsSegmentRowsAndDeleteAllEmptiesTheTable() throws Exception {
		edt(() -> {
			model.addRow(new Object[] { "", "", "", "", "", "", "" });
			return null;
		});
		pickSpeech(0, "Panel Discussion");
		assertEquals(4, model.getRowCount());
		edt(() -> {
			table.setRowSelectionInterval(0, 0);
			return null;
		});
		answer("Yes");
		click(button("Delete Speech"));
		// Deleting a speech row takes its segment rows with it, leaving only the blank row.
		assertEquals(1, model.getRowCount());
		pickSpeech(0, "Panel Discussion");
		for (int row : new int[] { 1, 0 }) {
			edt(() -> {
				table.setRowSelectionInterval(row, row);
				return null;
			});
			answer("Yes");
			click(button("Delete Speech"));
		}
		// Deleting the last rows leaves one blank row rather than an empty table, as Delete All
		// does below.
		assertEquals(1, model.getRowCount());
		assertEquals("", cell(0, 1));

		pickSpeech(0, "Toast");
		answer("No");
		click(button("Delete All Speechs"));
		assertEquals("Toast", cell(0, 1).toString());
		answer("Yes");
		click(button("Delete All Speechs"));
		assertEquals(1, model.getRowCount());
		assertEquals("", cell(0, 1));
	}

	@Test
	public void fileMenuSaveAsNewAndOpen() throws Exception {
		pickSpeech(0, "Toast");
		answer(new File(home, "club").getPath());
		click(button("Save As..."));
		File tus = new File(home, "club.tus");
		assertEquals("Toast", ((List<?>) savedRows(tus).get(0)).get(1).toString());

		answer("Yes");
		// "Yes" gives a new blank table, and the default speech file then holds one row.
		click(button("New"));
		assertEquals("", cell(0, 1));
		assertEquals(1, savedRows(speechFile()).size());

		File bad = new File(home, "bad.tus");
		Files.write(bad.toPath(), "not a speech file".getBytes());
		// One answer covers the chooser, the error pane and the reopened chooser, in that order;
		// the last one opens club.tus, which becomes LastFile.
		Future<List<String>> refusal = answer(bad.getPath(), "OK", tus.getPath());
		click(button("Open..."));
		assertEquals("[The file enterd is not valid. Please enter a valid file.]", refusal.get().toString());
		assertEquals("Toast", cell(0, 1).toString());
		Properties prop = new Properties();
		prop.load(new FileInputStream(new File(DATA, "config.properties")));
		assertEquals(tus.getPath(), prop.getProperty("LastFile"));
		// Cancelling the second chooser leaves club.tus open, so the next pick is saved there and
		// the bad file is never written.
		refusal = answer(bad.getPath(), "OK", "Cancel");
		click(button("Open..."));
		assertEquals(1, refusal.get().size());
		pickSpeech(0, "ar-Practice Minute");
		assertEquals("not a speech file", new String(Files.readAllBytes(bad.toPath())));
		assertEquals("ar-Practice Minute", ((List<?>) savedRows(tus).get(0)).get(1).toString());
		answer("Yes");
		click(button("New"));
	}

	@Test
	public void speechesMenuChoosesWhichSpeechesAreListed() throws Exception {
		JComboBox<?> combo = (JComboBox<?>) ((javax.swing.DefaultCellEditor) table.getColumnModel().getColumn(1).getCellEditor()).getComponent();
		// Toastmaster speeches off leaves only the custom ones; custom off too leaves nothing;
		// both on again restores both, custom first, and both flags are stored as "True".
		click(button("Show Toastmaster Speeches"));
		assertEquals("[Custom, Toast, ar-Practice Minute]", items(combo));
		click(button("Show Custom Speeches"));
		assertEquals("[]", items(combo));
		click(button("Show Toastmaster Speeches"));
		click(button("Show Custom Speeches"));
		assertTrue(items(combo).startsWith("[Custom, Toast, ar-Practice Minute, Basic Speeches, Ice Breaker"));
		Properties prop = new Properties();
		prop.load(new FileInputStream(new File(DATA, "config.properties")));
		assertEquals("True", prop.getProperty("ToastMastersSpeeches"));
		assertEquals("True", prop.getProperty("CustomSpeeches"));
	}

	@Test
	public void timedSpeechLightsBlueGreenAmberRedWithUseSoundAndBlueLight() throws Exception {
		// Two short custom speeches light at 1, 2 and 3 seconds; the second has amber at -1 and
		// must skip amber. Exceptions from other threads are caught by the default handler and
		// must not occur.
		File custom = new File(DATA, "CustomCollection.xml");
		List<Throwable> failures = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		String quick = "<projects><name>Quick</name><segments><minSeconds>1</minSeconds><maxSeconds>3</maxSeconds><greenLightSeconds>1</greenLightSeconds>"
				+ "<amberLightSeconds>2</amberLightSeconds><redLightSeconds>3</redLightSeconds></segments></projects>";
		Files.write(custom.toPath(), ("<tmCollection><books><name>Custom</name>" + quick + quick.replace("Quick", "No Amber").replace(">2<", ">-1<")
				+ "</books></tmCollection>").getBytes());
		try {
			app.configureSpeeches();
			click(button("Use Sound"));
			Properties prop = new Properties();
			prop.load(new FileInputStream(new File(DATA, "config.properties")));
			assertEquals("False", prop.getProperty("Sound"));
			click(button("Use Sound"));
			StopWatch watch = find(frame, StopWatch.class, s -> true);
			edt(() -> {
				model.addRow(new Object[] { "", "", "", "", "", "", "" });
				return null;
			});
			String[] speeches = { "Quick", "No Amber" }, lights = { "blue, green, amber, red", "blue, green, red" };
			for (int row = 0; row < 2; row++) {
				pickSpeech(row, speeches[row]);
				click(button("Start Speech"));
				List<String> seen = new java.util.ArrayList<String>();
				// Polls every 100 ms for at most five seconds, keeping each change of the light
				// image until red shows.
				for (int i = 0; i < 50 && !seen.contains("red"); i++, Thread.sleep(100)) {
					String light = imageName(watch).replace("Light.gif", "");
					if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(light))
						seen.add(light);
				}
				click(button("Stop Speech"));
				assertEquals("[" + lights[row] + "]", seen.toString());
			}
			assertEquals("[]", failures.toString());
			// Stopping puts back the unlit image; the finally block restores the handler and the
			// default speeches for later tests.
			assertEquals("noLight.gif", imageName(watch));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(null);
			restoreCustomSpeeches();
			app.configureSpeeches();
		}
	}

	@Test
	public void userManualIsThePdfInTheHelpFolder() throws Exception {
		// Checks only that the menu item exists and that the help file starts with the PDF header.
		assertTrue(button("User Manual") != null);
		byte[] manual = Files.readAllBytes(new File("help", "TheUltraSignal.pdf").toPath());
		assertEquals("%PDF-", new String(manual, 0, 5));
	}

	/**
	 * The items' toString values, in the combo's order.
	 */
	static String items(JComboBox<?> combo) throws Exception {
		return edt(() -> {
			java.util.ArrayList<String> names = new java.util.ArrayList<String>();
			for (int i = 0; i < combo.getItemCount(); i++)
				names.add(combo.getItemAt(i).toString());
			return names.toString();
		});
	}
}
