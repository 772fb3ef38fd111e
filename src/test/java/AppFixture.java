import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Starts the program as a user does (TheUltraSignal.main from the project root) with its data
 * folder and home folder set aside, and drives its windows and dialogs.
 */
public abstract class AppFixture {

	/**
	 * The data folder sits at the filesystem root and is shared with the real program, so the
	 * tests set it aside in SAVED and put it back afterwards.
	 */
	static final File DATA = new File(File.separator + "TheUltraSignal");
	static final File SAVED = new File(DATA.getPath() + ".saved-by-tests");
	static File home;
	static Frame frame;
	static TheUltraSignal app;
	static MemberSpeechTable table;
	static DefaultTableModel model;

	@BeforeClass
	public static void startProgram() throws Exception {
		// An earlier SAVED is kept rather than overwritten. Deleting DATA makes the program's
		// start a first start, which copies the defaults from the config folder.
		if (DATA.exists() && !SAVED.exists())
			Files.move(DATA.toPath(), SAVED.toPath());
		delete(DATA);
		home = Files.createTempDirectory("tus-home").toFile();
		new File(home, "Documents").mkdir();
		// The speech file goes under this home's Documents, which is made first so it exists.
		System.setProperty("user.home", home.getPath());
		start();
	}

	static void start() throws Exception {
		TheUltraSignal.main(new String[0]);
		// Polls every 50 ms for up to 10 s (200 × 50 ms) for the shown main window. If it never
		// appears, frame stays null and the lines below fail.
		for (int i = 0; i < 200 && frame == null; i++) {
			Thread.sleep(50);
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && "The Ultra Signal".equals(f.getTitle()))
					frame = f;
		}
		edt(() -> null); // display() shows the window before it reads the speech file; wait for it to end
		// The program object is the first action listener on "Add Speech".
		app = (TheUltraSignal) button("Add Speech").getActionListeners()[0];
		table = find(frame, MemberSpeechTable.class, t -> true);
		model = (DefaultTableModel) table.getModel();
	}

	/** Closes the window as the user does, then starts the program again. */
	static void restart() throws Exception {
		edt(() -> {
			// Calls the window listeners directly, as a user's close does, so the program's
			// closing work runs before dispose.
			for (java.awt.event.WindowListener l : frame.getWindowListeners())
				l.windowClosing(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
			frame.dispose();
			return null;
		});
		frame = null;
		start();
	}

	@AfterClass
	public static void stopProgram() throws Exception {
		for (Window w : Window.getWindows())
			w.dispose();
		frame = null;
		delete(DATA);
		if (SAVED.exists())
			Files.move(SAVED.toPath(), DATA.toPath());
		delete(home);
	}

	static void delete(File f) throws Exception {
		if (f.exists())
			try (Stream<java.nio.file.Path> s = Files.walk(f.toPath())) {
				// Reverse order deletes files before their folders, because a folder must be empty
				// to be deleted.
				s.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
			}
	}

	/**
	 * Runs on the event thread and waits for it. A failure is thrown again here, on the test
	 * thread. edt(() -> null) just waits for events queued before it.
	 */
	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		AtomicReference<Exception> e = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception ex) {
				e.set(ex);
			}
		});
		if (e.get() != null)
			throw e.get();
		return r.get();
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		// A menu's items are in its popup menu, not among its children.
		if (root instanceof javax.swing.JMenu)
			return find(((javax.swing.JMenu) root).getPopupMenu(), type, test);
		return null;
	}

	static AbstractButton button(String text) {
		return button(frame, text);
	}

	static AbstractButton button(Container root, String text) {
		Container menus = root instanceof javax.swing.JFrame ? ((javax.swing.JFrame) root).getJMenuBar() : null;
		AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()));
		return b != null || menus == null ? b : find(menus, AbstractButton.class, x -> text.equals(x.getText()));
	}

	/** Clicks a button on the event thread; returns when any dialog it opened has closed. */
	static void click(AbstractButton b) throws Exception {
		// doClick on the event thread does not return while a modal dialog it opened is showing,
		// so any answer must be started before the click.
		edt(() -> {
			b.doClick();
			return null;
		});
	}

	/**
	 * Waits on another thread for each next option pane in turn and presses the named button in
	 * it, or for a file chooser and approves the named file (or cancels at "Cancel"); gives the
	 * panes' messages.
	 */
	static Future<List<String>> answer(String... choices) {
		FutureTask<List<String>> task = new FutureTask<List<String>>(() -> {
			List<String> messages = new ArrayList<String>();
			Window last = null;
			// c counts answered dialogs, and i bounds the wait at 20 s (400 × 50 ms). last skips
			// the dialog just answered while it is still closing.
			for (int c = 0, i = 0; c < choices.length && i < 400; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows()) {
					if (!(w instanceof JDialog) || !w.isShowing() || w == last)
						continue;
					String choice = choices[c];
					JOptionPane pane = find((JDialog) w, JOptionPane.class, p -> true);
					AbstractButton b = pane == null ? null : button(pane, choice);
					JFileChooser chooser = find((JDialog) w, JFileChooser.class, p -> true);
					if (b != null) {
						messages.add(String.valueOf(pane.getMessage()));
						// invokeLater, because the click may open the next modal dialog, which
						// would block this thread.
						SwingUtilities.invokeLater(b::doClick);
					} else if (chooser != null) {
						SwingUtilities.invokeLater(() -> {
							chooser.setSelectedFile(new File(choice));
							if ("Cancel".equals(choice))
								chooser.cancelSelection();
							else
								chooser.approveSelection();
						});
					} else
						continue;
					last = w;
					c++;
					// Reads the window list again after each answer.
					break;
				}
			}
			return messages;
		});
		Thread t = new Thread(task);
		// As a daemon, a thread still waiting does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return task;
	}

	/** Opens a modal dialog from a menu item without waiting for it to close; gives it by its title's start. */
	static JDialog open(String item, String title) throws Exception {
		AbstractButton b = button(item);
		// invokeLater, so the modal dialog does not block the test thread. Waits up to 10 s and
		// gives null if no dialog appears.
		SwingUtilities.invokeLater(b::doClick);
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle().startsWith(title))
					return (JDialog) w;
		}
		return null;
	}

	/** The file name of the image a label shows. */
	static String imageName(javax.swing.JLabel label) {
		String name = ((javax.swing.ImageIcon) label.getIcon()).getDescription();
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/** Puts the default custom speeches back in the data folder. */
	static void restoreCustomSpeeches() throws Exception {
		Files.copy(new File("config", "CustomCollection.xml").toPath(), new File(DATA, "CustomCollection.xml").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Picks a row and a speech in it through the table's own editor, as a user does. */
	static void pickSpeech(int row, String speech) throws Exception {
		edt(() -> {
			table.setRowSelectionInterval(row, row);
			table.editCellAt(row, 1);
			JComboBox<?> combo = (JComboBox<?>) table.getEditorComponent();
			for (int i = 0; i < combo.getItemCount(); i++)
				if (combo.getItemAt(i) instanceof TmProject && speech.equals(combo.getItemAt(i).toString()))
					combo.setSelectedIndex(i);
			return null;
		});
		// Waits for the events the selection queued, such as added segment rows.
		edt(() -> null);
	}

	static Object cell(int row, int column) throws Exception {
		return edt(() -> model.getValueAt(row, column));
	}

	@SuppressWarnings("unchecked")
	static ArrayList<Object> savedRows(File file) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (ArrayList<Object>) in.readObject();
		}
	}
}
