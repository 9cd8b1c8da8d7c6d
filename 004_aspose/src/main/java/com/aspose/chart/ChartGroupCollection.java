/*
 * Keeps chart groups in the order they were added, without duplicates. Lookup is one-based and
 * returns null for any index outside 1..count, and addGroup returns its argument whether or not it
 * was added.
 */
package com.aspose.chart;

import java.util.ArrayList;
import java.util.List;

public class ChartGroupCollection
{
  private List<ChartSeries> groups = new ArrayList();

  private Chart2 chart;

  public ChartGroupCollection(Chart2 chart2)
  {
    this.chart = chart2;
  }

  public ChartSeries getGroup(int index) {
    if ((index < 1) || (index > getCount())) {
      return null;
    }
    return this.groups.get(index - 1);
  }

  public int getCount() {
    return this.groups.size();
  }

  public ChartSeries addGroup(ChartSeries group) {
    if (!this.groups.contains(group)) {
      this.groups.add(group);
    }
    return group;
  }
}
