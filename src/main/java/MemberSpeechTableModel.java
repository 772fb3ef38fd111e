/*
 * Provides a table model that limits editing by column and by row contents, and copies its row
 * data in and out as a list. Columns 2 and up are never editable. Once column 4 is non-blank, no
 * cell in the row is editable. Columns 0 and 1 lock once column 1 holds non-blank text. For
 * example, if column 1 holds a TmProject and column 4 is blank, columns 0 and 1 stay editable.
 */
import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringUtils;

@XmlRootElement
public class MemberSpeechTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 6157267312899915067L;

    public MemberSpeechTableModel() {
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        if (column >= 2) {
            return false;
        }
        // Column 4 must hold a String or null, or this cast throws.
        if (!StringUtils.isBlank((String) getValueAt(row, 4))) {
            return false;
        }
        if (column <= 1) {
            Object obj = getValueAt(row, 1);
            if (obj instanceof String) {
                if (!StringUtils.isBlank((String) obj)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns a new list that holds the model's own row objects, so changes to a row object show
     * up in the model.
     */
    public ArrayList getSpeechData() {
        ArrayList newDataVector = new ArrayList();
        newDataVector.addAll(dataVector);
        return newDataVector;
    }

    public void setSpeechData(ArrayList newDataVector) {
        dataVector.clear();
        dataVector.addAll(newDataVector);
        // Tells listeners that every row may have changed, so the table reloads all of its rows.
        fireTableDataChanged();

    }
}
