/*
 * Runs a Swing speech-timing window. main seeds a per-user application data folder with default
 * members, custom-speech and properties files, then builds the object on the event thread and
 * calls display. The constructor fills the speech lists and member choices of a
 * MemberSpeechTablePanel from XML and text files. display reads config.properties, lays out
 * buttons, menus, the StopWatch and the status bar, and reloads the last opened speech file.
 * Buttons route through actionPerformed by action command; table changes are written with saveData
 * to the file named by saveFileName, and preferences are written to config.properties by saveProp,
 * so display must run before any handler.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Serves both as listener for the main buttons and as listener on the member table model, so
 * button commands and cell edits both end in saveData.
 */
public class TheUltraSignal implements ActionListener, TableModelListener
{
	/**
	 * Copy of this for the anonymous listeners below, where this would name the listener instead;
	 * it is passed to the edit panels as their owner.
	 */
	TheUltraSignal me;
	JFrame frame;
	JPanel mainPanel;
	private StopWatch watch;
	SignalLightsInf lights;
	private MemberSpeechTablePanel memberSpeechTable;
	private JButton addButton = new JButton("Add Speech");
	private JButton deleteButton = new JButton("Delete Speech");
	private JButton deleteAllButton = new JButton("Delete All Speechs");
	private JButton startButton = new JButton("Start Speech");
	private JButton stopButton = new JButton("Stop Speech");
	private JButton resetButton = new JButton("Reset Speech");
	private JButton resetAllButton = new JButton("Reset All Speeches");
	private JCheckBox useBlueCheckbox;
	private JCheckBox useSoundCheckbox;
	/**
	 * Resolves to the Documents folder under the user home, or My Documents only when os.name is
	 * exactly Windows XP; the file chooser opens there and the default speech file lives there.
	 */
	private String origUserDocuments = System.getProperty("user.home") + File.separator
			+ (System.getProperty("os.name").equals("Windows XP") ? "My Documents" : "Documents");
	private String userDocuments = origUserDocuments;
	final JFileChooser fc = new JFileChooser(userDocuments);
	/**
	 * Path of Default.tus that the New menu item returns to; saveFileName starts equal to it and
	 * is replaced by Open, Save As or the LastFile property.
	 */
	private String origSaveFileName = userDocuments + File.separator + "Default.tus";
	/**
	 * Current speech file; saveData writes to it and loadSpeechData reads from it, so callers must
	 * set it before loading.
	 */
	private String saveFileName = origSaveFileName;
	/**
	 * Per-user folder set once in main, ending with a separator so file names are appended
	 * directly, as in isAppData + "config.properties".
	 */
	static String isAppData;
	private StatusBar statusBar;
	/**
	 * Both flags start true, so the constructor's configureSpeeches loads book and custom speeches
	 * before display applies the saved preferences.
	 */
	private boolean showToastmasterSpeeches = true;
	private boolean showNonBookSpeeches = true;
	private EditMembersPanel editMemberPanel;
	private JDialog editMemberDialog;
	private JDialog editSpeechesDialog;
	private JDialog overwriteDefaultDialog;
	private JDialog deleteAllDialog;
	private JDialog deleteDialog;
	private JDialog resetAllDialog;
	private JDialog resetDialog;
	private EditSpeechesPanel editSpeechesPanel;
	/**
	 * Loaded in display; saveProp rewrites the whole set on each change, so it must exist before
	 * any checkbox or menu toggle fires.
	 */
	private Properties prop;
	JLabel loPicLabel;
	JLabel loTUSLabel;
	ImageIcon loTUSImage;
	ImageIcon loTUSNotImage;

	// copy file
	public static void copyFile(File source, File dest) throws IOException {
	    // Files.copy without options fails if the target exists; main calls this only after
	    // checking that the target is missing.
	    Files.copy(source.toPath(), dest.toPath());
	}
	
	/**
	 * Swaps in the connected icon and text; it relies on loPicLabel and loTUSLabel, which display
	 * creates, so it must not run before display.
	 */
	public void usbConnect() {
		loPicLabel.setIcon(loTUSImage);
		loTUSLabel.setText("Connected");
	}
	
	public void usbDisconnect() {
		loPicLabel.setIcon(loTUSNotImage);
		loTUSLabel.setText("Disconnected");
	}
	
	/**
	 * The table panel must exist before the speech lists and member combo are filled, and the
	 * model listener is attached only after both are filled.
	 */
	public TheUltraSignal() throws Exception
	{
		memberSpeechTable = new MemberSpeechTablePanel();
		configureSpeeches();
		configureMembers();
		memberSpeechTable.getMemberTableModel().addTableModelListener(this);
		me = this;
	}

	/**
	 * Builds the whole window and must be called once, after the constructor; it also reruns
	 * configureSpeeches with the saved flags and finally loads the file named by LastFile.
	 */
	public void display()
	{
		// load properties file
		prop = new Properties();
		// A missing or unreadable config.properties ends the program, since every preference and
		// the LastFile lookup below read prop; main copies a default there first.
		try (FileInputStream in = new FileInputStream(isAppData + "config.properties")) {
			prop.load(in);
		} catch (FileNotFoundException e1) {
			JOptionPane.showMessageDialog(null, "Properties file not found.", "File Error",
					JOptionPane.ERROR_MESSAGE);
			e1.printStackTrace();
			System.exit(-1);
		} catch (IOException e1) {
			JOptionPane.showMessageDialog(null, "Properties file not found.", "File Error",
					JOptionPane.ERROR_MESSAGE);
			e1.printStackTrace();
			System.exit(-1);
		}
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(20, 10));
		Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		mainPanel.setBorder(border);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		
		// Each action command is the string actionPerformed compares against, so renaming one here
		// needs the same change there.
		addButton.setActionCommand("add");
		addButton.addActionListener(this);
		addButton.setToolTipText("Add a speech");

		deleteButton.setActionCommand("delete");
		deleteButton.addActionListener(this);
		deleteButton.setToolTipText("Delete a speech");
		
		deleteAllButton.setActionCommand("deleteall");
		deleteAllButton.addActionListener(this);
		deleteAllButton.setToolTipText("Delete a speech");
		
		startButton.setActionCommand("start");
		startButton.addActionListener(this);
		startButton.setToolTipText("Start the timing");

		stopButton.setActionCommand("stop");
		stopButton.addActionListener(this);
		stopButton.setToolTipText("Stop the timing");

		resetButton.setActionCommand("reset");
		resetButton.addActionListener(this);
		resetButton.setToolTipText("Reset the selected speech");

		resetAllButton.setActionCommand("resetAll");
		resetAllButton.addActionListener(this);
		resetAllButton.setToolTipText("Reset all speeches");
		
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(deleteAllButton);
		buttonPanel.add(startButton);
		buttonPanel.add(stopButton);
		buttonPanel.add(resetButton);
		buttonPanel.add(resetAllButton);

		buttonPanel.setBackground(Color.white);

		// add Use Blue Light checkbox
		useBlueCheckbox = new JCheckBox("Use Blue Light");
	    
		// A missing key counts as empty and leaves the box unchecked; only true in any letter case
		// selects it, matching the True or False the listener writes back.
		String useBlue = prop.getProperty("BlueLight");
		if(useBlue == null)
				useBlue = "";
		if(useBlue.equalsIgnoreCase("true"))
			useBlueCheckbox.setSelected(true);
		else
			useBlueCheckbox.setSelected(false);
		useBlueCheckbox.setBackground(Color.white);

		buttonPanel.add(useBlueCheckbox);
		// Each toggle is persisted at once; the checkbox value is read only when watch.start is
		// called, so it affects the next speech timed.
		useBlueCheckbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveProp("BlueLight", useBlueCheckbox.isSelected()? "True" : "False");
			}
		});

		// add Use Sound checkbox
		useSoundCheckbox = new JCheckBox("Use Sound");
		
		String useSound = prop.getProperty("Sound");
		if(useSound == null)
			useSound = "";
		if(useSound.equalsIgnoreCase("true"))
			useSoundCheckbox.setSelected(true);
		else
			useSoundCheckbox.setSelected(false);
		useSoundCheckbox.setBackground(Color.white);

		buttonPanel.add(useSoundCheckbox);
		useSoundCheckbox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				saveProp("Sound", useSoundCheckbox.isSelected()? "True" : "False");
			}
		});

		// Nothing is being timed at startup, so stop starts disabled; the reset buttons are
		// re-enabled at the end of display if the loaded file has completed speeches.
		stopButton.setEnabled(false);
		resetButton.setEnabled(false);
		resetAllButton.setEnabled(false);

		mainPanel.add(buttonPanel, BorderLayout.PAGE_START);
		mainPanel.setBackground(Color.white);
		mainPanel.add(memberSpeechTable, BorderLayout.CENTER);

		JPanel lightPanel = new JPanel();
		lightPanel.setLayout(new BoxLayout(lightPanel, BoxLayout.PAGE_AXIS));
		lightPanel.setBackground(Color.white);

		// The table panel and stopwatch are wired both ways and the watch gets this as its
		// callback object; lights comes from the watch, so it exists only after this line.
		watch = new StopWatch(memberSpeechTable);
		lights = watch.getLights();
		memberSpeechTable.setStopWatch(watch);
		watch.setCallbackObject(this);
		watch.setAlignmentX(Component.CENTER_ALIGNMENT);
		ClassLoader classloader = getClass().getClassLoader();
		URL iconURL = classloader.getResource("images/TUS.png");	
		loTUSImage = new ImageIcon(iconURL);
		URL loTUSNotAvailable = classloader.getResource("images/TUSNot.png");	
		loTUSNotImage = new ImageIcon(loTUSNotAvailable);
		URL tusTransparent = classloader.getResource("images/TUSTrans.png");	
		ImageIcon loTUSTransparentImage = new ImageIcon(tusTransparent);
		// A serial value of 4 or below shows the transparent image with a blank label; any larger
		// value shows the connected image and text.
		if(4 >= lights.getSerial())
		{
			loPicLabel = new JLabel(loTUSTransparentImage);
			loTUSLabel = new JLabel("         ");
		}
		else
		{
			loPicLabel = new JLabel(loTUSImage);
			loTUSLabel = new JLabel("Connected");
		}
		loPicLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		lightPanel.add(loPicLabel);
		loTUSLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		lightPanel.add(loTUSLabel);
		lightPanel.add(watch);
		mainPanel.add(lightPanel, BorderLayout.LINE_END);

		statusBar = new StatusBar();
		mainPanel.add(statusBar, BorderLayout.PAGE_END);

		// Create menu bar
		JMenuBar menuBar = new JMenuBar();

		// Create file menu
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		menuBar.add(fileMenu);

		// Create New menu item
		JMenuItem newMenuItem = new JMenuItem("New");
		newMenuItem.setMnemonic(KeyEvent.VK_N);
		fileMenu.add(newMenuItem);
		newMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// options[1] is the default button, so pressing Enter keeps the current file
				// untouched.
				Object[] options = { "Yes", "No" };
				int n = JOptionPane.showOptionDialog(overwriteDefaultDialog,
						"This will over wirte the Default file.\nWould you like to continue?", "Over Write Default?",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
				if (n == JOptionPane.YES_OPTION)
				{
					// The table is emptied and the empty list saved to Default.tus, overwriting
					// what it held, and LastFile points there so the next start opens the empty
					// file.
					saveFileName = origSaveFileName;
					memberSpeechTable.deleteAll();
					saveData();
					saveProp("LastFile", saveFileName);
					deleteButton.setEnabled(true);
					deleteAllButton.setEnabled(true);
					startButton.setEnabled(true);
					resetButton.setEnabled(false);
					resetAllButton.setEnabled(false);
					statusBar.setMessage(saveFileName);
				}
			}
		});
		// Create Open menu item
		JMenuItem openMenuItem = new JMenuItem("Open...", KeyEvent.VK_O);
		fileMenu.add(openMenuItem);
		openMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ArrayList data = null;
				boolean again = false;
				// Commits a cell still being edited into the model before the loaded data replaces
				// it.
				if(memberSpeechTable.getMemberTable().isEditing())
					memberSpeechTable.getMemberTable().getCellEditor().stopCellEditing();

				FileNameExtensionFilter filter = new FileNameExtensionFilter(
						"TheUltraSignal", "tus");
				fc.setFileFilter(filter);
				fc.setDialogTitle("Open");

				int choice;
				// Remembered so a cancel restores the current file; saveFileName is set to the
				// chosen file before loadSpeechData because that method reads the field.
				String openFileName = saveFileName;
				// Repeats while the chosen file fails to load and the user keeps approving:
				// choosing a broken file shows the error and reopens the chooser, and a cancel
				// then ends the loop with saveFileName restored below.
				do {
				choice = fc.showOpenDialog(mainPanel);
				
				if (choice == JFileChooser.APPROVE_OPTION)
				{
					File file = fc.getSelectedFile();
					saveFileName = file.getAbsolutePath();

					data = loadSpeechData();
					if (data != null) {
						memberSpeechTable.getMemberTableModel().setSpeechData(data);
						again = false;			
						if (memberSpeechTable.hasCompletedSpeeches())
						{
							resetButton.setEnabled(true);
							resetAllButton.setEnabled(true);
						}							
					} else {
						again = true;						
						JOptionPane
						.showMessageDialog(
								memberSpeechTable, "The file enterd is not valid. Please enter a valid file.",
								"File Not Valid", JOptionPane.ERROR_MESSAGE);
					}
				}
			
				} while (again && choice == JFileChooser.APPROVE_OPTION);

				// With APPROVE_OPTION here the last load succeeded, since a failed one either
				// loops again or ends with a cancel.
				if (choice == JFileChooser.APPROVE_OPTION)
				{					
					statusBar.setMessage(saveFileName);
					saveProp("LastFile", saveFileName);
				}
				else
					saveFileName = openFileName;
			}
		});
		// Create Save as menu item
		JMenuItem saveAsMenuItem = new JMenuItem("Save As...", KeyEvent.VK_S);
		fileMenu.add(saveAsMenuItem);
		saveAsMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{

				if(memberSpeechTable.getMemberTable().isEditing())
					memberSpeechTable.getMemberTable().getCellEditor().stopCellEditing();
				
				try {
					FileNameExtensionFilter filter = new FileNameExtensionFilter(
							"TheUltraSignal", "tus");
					fc.setFileFilter(filter);
					fc.setDialogTitle("Save As");

					int choice = fc.showSaveDialog(mainPanel);

					if (choice == JFileChooser.APPROVE_OPTION)
					{
						File file = fc.getSelectedFile();
						saveFileName = file.getAbsolutePath();
						String ext = "";
						// Appends .tus unless the text after the last dot already is tus in any
						// case: club.TUS stays as is, club becomes club.tus, and club. becomes
						// club..tus because idx equals length minus 1 and ext stays empty.
						int idx = saveFileName.lastIndexOf(".");
						if (idx > 0 && idx < saveFileName.length() - 1)
						{
							ext = saveFileName.substring(idx + 1, saveFileName.length());
						}
						if (!ext.equalsIgnoreCase("tus"))
						{
							saveFileName = saveFileName + "." + "tus";
						}

						// Writes the current table to the new path; the old file is left as it was
						// and every later save goes to the new one.
						saveData();
						saveProp("LastFile", saveFileName);
						statusBar.setMessage(saveFileName);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		JMenuItem quitMenuItem = new JMenuItem("Quit", KeyEvent.VK_Q);
		fileMenu.add(quitMenuItem);
		quitMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// An enabled Stop button means a speech is being timed, so its elapsed time is
				// stored, and cleared again under auto reset, before the data is saved and the
				// program exits.
				if (stopButton.isEnabled())
				{
					watch.stop();
					memberSpeechTable.setStopTime(watch.getElapsedTime());
					if (watch.getAutoReset())
					{
						watch.reset();
						memberSpeechTable.resetSpeech();
					}
				}
				watch.turnLightsOff();
				saveData();
				System.exit(0);
			}
		});
		// Create Speeches menu
		JMenu toastmastersMenu = new JMenu("Speeches");
		toastmastersMenu.setMnemonic(KeyEvent.VK_S);
		menuBar.add(toastmastersMenu);
		// Create the showToastmastersMenuItem checkbox menu item
		JCheckBoxMenuItem showToastmastersMenuItem = new JCheckBoxMenuItem("Show Toastmaster Speeches");
		showToastmastersMenuItem.setMnemonic(KeyEvent.VK_S);

		// initial state from the properties file
		String showToastmastersSpeeches = prop.getProperty("ToastMastersSpeeches");
		if(showToastmastersSpeeches == null)
			showToastmastersSpeeches = "";
		if(showToastmastersSpeeches.equalsIgnoreCase("true"))
		{
			showToastmastersMenuItem.setSelected(true);
			showToastmasterSpeeches = true;
		}
		else
		{
			showToastmastersMenuItem.setSelected(false);			
			showToastmasterSpeeches = false;
		}
		
		try {
			configureSpeeches();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// Reloads the speech lists from the XML files on every toggle, then persists the new
		// choice.
		showToastmastersMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
				showToastmasterSpeeches = menuItem.getState();
				try {
					configureSpeeches();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				saveProp("ToastMastersSpeeches", showToastmasterSpeeches? "True" : "False");
			}
		});
		// Create the showCustomToastmastersMenuItem checkbox menu item
		JCheckBoxMenuItem showCustomToastmastersMenuItem = new JCheckBoxMenuItem("Show Custom Speeches");
		showCustomToastmastersMenuItem.setMnemonic(KeyEvent.VK_C);
		
		// initial state from the properties file
		String showCustomSpeeches = prop.getProperty("CustomSpeeches");
		if(showCustomSpeeches == null)
			showCustomSpeeches = "";
		if(showCustomSpeeches.equalsIgnoreCase("true"))
		{
			showCustomToastmastersMenuItem.setSelected(true);
			showNonBookSpeeches = true;
		}
		else
		{
			showCustomToastmastersMenuItem.setSelected(false);
			showNonBookSpeeches = false;
		}
		
		try {
			configureSpeeches();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		showCustomToastmastersMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();
				showNonBookSpeeches = menuItem.getState();
				try {
					configureSpeeches();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				saveProp("CustomSpeeches", showNonBookSpeeches? "True" : "False");
			}
		});

		toastmastersMenu.add(showToastmastersMenuItem);
		toastmastersMenu.add(showCustomToastmastersMenuItem);
		
		toastmastersMenu.addSeparator();

		JMenuItem editCustomMenuItem = new JMenuItem("Edit custom speeches...", KeyEvent.VK_E);
		toastmastersMenu.add(editCustomMenuItem);
		editCustomMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A new modal dialog and panel are built for each opening, so setVisible below
				// blocks until the dialog is disposed.
				editSpeechesDialog = new JDialog(frame, true);
				editSpeechesDialog.setTitle("Custom Speeches");
				editSpeechesDialog.setSize(680, 300);
				editSpeechesDialog.setBackground(Color.white);

				editSpeechesPanel = new EditSpeechesPanel(editSpeechesDialog, me);
				editSpeechesDialog.add(editSpeechesPanel);

				// Closing goes through the listener so unsaved edits can be offered for saving;
				// Cancel, or dismissing the question, returns neither YES nor NO and leaves the
				// dialog open.
				editSpeechesDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				WindowAdapter exitListener = new WindowAdapter()
				{
					@Override
					public void windowClosing(WindowEvent e)
					{
						// Ends any cell edit first so isSaveNeeded also sees values still held in
						// an editor.
						editSpeechesPanel.stopEditing();

						if (editSpeechesPanel.isSaveNeeded())

						{
							Object[] options = { "Yes", "No", "Cancel" };
							int n = JOptionPane.showOptionDialog(editSpeechesDialog,
									"Speech information has been modified.\nWould you like to save?", "Save Needed?",
									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
									options[1]);

							if (n == JOptionPane.YES_OPTION)
							{
								// A failed save is only printed and the dialog still closes, so
								// those edits are lost.
								try {
									editSpeechesPanel.saveSpeeches();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								editSpeechesDialog.dispose();
							} else if (n == JOptionPane.NO_OPTION) {
								editSpeechesDialog.dispose();
							}
						} else {
							editSpeechesDialog.dispose();
						}
					}
				};
				editSpeechesDialog.addWindowListener(exitListener);
				editSpeechesDialog.pack();
				editSpeechesDialog.setLocationRelativeTo(frame);
				editSpeechesDialog.setVisible(true);
			}
		});
		
		JMenu membersMenu = new JMenu("Members");
		membersMenu.setMnemonic(KeyEvent.VK_M);
		menuBar.add(membersMenu);

		JMenuItem editMemberItem = new JMenuItem("Edit members...", KeyEvent.VK_B);
		membersMenu.add(editMemberItem);
		editMemberItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Same pattern as the custom speeches dialog: modal, rebuilt each time, and closed
				// only through the listener below.
				editMemberDialog = new JDialog(frame, true);
				editMemberDialog.setTitle("Members");
				editMemberDialog.setSize(680, 300);

				editMemberPanel = new EditMembersPanel(editMemberDialog, me);
				editMemberDialog.add(editMemberPanel);

				editMemberDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				WindowAdapter exitListener = new WindowAdapter()
				{
					@Override
					public void windowClosing(WindowEvent e)
					{
						editMemberPanel.stopEditing();

						if (editMemberPanel.isSaveNeeded())
						{
							Object[] options = { "Yes", "No", "Cancel" };
							int n = JOptionPane.showOptionDialog(editMemberDialog,
									"Member information has been modified.\nWould you like to save?", "Save Needed?",
									JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
									options[1]);

							if (n == JOptionPane.YES_OPTION) {
								try {
									editMemberPanel.saveMembers();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								editMemberDialog.dispose();
							} else if (n == JOptionPane.NO_OPTION) {
								editMemberDialog.dispose();
							}
						} else {
							editMemberDialog.dispose();
						}
					}
				};
				editMemberDialog.addWindowListener(exitListener);
				editMemberDialog.pack();
				editMemberDialog.setLocationRelativeTo(frame);
				editMemberDialog.setVisible(true);
			}
		});
		
		// Create help menu
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		menuBar.add(helpMenu);
		// Create User Manual menu item
		JMenuItem userManMenuItem = new JMenuItem("User Manual", KeyEvent.VK_U);
		helpMenu.add(userManMenuItem);
		
		userManMenuItem.addActionListener(new ActionListener()
		{
		        public void actionPerformed(ActionEvent e)
		        {
		        	if (Desktop.isDesktopSupported()) { 
		        		try {
		        			// Relative path resolved against the working directory; when Desktop
		        			// is unsupported the menu item does nothing.
		        			File myFile = new File("help" + File.separator +"TheUltraSignal.pdf"); 
		        			Desktop.getDesktop().open(myFile);
		        			} catch (IOException ex) { // no application registered for PDFs 
		        				JOptionPane.showConfirmDialog(mainPanel, "Adobe Reader must be installed to view help. \nAdobe Reader can be installed from Adobe.com", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		        				}
		        		} 
		        }
	    });
		
		// Create About menu item
		JMenuItem aboutMenuItem = new JMenuItem("About...", KeyEvent.VK_A);
		helpMenu.add(aboutMenuItem);
		aboutMenuItem.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SignalLightsInf lights = watch.getLights();
				TUSAbout about = new TUSAbout(frame, lights);
				about.setVisible(true);
			}
		});

		// Runs before EXIT_ON_CLOSE ends the program, because JFrame calls window listeners before
		// applying its default close operation; unlike Quit, it stores the elapsed time before
		// stopping the watch.
		WindowAdapter exitListener = new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				if (stopButton.isEnabled())
				{
					memberSpeechTable.setStopTime(watch.getElapsedTime());
					if (watch.getAutoReset())
					{
						watch.reset();
						memberSpeechTable.resetSpeech();
					}
					watch.stop();
				}
				watch.turnLightsOff();
				saveData();
			}
		};

		frame = new JFrame("The Ultra Signal");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1000, 500);
		frame.setBackground(Color.white);
		frame.setJMenuBar(menuBar);
		frame.getContentPane().add(mainPanel);
		frame.setLocationRelativeTo(null);
		frame.addWindowListener(exitListener);
		URL appIconURL = classloader.getResource("images/TheUltraSignal.png");
		frame.setIconImage(new ImageIcon(appIconURL).getImage());
		frame.setVisible(true);

		// load last opened file
		String lastFile = prop.getProperty("LastFile");
		if(lastFile == null)
			lastFile = "";
		if (lastFile.length() > 0)
			saveFileName = lastFile;
		ArrayList data = loadSpeechData();
		if(data != null)
		{
			memberSpeechTable.getMemberTableModel().setSpeechData(data);
			// An empty file still gets one row, and a last row whose first column reads TUS NULL
			// is removed, so the first row is selected only when rows remain.
			if(0 == memberSpeechTable.getMemberTableModel().getRowCount())
				memberSpeechTable.addRow();
			int row = memberSpeechTable.getMemberTableModel().getRowCount() - 1;
			String note = (String) (memberSpeechTable.getMemberTableModel().getValueAt(row, 0));
			if (note.equalsIgnoreCase("TUS NULL"))
				memberSpeechTable.getMemberTableModel().removeRow(row);
			if(0 < memberSpeechTable.getMemberTable().getRowCount())
				memberSpeechTable.getMemberTable().setRowSelectionInterval(0, 0);
			if(memberSpeechTable.hasCompletedSpeeches())
			{
				resetButton.setEnabled(true);
				resetAllButton.setEnabled(true);
			}
		}
		memberSpeechTable.getScrollPane().transferFocus();
		statusBar.setMessage(saveFileName);
	}

	public static void main(String[] args) throws Exception
	{
		// A failure to set the system look and feel is ignored and Swing keeps its default.
		try {
			// Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}
		
		String sOS = "";
		String osName = System.getProperty("os.name");
		osName = osName.toUpperCase();
		// On Windows the folder sits under APPDATA and on macOS under Application Support;
		// elsewhere sOS stays empty, so isAppData starts with the separator, as in
		// /TheUltraSignal/ on a Unix-like system.
		if(osName.contains("WIN"))
		{
		    sOS = System.getenv("APPDATA");
		}
		else if(osName.contains("MAC"))
		{
		    sOS = System.getProperty("user.home") + "/Library/Application Support";
		}
		File file = null;
		isAppData = sOS + File.separator + "TheUltraSignal" + File.separator;
		// Creates the folder if needed; each default file is then copied from the relative config
		// folder only when absent, so an edited user copy is kept, and a missing default ends the
		// program with code -1.
		new File(isAppData).mkdirs();
		file = new File(isAppData + "members.txt");
		if(!(file.exists()))
		{
			File srcFile = new File("config" + File.separator + "members.txt");
			if(srcFile.exists())
				copyFile(srcFile, file);
			else
			{
				JOptionPane.showMessageDialog(null, "Default members file not found.", "File Error",
						JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}
		}
		file = new File(isAppData + "CustomCollection.xml");
		if(!(file.exists()))
		{
			File srcFile = new File("config" + File.separator + "CustomCollection.xml");
			if(srcFile.exists())
				copyFile(srcFile, file);
			else
			{
				JOptionPane.showMessageDialog(null, "Default custom collection file not found.", "File Error",
						JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}
		}
		file = new File(isAppData + "config.properties");
		if(!(file.exists()))
		{
			File srcFile = new File("config" + File.separator + "config.properties");
			if(srcFile.exists())
				copyFile(srcFile, file);
			else
			{
				JOptionPane.showMessageDialog(null, "Default configuration file not found.", "File Error",
						JOptionPane.ERROR_MESSAGE);
				System.exit(-1);
			}
		}
		
		// Create and display the application. 
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try {
					new TheUltraSignal().display();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Dispatches on the action commands set in display; each branch that changes rows or times
	 * ends with saveData so the file tracks the table.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Commits a pending cell edit so the selected row and its values are current before any
		// command reads or saves them.
		if(memberSpeechTable.getMemberTable().isEditing())
			memberSpeechTable.getMemberTable().getCellEditor().stopCellEditing();
		
		String command = e.getActionCommand();
		if ("start".equals(command))
		{
			// Three guards in order: a speech must be selected, not already timed, and every
			// earlier segment timed; each failure shows an error and returns with nothing changed.
			TimedSegment segment = memberSpeechTable.getSelectedSegment();
			if(segment == null)
			{
				JOptionPane.showConfirmDialog(mainPanel, "Please select a speech.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(memberSpeechTable.isAlreadyTimed())
			{
				String spkr = memberSpeechTable.getSelectedSpeaker();
				JOptionPane.showConfirmDialog(mainPanel, "Speech already timed for " + spkr + ". Please reset if desired.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(!memberSpeechTable.isPriorSegmentsTimed())
			{
				JOptionPane.showConfirmDialog(mainPanel, "Can't time this segment yet. Please complete prior segments first.", "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Saves before timing, then disables the table so the selection cannot move while the
			// watch runs; the controls switched here are the ones the stop branch switches back.
			saveData();
			memberSpeechTable.getMemberTable().setEnabled(false);
			watch.start(segment, useBlueCheckbox.isSelected(), useSoundCheckbox.isSelected());
			memberSpeechTable.setStartTime();
			addButton.setEnabled(false);
			deleteButton.setEnabled(false);
			deleteAllButton.setEnabled(false);
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			resetButton.setEnabled(false);
			resetAllButton.setEnabled(false);
			useBlueCheckbox.setEnabled(false);
			useSoundCheckbox.setEnabled(false);
		} else if ("stop".equals(command))
		{
			// Elapsed time is read after stopping and stored in the selected row; with auto reset
			// on, that time is saved first, then cleared and saved again, so the file ends with
			// the reset row.
			watch.stop();
			memberSpeechTable.setStopTime(watch.getElapsedTime());
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			deleteAllButton.setEnabled(true);
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			resetButton.setEnabled(true);
			resetAllButton.setEnabled(true);
			useBlueCheckbox.setEnabled(true);
			useSoundCheckbox.setEnabled(true);
			memberSpeechTable.getMemberTable().setEnabled(true);
			saveData();
			if (watch.getAutoReset())
			{
				watch.reset();
				memberSpeechTable.resetSpeech();
				saveData();
			}
			memberSpeechTable.getScrollPane().transferFocus();
		} else if ("reset".equals(command))
		{
			String spkr = memberSpeechTable.getSelectedSpeaker();

			Object[] options = { "Yes", "No" };
			int n = JOptionPane.showOptionDialog(resetDialog,
					"Are you sure you want to reset speech for " + spkr + "?", "Reset?", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

			// Clears the watch and only the selected row; resetAll below clears the watch and
			// every row.
			if (n == JOptionPane.YES_OPTION)
			{
				watch.reset();
				memberSpeechTable.resetSpeech();
				saveData();
				memberSpeechTable.getScrollPane().transferFocus();
			}
		} else if ("resetAll".equals(command))
		{
			Object[] options = { "Yes", "No" };
			int n = JOptionPane.showOptionDialog(resetAllDialog, "Are you sure you want to reset all speeches?",
					"Reset All?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

			if (n == JOptionPane.YES_OPTION)
			{
				watch.reset();
				memberSpeechTable.resetAllSpeeches();
				saveData();
				memberSpeechTable.getScrollPane().transferFocus();
			}
		} else if ("add".equals(command))
		{
			// Enables delete and start once the table has rows, undoing what deleting down to an
			// empty table disabled.
			memberSpeechTable.addRow();
			if (memberSpeechTable.getMemberTableModel().getRowCount() > 0)
			{
				deleteButton.setEnabled(true);
				deleteAllButton.setEnabled(true);
				startButton.setEnabled(true);
			}
			saveData();
			memberSpeechTable.getScrollPane().transferFocus();
		} else if ("delete".equals(command))
		{
			String spkr = memberSpeechTable.getSelectedSpeaker();

			Object[] options = { "Yes", "No" };
			int n = JOptionPane.showOptionDialog(deleteDialog,
					"Are you sure you want to delete speech for " + spkr + "?", "Delete?", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

			if (n == JOptionPane.YES_OPTION)
			{
				// After the last row goes, delete and start are disabled so they cannot act on an
				// empty table.
				memberSpeechTable.deleteRow();
				if (memberSpeechTable.getMemberTableModel().getRowCount() == 0)
				{
					deleteButton.setEnabled(false);
					deleteAllButton.setEnabled(false);
					startButton.setEnabled(false);
				}
				saveData();
				memberSpeechTable.getScrollPane().transferFocus();
			}
		} else if ("deleteall".equals(command))
		{

			Object[] options = { "Yes", "No" };
			int n = JOptionPane.showOptionDialog(deleteAllDialog, "Are you sure you want to delete all speeches?",
					"Delete All?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);

			if (n == JOptionPane.YES_OPTION)
			{
				memberSpeechTable.deleteAll();
				saveData();
				if (memberSpeechTable.getMemberTableModel().getRowCount() == 0)
				{
					deleteButton.setEnabled(false);
					deleteAllButton.setEnabled(false);
					startButton.setEnabled(false);
				}
			}
			
		}
		
	}

	/**
	 * Stores the key in memory, then rewrites all of config.properties; a write failure is only
	 * printed, so the change lasts only until the program ends.
	 */
	private void saveProp(String key, String value) 
	{
		prop.setProperty(key, value);
		try (FileOutputStream out = new FileOutputStream(isAppData + "config.properties")) {
			prop.store(out, null);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}		
	}

	/**
	 * Serializes the whole speech list from the model as one object, replacing the file's
	 * contents, so every element must be serializable; on failure the user is told and the table
	 * keeps its data.
	 */
	private void saveData()
	{
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(saveFileName))) {
			oos.writeObject(memberSpeechTable.getMemberTableModel().getSpeechData());
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(mainPanel, "The speeches could not be saved to " + saveFileName + ".", "File Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns null when the file does not exist or anything goes wrong reading it, including a
	 * rejected class or content that is not an ArrayList; callers treat null as an absent or
	 * invalid file.
	 */
	private ArrayList loadSpeechData()
	{
		ObjectInputStream ois = null;
		ArrayList speeches = null;
		try {
			File file = new File(saveFileName);
			if(file.exists())
			{
				try (FileInputStream in = new FileInputStream(file)) {
					// resolveClass is overridden so each class named in the stream is checked by
					// isSpeechDataClass before loading; any other class aborts the read with
					// InvalidClassException.
					ois = new ObjectInputStream(in) {
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							if (!isSpeechDataClass(desc.getName()))
								throw new InvalidClassException(desc.getName(), "Unexpected class in speech file");
							return super.resolveClass(desc);
						}
					};
					speeches = (ArrayList) ois.readObject();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return speeches;
	}

	// speech files hold JDK core classes and the application's own classes
	private static boolean isSpeechDataClass(String name)
	{
		String type = name.replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
		if (name.startsWith("[") && type.length() == 1)
			return true;
		// This class declares no package, so ownPackage is empty and any class name without a dot,
		// such as TimedSegment, matches it.
		String own = TheUltraSignal.class.getName();
		String ownPackage = own.lastIndexOf('.') < 0 ? "" : own.substring(0, own.lastIndexOf('.'));
		String typePackage = type.lastIndexOf('.') < 0 ? "" : type.substring(0, type.lastIndexOf('.'));
		// java.util.ArrayList passes the prefix test, javax.swing.JTable fails it because javax.
		// does not start with java., and a name such as a.b.C fails both tests.
		return type.startsWith("java.") || typePackage.equals(ownPackage);
	}

	/**
	 * Registered only on the member table model; only UPDATE events on the Speech or Speaker
	 * columns save, and the save is queued with invokeLater so it runs after the current edit
	 * handling finishes.
	 */
	public void tableChanged(TableModelEvent e)
	{
		int col = e.getColumn();
		String name = ((MemberSpeechTableModel) e.getSource()).getColumnName(col);
		if (e.getType() == TableModelEvent.UPDATE && ("Speech".equals(name) || "Speaker".equals(name)))
		{
			EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					saveData();
				}
			});
		}
	}

	/**
	 * Reloads both speech lists, passing null for a list whose flag is off; JAXB errors, such as a
	 * missing TMCollection.xml under the working directory's config folder, propagate to the
	 * caller.
	 */
	public void configureSpeeches() throws Exception
	{
		JAXBContext jc = JAXBContext.newInstance(TmCollection.class);
		Unmarshaller u = jc.createUnmarshaller();
		TmCollection book = null;
		TmCollection custom = null;
		if(showToastmasterSpeeches)
			book = (TmCollection) u.unmarshal(new File("config" + File.separator + "TMCollection.xml"));

		if(showNonBookSpeeches)
		{
			String sOS = "";
			String osName = System.getProperty("os.name");
			osName = osName.toUpperCase();
			if(osName.contains("WIN"))
			{
			    sOS = System.getenv("APPDATA");
			}
			else if(osName.contains("MAC"))
			{
			    sOS = System.getProperty("user.home") + "/Library/Application Support";
			}
			File file = new File(sOS + File.separator + "TheUltraSignal");
			
			// Recreates the app data folder when missing; a failed mkdir only shows a message and
			// the method carries on to the unmarshal.
			if(!file.isDirectory())
			{
			    Boolean success = file.mkdir();
			    if(!success) {
			        JOptionPane.showMessageDialog(null, "Custom Speeches directory cannot be created. Custom Speeches", "File Error", JOptionPane.ERROR_MESSAGE);
			    }
			}
			String ourFile = sOS + File.separator + "TheUltraSignal" + File.separator + "CustomCollection.xml";
			custom = (TmCollection) u.unmarshal(new File(ourFile));
		}
		memberSpeechTable.populateSpeeches(book, custom);
	}

	/**
	 * Each line of members.txt becomes one entry, blank lines included, and the list is sorted
	 * ignoring case, so apple, Banana, cherry keep that order; a read error is printed and
	 * whatever was read so far fills the combo.
	 */
	public void configureMembers()
	{
		ArrayList members = new ArrayList();
		// Read the list of members
		String myMembers = "";
		try {
			String sOS = "";
			String osName = System.getProperty("os.name");
			osName = osName.toUpperCase();
			if(osName.contains("WIN"))
			{
			    sOS = System.getenv("APPDATA");
			}
			else if(osName.contains("MAC"))
			{
			    sOS = System.getProperty("user.home") + "/Library/Application Support";
			}
			File file = new File(sOS + File.separator + "TheUltraSignal");
				
			if(!file.isDirectory())
			{
			    Boolean success = file.mkdir();
			    if(!success) {
			        JOptionPane.showMessageDialog(null, "Custom Speeches directory cannot be created. Custom Speeches", "File Error", JOptionPane.ERROR_MESSAGE);
			    }
			}
			myMembers = sOS + File.separator + "TheUltraSignal" + File.separator + "members.txt";
			BufferedReader bfr = new BufferedReader(new FileReader(myMembers));
			String memLine = "";
			while ((memLine = bfr.readLine()) != null)
			{
				members.add(memLine);
			}
			bfr.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Sort array list
		Collections.sort(members, String.CASE_INSENSITIVE_ORDER);		
		memberSpeechTable.populateMemberCombo(members);
	}
}
