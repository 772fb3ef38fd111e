import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

/**
 * Panel that holds the speaker/speech table. Column order is fixed and code below reads cells by
 * index: 0 speaker, 1 speech, 2 min, 3 max, 4 start, 5 stop, 6 duration.
 */
public class MemberSpeechTablePanel extends JPanel implements TableModelListener
{
	private static final long serialVersionUID = 1018658969193344972L;
	private MemberSpeechTableModel memberTableModel;
	private MemberSpeechTable memberTable;
	private JScrollPane memberTableScrollPane;
	/**
	 * 12-hour clock with AM/PM marker, so Start and Stop cells hold strings such as "07:05:09 PM".
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
	/**
	 * Set by setStartTime and read by setStopTime; a stop recorded before any start would find it
	 * null.
	 */
	private Date startTime;
	private TmSpeechCombo comboBox = new TmSpeechCombo();
	private MemberCombo memberComboBox = new MemberCombo();
	
	public void setStopWatch(StopWatch sw)
	{
		memberTable.setStopWatch(sw);
	}
	
	public MemberSpeechTablePanel()
	{
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalTextPosition(SwingConstants.CENTER);
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		//speaker, type, min, max, start, stop, duration
        memberTableModel = new MemberSpeechTableModel();
        memberTableModel.addColumn("Speaker");
        memberTableModel.addColumn("Speech");
        memberTableModel.addColumn("Min Time");
        memberTableModel.addColumn("Max Time");
        memberTableModel.addColumn("Start");
        memberTableModel.addColumn("Stop");
        memberTableModel.addColumn("Duration");
        
        // Seed one blank row so a row can be selected and edited as soon as the panel shows.
        memberTableModel.addRow(new Object[] { "", "", "", "", "", "", "" });
        
        // Registered before the table exists, so a speech picked in column 1 triggers tableChanged
        // to fill times and add segment rows.
        memberTableModel.addTableModelListener(this);
        
		memberTable = new MemberSpeechTable(memberTableModel)
		{
			private static final long serialVersionUID = -740649246651204646L;

			public Component prepareRenderer(
					TableCellRenderer renderer, int row, int col)
			{
				Component component = super.prepareRenderer(renderer, row, col);
				
				JComponent jComponent = (JComponent) component;				
				if (isRowSelected(row))
				{
					// Selected rows get a thick blue top and bottom border on every cell, since
					// the selection foreground is set to black below.
					jComponent.setBorder(new MatteBorder(3, 0, 3, 0, new Color(51, 153, 255)));
				}

				return component;
			}
		}; 
		
		// Single selection matters because every action below works on getSelectedRow alone.
		memberTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Columns must not be reordered; cells are addressed by column index and tableChanged
		// finds Speech by its header name.
		memberTable.getTableHeader().setReorderingAllowed(false);
		memberTable.setSelectionForeground(Color.BLACK);		
		
		TableColumn memberColumn = memberTable.getColumnModel().getColumn(0);
		memberColumn.setPreferredWidth(150);
		memberComboBox.setEditable(true);
		AutoCompleteDecorator.decorate(memberComboBox);
		
		ComboBoxCellEditor memberComboEditor = new ComboBoxCellEditor(memberComboBox);
		// One click opens the speaker editor instead of the default double click.
		memberComboEditor.setClickCountToStart(1);
		memberColumn.setCellEditor(memberComboEditor);
				
		TableColumn typeColumn = memberTable.getColumnModel().getColumn(1);
		comboBox.setSize(new Dimension(250,250));
		typeColumn.setCellEditor(new DefaultCellEditor(comboBox));
		typeColumn.setPreferredWidth(250);
		
		memberTable.getColumnModel().getColumn(2).setPreferredWidth(75);
		memberTable.getColumnModel().getColumn(3).setPreferredWidth(75);
		memberTable.getColumnModel().getColumn(4).setPreferredWidth(80);
		memberTable.getColumnModel().getColumn(5).setPreferredWidth(80);
		memberTable.getColumnModel().getColumn(6).setPreferredWidth(60);

		
		memberTableScrollPane = new JScrollPane(memberTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		this.setBackground(Color.WHITE);
		this.add(memberTableScrollPane);
	}
	
	/***
	 * Clear out the combo drop down and add a single blank to the front, then populate with the member names.
	 * @param memberList
	 */
	public void populateMemberCombo(ArrayList<String> memberList)
	{
		// Index 0 is always a blank entry so a speaker can be cleared; blank names from the list
		// are skipped.
		memberComboBox.removeAllItems();
		memberComboBox.addItem("");

		for (int i=0; i < memberList.size(); i++)
		{
			String name = memberList.get(i);			
			if (!StringUtils.isBlank(name))
			{
				memberComboBox.addItem(name);
			}
		}		
	}
	
	/***
	 * Clear out the combo drop down, then populate it with the speeches of the given {@link TmCollection}s,
	 * each book introduced by a delimiter entry.
	 * @param currentTmiColl
	 * @param currentSectionsColl 
	 */
	public void populateSpeeches(TmCollection currentTmiColl, TmCollection currentSectionsColl)
	{		
		// Section books come first and list only non-blank speech names; books with no projects
		// get no delimiter. Later books always get a delimiter and all their projects.
		comboBox.removeAllItems();
		
		if (currentSectionsColl != null)
		{			
			ArrayList<TmBook> bookList = currentSectionsColl.getBooks();
			for (int b=0; b < bookList.size(); b++)
			{
				TmBook book = bookList.get(b);
				ArrayList<TmProject> speechList = book.getProjects();
				if (speechList != null && speechList.size() > 0)
				{
					comboBox.addDelimiter(book.getName());
					for (int s=0; s < speechList.size(); s++)
					{
						TmProject speech = speechList.get(s);
						if (!StringUtils.isBlank(speech.getName()))
						{
							comboBox.addItem(speech);
						}
					}
				}
			}
		}
		if (currentTmiColl != null)
		{			
			ArrayList<TmBook> bookList = currentTmiColl.getBooks();
			for (int b=0; b < bookList.size(); b++)
			{
				TmBook book = bookList.get(b);					
				comboBox.addDelimiter(book.getName());
				
				ArrayList<TmProject> speechList = book.getProjects();
				for (int s=0; s < speechList.size(); s++)
				{
					TmProject speech = speechList.get(s);
					comboBox.addItem(speech);
				}					
			}
		}
	} 
	
	
	/***
	 * Get the selected row's {@link TimedSegment}.
	 * <br>If the row holds a <code>TmProject</code>, its first segment is returned.
	 * <br>If the row holds a segment name, up to 4 rows above are searched for the owning project
	 * and the segment matching the row's distance from it is returned.
	 * @return the <code>TimedSegment</code> of the highlighted row if it can be determined
	 */
	public TimedSegment getSelectedSegment()
	{
		// A row holding a TmProject returns its first segment. A row holding segment text walks up
		// to 4 rows back to the owning project and returns the segment at that distance, e.g. two
		// rows below a project gives segment index 2.
		int selRow = memberTable.getSelectedRow();
		if (selRow == -1) return null;	
		Object o = memberTableModel.getValueAt(selRow, 1);
		if (o instanceof TmProject)
		{
			TmProject speech = (TmProject)o;
			return speech.getSegments().get(0);					
		}
		else if (o instanceof String)
		{
			if (StringUtils.isBlank((String) o)) return null;
			
			//finds the proper entry for the first cell in the current row
			for (int i=1; i < 5 && selRow - i >= 0; i++)
			{
				Object obj = memberTableModel.getValueAt(selRow - i, 1);
				if (obj instanceof TmProject)
				{
					TmProject speech = (TmProject)obj;
					if (speech.getSegments().size() > i)
					{
						return speech.getSegments().get(i);
					}
				}
			}
		}	
		return null;
	}
	
	/***
	 * When a speech is chosen, fill in its min and max times and add a row for each further segment.
	 * 
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent e)
	{
		// Only edits to the Speech column are handled; other columns are ignored. Min, max and
		// inserted rows fire this listener again, but those events are not in the Speech column or
		// hold a String, not a TmProject.
		int column = e.getColumn();
		MemberSpeechTableModel model = (MemberSpeechTableModel)e.getSource();
		
		//if speech is set, set min and max times and duplicate rows if necessary
		if ("Speech".equals(model.getColumnName(column)))
		{
			//if a speech type was selected, set the min and max values
			int row = e.getFirstRow();
			
			TmProject speech = (TmProject)model.getValueAt(row, column);
			if (speech == null) return;
			
			// Segment rows right below from an earlier pick are all removed.
			removeSegmentRows(row, Integer.MAX_VALUE);
			
			//set min time
			TimedSegment seg1 = speech.getSegments().get(0);
			// Seconds become m:ss with minutes taken modulo one hour, e.g. 425 seconds gives
			// "7:05" and 3725 seconds gives "2:05".
			int minMinutes = seg1.getMinSeconds() % 3600 / 60;
			int minSeconds = seg1.getMinSeconds() % 60;
			String min = minMinutes + ":" + StringUtils.leftPad("" + minSeconds, 2, "0");
			
			//set max time
			int maxMinutes = seg1.getMaxSeconds() % 3600 / 60;
			int maxSeconds = seg1.getMaxSeconds() % 60;
			String max = maxMinutes + ":" + StringUtils.leftPad("" + maxSeconds, 2, "0");

			model.setValueAt(min, row, column + 1);
			model.setValueAt(max, row, column + 2);
			
			
			//if the speech has more than one segment, add extra rows for them
			int segmentCount = speech.getSegments().size();
			if (segmentCount > 1)
			{				
				// Extra rows repeat the speaker name so every segment row shows who spoke.
				String name = (String) model.getValueAt(row, column-1);
				
				//start at index 1 to skip the segment we have just added so we are not creating a duplicate row
				//we only want to add rows for extra segments
				for (int i=1; i < segmentCount; i++)
				{
					TimedSegment seg = speech.getSegments().get(i);
					
					// Segment rows are told apart from project rows by a String type with three
					// leading spaces.
					String testType = "   " + seg.getType();
					//don't add another row if another segment of the same type exists where this one goes
					Object testObj = "";					
					if (model.getRowCount() > row + i)
					{
						testObj = model.getValueAt(row+i, column);
						if (testObj instanceof String && testType.equals(testObj)) continue;
					}
					
					minMinutes = seg.getMinSeconds() % 3600 / 60;
					minSeconds = seg.getMinSeconds() % 60;
					min = minMinutes + ":" + StringUtils.leftPad("" + minSeconds, 2, "0");
					
					maxMinutes = seg.getMaxSeconds() % 3600 / 60;
					maxSeconds = seg.getMaxSeconds() % 60;
					max = maxMinutes + ":" + StringUtils.leftPad("" + maxSeconds, 2, "0");
					
					// Segment i goes i rows below the project, so the rows follow the segment order.
					model.insertRow(row + i, new Object[] { name, testType, min, max, "", "", "" });					
				}
			}
		}
	}
	
	/**
	 * Removes up to max segment rows right below row: rows whose Speech cell holds non-empty text.
	 * A row that is not a segment row, or the end of the table, ends the walk.
	 */
	private void removeSegmentRows(int row, int max)
	{
		for (int i = 0; i < max && memberTableModel.getRowCount() > row + 1; i++)
		{
			Object obj = memberTableModel.getValueAt(row + 1, 1);
			if (!(obj instanceof String && ((String)obj).length() > 0)) break;
			memberTableModel.removeRow(row + 1);
		}
	}
	
	public void addRow()
	{
		int selRow = memberTable.getSelectedRow();		
		int rowCount = memberTableModel.getRowCount();
		
		// With the last row selected the user picks Insert above it or Add after it; any other
		// choice or closing the dialog adds to the end.
		if (selRow != -1 && selRow == rowCount - 1)
		{
			Object[] options = { "Insert", "Add" };
			
			if (0 == JOptionPane.showOptionDialog(this, "Would you like to Insert above the last row or Add to the end?", "Choose", 
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, 3))
			{			
				memberTableModel.insertRow(selRow, new Object[] { "", "", "", "", "", "", "" });
			}
			else
			{
				memberTableModel.addRow(new Object[] { "", "", "", "", "", "", "" });
			}
		}
		else
		{
			if (selRow >= 0)
			{				
				memberTableModel.insertRow(selRow, new Object[] { "", "", "", "", "", "", "" });
			}
			else
			{
				memberTableModel.addRow(new Object[] { "", "", "", "", "", "", "" });
			}	
		}
		
		int x = memberTable.getSelectedRow();
		int rows = memberTableModel.getRowCount();
		// After adding to an empty selection, select the first row so later actions have a target.
		if (-1 == x && rows > 0)
		{
			getMemberTable().setRowSelectionInterval(0, 0);
		}
	}
	
	
	public void deleteRow()
	{
		int selRow = memberTable.getSelectedRow();
		if (selRow == -1) return;
		
		Object o = memberTableModel.getValueAt(selRow, 1);
		int rowCount = memberTableModel.getRowCount();
		
		//if row is an existing speech, delete it even if there are multiple rows
		if (o instanceof TmProject && rowCount > 1)
		{
			TmProject speech = (TmProject)o;
			int segmentCount = speech.getSegments().size();	
			
			if (segmentCount > 1)
			{
				if (rowCount - 1 > selRow)
				{
					removeSegmentRows(selRow, segmentCount - 1);
				}
			}
		}		
		memberTableModel.removeRow(selRow);
		int x = selRow;	
		rowCount = memberTableModel.getRowCount();
		if (rowCount > 0)
		{
			// Deleting the last row moves the selection up one; if the table is emptied, a blank
			// row is added and selected so a row always exists.
			if (rowCount == selRow)
			{
				x = x - 1;
			}
			getMemberTable().setRowSelectionInterval(x, x);
		}
		else
		{
			memberTableModel.addRow(new Object[] { "", "", "", "", "", "", "" });	
			getMemberTable().setRowSelectionInterval(0, 0);
		}
	}
	
	public boolean isAlreadyTimed()
	{
		int selRow = memberTable.getSelectedRow();
		if (selRow == -1) return false;
		String start = (String) memberTableModel.getValueAt(selRow, 4);
		if (StringUtils.isBlank(start))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * A project row counts as ready; a segment row needs the row above it to have a Start value,
	 * column 4.
	 */
	public boolean isPriorSegmentsTimed()
	{
		int selRow = memberTable.getSelectedRow();
		if (selRow == -1) return false;
		
		Object o = memberTableModel.getValueAt(selRow, 1);
		if (o instanceof TmProject)
		{
			return true;
		}
		else
		{
			String previousStartTime = selRow > 0 ? (String) memberTableModel.getValueAt(selRow-1, 4) : null;
			if (StringUtils.isBlank(previousStartTime))
			{
				return false;
			}
		}		
		return true;
	}	
	
	public void setStartTime()
	{
		int selRow = memberTable.getSelectedRow();
		if (selRow == -1) return;
		
		// A fresh time is taken on each call, so starting again replaces the earlier start.
		startTime = new Date();
		memberTableModel.setValueAt(sdf.format(startTime), selRow, 4);		
	}
	
	public void setStopTime(int duration)
	{
		int selRow = memberTable.getSelectedRow();
		if (selRow == -1) return; 
		
		Calendar now = Calendar.getInstance();
		now.setTime(startTime);
		// Stop is start plus the duration given; duration is shown as m:ss, e.g. 95 gives "1:35".
		now.add(Calendar.SECOND, duration);
		memberTableModel.setValueAt(sdf.format(now.getTime()), selRow, 5);
		
		int minutes = duration % 3600 / 60;
		int seconds = duration % 60;
				
		String format = minutes + ":" + StringUtils.leftPad("" + seconds, 2, "0");
		memberTableModel.setValueAt(format, selRow, 6);
	}
	
	/***
	 * Get the name of the currently selected speaker value as a <code>String</code>.
	 * If no row is selected, then <code>null</code> is returned.
	 * @return
	 */
	public String getSelectedSpeaker()
	{
		int selRow = memberTable.getSelectedRow();
		if (selRow == -1) 
		{
			return null;
		}
		else 
		{
			return (String) memberTableModel.getValueAt(selRow, 0);
		}
	}
	
	/**
	 * Looks at column 4, the Start time, so any row that was started counts.
	 */
	public boolean hasCompletedSpeeches()
	{
		int rc = memberTableModel.getRowCount();
		for (int i=0; i < rc; i++)
		{
			String start = (String) memberTableModel.getValueAt(i, 4);
			if (!StringUtils.isBlank(start)) return true;
		}
		return false;
	}
	
	
	public void resetSpeech()
	{			
		resetSpeech(memberTable.getSelectedRow());
	}
	
	public void resetSpeech(int row)
	{
		if (-1 == row) return;
		
		memberTableModel.setValueAt(null, row, 4);
		memberTableModel.setValueAt(null, row, 5);
		memberTableModel.setValueAt(null, row, 6);
		
		getMemberTable().setSelectionBackground(Color.WHITE);
	}
	
	public void deleteAll()
	{
		// The data vector is cleared directly, then one blank row is added and selected so the
		// table is never empty.
		memberTableModel.getDataVector().removeAllElements();
		memberTableModel.addRow(new Object[] { "", "", "", "", "", "", "" });	
		getMemberTable().setRowSelectionInterval(0, 0);
	}
	
	/***
	 * Reset all speech stop/start times for all rows.
	 */
	public void resetAllSpeeches()
	{
		int rows = memberTableModel.getRowCount();
		for (int i=0; i<rows; i++)
		{
			resetSpeech(i);
		}		
	}
	
	public JTable getMemberTable()
	{
		return memberTable;
	}

	public MemberSpeechTableModel getMemberTableModel()
	{
		return memberTableModel;
	}

	public void setMemberTableModel(MemberSpeechTableModel memberTableModel)
	{
		this.memberTableModel = memberTableModel;
	}

	public JScrollPane getScrollPane()
	{
		return memberTableScrollPane;
	}
	
}
