import java.awt.Component;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

//==============================================================================
public class CustomSpeechTable extends JTable
{
	/**
	 * Validates a row before focus or editing may leave it; a failed check keeps the user on that
	 * row.
	 */
	private static final long serialVersionUID = 8230562243751127560L;

	// instance variables -------------------------------------------------------
	private boolean valid = true;
	
	///////////////////////////////////////////////////////////////////////////
	public CustomSpeechTable( CustomSpeechTableModel model )
	{
		super( model );
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public Component prepareRenderer( TableCellRenderer renderer, int row, int column )
	{
		return super.prepareRenderer( renderer, row, column );
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public void changeSelection( int rowIndex, int columnIndex, boolean toggle, boolean extend )
	{
		// A refused edit in editCellAt suppresses the selection change that follows it.
		if( !valid )
		{
			// Reset at once so only that single selection change is swallowed.
			valid = true;
			return;
		}
		
		
		// If selection is not stable on any row, allow the selection to change.
		int localRow = getSelectedRow();
		// Checks only when not editing and a row is selected; moving within the same row never
		// validates.
		if( !isEditing() && localRow != -1)
		{
			if( rowIndex == localRow )
			{
				; // We're currently browsing this row, so just navigate
			}
			else if( !validateRow( localRow ) )
			{
				// Each refusal shows an error dialog from validateRow, so the selection stays put.
				return;     // This row isn't valid -> do not navigate away
			}
		}
		super.changeSelection( rowIndex, columnIndex, toggle, extend );
	}

	///////////////////////////////////////////////////////////////////////////
	@Override
	public boolean editCellAt( int row, int column, EventObject e )
	{
		// If another editing session is in progress, then first stop this edit.
		if( getCellEditor() != null )
			if( !getCellEditor().stopCellEditing() )
				return false;

		// We're in editing state, so validate the original row...
		int localRow = getSelectedRow();
		// With no selected row there is nothing to validate and editing goes ahead.
		if( localRow != -1 )
		{
			if( row == localRow )
			{
				;   // OK -> we're currently editing this row
			}
			else if( !validateRow( localRow ) )
			{
				// Swing calls changeSelection after a refused edit; this flag makes that call a
				// no-op.
				valid = false;  // The original row isn't valid -> don't edit anything else.
				return false;
			}
		}

		// All is well... so let's edit!
		boolean rv = super.editCellAt( row, column, e );
		if( rv )
		{
			// Focus goes to the editor so typing lands in the cell without a second click.
			super.getEditorComponent().requestFocus();
		}
		return rv;
	}

	///////////////////////////////////////////////////////////////////////////
	public boolean validateRow( int row )
	{
		// Columns follow the model order: name, min, max, red, amber, green. Only the first failed
		// rule is reported, one dialog per call. The row is a view row, read at its model row.
		row = convertRowIndexToModel( row );
		boolean validRow = true;
		
		String columnName = "";
		int columnValue = 0;
		String speechName = "";
		int minTime = 0;
		int maxTime = 0;
		int redTime = 0;
		int amberTime = 0;
		int greenTime = 0;
		
		TableModel model = getModel();

		for( int i = 0; i < model.getColumnCount(); i++ )
		{
			Object val = model.getValueAt( row, i );

			if( i == 0 )
			{
				columnName = (String)val;
			}
			
			if( i > 0 )
			{
				// Assumes columns 1 to 5 hold Integer values; any other type throws
				// ClassCastException.
				columnValue = (Integer)val;
			}
			
			switch( i )
			{
				case 0:
					speechName = columnName;
					break;
				case 1:
					minTime = columnValue;
					break;
				case 2:
					maxTime = columnValue;
					break;
				case 3:
					redTime = columnValue;
					break;
				case 4:
					amberTime = columnValue;
					break;
				case 5:
					greenTime = columnValue;
					break;
			}
		}

		if( speechName.length() == 0 )
		{
			JOptionPane.showMessageDialog( null, "Speech Name must contain a value", "Value Error", JOptionPane.ERROR_MESSAGE );
			validRow = false;
		}
		else if( maxTime > 3540 )
		{
			JOptionPane.showMessageDialog(null, "Value of Max Time must less then 3541." , "Value Error", JOptionPane.ERROR_MESSAGE);
			validRow = false;
		}
		else if( minTime > maxTime )
		{
			JOptionPane.showMessageDialog(null, "Value of Max Time must be greater than the value of Min Time." , "Value Error", JOptionPane.ERROR_MESSAGE);
			validRow = false;
		}
		else if( greenTime >= amberTime )
		{
			JOptionPane.showMessageDialog(null, "Value of Amber must be greater than the value of Green." , "Value Error", JOptionPane.ERROR_MESSAGE);
			validRow = false;
		}
		else if( greenTime >= redTime )
		{
			JOptionPane.showMessageDialog(null, "Value of Red must be greater than the value of Green." , "Value Error", JOptionPane.ERROR_MESSAGE);
			validRow = false;
		}
		else if( amberTime >= redTime )
		{
			JOptionPane.showMessageDialog(null, "Value of Red must be greater than the value of Amber." , "Value Error", JOptionPane.ERROR_MESSAGE);
			validRow = false;
		}
		else
		{
			// The uniqueness check runs only when every other rule passes; it is case-sensitive
			// and skips the row itself.
			for( int i = 0; i < model.getRowCount(); i++ )
			{
				if(i == row) continue;
				if( ( (String)model.getValueAt( i, 0 ) ).equals( speechName ) )
				{
					JOptionPane.showMessageDialog(null, "Speech Name must be unique." , "Value Error", JOptionPane.ERROR_MESSAGE);
					validRow = false;
					break;
				}
			}
		}
		return validRow;
	}
	
	//==========================================================================
}  // end CustomSpeechTable
//==============================================================================
