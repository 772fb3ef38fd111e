/*
 * Provides a table for member speeches that colours each row by comparing its recorded duration
 * with its minimum and maximum, and gives each column header its own tool tip. prepareRenderer
 * reads model columns 1, 2, 3 and 6 of the row, converting the view row first so that sorting does
 * not mix rows. An optional StopWatch marks a running row, whose background is left as the
 * renderer set it while its duration is still blank. Header tool tips are chosen by model column
 * index, so they follow columns that have been moved.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.StringUtils;

public class MemberSpeechTable extends JTable {

    private static final long serialVersionUID = 6875857541484746114L;
    /**
     * Stays null until setStopWatch is called; while it is null, no row counts as running.
     */
    private StopWatch	io_StopWatch = null;

    /**
     * One entry per model column, 0 to 6, looked up by model index in the header.
     */
    protected String[] columnToolTips = {
            "The person who is spekaing. Can be selected or entered. Not required for a time-only event.",
            "The speech or event being timed.",
            "The minimum time (in seconds) the event needs to be.",
            "The maximum time (in seconds) the event can should be.",
            "The time the event started. Not editable.",
            "The time the event stoped. Not editable.",
            "The duration of the event." };

    // Constructors
    public MemberSpeechTable(DefaultTableModel dtm) {
        super(dtm);
    }

    public void setStopWatch(StopWatch io_StopWatch) {
        this.io_StopWatch = io_StopWatch;
    }

    // Color rows by whether the recorded duration is within the allowed range.
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
        Component comp = super.prepareRenderer(renderer, row, col);

        int modelRow = this.convertRowIndexToModel(row);
        Object o = this.getModel().getValueAt(modelRow, 1);
        // Only a TmProject in column 1 supplies a name; any other value leaves it empty, so the
        // normal 30-second buffer applies.
        String projectName = "";
        if (o instanceof TmProject) {
            TmProject project = (TmProject) this.getModel().getValueAt(modelRow, 1);
            projectName = project.getName();
        }
        String minimum = (String) this.getModel().getValueAt(modelRow, 2);
        String maximum = (String) this.getModel().getValueAt(modelRow, 3);
        String duration = (String) this.getModel().getValueAt(modelRow, 6);

        boolean isRunning = false;
        int runningRow = -1;
        if (null != io_StopWatch) {
            isRunning = io_StopWatch.isRunning();
            if (isRunning) {
                runningRow = io_StopWatch.getRow();
            }
        }

        // A null or blank duration gives white, unless this is the row the running stopwatch
        // points at.
        if (StringUtils.isBlank(duration)) {
            if (!(isRunning && modelRow == runningRow)) {
                comp.setBackground(Color.WHITE);
            }
        } else {
            // When a duration is present, the minimum, maximum and duration must each be "m:ss"
            // text; otherwise split or parseInt throws here. For example, minimum "5:00" and
            // maximum "7:00" give min = 300 - 30 = 270 and max = 420 + 30 = 450. A duration of
            // "7:20" (440) turns the row green, and "7:31" (451) turns it red.
            int bufferSeconds = 30;
            if (projectName.equals("Table Topics")) {
                // "Table Topics" loses the buffer on the minimum only; the maximum always gets its
                // 30 extra seconds.
                bufferSeconds = 0;
            }
            String[] words = minimum.split(":");
            int min = Integer.parseInt(words[0]) * 60 + Integer.parseInt(words[1]) - bufferSeconds;
            words = maximum.split(":");
            int max = Integer.parseInt(words[0]) * 60 + Integer.parseInt(words[1]) + 30;
            words = duration.split(":");
            int dur = Integer.parseInt(words[0]) * 60 + Integer.parseInt(words[1]);

            if (dur < min || dur > max) {
                comp.setBackground(Color.RED);
            } else if (dur >= min && dur <= max) {
                comp.setBackground(Color.GREEN);
            }
        }
        return comp;
    }

    // Implement table header tool tips.
    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {

            private static final long serialVersionUID = 8230562243751137560L;

            @Override
            public String getToolTipText(MouseEvent me) {
                Point p = me.getPoint();
                int index = columnModel.getColumnIndexAtX(p.x);
                // Converting to the model index keeps each tool tip with its own column after the
                // user reorders the columns.
                int realIndex = columnModel.getColumn(index).getModelIndex();
                return columnToolTips[realIndex];
            }
        };
    }
}
