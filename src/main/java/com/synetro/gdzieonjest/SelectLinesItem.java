/*
 * A line label with its selected flag and cols value, as SelectLinesAdapter displays it.
 */
package com.synetro.gdzieonjest;

public class SelectLinesItem {
    public String line;
    public boolean selected;
    public int cols;

    public SelectLinesItem(String line, boolean selected, int cols) {
        this.line=line;
        this.selected=selected;
        this.cols=cols;
    }
}
