/*
 * Draws a boxed grid under the plot area, with a fixed 60-unit label column on its left, one row
 * per series below a header row, and vertical lines at each category step. updateBounds lines the
 * grid up with the plot area's left edge, width and bottom, and drawLabels sets its height; both
 * need to run before paint for the lines to land where expected. The row height is the height of a
 * label built from the first series' name, so with no series every row collapses to zero. The
 * constructor hides the element, so paint draws nothing until setVisible(true) is called.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.AxisType;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class AxisGridlines extends ChartElement2
{
  private Chart2 chart;
  private Font font = new Font("ScanSerif", 0, 12);
  private boolean horizontalGridlines;
  private boolean frameVisible;
  private boolean verticalGridlines;
  private boolean overlayVisible;

  /**
   * All three parts start enabled, but the element itself starts hidden.
   */
  AxisGridlines(Chart2 chart)
  {
    this.chart = chart;
    this.horizontalGridlines = true;
    this.frameVisible = true;
    this.verticalGridlines = true;
    setVisible(false);
  }

  public Chart2 getChart() {
    return this.chart;
  }

  private PlotArea2 getPlotArea() {
    return getChart().getPlotArea();
  }

  public void setFont(Font v) {
    this.font = v;
  }

  public void setOverlayVisible(boolean v) {
    this.overlayVisible = v;
  }

  public boolean isHorizontalGridlines() {
    return this.horizontalGridlines;
  }

  public void setHorizontalGridlines(boolean v) {
    this.horizontalGridlines = v;
  }

  public boolean isVerticalGridlines() {
    return this.verticalGridlines;
  }

  public void setVerticalGridlines(boolean v) {
    this.verticalGridlines = v;
  }

  public boolean isFrameVisible() {
    return this.frameVisible;
  }

  public void setFrameVisible(boolean v) {
    this.frameVisible = v;
  }

  /**
   * This is the fixed width of the left label column; drawFrame, drawVerticalGridlines and
   * updateBounds all offset by it.
   */
  public double getLabelAreaWidth() {
    return 60.0D;
  }

  /**
   * Measures the series-name and point-number labels, but the measured labels are not kept. The
   * lasting effect is the height: with 3 series and a row spacing of 20 it is 20 * (3 + 1) = 80,
   * one header row plus one row per series.
   */
  public void drawLabels(Graphics2D g) {
    for (TextLabel label : getCategoryLabels()) {
      label.measure(g);
    }
    for (TextLabel label : getValueLabels()) {
      label.measure(g);
    }
    setHeight(getCategorySpacing() * 
      (getChart().getSeriesCollection().getSeriesCount() + 1));
  }

  /**
   * The frame is drawn first, then row lines, then column lines, all with the border's paint and
   * weight.
   */
  @Override
  public void paint(Graphics2D g) {
    if (!(isVisible())) {
      return;
    }
    if (isFrameVisible()) {
      drawFrame(g);
    }
    if (isHorizontalGridlines()) {
      drawHorizontalGridlines(g);
    }
    if (isVerticalGridlines())
      drawVerticalGridlines(g);
  }

  /**
   * The loop runs from 1 to intervalCount - 1, so it skips both outer edges, which drawFrame
   * already draws. With left 0, a step of 50 and 3 intervals, lines fall at x = 0 + 60 + 50 = 110
   * and x = 160.
   */
  private void drawVerticalGridlines(Graphics2D g)
  {
    g.setPaint(getBorder().getPaint());
    g.setStroke(
      new BasicStroke((float)getBorder().getWeight()));

    CategoryAxis2 ca = (CategoryAxis2)getChart().getAxisByType(
      AxisType.xlCategory, AxisGroup.xlPrimary);

    for (int categoryGridline = 1; 
      categoryGridline < ca.getIntervalCount(); 
      ++categoryGridline) 
    {
      double x = getLeft() + 
        getLabelAreaWidth() + 
        ca.getStepSize() * 
        categoryGridline;

      ShapeRenderer.drawLine(g, x, getTop(), x, getBottom());
    }
  }

  /**
   * Starting at series 2 skips the line at top + spacing, which drawFrame draws under the header.
   * With spacing 20 and 3 series, lines fall at top + 40 and top + 60.
   */
  private void drawHorizontalGridlines(Graphics2D g) {
    g.setPaint(getBorder().getPaint());
    g.setStroke(
      new BasicStroke((float)getBorder().getWeight()));

    double spacing = getCategorySpacing();

    for (int series = 2; 
      series <= getChart().getSeriesCollection().getSeriesCount(); 
      ++series) 
    {
      double y = getTop() + spacing * series;

      ShapeRenderer.drawLine(g, getLeft(), y, getRight(), y);
    }
  }

  /**
   * The top edge and the column divider start after the label column, and the left edge starts
   * below the header row, so the top-left corner over the label column stays open.
   */
  private void drawFrame(Graphics2D g) {
    g.setPaint(getBorder().getPaint());
    g.setStroke(
      new BasicStroke((float)getBorder().getWeight()));

    double spacing = getCategorySpacing();

    ShapeRenderer.drawLine(g, 
      getLeft() + getLabelAreaWidth(), getTop(), 
      getRight(), getTop());
    ShapeRenderer.drawLine(g, getLeft(), 
      getTop() + spacing, getRight(), getTop() + spacing);
    ShapeRenderer.drawLine(g, getLeft(), getBottom(), 
      getRight(), getBottom());
    ShapeRenderer.drawLine(g, getLeft(), getTop() + spacing, 
      getLeft(), getBottom());
    ShapeRenderer.drawLine(g, 
      getLeft() + getLabelAreaWidth(), getTop(), 
      getLeft() + getLabelAreaWidth(), getBottom());
    ShapeRenderer.drawLine(g, getRight(), getTop(), 
      getRight(), getBottom());
  }

  /**
   * The width grows by the label column and left moves back by the same amount, so the column sits
   * outside the plot area's left edge. Height is not set here; drawLabels sets it.
   */
  public void updateBounds()
  {
    setWidth(
      getPlotArea().getWidth2() + 
      getLabelAreaWidth());
    setLeft(
      getPlotArea().getLeft() - 
      getLabelAreaWidth());
    setTop(getPlotArea().getBottom());
  }

  /**
   * Builds new labels from the series names, in series order from 1 to the series count, on every
   * call.
   */
  private List<TextLabel> getCategoryLabels() {
    SeriesCollection series = getChart().getSeriesCollection();

    List list = new ArrayList();

    for (int s = 1; s <= series.getSeriesCount(); ++s) {
      list.add(
        TextLabel.createLabel(
        series.getSeries(s).getName()));
    }
    return list;
  }

  // One numbered label per point of the first series.
  private List<TextLabel> getValueLabels() {
    List list = new ArrayList();

    // With no series the list is returned empty, so series 1 is never read.
    if (getChart().getSeriesCollection().getSeriesCount() <= 0) {
      return list;
    }
    int pointCount = 
      getChart().getSeries(
      1).getPoints().getCount();

    for (int i = 0; i < pointCount; ++i) {
      list.add(TextLabel.createLabel(i + 1 + ""));
    }
    return list;
  }

  /**
   * Falls back to zero when there are no series; otherwise uses the height of a freshly created
   * label holding the first series name.
   */
  private double getCategorySpacing() {
    if (getCategoryLabels().size() <= 0) {
      return 0.0D;
    }
    return ((TextLabel)getCategoryLabels().get(0)).getHeight2();
  }
}
