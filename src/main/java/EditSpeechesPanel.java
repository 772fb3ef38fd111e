/*
 * Builds a Swing panel for editing custom speeches in a table, read from and written to an XML
 * file with JAXB. The constructor lays out the buttons and table, then calls loadSpeeches, which
 * copies the first book of the file's collection into the CustomSpeechTableModel. Button presses
 * reach actionPerformed, which first commits any open cell edit and then runs addRow, deleteRow or
 * saveSpeeches, or disposes the parent dialog. The saveNeeded flag and the enabled state of Save,
 * Close and Cancel are kept in step by tableChanged, addRow, deleteRow and saveSpeeches. A
 * successful save writes every row of the model as one book and then calls the timer's
 * configureSpeeches.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class EditSpeechesPanel extends JPanel implements ActionListener, TableModelListener {

    private static final long serialVersionUID = 4391932223765033806L;

    /**
     * The dialog that Close and Cancel dispose of.
     */
    JDialog					parent;
    /**
     * Told to reconfigure its speeches after each successful write in saveSpeeches.
     */
    TheUltraSignal			timer;
    private CustomSpeechTableModel	speechTableModel;
    private CustomSpeechTable		speechTable;
    private JScrollPane		    speechTableScrollPane;
    private TmCollection	    speeches;
    /**
     * Holds a bare file name until loadSpeeches prefixes it with TheUltraSignal.isAppData;
     * saveSpeeches writes to whatever value it holds at that time.
     */
    private String			    speechesFile    = "CustomCollection.xml";

    private JButton				addButton		= new JButton("New");
    private JButton				deleteButton	= new JButton("Delete");
    private JButton				saveButton		= new JButton("Save");
    private JButton				cancelButton	= new JButton("Cancel");
    private JButton				closeButton		= new JButton("Close");

    /**
     * Set to true by cell edits, adds and deletes; set back to false after a load or a successful
     * save. It is read only through isSaveNeeded.
     */
    private boolean				saveNeeded  	= false;

    public EditSpeechesPanel(JDialog parent, TheUltraSignal ultraSignal) {

        this.parent = parent;
        this.timer = ultraSignal;
        setLayout(new FlowLayout());

        JPanel speechesPanel = new JPanel();
        speechesPanel.setLayout(new BorderLayout(20, 10));
        speechesPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        addButton.setActionCommand("add");
        addButton.addActionListener(this);
        addButton.setToolTipText("Add a speech");
        deleteButton.setActionCommand("delete");
        deleteButton.addActionListener(this);
        deleteButton.setToolTipText("Delete a speech");
        saveButton.setActionCommand("save");
        saveButton.addActionListener(this);
        saveButton.setToolTipText("Save changes");
        // Save and Close stay disabled until an edit, add or delete enables them, or until
        // loadSpeeches adds a blank row to an empty table.
        saveButton.setEnabled(false);
        closeButton.setActionCommand("close");
        closeButton.addActionListener(this);
        closeButton.setToolTipText("Save changes and close");
        closeButton.setEnabled(false);
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);
        cancelButton.setToolTipText("Cancel changes");
        cancelButton.setEnabled(true);
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(closeButton);
        buttonPanel.add(cancelButton);

        speechesPanel.add(buttonPanel, BorderLayout.PAGE_START);

        // add speech table
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalTextPosition(SwingConstants.CENTER);
        speechTableModel = new CustomSpeechTableModel();
        // The panel listens to its own model so that cell edits turn on the save-related buttons
        // through tableChanged.
        speechTableModel.addTableModelListener(this);
        speechTable = new CustomSpeechTable(speechTableModel);
        speechTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        speechTable.getTableHeader().setReorderingAllowed(false);
        speechTable.setSelectionForeground(Color.black);

        // configure table cell editors
        DefaultCellEditor editor = new DefaultCellEditor(new JTextField());
        editor.setClickCountToStart(1);
        TableColumnModel tcm = speechTable.getColumnModel();
        // The model must have at least six columns, because getColumn throws for an index it does
        // not have.
        TableColumn tc = tcm.getColumn(0);
        tc.setPreferredWidth(150);
        tc.setCellEditor(editor);
        tc = tcm.getColumn(1);
        tc.setPreferredWidth(100);
        tc.setCellEditor(editor);
        tc = tcm.getColumn(2);
        tc.setPreferredWidth(100);
        tc.setCellEditor(editor);
        tc = tcm.getColumn(3);
        tc.setPreferredWidth(100);
        tc.setCellEditor(editor);
        tc = tcm.getColumn(4);
        tc.setPreferredWidth(100);
        tc.setCellEditor(editor);
        tc = tcm.getColumn(5);
        tc.setPreferredWidth(100);
        tc.setCellEditor(editor);

        speechTableScrollPane = new JScrollPane(speechTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        speechTableScrollPane.setMinimumSize(new Dimension(650, 250));
        speechTableScrollPane.setPreferredSize(new Dimension(650, 250));
        speechTableScrollPane.setBackground(Color.white);

        speechesPanel.add(speechTableScrollPane, BorderLayout.CENTER);
        add(speechesPanel);

        try {
            loadSpeeches();
        } catch (Exception e) {
            e.printStackTrace();
            // The table stays empty and New is turned off, so nothing is written over the file.
            JOptionPane.showMessageDialog(null, "The custom speeches could not be read from " + speechesFile + ".", "File Error",
                    JOptionPane.ERROR_MESSAGE);
            // Turning New off also keeps addRow from running; addRow is the only method here that
            // turns Delete back on.
            addButton.setEnabled(false);
        }

        // The sorter is installed after loading, so from here on view and model row indexes can
        // differ; addRow and deleteRow convert between them.
        speechTable.setAutoCreateRowSorter(true);
        // Selecting the first row gives Delete and addRow a starting position.
        if (speechTableModel.getRowCount() > 0) {
            speechTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Throws if the file cannot be read or parsed; the constructor catches it, reports it and
     * disables New.
     */
    public void loadSpeeches() throws Exception {
        JAXBContext context = JAXBContext.newInstance(TmCollection.class);
        Unmarshaller u = context.createUnmarshaller();
        // The file name is resolved in the program's data folder here and the full path is kept in
        // speechesFile, which saveSpeeches writes back to. Calling this a second time would prefix
        // the path again.
        speechesFile = TheUltraSignal.isAppData + speechesFile;
        speeches = (TmCollection) u.unmarshal(new File(speechesFile));

        if (speeches != null) {
            // Only the first book of the collection is read; an empty book list throws, and the
            // constructor catches and reports it.
            TmBook handBook = speeches.getBooks().get(0);
            // Every project of that book becomes one table row, in file order.
            ArrayList handProjects = handBook.getProjects();
            for (int i = 0; i < handProjects.size(); i++) {
                TmProject speech = handBook.getProjects().get(i);
                speechTableModel.addTmProject(speech);
            }
        }

        // An empty book still yields one blank row. addRow sets saveNeeded and enables Save and
        // Close, and the next line clears only the flag, so those buttons stay enabled.
        if (speechTable.getRowCount() == 0) {
            addRow();
        }
        saveNeeded = false;
    }

    /**
     * Commits any open edit, then checks only the selected row. If that check fails, the method
     * returns without an exception, so the Close action still disposes the dialog.
     */
    public void saveSpeeches() throws Exception {
        stopEditing();
        if (validateData() == false) {
            return;
        }
        JAXBContext context = JAXBContext.newInstance(TmCollection.class);
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        TmCollection collection = new TmCollection();
        // The file is rebuilt from the model alone as a single book named "Custom"; any other
        // books in the file that was read are not written back.
        TmBook handBook = new TmBook("Custom");
        handBook.setProjects(speechTableModel.getSpeeches());
        collection.addBook(handBook);
        try {
            m.marshal(collection, new File(speechesFile));
        } catch (JAXBException e) {
            JOptionPane.showMessageDialog(this, "The custom speeches could not be saved to " + speechesFile + ".", "File Error",
                    JOptionPane.ERROR_MESSAGE);
            // Rethrowing lets actionPerformed skip parent.dispose, so the dialog stays open after
            // a failed write.
            throw e;
        }
        // Runs only after the file is written. Save and Cancel are then disabled and Close is
        // enabled.
        timer.configureSpeeches();
        saveNeeded = false;
        saveButton.setEnabled(false);
        closeButton.setEnabled(true);
        cancelButton.setEnabled(false);
    }

    /**
     * Returns true when no row is selected. Otherwise the view index of the selected row goes to
     * speechTable.validateRow, which decides the result.
     */
    private boolean validateData() {

        boolean validated = true;

        int row = speechTable.getSelectedRow();
        if (row >= 0) {
            validated = speechTable.validateRow(row);
        }
        return validated;
    }

    @Override
    public void tableChanged(TableModelEvent ev) {
        if (ev.getType() == TableModelEvent.UPDATE) {
            saveNeeded = true;
            saveButton.setEnabled(true);
            closeButton.setEnabled(true);
            cancelButton.setEnabled(true);
        }
    }

    /**
     * Builds a new project with an empty name, "1" and one TimedSegment, then places it relative
     * to the selected row, which is first converted to a model index. For example, with five rows
     * and model row 4 selected, the user is asked. "Insert" passes index 4 to addTmProject, and
     * "Add" appends.
     */
    public void addRow() {

        TmProject newProject = new TmProject("", "1");
        newProject.addSegment(new TimedSegment());

        int row = speechTable.getSelectedRow();
        if (row != -1) {
            row = speechTable.convertRowIndexToModel(row);
        }
        int rowCount = speechTableModel.getRowCount();
        boolean addedAtTheEnd = false;
        if (row != -1 && row == rowCount - 1) {
            // Response 0 is "Insert"; closing the dialog returns -1, which falls through to the
            // append branch.
            int response = JOptionPane.showOptionDialog(this, "Would you like to Insert above the last row or Add to the end?", "Choose", JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, new Object[] { 
                    "Insert", 
                    "Add" }, 3);
            if (0 == response) {
                speechTableModel.addTmProject(newProject, row);
            } else {
                speechTableModel.addTmProject(newProject);
                addedAtTheEnd = true;
            }
        } else if (row >= 0) {
            // A selection on any row other than the last passes that model index to addTmProject
            // with no prompt.
            speechTableModel.addTmProject(newProject, row);
        } else {
            speechTableModel.addTmProject(newProject);
        }

        // The selection moves to the new row and is converted back to a view index. After "Add",
        // row goes from 4 to 5, the appended row; after "Insert", row stays 4.
        int newRowCount = speechTableModel.getRowCount();
        // With nothing selected the new row went to the end, so the selection moves onto it.
        if (-1 == row && newRowCount > 0) {
            row = speechTable.convertRowIndexToView(newRowCount - 1);
            speechTable.setRowSelectionInterval(row, row);
        } else {
            if (addedAtTheEnd) {
                row++;
            }
            row = speechTable.convertRowIndexToView(row);
            speechTable.setRowSelectionInterval(row, row);
        }

        // By this point row is a view index, which is what getCellRect expects.
        speechTable.scrollRectToVisible(new Rectangle(speechTable.getCellRect(row, 0, true)));

        saveNeeded = true;
        saveButton.setEnabled(true);
        closeButton.setEnabled(true);
        cancelButton.setEnabled(true);
        deleteButton.setEnabled(true);
    }

    /**
     * Removes the selected row after converting it to a model index, then reselects the same view
     * position. For example, with three rows and view row 2 deleted, rowCount becomes 2, which
     * equals row, so row 1 is selected.
     */
    public void deleteRow() {

        int row = speechTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        speechTableModel.removeRow(speechTable.convertRowIndexToModel(row));

        saveNeeded = true;
        saveButton.setEnabled(true);
        closeButton.setEnabled(true);
        cancelButton.setEnabled(true);

        if (speechTableModel.getRowCount() == 0) {
            // Delete stays disabled until addRow turns it back on.
            deleteButton.setEnabled(false);
        }

        int rowCount = speechTableModel.getRowCount();
        if (rowCount > 0) {
            if (rowCount == row) {
                row--;
            }
            speechTable.setRowSelectionInterval(row, row);
        }
    }

    public CustomSpeechTableModel getCustomSpeechTableModel() {
        return speechTableModel;
    }

    /**
     * Only the field changes: the table built in the constructor keeps its own model, and this
     * panel is not added as a listener to the new one.
     */
    public void setCustomSpeechTableModel(CustomSpeechTableModel speechTableModel) {
        this.speechTableModel = speechTableModel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Committing the open edit first means every action sees the edited value in the model;
        // for Cancel, the commit can fire tableChanged just before the dialog closes.
        stopEditing();
        String action = e.getActionCommand();

        if ("add".equals(action)) {
            addRow();

        } else if ("delete".equals(action)) {
            deleteRow();

        } else if ("save".equals(action)) {
            try {
                // Failures are only printed, and the dialog stays open.
                saveSpeeches();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else if ("close".equals(action)) {
            try {
                saveSpeeches();
                // The dialog closes even if validation stopped the save; a failed write keeps it open.
                parent.dispose();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        } else if ("cancel".equals(action)) {
            // Closes without writing, so changes since the last save are not written to the file.
            parent.dispose();
        }
    }

    public boolean isSaveNeeded() {
        return saveNeeded;
    }

    public void setSaveNeeded(boolean saveNeeded) {
        this.saveNeeded = saveNeeded;
    }

    /**
     * The return value of stopCellEditing is ignored; if an editor refused the value, editing
     * would simply continue.
     */
    public void stopEditing() {
        if (speechTable.isEditing()) {
            speechTable.getCellEditor().stopCellEditing();
        }
    }
}
