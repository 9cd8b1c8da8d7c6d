/*
 * Lays out a category axis with one slot per point of the longest series. Each slot is labelled
 * with the layout's category name, or with its one-based number when the name is missing. Labels
 * sit on tick marks (count - 1 intervals) or are centred between them (count intervals), as
 * betweenCategories selects, and their order is flipped when the axis is reversed. buildLabels
 * needs a Graphics2D to measure and place the labels against the axis bounds. getStepSize divides
 * the plot area's layout width or height by the interval count.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisOrientation;
import com.aspose.chart.enums.ScaleType;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class CategoryAxis2 extends Axis2
{
  private ScaleType scaleType = 
    ScaleType.xlAutomaticScale;
  private boolean betweenCategories;
  private int tickMarkSpacing;

  /**
   * The defaults are a step, minor unit and crossing value of 1, with labels placed on tick marks.
   */
  public CategoryAxis2(Chart2 chart2, AxisLayout layout2, AxisOrientation axisOrientation)
  {
    super(chart2, layout2, axisOrientation);
    setValueStep(1.0D);
    setMinorUnit(1.0D);
    setCrossesValue(1.0D);
    setBetweenCategories(false);
  }

  public void setTickMarkSpacing(int v) {
    this.tickMarkSpacing = v;
  }

  public void setScaleType(ScaleType type) {
    this.scaleType = type;
  }

  /**
   * Drops the fractional part of the inherited length, so 123.7 becomes 123.0.
   */
  @Override
  public double getLength() {
    return (int)super.getLength();
  }

  public boolean isBetweenCategories() {
    return this.betweenCategories;
  }

  public void setBetweenCategories(boolean betweenCategories) {
    this.betweenCategories = betweenCategories;
  }

  /**
   * Ticks are drawn after the axis line, gridlines and body, so they sit on top of them.
   */
  @Override
  public void paint(Graphics2D g) {
    if (isHidden()) {
      return;
    }
    drawAxisLine(g);
    drawGridlines(g);

    paintAxisBody(g);

    drawTicks(g);
  }

  /**
   * The longest series sets the number of category slots.
   */
  public int getCategoryCount() {
    return getChart().getSeriesCollection().getMaxPointCount();
  }

  /**
   * With width 400 and 4 categories on tick marks there are 3 intervals, giving a step of 133.33.
   * Math.max(1, ...) keeps a single category (0 intervals) from dividing by zero and gives the
   * full width instead.
   */
  public double getStepSize() {
    Rectangle2D r = getChart().getPlotArea().getLayoutBounds();

    if (getOrientation() == AxisOrientation.HORIZONTAL) {
      return r.getWidth() / Math.max(1, getIntervalCount());
    }
    return r.getHeight() / Math.max(1, getIntervalCount());
  }

  @Override
  public double getWidth2() {
    return getBounds().getWidth();
  }

  @Override
  public void buildLabels(Graphics2D g) {
    // This is the axis's own label list; it is cleared and rebuilt on every call.
    List labels = getLabels();

    labels.clear();
    ArrayList categories = getAxisLayout().getCategoryNames();

    List fullLabels = new ArrayList();

    // Names are matched to slots by position. With 3 names and 5 categories, the last two labels
    // read "4" and "5", and a null name also falls back to its number.
    for (int categoryLabel = 1; categoryLabel <= getCategoryCount(); ++categoryLabel) {
      if ((categoryLabel <= categories.size()) && (categories.get(categoryLabel - 1) != null))
      {
        fullLabels.add(
          TextLabel.createLabel(
          (String)categories.get(categoryLabel - 1)));
      }
      else {
        fullLabels.add(
          TextLabel.createLabel("" + categoryLabel));
      }
    }

    for (int categoryLabel = 0; categoryLabel < fullLabels.size(); ++categoryLabel)
    {
      TextLabel labelN;

      // A reversed axis reads the full list from its end, so slot 0 gets the text of the last
      // category. A new label is made either way, so the entries in fullLabels are never placed.
      if (isReversed())
      {
        labelN = 
          TextLabel.createLabel(
          ((TextLabel)fullLabels.get(
          fullLabels.size() - 1 - categoryLabel)).getText());
      }
      else {
        labelN = 
          TextLabel.createLabel(
          ((TextLabel)fullLabels.get(categoryLabel)).getText());
      }

      labelN.setColor(getColor());

      labelN.setFont(getFont());

      labelN.setRotation(getRotation());
      labelN.setOffsetX2(getLabelSpacing());

      labelN.measure(g);

      labels.add(labelN);

      if (getOrientation() == AxisOrientation.VERTICAL)
      {
        double axisRight = getRight();
        double average;
        // Between categories, labels centre in their band: with 4 categories over height 200, the
        // first sits 25 above the bottom. On tick marks they sit on ticks spaced by count minus 1,
        // and a single category sits at the bottom.
        if (isBetweenCategories())
          average = getBottom() - 
            getHeight2() * 
            (categoryLabel + 0.5D) / 
            fullLabels.size();
        else {
          average = getBottom() - 
            getHeight2() * 
            categoryLabel / Math.max(1, fullLabels
            .size() - 
            1);
        }

        // A 10-unit gap separates each label from the axis. Unmirrored, the label's right edge
        // sits 10 left of the axis's right edge; mirrored, left - -gap puts its left edge 10 to
        // the right of the axis's left edge.
        double gap = 10.0D;

        if (isVerticalMirrored())
          labelN.setLeft(getLeft() - 
            -gap + 
            getOffsetX());
        else {
          labelN.setRight(axisRight - 
            gap + 
            getOffsetX());
        }
        labelN.setCenterY(average + 
          getOffsetY());
      }
      else {
        // This is the horizontal counterpart of the vertical placement. For 3 categories over
        // width 300, labels between categories centre at 50, 150 and 250; labels on tick marks
        // centre at 0, 150 and 300.
        double average;
        if (isBetweenCategories())
          average = getLeft() + 
            getWidth2() * 
            (categoryLabel + 0.5D) / 
            fullLabels.size();
        else {
          average = getLeft() + 
            getWidth2() * 
            categoryLabel / Math.max(1, fullLabels
            .size() - 
            1);
        }

        double axisTop = getTop();
        double gap = 10.0D;

        // Labels hang 10 below the axis top, or, when mirrored, end 10 above the axis bottom.
        if (isHorizontalMirrored())
          labelN.setBottom(getBottom() + 
            -gap + 
            getOffsetY());
        else {
          labelN.setTop(axisTop + 
            gap + 
            getOffsetY());
        }
        labelN.setCenterX(average + 
          getOffsetX());
      }
    }
  }

  @Override
  public int getLabelCount() {
    return (getIntervalCount() + 1);
  }

  @Override
  public int getIntervalCount() {
    if (isBetweenCategories()) {
      return getCategoryCount();
    }
    return (getCategoryCount() - 1);
  }
}
