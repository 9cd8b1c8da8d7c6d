/*
 * Chooses and places the axes of one axis group of a chart. initAxes creates a value axis and a
 * second axis whose orientations depend on the chart type of the group's first entry, and it
 * creates none for pie and doughnut types. layoutPlotArea then shrinks the shared plot area, first
 * for the horizontal axis and then for the vertical axis against the already reduced area.
 * fitAxesToPlotArea stretches the visible axes over the final plot bounds. The value helpers scan
 * every entry of the group for axis extremes.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.AxisOrientation;
import com.aspose.chart.enums.AxisType;
import com.aspose.chart.enums.ChartType;
import com.aspose.chart.enums.TickLabelPosition;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 Responsible for all measurement and layout operations related to axes.
 */
public class AxisLayout {
    /**
     * Chart whose group collection, keyed by axisGroup, supplies the entries read throughout this
     * class.
     */
    private Chart2 chart;

    private AxisGroup axisGroup;

    /**
     * Value axis; stays null for an empty group or a pie or doughnut type, and while it is
     * non-null initAxes returns without rebuilding.
     */
    private ValueAxis2 firstAxis;

    /**
     * Category or x-value axis; getAxisByOrientation tests only this axis's orientation, so a null
     * here hides both axes from the orientation getters.
     */
    private Axis2 secondAxis;

    /**
     Initializes a new instance of the AxisLayout class.
     */
    public AxisLayout(Chart2 chart, AxisGroup axisGroup) {
        this.chart = chart;
        this.axisGroup = axisGroup;
    }

    public void initAxes() {
        // With no entries both axes are cleared, so a group that loses its entries drops any axes
        // built earlier.
        if (getChart().getGroupCollection(axisGroup).getCount() < 1) {
            firstAxis = null;
            secondAxis = null;
        } else {

            // Axes are built once; later calls keep the existing instances and anything already
            // set on them, such as the percent format.
            if (firstAxis != null)
                return;

            // Entries are numbered from 1, so the first entry's chart type alone decides the axes
            // for the whole group.
            ChartType chartType = getChart().getGroupCollection(axisGroup).getEntry(1)
                    .getChartType();

            switch (chartType) {
            case xlBarClustered:
            case xl3DBarClustered:
            case xlBarStacked:
            case xl3DBarStacked:
            case xlBarStacked100:
            case xl3DBarStacked100:
                // Bar types lay values along the x direction, so the category axis stands
                // vertical.
                firstAxis = new ValueAxis2(getChart(), this,
                        AxisOrientation.HORIZONTAL);
                secondAxis = new CategoryAxis2(getChart(), this,
                        AxisOrientation.VERTICAL);
                break;

            case xlXYScatter:
            case xlXYScatterLines:
            case xlXYScatterLinesNoMarkers:
            case xlXYScatterSmooth:
            case xlXYScatterSmoothNoMarkers:
            case xlBubble:
            case xlBubble3DEffect:
                // Scatter and bubble types get a numeric x axis instead of a category axis.
                firstAxis = new ValueAxis2(getChart(), this,
                        AxisOrientation.VERTICAL);
                secondAxis = new XValueAxis(getChart(), this,
                        AxisOrientation.HORIZONTAL);
                break;

            case xl3DPie:
            case xl3DPieExploded:
            case xlPie:
            case xlPieExploded:
            case xlPieOfPie:
            case xlDoughnut:
            case xlDoughnutExploded:
                // Pie and doughnut types get no axes; firstAxis stays null, so every call runs
                // this switch again and returns here.
                return;
            default:
                firstAxis = new ValueAxis2(getChart(), this,
                        AxisOrientation.VERTICAL);
                secondAxis = new CategoryAxis2(getChart(), this,
                        AxisOrientation.HORIZONTAL);
                break;
            }

            if (this.getAxisGroup() == AxisGroup.xlSecondary) {
            }

            switch (chartType) {
            case xlBarStacked100:
            case xl3DBarStacked100:
            case xl3DAreaStacked100:
            case xl3DColumnStacked100:
            case xlAreaStacked100:
            case xlColumnStacked100:
            case xlConeBarStacked100:
            case xlConeColStacked100:
            case xlCylinderBarStacked100:
            case xlCylinderColStacked100:
            case xlLineMarkersStacked100:
            case xlLineStacked100:
            case xlPyramidBarStacked100:
            case xlPyramidColStacked100:
                // With the % suffix DecimalFormat multiplies by 100, so a stacked fraction of
                // 0.256 shows as 25.6%.
                getValueAxis().setNumberFormat(new DecimalFormat("####0.##%"));
                break;
            }
        }
    }

    public Chart2 getChart() {
        return this.chart;
    }

    /**
     Gets the plot area of the chart.
     */
    public PlotArea2 getPlotArea() {
        return this.chart.getPlotArea();
    }

    /**
     Gets the axis group.
     */
    public AxisGroup getAxisGroup() {
        return this.axisGroup;
    }

    /**
     * Shrinks the plot area to make room for the visible axes' titles and tick labels. The
     * horizontal axis goes first, so the vertical axis is placed against the already reduced plot
     * area.
     */
    public void layoutPlotArea(Graphics2D graphics) {
        // An empty group has no axes to place and leaves the plot area untouched.
        if (getChart().getGroupCollection(axisGroup).getCount() < 1)
            return;

        // Pie types take a centred square of side min(width, height): a 400 by 300 area gets a 300
        // by 300 inner area whose corner is 150 left of and 150 above the centre.
        if (getChart().getGroupCollection(axisGroup).getEntry(1).isPie()) {
            PlotArea2 plotArea = getPlotArea();
            double size = Math.min(plotArea.getLayoutWidth(),
                    plotArea.getLayoutHeight());
            plotArea.setInnerArea(plotArea.getCenterX2() - size / 2.0,
                    plotArea.getCenterY2() - size / 2.0, size, size);
            return;
        }

        // Room left for the plot once the horizontal axis parts are taken off, measured down from
        // the plot top.
        double availableHeight = getPlotArea().getHeight2();

        Axis2 horizontal = getHorizontalAxis();
        Axis2 vertical = getVerticalAxis();

        // Align with plot area
        if (horizontal != null) {
            horizontal.setOffsetX(getPlotArea().getOffsetX());
            horizontal.setOffsetY(getPlotArea().getOffsetY());
        }

        if (vertical != null) {
            vertical.setOffsetX(getPlotArea().getOffsetX());
            vertical.setOffsetY(getPlotArea().getOffsetY());
        }

        // A hidden axis is laid out and scaled too, for its series, but gives its room back.
        Rectangle2D room = getPlotArea().getBounds().getBounds2D();
        // down layouts
        if (horizontal != null) {
            // The title must be measured before its size is read below.
            horizontal.measureTitle(graphics);

            double labelSize = horizontal.getTitleHeight();
            double labelSpacing = horizontal.getTitlePadding();
            double labelsTextHeight = horizontal.getMaxLabelHeight();
            double labelsSpacing = horizontal.getLabelPadding();
            double spacingBefore = horizontal.getLabelHalfSize();
            double spacingAfter = horizontal.getUnitLabelHeight();

            // Here parts stack upward from the plot bottom. availableHeight loses the title and the
            // tick labels before the plot height is set; layoutChart already took the legend's room.
            if (getHorizontalAxis().isHorizontalNormal()) {
                // Worked case: height 300, a visible title of 20 plus padding 5 leaves 275, shown
                // labels of 15 plus padding 5 leave 255, and a label half size of 4 with a unit
                // label height of 0 gives a plot height of 251.
                horizontal
                        .setHeight(horizontal.getExtentHeight());
                horizontal.getTitle().setCenterX(getPlotArea().getCenterX2());
                horizontal.getTitle().setBottom(getPlotArea().getBottom());

                if (horizontal.getTitle().isVisible())
                    availableHeight -= (labelSize + labelSpacing);
                horizontal.getUnitLabel().setRight(getPlotArea().getRight());

                // The unit label sits just above the tick labels, at the height left after the
                // title.
                horizontal.getUnitLabel().setBottom(getPlotArea().getTop()
                        + availableHeight);

                if (horizontal.isLabelsShown())

                    availableHeight -= (labelsTextHeight + labelsSpacing);
                // Tallest label placed, used only to push the plot top down when tick labels are
                // drawn high.
                double labelsHeight = 0;
                for (TextLabel s : horizontal.getLabels()) {
                    s.setBottom(getPlotArea().getTop() + availableHeight);
                    labelsHeight = Math.max(labelsHeight, s.getHeight2());
                }
                getPlotArea()
                        .setHeight(
                                availableHeight
                                        - (spacingBefore + spacingAfter));
                // The axis band starts where the shrunk plot now ends.
                horizontal.setTop(getPlotArea().getBottom());
                // With high tick labels the plot top moves down by the tallest label height.
                if (horizontal.getTickLabelPosition() == TickLabelPosition.HIGH)
                    getPlotArea().setTop(getPlotArea().getTop() + labelsHeight);
            } else {
                // Mirror case: parts stack downward from the plot top, and availableTop ends as
                // the new plot top.
                double availableTop = getPlotArea().getTop();
                horizontal
                        .setHeight(horizontal.getExtentHeight());
                horizontal.getTitle().setCenterX(getPlotArea().getCenterX2());
                horizontal.getTitle().setTop(getPlotArea().getTop());

                if (horizontal.getTitle().isVisible())
                    availableTop += (labelSize + labelSpacing);

                horizontal.getUnitLabel().setRight(getPlotArea().getRight());

                horizontal.getUnitLabel().setTop(availableTop);

                if (horizontal.isLabelsShown())
                    availableTop += (labelsTextHeight + labelsSpacing);

                for (TextLabel s : horizontal.getLabels()) {
                    s.setTop(availableTop);
                }

                availableTop += spacingBefore
                        + spacingAfter;
                // The axis takes the plot top before the plot top is reassigned below.
                horizontal.setTop(getPlotArea().getTop());
                // The height is worked out from the bottom read before the top is reassigned on
                // the next line.
                getPlotArea().setHeight(getPlotArea().getBottom() - availableTop);
                getPlotArea().setTop(availableTop);
            }
        }

        // A hidden horizontal axis keeps its positions but hands back all the room it took.
        if (horizontal != null && horizontal.isHidden())
            getPlotArea().setBounds(room);
        // Snapshot again so that a hidden vertical axis undoes only its own change, not the
        // horizontal one.
        room = getPlotArea().getBounds().getBounds2D();

        // left and right
        if (vertical != null) {
            vertical.measureTitle(graphics);

            double labelSize = vertical.getTitleWidth();
            double labelSpacing = vertical.getTitlePadding();
            // Accumulates horizontal room, the title width plus padding when the title is visible,
            // used to offset the unit label.
            double labelsTextHeight = 0;

            // A normal vertical axis sits on the left; the plot moves right and narrows by the
            // axis width, so left 10 and width 400 with a 50 wide axis become left 60 and width
            // 350.
            if (getVerticalAxis().isVerticalNormal()) {
                vertical.setWidth(vertical
                        .getExtentWidth());
                vertical.setLeft(getPlotArea().getLeft());
                vertical.setTop(getPlotArea().getTop());

                vertical.getTitle().setLeft(getPlotArea().getLeft());
                vertical.getTitle().setCenterY(getPlotArea().getCenterY2());

                if (vertical.getTitle().isVisible())
                    labelsTextHeight += (labelSize + labelSpacing);

                vertical.getUnitLabel().setTop(getPlotArea().getTop());

                vertical.getUnitLabel().setLeft(
                        getPlotArea().getLeft() + labelsTextHeight);

                getPlotArea().setLeft(
                        getPlotArea().getLeft() + vertical.getWidth2());
                getPlotArea().setWidth(
                        getPlotArea().getWidth2() - vertical.getWidth2());
            } else {
                // Right-side case: only the plot width shrinks by the axis width; the plot left
                // edge is not reassigned.
                vertical.setWidth(vertical
                        .getExtentWidth());
                vertical.setRight(getPlotArea().getRight());
                vertical.setTop(getPlotArea().getTop());

                vertical.getTitle().setRight(getPlotArea().getRight());
                vertical.getTitle().setCenterY(getPlotArea().getCenterY2());

                if (vertical.getTitle().isVisible())
                    labelsTextHeight += (labelSize + labelSpacing);

                vertical.getUnitLabel().setTop(getPlotArea().getTop());

                // The unit label is placed left of the plot right edge by the title room.
                vertical.getUnitLabel().setLeft(
                        getPlotArea().getRight() - labelsTextHeight);

                getPlotArea().setWidth(
                        getPlotArea().getWidth2() - vertical.getWidth2());
            }
        }
        // Restores the bounds snapshot taken after the horizontal pass.
        if (vertical != null && vertical.isHidden())
            getPlotArea().setBounds(room);
    }

    /**
     * Reads the plot bounds at call time, so it fits the axes to whatever size layoutPlotArea
     * left; axes that are not visible keep their laid-out size and position.
     */
    public void fitAxesToPlotArea() {
        Rectangle2D plotArea = getPlotArea().getBounds();
        Axis2 horizontal = getAxisByOrientation(AxisOrientation.HORIZONTAL);
        if (horizontal != null && horizontal.isVisible()) {
            horizontal.setWidth(plotArea.getWidth());
            horizontal.setLeft(plotArea.getX());
            horizontal.getTitle().setCenterX(horizontal.getCenterX2());
        }

        Axis2 vertical = getAxisByOrientation(AxisOrientation.VERTICAL);
        if (vertical != null && vertical.isVisible()) {
            vertical.setHeight(plotArea.getHeight());
            vertical.setTop(plotArea.getY());
            vertical.getTitle().setCenterY(vertical.getCenterY2());
        }
    }

    private Axis2 getAxisByOrientation(AxisOrientation orientation) {
        // Without a second axis, as for an empty group or a pie type, neither orientation has an
        // axis.
        if (secondAxis == null)
            return null;

        // Only the second axis's orientation is tested: in a bar chart it is vertical, so a
        // horizontal query returns the value axis.
        return (secondAxis.getOrientation() == orientation) ? secondAxis
                : firstAxis;
    }

    public Axis2 getHorizontalAxis() {
        return getAxisByOrientation(AxisOrientation.HORIZONTAL);
    }

    public Axis2 getVerticalAxis() {
        return getAxisByOrientation(AxisOrientation.VERTICAL);
    }

    public ValueAxis2 getValueAxis() {
        return this.firstAxis;
    }

    public Axis2 getSecondAxis() {
        return this.secondAxis;
    }

    public ArrayList<String> getCategoryNames() {
        ArrayList<String> categories = new ArrayList<String>();
        // Only the first series of the first entry is read, so the group needs at least one entry;
        // the list holds one name per point of that series, in point order.
        Series firstSeries = this.chart.getGroupCollection(this.axisGroup).getEntry(
                1).getSeries(1);
        for (int i = 1; i <= firstSeries.getPoints().getCount(); i++) {
            categories.add(firstSeries.getPoint(i).getSeriesIndex());
        }
        return categories;
    }

    public double getMaxValue() {
        // Starting at 0 keeps 0 in range: if every entry's maximum is negative the result is still
        // 0.
        double result = 0;
        LegendEntryCollection entries = this.chart.getGroupCollection(this.axisGroup);
        for (int i = 1; i <= entries.getCount(); i++)
            result = Math.max(result, entries.getEntry(i).getAxisMax());
        return result;
    }

    /**
     * Same scan as getMaxValue, but over each entry's getMaxValue instead of getAxisMax.
     */
    public double getMaxOffset() {
        double result = 0;
        LegendEntryCollection entries = this.chart.getGroupCollection(this.axisGroup);
        for (int i = 1; i <= entries.getCount(); i++)
            result = Math
                    .max(result, entries.getEntry(i).getMaxValue());
        return result;
    }

    public double getMinValue() {
        // Starting at 0 means the result is never above 0; entry minima of 5 and 8 still give 0.
        double result = 0;
        LegendEntryCollection entries = this.chart.getGroupCollection(this.axisGroup);
        for (int i = 1; i <= entries.getCount(); i++)
            result = Math.min(result, entries.getEntry(i).getAxisMin());
        return result;
    }

    public double getMinOffset() {
        double result = 0;
        LegendEntryCollection entries = this.chart.getGroupCollection(this.axisGroup);
        for (int i = 1; i <= entries.getCount(); i++)
            result = Math
                    .min(result, entries.getEntry(i).getMinValue());
        return result;
    }

    public double getMinPositiveValue() {
        // Starts at 1 and skips non-positive values, so only minima below 1 lower it: 0.2 and 5
        // give 0.2, while 3 and 5 give 1.
        double result = 1;
        LegendEntryCollection entries = this.chart.getGroupCollection(this.axisGroup);
        for (int i = 1; i <= entries.getCount(); i++) {
            double val = entries.getEntry(i).getMinPositiveValue();
            if (val > 0)
                result = Math.min(result, val);
        }
        return result;
    }

    public Axis2 getAxisByType(AxisType axisType) {
        // Every type other than xlValue maps to the second axis.
        if (axisType == AxisType.xlValue)
            return getValueAxis();
        return getSecondAxis();
    }
}
