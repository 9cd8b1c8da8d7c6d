/*
 * Keeps an ordered list of DataLabels2 objects with 1-based lookup; an out-of-range index returns
 * null, and adding an equal item again is ignored.
 */
package com.aspose.chart;

import java.util.ArrayList;
import java.util.List;

public class SeriesCollection2 {

    private List<DataLabels2> items = new ArrayList<DataLabels2>();

    private Chart2 owner;

    public SeriesCollection2(Chart2 parent) {
        this.owner = parent;
    }

    public DataLabels2 getItem(int i) {
        if (i < 1 || i > this.getCount()) {
            return null;
        }

        return items.get(i - 1);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the argument even when it was already present.
     */
    public DataLabels2 addItem(DataLabels2 dlb) {
        if (!items.contains(dlb)) {
            items.add(dlb);
        }

        return dlb;
    }
}
