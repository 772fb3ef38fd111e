/*
 * Exposes a list of TmProject objects as a six-column editable Swing table: one row per project,
 * with column 0 its name and columns 1 to 5 the min, max, red, amber and green seconds of its
 * first TimedSegment. Edits arrive as text through setValueAt, are parsed and checked, written
 * into the project or segment, and announced with a cell-update event. The add and remove methods
 * change the backing list and fire the matching row events so a bound JTable stays in step.
 */
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;
import javax.xml.bind.annotation.XmlRootElement;

//=====================================================================
@XmlRootElement
public class CustomSpeechTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 729761468082668846L;

	/**
	 * Backing list where row index equals list index; every listed project needs a segment at
	 * index 0 for getValueAt and setValueAt.
	 */
	private final ArrayList< TmProject > objects;

	///////////////////////////////////////////////////////////////////////////
	public CustomSpeechTableModel()
	{
		this.objects = new ArrayList< TmProject >();
	}
	
	///////////////////////////////////////////////////////////////////////////
	public ArrayList< TmProject > getSpeeches()
	{
		// Returns the backing list itself, so changes made through it fire no table events.
		return this.objects;
	}
	
	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex )
	{
		// Every cell, including the name, is editable.
		return true;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		TmProject temp = objects.get( rowIndex );
		// Only the first segment is shown; columns 1 to 5 all read from it.
		TimedSegment seg = temp.getSegments().get( 0 );
		Object rv = null;
		
		// Column indexes outside 0 to 5 give null.
		switch( columnIndex )
		{
			case 0:
				rv = temp.getName();
				break;
			case 1:
				rv = seg.getMinSeconds();
				break;
			case 2:
				rv = seg.getMaxSeconds();
				break;
			case 3:
				rv = seg.getRedLightSeconds();
				break;
			case 4:
				rv = seg.getAmberLightSeconds();
				break;
			case 5:
				rv = seg.getGreenLightSeconds();
				break;
			default:
				rv = null;
				break;
		}
		return rv;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public void setValueAt( Object fld, int rowIndex, int columnIndex )
	{
		TmProject temp = objects.get( rowIndex );
		TimedSegment seg = temp.getSegments().get( 0 );
		// Expects the edited value as a String; for column 0 numberValue stays 0 and is not used.
		String value = (String)fld;
		int numberValue = 0;

		try
		{
			if( columnIndex > 0 )
			{
				// Example: "90" in column 2 sets max to 90; "-5" shows the positive-numbers dialog
				// and "9x" the numbers-only dialog, and both return before any change or event.
				numberValue = Integer.parseInt( value );
				if( numberValue < 0 )
				{
					JOptionPane.showMessageDialog( null, "Please enter positive numbers only.", "Value Error", JOptionPane.ERROR_MESSAGE );
					return;
				}
			}
		}
		catch( NumberFormatException e )
		{
			JOptionPane.showMessageDialog( null, "Please enter numbers only.", "Value Error", JOptionPane.ERROR_MESSAGE );
			return;
		}
		
		switch( columnIndex )
		{
			case 0:
				// An empty name is refused with a dialog, but execution still reaches the update
				// event below.
				if( value.length() == 0 )
				{
					JOptionPane.showMessageDialog( null, "Speech Name must contiain a value.", "Value Error", JOptionPane.ERROR_MESSAGE );
				}
				else
					temp.setName( value );
				break;
			case 1:
				seg.setMinSeconds( numberValue );
				break;
			case 2:
				seg.setMaxSeconds( numberValue );
				break;
			case 3:
				seg.setRedLightSeconds( numberValue );
				break;
			case 4:
				seg.setAmberLightSeconds( numberValue );
				break;
			case 5:
				seg.setGreenLightSeconds( numberValue );
				break;
			default:
				break;
		}
		// Fired only when no early return was taken.
		fireTableCellUpdated( rowIndex, columnIndex );
	}

    ///////////////////////////////////////////////////////////////////////////
	public void addTmProject( TmProject obj, int index )
	{
		objects.add( index, obj );
		// The row number is taken from indexOf, the first position holding an equal object.
		int off = objects.indexOf( obj );
		fireTableRowsInserted( off, off );
	}

	///////////////////////////////////////////////////////////////////////////
	public void addTmProject( TmProject obj )
	{
		objects.add( obj );
		int off = objects.indexOf( obj );
		fireTableRowsInserted( off, off );
	}

	///////////////////////////////////////////////////////////////////////////
	public void removeTmProject( TmProject obj )
	{
		// If obj is not in the list, indexOf gives -1 and remove throws IndexOutOfBoundsException.
		int off = objects.indexOf( obj );
		objects.remove( off );
		fireTableRowsDeleted( off, off );
	}

	///////////////////////////////////////////////////////////////////////////
	public void removeRow( int off )
	{
		objects.remove( off );
		fireTableRowsDeleted( off, off );
	}

	///////////////////////////////////////////////////////////////////////////
	public TmProject getTmProject( int off )
	{
		return objects.get( off );
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public int getRowCount()
	{
		return objects.size();
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public int getColumnCount()
	{
		// Must stay in step with the cases handled by getValueAt, getColumnName and
		// getColumnClass.
		return 6;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public String getColumnName( int column )
	{
		String temp = "";
		switch( column )
		{
			case 0:
				temp = "Speech Name";
				break;
			case 1:
				temp = "Min Time (s)";
				break;
			case 2:
				temp = "Max Time (s)";
				break;
			case 3:
				temp = "Red At (s)";
				break;
			case 4:
				temp = "Amber At (s)";
				break;
			case 5:
				temp = "Green At (s)";
				break;
			default:
				// Out-of-range columns throw instead of returning a blank name.
				throw new IndexOutOfBoundsException();
		}
		return temp;
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public Class< ? > getColumnClass( int column )
	{
		Class< ? > temp = null;
		switch( column )
		{
			case 0:
				temp = String.class;
				break;
			case 1:
				temp = Integer.class;
				break;
			case 2:
				temp = Integer.class;
				break;
			case 3:
				temp = Integer.class;
				break;
			case 4:
				temp = Integer.class;
				break;
			case 5:
				temp = Integer.class;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
		return temp;
	}

	//=======================================================================
} // end class CustomSpeechTableModel
//=========================================================================
