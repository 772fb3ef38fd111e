/*
 * A combo box that mixes selectable entries with bold-italic delimiter headings. The model moves a
 * selection away from any delimiter, and the renderer indents ordinary entries by 10 pixels
 * against 2 for headings. getSize reports a width of 275 except while the box lays itself out, so
 * anything that asks for the size from outside layout sees the wider value.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class TmSpeechCombo extends JComboBox {
	private static final long serialVersionUID = 1760568684609769173L;
	boolean layingOut;
	int popupWidth = 275;

	public TmSpeechCombo() {
		super();
		setModel(new TmSpeechComboBoxModel());
		setRenderer(new TmSpeechListCellRenderer());
	}

	public void addDelimiter(String label) {
		addItem(new Delimiter(label));
	}

	/**
	 * layingOut is true only inside doLayout, so the box's own children are still placed within
	 * its real width.
	 */
	public Dimension getSize() {
		Dimension dim = super.getSize();
		if (!layingOut && popupWidth != 0)
			dim.width = popupWidth;
		return dim;
	}

	public void doLayout() {
		try {
			// The finally block clears the flag even when layout throws; otherwise getSize would
			// report the real width from then on.
			layingOut = true;
			super.doLayout();
		} finally {
			layingOut = false;
		}
	}

	private static class TmSpeechComboBoxModel extends DefaultComboBoxModel {
		private static final long serialVersionUID = 1456827478474333226L;

		public void setSelectedItem(Object anObject) {
			if (null != anObject) {
				if (anObject instanceof Delimiter) {
					int index = getIndexOf(anObject);
					if (index < getSize()) {
						// Chooses the entry after the delimiter. If that entry is itself a
						// delimiter, the recursive call moves on again.
						setSelectedItem(getElementAt(index + 1));
					}
				} else {
					super.setSelectedItem(anObject);
				}
			}
		}
	}

	private static class TmSpeechListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 2910292711799697773L;

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			if (!(value instanceof Delimiter)) {
				JLabel lbl = (JLabel) super.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);
				lbl.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
				return lbl;
			} else {
				// Delimiters get a fresh label rather than the shared renderer component, so their
				// bold italic font never carries over to ordinary entries.
				JLabel lbl = new JLabel(value.toString());
				lbl.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
				Font f = lbl.getFont();
				lbl.setFont(f.deriveFont(f.getStyle() | Font.BOLD | Font.ITALIC));
				return lbl;
			}
		}
	}

	private static class Delimiter {
		private String _label;

		private Delimiter(String label) {
			_label = label;
		}

		public String toString() {
			return _label.toString();
		}
	}
}
