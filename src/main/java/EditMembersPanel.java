/*
 * Shows the member names from members.txt in the program data folder as a single-column, sortable,
 * editable table, and writes them back. The constructor builds the buttons and table and then
 * calls loadMembers, which also sets the file path that saveMembers later writes to. Button
 * presses go through actionPerformed, which first commits any open cell edit; add and delete
 * change rows directly, while cell edits reach tableChanged as update events. The saveNeeded flag
 * records unsaved changes, and a successful save clears it, disables Save and Cancel, and asks the
 * timer to reload its members.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.StringUtils;

/**
 * Edits a member list kept one name per line in a text file in the program's data folder.
 */
public class EditMembersPanel extends JPanel implements ActionListener, TableModelListener {

	private static final long serialVersionUID = 5744471415844337890L;

	/**
	 * Dialog closed by Cancel, and by Close after the save attempt clears saveNeeded.
	 */
	JDialog parent;
	/**
	 * Told to reload its members after each successful save.
	 */
	TheUltraSignal timer;
	
	private DefaultTableModel memberTableModel;
	private JTable memberTable;
	private JScrollPane memberTableScrollPane;

	/**
	 * Names as read from the file; only used to fill the table model.
	 */
	private ArrayList<String> members;
	
	/**
	 * Empty until loadMembers runs; saveMembers writes to this path.
	 */
	private String membersFilePath = "";

	// Buttons
	private JButton
		addButton = new JButton("Add")
	,	deleteButton = new JButton("Delete")
	,	saveButton = new JButton("Save")
	,	cancelButton = new JButton("Cancel")
	, 	closeButton = new JButton("Close");

	/**
	 * True while the table holds changes not yet written to the file.
	 */
	private boolean saveNeeded = false;
	
	public EditMembersPanel(JDialog parent, TheUltraSignal timer) {
		super();
		this.parent = parent;
		this.timer = timer;
		
		setLayout(new FlowLayout());
		
		JPanel dialogPanel = new JPanel();

		JPanel buttonPanel;
		TableColumn column = null;

		dialogPanel.setLayout(new BorderLayout(20, 10));
		dialogPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Set up buttonpanel
		{

			// Create a panel for buttons
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());

			// add
			addButton.setActionCommand("add");
			addButton.addActionListener(this);
			addButton.setToolTipText("Add a member");
			
			// delete
			deleteButton.setActionCommand("delete");
			deleteButton.addActionListener(this);
			deleteButton.setToolTipText("Delete a mmber");
			
			// save
			saveButton.setActionCommand("save");
			saveButton.addActionListener(this);
			saveButton.setToolTipText("Save changes");

			closeButton.setActionCommand("close");
			closeButton.addActionListener(this);
			closeButton.setToolTipText("Save changes and close");

			// cancel
			cancelButton.setActionCommand("cancel");
			cancelButton.addActionListener(this);
			cancelButton.setToolTipText("Cancel changes");

			buttonPanel.add(addButton);
			buttonPanel.add(deleteButton);
			buttonPanel.add(saveButton);
			buttonPanel.add(closeButton);
			buttonPanel.add(cancelButton);

			dialogPanel.add(buttonPanel, BorderLayout.PAGE_START);
		}

		DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer();
		cellRenderer.setHorizontalTextPosition(SwingConstants.CENTER);

		{
			memberTableModel = new DefaultTableModel();
			memberTableModel.addColumn("Member Name");
			// Rows added while loading fire insert events, which tableChanged ignores, so loading
			// does not mark the table as changed.
			memberTableModel.addTableModelListener(this);

			// init table definition
			memberTable = new JTable(memberTableModel);
			memberTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			memberTable.getTableHeader().setReorderingAllowed(false);
			memberTable.setSelectionForeground(Color.black);
			// With sorting on, view rows can differ from model rows, so selected view indexes are
			// converted where they reach the model.
			memberTable.setAutoCreateRowSorter(true);

			// init Column
			DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
			// A single click starts editing a name.
			editor.setClickCountToStart(1);
			
			// member name column
			column = memberTable.getColumnModel().getColumn(0);
			column.setPreferredWidth(150);  //we can have column width in pixels
			column.setCellEditor(editor);   

			memberTableScrollPane = new JScrollPane(memberTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			memberTableScrollPane.setMinimumSize(new Dimension(650,250));
			memberTableScrollPane.setPreferredSize(new Dimension(650,250));

			dialogPanel.add(memberTableScrollPane, BorderLayout.CENTER);
		}

		add(dialogPanel);

		// A load failure is only printed; the panel still opens with whatever rows were added.
		try {
			loadMembers();
		} catch (Exception e) { e.printStackTrace(); }

		if( memberTableModel.getRowCount() > 0 )
		{
			// Selects the first row so Delete has a target at once.
			memberTable.setRowSelectionInterval( 0, 0 );
		}
	}

	public void loadMembers() throws Exception {
		members = new ArrayList<String>();

		try {
			// The file name is appended to isAppData with no separator added.
			membersFilePath = TheUltraSignal.isAppData + "members.txt";

			// A missing file throws FileNotFoundException, caught below, leaving the list empty.
			BufferedReader in = new BufferedReader(new FileReader(membersFilePath));
			String str;

			// Each line, blank ones included, becomes a member.
			while ((str = in.readLine()) != null) {
				members.add(str);
			}

			in.close();
		} catch (IOException e) { e.printStackTrace(); }

		// Case-insensitive order, e.g. ["bob", "Alice", "carl"] becomes ["Alice", "bob", "carl"].
		Collections.sort(members, String.CASE_INSENSITIVE_ORDER);

		if(members != null) {
			for (int i = 0; i < members.size(); i++) {
				String str = members.get(i);
				String[]newRow={str};
				memberTableModel.addRow(newRow);
			}
		}

		saveNeeded = false;
	}

	public void saveMembers () throws Exception
	{
		// Commits an open cell edit first so the text being typed is written too.
		stopEditing();
		
		BufferedWriter writer = null;

		String value = "";

		try {
			File userDataFolder = new File(TheUltraSignal.isAppData);

			// On failure the error is shown and the write still goes ahead, then fails with an
			// IOException that is logged and shown.
			if(!userDataFolder.isDirectory() && !userDataFolder.mkdir())
				JOptionPane.showMessageDialog(null, "User data directory does not exist and cannot be created." , "File Error", JOptionPane.ERROR_MESSAGE);

			File membersFile = new File(membersFilePath);

			writer = new BufferedWriter(new FileWriter(membersFile));

			for (int i = 0; i < memberTableModel.getRowCount() ; i++) {
				value = (String) memberTableModel.getValueAt(i, 0);
				// Blank rows are skipped, e.g. rows "Ann", "", "  " write only Ann.
				if(!StringUtils.isBlank(value)) {
					writer.write(value);
					writer.newLine();
				}
			}

			writer.close();

			timer.configureMembers();

			// These run only after a successful write; on IOException saveNeeded stays as it was.
			saveNeeded = false;
			saveButton.setEnabled(false);
			cancelButton.setEnabled(false);

		} catch (IOException e) {
			System.out.println("IO error for " + membersFilePath + ": " + e.getMessage());
			JOptionPane.showMessageDialog(null, "The members could not be saved to " + membersFilePath + "." , "File Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void tableChanged(TableModelEvent e) {
		// Only cell edits fire UPDATE here; insertRow and removeRow fire INSERT and DELETE, so
		// addRow and deleteRow set the flag themselves.
		if(e.getType() == TableModelEvent.UPDATE) {
			saveNeeded = true;
			saveButton.setEnabled(true);
			cancelButton.setEnabled(true);
		}
	}

	public void addRow() {
		int row = memberTable.getSelectedRow();
		// The sorter can reorder rows, so the selected view row is turned into a model index
		// before inserting.
		if(row != -1) row = memberTable.convertRowIndexToModel(row);
		int lastRow = memberTableModel.getRowCount()-1;

		boolean appending = false;
		if(row != -1 && row == lastRow) {
			Object[] options = { "Insert", "Add" };
			// Returns 0 for Insert, 1 for Add, and -1 if the dialog is closed, which also falls to
			// Add.
			int n = JOptionPane.showOptionDialog(this, "Would you like to Insert above the last row or Add to the end?", "Choose",  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,	options, JOptionPane.QUESTION_MESSAGE);

			// Insert
			if (n == 0) {
				memberTableModel.insertRow(row, new String[] {""});
			} else { // Add
				memberTableModel.addRow(new String[] {""});
				appending = true;
			}
		} else {
			if(row >= 0) {
				// Inserts the blank row above the selected one, which moves down by one.
				memberTableModel.insertRow(row, new String[] {""});
			} else {
				memberTableModel.addRow(new String[] {""});
			}
		}

		// Model index of the last row, where an appended row lands.
		int rowCount = memberTableModel.getRowCount() - 1;
		
		// When nothing was selected the new row was appended, so it is selected and scrolled to.
		if(-1 == row && (rowCount + 1) > 0) {
			row = memberTable.convertRowIndexToView(rowCount);
			memberTable.setRowSelectionInterval(row, row);
		} else {
			// Example: with three rows and the last selected, Add puts the new row at model index
			// 3, one past the selected index 2; Insert leaves it at 2.
			if(appending) row = row + 1;
			row = memberTable.convertRowIndexToView(row);
			memberTable.setRowSelectionInterval(row, row);
		}

		Rectangle recRect = memberTable.getCellRect(row, 0, true);
		memberTable.scrollRectToVisible(new Rectangle(recRect));

		saveNeeded = true;
		saveButton.setEnabled(true);
		cancelButton.setEnabled(true);
		// At least one row now exists, so Delete is enabled again.
		deleteButton.setEnabled(true);
	}
	
	public void deleteRow( ) {

		// View index; with nothing selected Delete does nothing.
		int row = memberTable.getSelectedRow();
		if(-1 == row) return;
		
		memberTableModel.removeRow(memberTable.convertRowIndexToModel(row));

		saveNeeded = true;
		saveButton.setEnabled(true);
		cancelButton.setEnabled(true);

		if( memberTableModel.getRowCount() == 0 )
			deleteButton.setEnabled( false );
		
		int rowCount = memberTableModel.getRowCount();
		if( rowCount > 0 )
		{
			// Keeps the selection at the same view position, or on the new last row when the last
			// was removed: deleting view row 2 of three leaves two rows, so row 1 is selected.
			if( rowCount == row )
				row--;
			memberTable.setRowSelectionInterval(row, row);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Committing the edit first means the model holds the typed text before any action uses
		// it.
		stopEditing();

		String action = e.getActionCommand();

		if ("add".equals(action)) {
			addRow();
		} else if ("delete".equals(action)) {
			deleteRow();
		} else if ("save".equals(action)) {
			try {
				saveMembers();
			} catch (Exception ex) { ex.printStackTrace();	}
		} else if ("cancel".equals(action)) {
			// Disposes without writing, so unsaved changes never reach the file.
			parent.dispose();
		} else if("close".equals(action)) {
			try {
				// Close always saves, even when nothing changed; the dialog stays open if saving fails.
				saveMembers();
			} catch (Exception ex) { ex.printStackTrace(); }
			if(!saveNeeded) parent.dispose();
		}
	}

	// Accessors
	public boolean isSaveNeeded() {
		return saveNeeded;
	}

	public void setSaveNeeded(boolean saveNeeded) {
		this.saveNeeded = saveNeeded;
	}

	public void stopEditing( )
	{
		// stopCellEditing writes the editor text into the model, which fires an update event and
		// so sets saveNeeded.
		if( memberTable.isEditing() )
		{
			memberTable.getCellEditor().stopCellEditing();
		}
	}
}
