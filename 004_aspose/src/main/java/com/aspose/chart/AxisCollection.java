/*
 * Keeps a chart's axes in the order they were added. Null and duplicate axes are skipped, and
 * getAxis looks an axis up by a one-based index, so getAxis(1) returns the first axis added.
 */
package com.aspose.chart;

import java.util.ArrayList;
import java.util.List;

public class AxisCollection
{
  private List<Axis2> axes = new ArrayList();

  private Chart2 chart;

  public AxisCollection(Chart2 chart2)
  {
    this.chart = chart2;
  }

  public Axis2 getAxis(int index)
  {
    return this.axes.get(index - 1);
  }

  public int getCount()
  {
    return this.axes.size();
  }

  public void addAxis(Axis2 axis)
  {
    if ((axis != null) && (!this.axes.contains(axis)))
      this.axes.add(axis);
  }
}
