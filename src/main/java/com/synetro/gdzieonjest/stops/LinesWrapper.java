/*
 * Drives a grid of up to 40 line boxes found in the given view, keyed 1 to 40, of which the first
 * CAPACITY are used (20 unless the second constructor sets another value, at most 40). Either
 * showLines overload writes line texts into boxes from 1 upward, hides unused boxes up to
 * CAPACITY, styles each box through setStyle and shows the "more" view when the lines do not fit.
 * updateColors restyles boxes in place from a new selection. A tap on a box is matched back to it
 * in onClick, and its text goes to the listener set by setChangeListener.
 */
package com.synetro.gdzieonjest.stops;

import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.synetro.gdzieonjest.R;
import com.synetro.gdzieonjest.SelectedLines;
import com.synetro.gdzieonjest.graphics.LineColors;

import java.util.ArrayList;

public class LinesWrapper implements View.OnClickListener {
    /**
     * Maps slot numbers 1 to 40 to their box views; 15 is only a starting size, and the array
     * grows as the constructor fills it.
     */
    private final SparseArray<TextView> boxes = new SparseArray<TextView>(15);
    private final View layout;
    /**
     * Number of slots the show methods fill or hide; they never touch slots above it.
     */
    private int CAPACITY = 20;
    /**
     * Receives the text of a tapped box; while it is null, a tap is only logged.
     */
    lineClickListener listener = null;
    public LinesWrapper(View container) {

        layout = container;

        boxes.put(1, layout.findViewById(R.id.l1));
        boxes.put(2, layout.findViewById(R.id.l2));
        boxes.put(3, layout.findViewById(R.id.l3));
        boxes.put(4, layout.findViewById(R.id.l4));
        boxes.put(5, layout.findViewById(R.id.l5));
        boxes.put(6, layout.findViewById(R.id.l6));
        boxes.put(7, layout.findViewById(R.id.l7));
        boxes.put(8, layout.findViewById(R.id.l8));
        boxes.put(9, layout.findViewById(R.id.l9));
        boxes.put(10, layout.findViewById(R.id.l10));
        boxes.put(11, layout.findViewById(R.id.l11));
        boxes.put(12, layout.findViewById(R.id.l12));
        boxes.put(13, layout.findViewById(R.id.l13));
        boxes.put(14, layout.findViewById(R.id.l14));
        boxes.put(15, layout.findViewById(R.id.l15));
        boxes.put(16, layout.findViewById(R.id.l16));
        boxes.put(17, layout.findViewById(R.id.l17));
        boxes.put(18, layout.findViewById(R.id.l18));
        boxes.put(19, layout.findViewById(R.id.l19));
        boxes.put(20, layout.findViewById(R.id.l20));
        boxes.put(21, layout.findViewById(R.id.l21));
        boxes.put(22, layout.findViewById(R.id.l22));
        boxes.put(23, layout.findViewById(R.id.l23));
        boxes.put(24, layout.findViewById(R.id.l24));
        boxes.put(25, layout.findViewById(R.id.l25));
        boxes.put(26, layout.findViewById(R.id.l26));
        boxes.put(27, layout.findViewById(R.id.l27));
        boxes.put(28, layout.findViewById(R.id.l28));
        boxes.put(29, layout.findViewById(R.id.l29));
        boxes.put(30, layout.findViewById(R.id.l30));
        boxes.put(31, layout.findViewById(R.id.l31));
        boxes.put(32, layout.findViewById(R.id.l32));
        boxes.put(33, layout.findViewById(R.id.l33));
        boxes.put(34, layout.findViewById(R.id.l34));
        boxes.put(35, layout.findViewById(R.id.l35));
        boxes.put(36, layout.findViewById(R.id.l36));
        boxes.put(37, layout.findViewById(R.id.l37));
        boxes.put(38, layout.findViewById(R.id.l38));
        boxes.put(39, layout.findViewById(R.id.l39));
        boxes.put(40, layout.findViewById(R.id.l40));

        // Runs with the default CAPACITY of 20 even when the second constructor is used, because
        // that one changes CAPACITY only after this returns; both showLines overloads set the
        // listener again on each box they show.
        for (int i = 1; i <= CAPACITY; i++) {
            boxes.get(i).setOnClickListener(this);
        }
    }

    public LinesWrapper(View container, int capacity) {
        this(container);
        // A capacity of 50 becomes 40, as only 40 boxes exist.
        CAPACITY = Math.min(capacity, 40);
    }

    public void updateColors(final ArrayList<String> selectedLines) {
        // Covers all 40 boxes, hidden ones included, using the text each box holds now.
        for (int i = 1; i <= boxes.size(); i++) {
            TextView box = boxes.get(i);
            String txt = box.getText().toString();
            setStyle(box, selectedLines.contains(box.getText()), txt);
        }
    }

    public interface lineClickListener {
        void lineClick(String line);
    }

    public void setChangeListener(lineClickListener l) {
        listener = l;
    }

    public void showLines(String[] lines, final ArrayList<String> selectedLines) {

        final ArrayList<String> selected=new ArrayList<>();
        final ArrayList<String> unselected=new ArrayList<>();
        int visibility = View.VISIBLE;

        // Empty entries are dropped; a null selectedLines leaves every line unselected.
        for (String l : lines) {
            if (l.isEmpty()) {
                // wrong line - ignore
            } else if (selectedLines != null && selectedLines.contains(l)) {
                selected.add(l);
            } else {
                unselected.add(l);
            }
        }

        // Selected lines go first, and each group is in LinesComparator order.
        selected.sort(new LinesComparator());
        unselected.sort(new LinesComparator());

        final ArrayList<String> result=new ArrayList<>();
        result.addAll(selected);
        result.addAll(unselected);

        int i = 1;
        for (String l : result) {

            TextView line = boxes.get(i);
            line.setText(l);
            line.setVisibility(View.VISIBLE);
            line.setOnClickListener(this);

            // Slots 1 to selected.size() hold the selected lines, so position alone decides the
            // style.
            if ( i <= selected.size()) {
                setStyle(line, true,l);
            } else {
                setStyle(line, false,l);
            }
            i++;
            // Stops once slot CAPACITY is filled; i is then CAPACITY + 1, so the hiding loop below
            // does nothing.
            if (i > CAPACITY) break;

        }

        // For example, 3 kept lines with CAPACITY 20 hide slots 4 to 20.
        for (; i <=CAPACITY; i++) {
            boxes.get(i).setVisibility(View.GONE);
        }
        View more = layout.findViewById(R.id.more);
        // Counts the lines kept, so dropped empty entries do not count. For example, 21 lines
        // with capacity 20 shows "more".
        more.setVisibility(result.size() <= CAPACITY ? View.GONE : visibility);
    }

    /**
     * Unlike the other overload, keeps the order from getAll and sorts nothing; a null or empty
     * entry hides its own slot and leaves a gap rather than moving later lines up.
     */
    public void showLines(SelectedLines lines) {
        ArrayList<String> tmp = lines.getAll();
        String allLines[] = new String[tmp.size()];
        allLines = tmp.toArray(allLines);

        int num = 1;

        for (; num <=CAPACITY; num++) {
            if(allLines.length>=(num)&&allLines[(num-1)]!=null&&!allLines[(num-1)].isEmpty()) {
                TextView line = boxes.get(num);
                line.setText(allLines[num-1]);
                line.setVisibility(View.VISIBLE);
                line.setOnClickListener(this);
                setStyle(line, lines.selected(allLines[num - 1]),allLines[num-1]);
            }else{
                boxes.get(num).setVisibility(View.GONE);
            }
        }

        View more = layout.findViewById(R.id.more);
        // Counts every entry from getAll, null or empty ones included, so 21 entries with one
        // empty still show "more" at capacity 20.
        more.setVisibility(allLines.length <= CAPACITY ? View.GONE : View.VISIBLE);
    }

    /**
     * Selected boxes take their colours from LineColors for that line text; other boxes get black
     * text on the plain box background, so restyling also undoes an earlier selection.
     */
    static void setStyle(TextView line, Boolean selected, final String lineNumber) {
        if (selected) {
            LineColors.apply(line, lineNumber);
        } else {
            line.setTextColor(Color.parseColor("#000000"));
            line.setBackgroundResource(R.drawable.box);
        }
    }

    @Override
    public void onClick(View v) {
        // Checks all 40 boxes by identity and reports the text of the match as a String.
        for (int i = 1; i <= boxes.size(); i++) {
            TextView textView = boxes.get(i);
            if (v == textView) {
                Log.i("Buslive", "clicked line " + textView.getText());
                if (listener != null)
                    listener.lineClick((String) textView.getText());
            }
        }
    }
}
