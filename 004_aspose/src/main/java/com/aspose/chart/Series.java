/*
 * Holds one data series: its points, line, fill and marker formats, data-label flags, and the
 * chart group that fixes its chart type and axis group. On creation the series joins the chart's
 * first group if there is one; otherwise it gets a new primary-axis group of the chart's type.
 * setChartType and setAxisGroup move the series to a matching group from the chart, or to a new
 * one. They then check the result against every group in the chart's group collection with
 * isCompatible and go back to the old group on the first conflict. setChartType also retries on
 * the other axis and updates the chart's own type, and both re-initialise the chart's axes on
 * every path that reaches their end.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.ChartType;
import com.aspose.chart.enums.DataLabelPosition;
import com.aspose.chart.enums.MarkerStyle;

import java.awt.Color;
import java.awt.Paint;

public class Series
{
  /**
   * While this is null, getName builds a name from the series' position.
   */
  private String name;
  private FillFormat border;
  private LineFormat fill;
  private SeriesCollection2 points;
  private int groupIndex;
  private FillFormat markerBorder;
  private LineFormat markerFill;
  private int order;
  private MarkerStyle markerStyle;
  private DataLabelPosition labelPosition;
  private boolean showLabels;
  private boolean showValue;
  private boolean showCategory;
  private boolean showSeriesName;
  private boolean showLegendKey;
  private int explosion;
  private boolean invertNegative;
  /**
   * These four formats are created with their fields and are not set to automatic, unlike the
   * formats the constructor builds.
   */
  private LineFormat lineFill = new LineFormat();

  private boolean varyColors;
  private LineFormat dataLabelFill = new LineFormat();

  private boolean shadow;
  private boolean hasLeaderLines;
  private LineFormat leaderLineFill = new LineFormat();
  private boolean bubble3D;
  private boolean seriesLines;
  private LineFormat errorBarFill = new LineFormat();

  private boolean bubbleShadow;
  /**
   * This is the group the series belongs to; every constructor path sets it, and the type and
   * axis-group getters read through it.
   */
  private ChartGroup chartType;
  private boolean secondary;
  private boolean smooth;
  private String title;
  private Chart2 chart;

  /**
   * Each constructor-built format is set to automatic, and the main line format is also set to
   * black. The series adds itself to the series collection of the chart's first group only when
   * such a group exists; in the other branch a new group is created, but nothing adds the series
   * to it here.
   */
  public Series(Chart2 chart)
  {
    this.chart = chart;

    this.points = new SeriesCollection2(chart);

    this.border = new FillFormat();
    this.border.setAutomatic();

    this.fill = new LineFormat();
    this.fill.setAutomatic();
    this.fill.setPaint((Paint) Color.black);

    this.markerBorder = new FillFormat();
    this.markerBorder.setAutomatic();

    this.markerFill = new LineFormat();
    this.markerFill.setAutomatic();

    this.markerStyle = MarkerStyle.xlMarkerStyleAutomatic;

    if (chart.getGroupCollection().getCount() > 0) {
      this.chartType = 
        chart.getChartGroup(1);
      this.chartType.getSeriesCollection().addSeries(this);
    }
    else {
      this.chartType = 
        new ChartGroup(
        chart, 
        chart.getChartType(), 
        AxisGroup.xlPrimary);
    }
  }

  public void setSecondary(boolean v) {
    this.secondary = v;
  }

  public boolean isSmooth() {
    return this.smooth;
  }

  public void setSmooth(boolean v) {
    this.smooth = v;
  }

  public String getTitle() {
    return this.title;
  }

  public void setTitle(String v) {
    this.title = v;
  }

  /**
   * An unnamed third series is called "Series3"; a series that is not in the chart is called
   * "Series0".
   */
  public String getName()
  {
    if (this.name == null)
      return "Series" + getIndex();
    return this.name;
  }

  public void setName(String value) {
    this.name = value;
  }

  /**
   * Searches the chart's series by identity from 1 to the series count and returns the one-based
   * position, or 0 when the series is not found. Every call walks the list again.
   */
  public int getIndex() {
    for (int i = 1; 
      i <= getChart().getSeriesCollection().getSeriesCount(); ++i) {
      if (getChart().getSeries(i) == this) {
        return i;
      }
    }
    return 0;
  }

  public AxisGroup getAxisGroup() {
    return this.chartType.getAxisGroup();
  }

  /**
   * Does nothing if the series is already on the requested axis group. Otherwise it reuses the
   * chart's group of the same type on that axis, or creates one, and keeps it only if it fits
   * every group in the collection. Moving an xlBarClustered series to the secondary axis passes
   * against a primary xlBarClustered group, because the axes differ.
   */
  public void setAxisGroup(AxisGroup v)
  {
    if (getAxisGroup() == v) {
      return;
    }
    ChartGroup oldChartType = getSeriesFormat();

    ChartGroup newChartType = 
      this.chart.findGroup(
      getChartType(), v);

    if (newChartType != null) {
      this.chartType = newChartType;
    }
    else
    {
      this.chartType = 
        new ChartGroup(
        getChart(), 
        getChartType(), 
        v);
    }

    LegendEntryCollection entries = this.chart.getGroupCollection();

    for (int index = 1; index <= entries.getCount(); ++index) {
      if (isCompatible(getSeriesFormat(), entries.getEntry(index)))
        continue;
      this.chartType = oldChartType;
      break;
    }

    // This runs whether or not the move was reverted.
    getChart().initAllAxes();
  }

  public ChartGroup getSeriesFormat()
  {
    return this.chartType;
  }

  public ChartType getChartType() {
    return this.chartType.getChartType();
  }

  /**
   * Returns secondary for a primary series and primary otherwise.
   */
  private AxisGroup getOtherAxisGroup()
  {
    if (getAxisGroup() == AxisGroup.xlPrimary) {
      return AxisGroup.xlSecondary;
    }
    return AxisGroup.xlPrimary;
  }

  // Decides whether two chart groups may be shown together in one chart.
  private boolean isCompatible(ChartGroup f1, ChartGroup f2) {
    // Two groups with the same axis and the same type always fit together.
    if ((f1.getAxisGroup() == f2.getAxisGroup()) && (f1.getChartType() == f2.getChartType())) {
      return true;
    }
    // The first list of types (3D, bubble, cone, cylinder, pyramid, stock, surface and
    // combination) never fits with any other group.
    switch (f1.getChartType())
    {
    case xl3DArea:
    case xl3DAreaStacked:
    case xl3DAreaStacked100:
    case xl3DBarClustered:
    case xl3DBarStacked:
    case xl3DBarStacked100:
    case xl3DColumn:
    case xl3DColumnClustered:
    case xl3DColumnStacked:
    case xl3DColumnStacked100:
    case xl3DLine:
    case xl3DPie:
    case xl3DPieExploded:
    case xlBubble:
    case xlBubble3DEffect:
    case xlConeBarClustered:
    case xlConeBarStacked:
    case xlConeBarStacked100:
    case xlConeCol:
    case xlConeColClustered:
    case xlConeColStacked:
    case xlConeColStacked100:
    case xlCylinderBarClustered:
    case xlCylinderBarStacked:
    case xlCylinderCol:
    case xlCylinderBarStacked100:
    case xlCylinderColClustered:
    case xlCylinderColStacked:
    case xlCylinderColStacked100:
    case xlPyramidBarClustered:
    case xlPyramidBarStacked:
    case xlPyramidBarStacked100:
    case xlPyramidCol:
    case xlPyramidColClustered:
    case xlPyramidColStacked:
    case xlPyramidColStacked100:
    case xlStockHLC:
    case xlStockOHLC:
    case xlStockVHLC:
    case xlStockVOHLC:
    case xlSurface:
    case xlSurfaceTopViewWireframe:
    case xlSurfaceTopView:
    case xlSurfaceWireframe:
    case xlCombination:
      return false;
    // Bar, bar-of-pie, pie, doughnut and radar types fit another group only if it is on the other
    // axis and is not one of the types from the first list.
    case xlBarOfPie:
    case xlBarClustered:
    case xlBarStacked:
    case xlBarStacked100:
    case xlDoughnut:
    case xlDoughnutExploded:
    case xlPie:
    case xlPieExploded:
    case xlPieOfPie:
    case xlRadar:
    case xlRadarFilled:
    case xlRadarMarkers:
      switch (f2.getChartType())
      {
      case xl3DArea:
      case xl3DAreaStacked:
      case xl3DAreaStacked100:
      case xl3DBarClustered:
      case xl3DBarStacked:
      case xl3DBarStacked100:
      case xl3DColumn:
      case xl3DColumnClustered:
      case xl3DColumnStacked:
      case xl3DColumnStacked100:
      case xl3DLine:
      case xl3DPie:
      case xl3DPieExploded:
      case xlBubble:
      case xlBubble3DEffect:
      case xlConeBarClustered:
      case xlConeBarStacked:
      case xlConeBarStacked100:
      case xlConeCol:
      case xlConeColClustered:
      case xlConeColStacked:
      case xlConeColStacked100:
      case xlCylinderBarClustered:
      case xlCylinderBarStacked:
      case xlCylinderCol:
      case xlCylinderBarStacked100:
      case xlCylinderColClustered:
      case xlCylinderColStacked:
      case xlCylinderColStacked100:
      case xlPyramidBarClustered:
      case xlPyramidBarStacked:
      case xlPyramidBarStacked100:
      case xlPyramidCol:
      case xlPyramidColClustered:
      case xlPyramidColStacked:
      case xlPyramidColStacked100:
      case xlStockHLC:
      case xlStockOHLC:
      case xlStockVHLC:
      case xlStockVOHLC:
      case xlSurface:
      case xlSurfaceTopViewWireframe:
      case xlSurfaceTopView:
      case xlSurfaceWireframe:
      case xlCombination:
        return false;
      default:
        if (f1.getAxisGroup() == f2.getAxisGroup()) {
          return false;
        }
        return true;
      }
    // Area, column, line and scatter types fit any remaining type on either axis. Against the bar,
    // pie, doughnut and radar set they need the other axis: line on primary with pie on primary
    // fails, but with pie on secondary it passes.
    case xlArea:
    case xlColumnClustered:
    case xlLine:
    case xlLineMarkers:
    case xlAreaStacked:
    case xlColumnStacked:
    case xlLineStacked:
    case xlLineMarkersStacked:
    case xlAreaStacked100:
    case xlColumnStacked100:
    case xlLineMarkersStacked100:
    case xlLineStacked100:
    case xlXYScatter:
    case xlXYScatterLines:
    case xlXYScatterLinesNoMarkers:
    case xlXYScatterSmooth:
    case xlXYScatterSmoothNoMarkers:
      switch (f2.getChartType())
      {
      case xl3DArea:
      case xl3DAreaStacked:
      case xl3DAreaStacked100:
      case xl3DBarClustered:
      case xl3DBarStacked:
      case xl3DBarStacked100:
      case xl3DColumn:
      case xl3DColumnClustered:
      case xl3DColumnStacked:
      case xl3DColumnStacked100:
      case xl3DLine:
      case xl3DPie:
      case xl3DPieExploded:
      case xlBubble:
      case xlBubble3DEffect:
      case xlConeBarClustered:
      case xlConeBarStacked:
      case xlConeBarStacked100:
      case xlConeCol:
      case xlConeColClustered:
      case xlConeColStacked:
      case xlConeColStacked100:
      case xlCylinderBarClustered:
      case xlCylinderBarStacked:
      case xlCylinderCol:
      case xlCylinderBarStacked100:
      case xlCylinderColClustered:
      case xlCylinderColStacked:
      case xlCylinderColStacked100:
      case xlPyramidBarClustered:
      case xlPyramidBarStacked:
      case xlPyramidBarStacked100:
      case xlPyramidCol:
      case xlPyramidColClustered:
      case xlPyramidColStacked:
      case xlPyramidColStacked100:
      case xlStockHLC:
      case xlStockOHLC:
      case xlStockVHLC:
      case xlStockVOHLC:
      case xlSurface:
      case xlSurfaceTopViewWireframe:
      case xlSurfaceTopView:
      case xlSurfaceWireframe:
      case xlCombination:
        return false;
      case xlBarOfPie:
      case xlBarClustered:
      case xlBarStacked:
      case xlBarStacked100:
      case xlDoughnut:
      case xlDoughnutExploded:
      case xlPie:
      case xlPieExploded:
      case xlPieOfPie:
      case xlRadar:
      case xlRadarFilled:
      case xlRadarMarkers:
        if (f1.getAxisGroup() == f2.getAxisGroup()) {
          return false;
        }
        return true;
      default:
        return true;
      }
    // Types in none of the lists fit any group.
    default:
      return true;
    }
  }

  public void setChartType(ChartType v)
  {
    if (getChartType() == v) {
      return;
    }
    // xlCombination is never given to a series; the chart gets that type only when more than one
    // group exists.
    if (v == ChartType.xlCombination) {
      return;
    }
    // The old group is kept so either compatibility pass can revert to it.
    ChartGroup oldChartType = this.chartType;

    ChartGroup newChartType = 
      getChart().findGroup(
      v, 
      getAxisGroup());

    if (newChartType != null) {
      this.chartType = newChartType;
    }
    else
    {
      this.chartType = 
        new ChartGroup(
        this.chart, 
        v, 
        getAxisGroup());
    }

    LegendEntryCollection entries = this.chart.getGroupCollection();

    for (int i = 1; i <= entries.getCount(); ++i) {
      if (isCompatible(getSeriesFormat(), entries.getEntry(i)))
        continue;
      this.chartType = oldChartType;
      break;
    }

    // If the first pass reverted, the same type is tried on the other axis. A conflict there
    // restores the old group and returns without changing the chart's type or axes.
    if (this.chartType == oldChartType)
    {
      newChartType = 
        getChart().findGroup(
        v, 
        getOtherAxisGroup());

      if (newChartType != null) {
        this.chartType = newChartType;
      }
      else
      {
        this.chartType = 
          new ChartGroup(
          this.chart, 
          v, 
          getOtherAxisGroup());
      }

      entries = this.chart.getGroupCollection();

      for (int i = 1; i <= entries.getCount(); ++i) {
        if (isCompatible(getSeriesFormat(), entries.getEntry(i)))
          continue;
        this.chartType = oldChartType; return;
      }

    }

    // When the chart's group collection holds more than one group, for example a line group and a
    // column group, the chart becomes xlCombination; otherwise it takes the series' new type.
    if (entries.getCount() > 1)
      getChart().setChartType(
        ChartType.xlCombination);
    else {
      getChart().setChartType(v);
    }
    getChart().initAllAxes();
  }

  public Chart2 getChart() {
    return this.chart;
  }

  public void setExplosion(int explosion)
  {
    this.explosion = explosion;
  }

  public int getGroupIndex() {
    return this.groupIndex;
  }

  public FillFormat getMarkerBorder()
  {
    return this.markerBorder;
  }

  public LineFormat getMarkerFill() {
    return this.markerFill;
  }

  public int getOrder()
  {
    return this.order;
  }

  public void setOrder(int value)
  {
    this.order = value;
  }

  public MarkerStyle getMarkerStyle()
  {
    return this.markerStyle;
  }

  public void setMarkerStyle(MarkerStyle value) {
    this.markerStyle = value;
  }

  public void setInvertNegative(boolean invertNegative)
  {
    this.invertNegative = invertNegative;
  }

  public void setVaryColors(boolean varyColors)
  {
    this.varyColors = varyColors;
  }

  public void setSeriesLines(boolean seriesLines)
  {
    this.seriesLines = seriesLines;
  }

  public void setShadow(boolean shadow)
  {
    this.shadow = shadow;
  }

  public void setHasLeaderLines(boolean hasLeaderLines)
  {
    this.hasLeaderLines = hasLeaderLines;
  }

  public void setBubble3D(boolean bubble3D)
  {
    this.bubble3D = bubble3D;
  }

  public DataLabelPosition getLabelPosition()
  {
    return this.labelPosition;
  }

  public void setLabelPosition(DataLabelPosition value) {
    this.labelPosition = value;
  }

  public void setShowLegendKey(boolean showLegendKey)
  {
    this.showLegendKey = showLegendKey;
  }

  public void setBubbleShadow(boolean bubbleShadow)
  {
    this.bubbleShadow = bubbleShadow;
  }

  public LineFormat getFill() {
    return this.fill;
  }

  public LineFormat getLineFill()
  {
    return this.lineFill;
  }

  public LineFormat getDataLabelFill()
  {
    return this.dataLabelFill;
  }

  public LineFormat getErrorBarFill()
  {
    return this.errorBarFill;
  }

  public LineFormat getLeaderLineFill()
  {
    return this.leaderLineFill;
  }

  /**
   * Returns the same object as getFill, so changes made through either getter are shared.
   */
  public LineFormat getSeriesFill()
  {
    return this.fill;
  }

  public FillFormat getBorder() {
    return this.border;
  }

  public SeriesCollection2 getPoints() {
    return this.points;
  }

  /**
   * Point indices are one-based, matching the loop in getAbsoluteSum.
   */
  public DataLabels2 getPoint(int index)
  {
    return this.points.getItem(index);
  }

  /**
   * The point is added first and is then given this series as its group.
   */
  public void addPoint(DataLabels2 point)
  {
    this.points.addItem(point);
    point.setGroup(this);
  }

  /**
   * Sums the magnitudes of the raw values: 3, -2 and 5 give 10. Negative values count as positive,
   * and an empty series gives 0.
   */
  public double getAbsoluteSum()
  {
    double sum = 0.0D;

    for (int i = 1; i <= getPoints().getCount(); ++i) {
      sum += Math.abs(getPoints().getItem(i).getRawValue());
    }
    return sum;
  }

  public boolean isShowLabels() {
    return this.showLabels;
  }

  public void setShowLabels(boolean showLabels) {
    this.showLabels = showLabels;
  }

  public boolean isShowValue() {
    return this.showValue;
  }

  public void setShowValue(boolean showValue) {
    this.showValue = showValue;
  }

  public boolean isShowCategory() {
    return this.showCategory;
  }

  public void setShowCategory(boolean showCategory) {
    this.showCategory = showCategory;
  }

  public boolean isShowSeriesName() {
    return this.showSeriesName;
  }

  public void setShowSeriesName(boolean showSeriesName) {
    this.showSeriesName = showSeriesName;
  }
}
