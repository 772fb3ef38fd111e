/*
 * Provides a combo box whose list can hold bold italic heading entries between ordinary items, and
 * whose reported width can exceed its real width. The model steers any attempt to select a heading
 * onto the entry after it. The renderer indents ordinary items by 10 pixels and headings by 2.
 * Outside doLayout, getSize reports popupWidth, so code that sizes the popup from the combo's size
 * gets the wider value, while the combo's own layout still sees its real width.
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

public class MemberCombo extends JComboBox {

    private static final long serialVersionUID = 2177750034514817854L;
    /**
     * True only while doLayout is running, so that layout code sees the real width.
     */
    boolean layingOut;
    /**
     * A value of 0 turns off the width override.
     */
    int     popupWidth = 275;

    public MemberCombo() {
        super();
        setModel(new MemberComboBoxModel());
        setRenderer(new MemberListCellRenderer());
    }

    public void addDelimiter(String text) {
        addItem(new Delimiter(text));
    }

    @Override
    public Dimension getSize() {
        Dimension dim = super.getSize();
        if (!layingOut && popupWidth != 0) {
            dim.width = popupWidth;
        }
        return dim;
    }

    @Override
    public void doLayout() {
        try {
            layingOut = true;
            super.doLayout();
        } finally {
            layingOut = false;
        }
    }

    private static class MemberComboBoxModel extends DefaultComboBoxModel {

        private static final long serialVersionUID = 1807077909338176486L;

        @Override
        public void setSelectedItem(Object item) {
            // A heading cannot stay selected; the entry after it is selected instead. The call
            // recurses, so a run of headings is skipped until an ordinary item is reached. For
            // example, with [Header A, Header B, Bob], selecting Header A ends on Bob.
            if (!(item instanceof Delimiter)) {
                super.setSelectedItem(item);
            } else {
                // getIndexOf matches by equals, and Delimiter keeps Object's identity equals, so
                // two headings with the same text are still told apart.
                int i = getIndexOf(item);
                // A delimiter in last place has no item after it and leaves the selection alone.
                if (i + 1 < getSize()) {
                    Object next = getElementAt(i + 1);
                    setSelectedItem(next);
                }
            }
        }
    }

    private static class MemberListCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 3489026663737375765L;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (!(value instanceof Delimiter)) {
                // Default rendering
                JLabel comp = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // The 10-pixel left indent sets ordinary entries in from the headings, which use
                // 2.
                comp.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
                return comp;
            } else {
                // Substitute the delimiter
                JLabel comp = new JLabel(value.toString());
                comp.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
                Font f = comp.getFont();
                // Adds bold and italic to whatever style the label's font already has.
                comp.setFont(f.deriveFont(f.getStyle() | Font.BOLD | Font.ITALIC));
                return comp;
            }
        }
    }

    /**
     * Wraps heading text in its own type, so the model and the renderer can tell headings from
     * ordinary items with instanceof.
     */
    private static class Delimiter {

        private Delimiter(String txt) {
            text = txt;
        }

        @Override
        public String toString() {
            return text.toString();
        }

        private String text;
    }
}
