/*
 * Abstract base for chart axes. It stores scale, tick, label, gridline and crossing settings,
 * works out how much room the axis needs, and draws its line, major ticks, gridlines, labels and
 * title. Subclasses supply the label and interval counts, build the label list and paint. The
 * shared drawing methods read the axis's bounds and offsets, so layout must have placed the axis
 * before they run. buildLabels fills the labels list that the size methods measure, and
 * paintAxisBody and measureTitle both call it first. Mirroring and tick direction depend on the
 * paired axis in the same group, which is found through the chart's axis collections.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisCrosses;
import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.AxisOrientation;
import com.aspose.chart.enums.TickLabelPosition;
import com.aspose.chart.enums.TickMark;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

public abstract class Axis2 extends ChartElement2
{
    /**
     * Layout this axis belongs to; it is set once by the constructor and only read back through
     * getAxisLayout.
     */
    private AxisLayout layout;
    private Chart2 chart;
    private TextLabel title;
    private TextLabel unitLabel;
    /**
     * Starts empty; the max label size methods return 0.0 while it is empty, and that also zeroes
     * the half-size and padding terms.
     */
    private List<TextLabel> labels;
    private LineFormat majorGridlines;
    private LineFormat minorGridlines;
    /**
     * Major unit in axis values. getLength returns it, and drawGridlines multiplies by it when
     * counting minor lines.
     */
    private double valueStep;
    /**
     * Minor unit, read only by drawGridlines; a value of zero or less makes the minor line count
     * 0.
     */
    private double minorUnit;
    private double maximum;
    private double minimum;
    private boolean valueLabelsVisible;
    private boolean categoryLabelsVisible;
    private boolean axisLineVisible;
    private boolean tickLabelsVisible;
    private TickMark majorTickMark;
    private TickMark minorTickMark;
    private TickLabelPosition tickLabelPosition;
    /**
     * How the paired axis crosses this one. getOrigin turns it into a value, and the mirror checks
     * on the other axis read it through isCrossesAtMaximum.
     */
    private AxisCrosses crosses = AxisCrosses.xlAxisCrossesAutomatic;
    private double crossesValue;
    private boolean reversed;
    private boolean labelsShown;
    private AxisOrientation orientation;
    private Format numberFormat;
    private String label;
    /**
     * Scale for label padding: getLabelPadding computes maxLabelHeight * labelSpacing / 300, so
     * the default 100 gives a third of the label height.
     */
    private short labelSpacing;
    private int rotation;
    private int tickSpacing;
    private int tickCount;
    private ChartFont font;
    private Color color;
    private boolean fixedRange;
    
    /**
     * Defaults are an automatic black border, outside major ticks, no minor ticks, visible major
     * gridlines, hidden minor gridlines, and a hidden title and unit label. A fresh axis therefore
     * shows only its line, ticks, labels and major grid.
     */
    Axis2(final Chart2 chart, final AxisLayout layout, final AxisOrientation orientation) {
        this.chart = chart;
        this.layout = layout;
        this.orientation = orientation;
        this.setBorder(new LineFormat());
        this.getBorder().setAutomatic();
        this.getBorder().setColor(Color.black);
        this.crossesValue = 0.0;
        this.reversed = false;
        this.majorTickMark = TickMark.xlTickMarkOutside;
        this.minorTickMark = TickMark.xlTickMarkNone;
        this.tickLabelPosition = TickLabelPosition.NEXT_TO_AXIS;
        this.labelSpacing = 100;
        this.majorGridlines = new LineFormat();
        this.majorGridlines.setColor(new Color(8816262));
        this.minorGridlines = new LineFormat();
        this.minorGridlines.setColor(new Color(8816262));
        this.minorGridlines.setVisible(false);
        this.valueLabelsVisible = true;
        this.categoryLabelsVisible = true;
        this.axisLineVisible = true;
        this.tickLabelsVisible = true;
        this.setTitle(TextLabel.createLabel("Axis Title"));
        this.getTitle().setVisible(false);
        this.labels = new ArrayList<TextLabel>();
        (this.unitLabel = TextLabel.createLabel("unit")).setVisible(false);
        this.setVisible(true);
        this.setLabelsShown(true);
        this.setFont(new ChartFont("ScanSerif", 0, 12));
    }
    
    public Chart2 getChart() {
        return this.chart;
    }
    
    public AxisLayout getAxisLayout() {
        return this.layout;
    }
    
    public short getLabelSpacing() {
        return this.labelSpacing;
    }
    
    public void setLabelSpacing(final short spacing) {
        this.labelSpacing = spacing;
    }
    
    public boolean isLabelsShown() {
        return this.labelsShown;
    }
    
    public void setLabelsShown(final boolean shown) {
        this.labelsShown = shown;
    }
    
    public AxisOrientation getOrientation() {
        return this.orientation;
    }
    
    public void setNumberFormat(final Format format) {
        this.numberFormat = format;
    }
    
    public Format getNumberFormat() {
        return this.numberFormat;
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(final String text) {
        this.label = text;
    }
    
    public Color getColor() {
        return this.color;
    }
    
    public void setColor(final Color color) {
        this.color = color;
    }
    
    public double getValueStep() {
        return this.valueStep;
    }
    
    public void setValueStep(final double valueStep) {
        this.valueStep = valueStep;
    }
    
    public void setMinorUnit(final double minorUnit) {
        this.minorUnit = minorUnit;
    }
    
    public double getMaximum() {
        return this.maximum;
    }
    
    public void setMaximum(final double maximum) {
        this.maximum = maximum;
    }
    
    public double getMinimum() {
        return this.minimum;
    }
    
    public void setMinimum(final double minimum) {
        this.minimum = minimum;
    }
    
    public boolean isValueLabelsVisible() {
        return this.valueLabelsVisible;
    }
    
    public void setValueLabelsVisible(final boolean visible) {
        this.valueLabelsVisible = visible;
    }
    
    public boolean isCategoryLabelsVisible() {
        return this.categoryLabelsVisible;
    }
    
    public void setCategoryLabelsVisible(final boolean visible) {
        this.categoryLabelsVisible = visible;
    }
    
    public boolean isAxisLineVisible() {
        return this.axisLineVisible;
    }
    
    public void setAxisLineVisible(final boolean visible) {
        this.axisLineVisible = visible;
    }
    
    public boolean isTickLabelsVisible() {
        return this.tickLabelsVisible;
    }
    
    public void setTickLabelsVisible(final boolean visible) {
        this.tickLabelsVisible = visible;
    }
    
    public List<TextLabel> getLabels() {
        return this.labels;
    }
    
    public ChartFont getFont() {
        return this.font;
    }
    
    /**
     * Null is ignored, so after construction the font is never null.
     */
    public void setFont(final ChartFont font) {
        if (font == null) {
            return;
        }
        this.font = font;
    }
    
    public TickMark getMajorTickMark() {
        return this.majorTickMark;
    }
    
    public void setMajorTickMark(final TickMark tickMark) {
        this.majorTickMark = tickMark;
    }
    
    public void setMinorTickMark(final TickMark tickMark) {
        this.minorTickMark = tickMark;
    }
    
    public void setRotation(final int rotation) {
        this.rotation = rotation;
    }
    
    public int getRotation() {
        return this.rotation;
    }
    
    /**
     * The value length of one interval (the major unit); the bubble painter sizes bubbles by the
     * pixels it spans.
     */
    public double getLength() {
        return this.getValueStep();
    }
    
    public int getTickSpacing() {
        return this.tickSpacing;
    }
    
    public void setTickSpacing(final int spacing) {
        this.tickSpacing = spacing;
    }
    
    public int getTickCount() {
        return this.tickCount;
    }
    
    public abstract int getLabelCount();
    
    public abstract int getIntervalCount();
    
    public TickLabelPosition getTickLabelPosition() {
        return this.tickLabelPosition;
    }
    
    public void setTickLabelPosition(final TickLabelPosition position) {
        this.tickLabelPosition = position;
    }
    
    public void setUnitLabelVisible(final boolean visible) {
        this.unitLabel.setVisible(visible);
    }
    
    public void setFixedRange(final boolean fixed) {
        this.fixedRange = fixed;
    }
    
    public LineFormat getMajorGridlines() {
        return this.majorGridlines;
    }
    
    public LineFormat getMinorGridlines() {
        return this.minorGridlines;
    }
    
    public TextLabel getTitle() {
        return this.title;
    }
    
    void setTitle(final TextLabel title) {
        this.title = title;
    }
    
    /**
     * Maps the crossing mode to a value. Automatic and any other mode give crossesValue, which is
     * 0.0 unless set. xlMaximum and xlMinimum read the current maximum or minimum, so the result
     * follows later range changes.
     */
    public double getOrigin() {
        switch (this.getCrosses()) {
            case xlAxisCrossesAutomatic: {
                return this.crossesValue;
            }
            case xlMaximum: {
                return this.getMaximum();
            }
            case xlMinimum: {
                return this.getMinimum();
            }
            default: {
                return this.crossesValue;
            }
        }
    }
    
    public void setCrossesValue(final double value) {
        this.crossesValue = value;
    }
    
    public AxisCrosses getCrosses() {
        return this.crosses;
    }
    
    public void setCrosses(final AxisCrosses crosses) {
        this.crosses = crosses;
    }
    
    public boolean isCrossesAtMaximum() {
        return this.crosses == AxisCrosses.xlMaximum;
    }
    
    public boolean isCrossesAutomatic() {
        return this.crosses == AxisCrosses.xlAxisCrossesAutomatic;
    }
    
    public boolean isReversed() {
        return this.reversed;
    }
    
    public void setReversed(final boolean reversed) {
        this.reversed = reversed;
    }
    
    public TextLabel getUnitLabel() {
        return this.unitLabel;
    }
    
    /**
     * A vertical axis reports its own height. A horizontal one adds half a label height, then the
     * labels plus padding, the unit label plus 8 and the title plus 8, each only when shown.
     * Example: a max label height of 12 with spacing 100 gives 6 + 12 + 4 = 22, and a visible
     * 20-high title brings it to 50.
     */
    public double getExtentHeight() {
        if (this.getOrientation() == AxisOrientation.VERTICAL) {
            return this.getHeight2();
        }
        double size = this.getLabelHalfSize();
        if (this.isLabelsShown()) {
            size += this.getMaxLabelHeight() + this.getLabelPadding();
        }
        if (this.getUnitLabel().isVisible()) {
            size += this.getUnitLabelHeight() + this.getUnitLabelPadding();
        }
        if (this.getTitle().isVisible()) {
            size += this.getTitleHeight() + this.getTitlePadding();
        }
        return size;
    }
    
    /**
     * Same stacking in the other dimension. A horizontal axis reports its width; a vertical one
     * adds the widths of the labels, unit label and title, though the half-size term still comes
     * from the label height.
     */
    public double getExtentWidth() {
        if (this.getOrientation() == AxisOrientation.HORIZONTAL) {
            return this.getWidth2();
        }
        double size = this.getLabelHalfSize();
        if (this.isLabelsShown()) {
            size += this.getMaxLabelWidth() + this.getLabelPadding();
        }
        if (this.getUnitLabel().isVisible()) {
            size += this.getUnitLabelWidth() + this.getUnitLabelPadding();
        }
        if (this.getTitle().isVisible()) {
            size += this.getTitleWidth() + this.getTitlePadding();
        }
        return size;
    }
    
    public double getTitleHeight() {
        return this.getTitle().getHeight2();
    }
    
    public double getTitleWidth() {
        return this.getTitle().getWidth2();
    }
    
    /**
     * Tallest label in the current list, or 0.0 when the list is empty.
     */
    public double getMaxLabelHeight() {
        double max = 0.0;
        for (final TextLabel item : this.labels) {
            max = Math.max(max, item.getHeight2());
        }
        return max;
    }
    
    public double getMaxLabelWidth() {
        double max = 0.0;
        for (final TextLabel item : this.labels) {
            max = Math.max(max, item.getWidth2());
        }
        return max;
    }
    
    public double getUnitLabelHeight() {
        return this.getUnitLabel().getHeight2();
    }
    
    public double getUnitLabelWidth() {
        return this.getUnitLabel().getWidth2();
    }
    
    public double getLabelHalfSize() {
        return this.getMaxLabelHeight() / 2.0;
    }
    
    /**
     * Padding grows with both label height and labelSpacing: a height of 15 with spacing 150 gives
     * 15 * 150 / 300 = 7.5.
     */
    public double getLabelPadding() {
        return this.getMaxLabelHeight() * this.getLabelSpacing() / 300.0;
    }
    
    public double getUnitLabelPadding() {
        return 8.0;
    }
    
    public double getTitlePadding() {
        return 8.0;
    }
    
    @Override
    public abstract void paint(final Graphics2D g2);
    
    public abstract void buildLabels(final Graphics2D g2);
    
    public void paintTitle(final Graphics2D g2) {
        if (this.getTitle().isHidden()) {
            return;
        }
        this.getTitle().paint(g2);
    }
    
    /**
     * An automatic border always draws a 1-pixel black line; otherwise the border's own weight and
     * paint are used.
     */
    public void drawAxisLine(final Graphics2D g2) {
        if (this.getBorder().isAutomatic()) {
            g2.setStroke(new BasicStroke(1.0f));
            g2.setColor(Color.black);
        }
        else {
            g2.setStroke(new BasicStroke(this.getBorder().getWeight()));
            g2.setPaint(this.getBorder().getPaint());
        }
        // A vertical axis sits on its right edge and a horizontal one on its top edge. Each
        // switches to the opposite edge when mirrored, and the offsets shift every point by the
        // same amount.
        if (this.getOrientation() == AxisOrientation.VERTICAL) {
            if (this.isVerticalMirrored()) {
                ShapeRenderer.drawLine(g2, this.getLeft() + this.getOffsetX(), this.getTop() + this.getOffsetY(), this.getLeft() + this.getOffsetX(), this.getBottom() + this.getOffsetY());
            }
            else {
                ShapeRenderer.drawLine(g2, this.getRight() + this.getOffsetX(), this.getTop() + this.getOffsetY(), this.getRight() + this.getOffsetX(), this.getBottom() + this.getOffsetY());
            }
        }
        else if (this.isHorizontalMirrored()) {
            ShapeRenderer.drawLine(g2, this.getLeft() + this.getOffsetX(), this.getBottom() + this.getOffsetY(), this.getRight() + this.getOffsetX(), this.getBottom() + this.getOffsetY());
        }
        else {
            ShapeRenderer.drawLine(g2, this.getLeft() + this.getOffsetX(), this.getTop() + this.getOffsetY(), this.getRight() + this.getOffsetX(), this.getTop() + this.getOffsetY());
        }
    }
    
    /**
     * Gridlines span the plot area's layout bounds, not the axis bounds, and are spread evenly.
     * With labelCount 5 (last 4) on a vertical axis over bounds 200 high starting at y 50, lines
     * fall at 50, 100, 150, 200 and 250.
     */
    public void drawGridlines(final Graphics2D g2) {
        final Rectangle2D bounds = this.getChart().getPlotArea().getLayoutBounds();
        if (this.getMajorGridlines().isVisible()) {
            final int last = this.getLabelCount() - 1;
            g2.setPaint(this.getMajorGridlines().getPaint());
            g2.setStroke(new BasicStroke(this.getMajorGridlines().getWeight()));
            for (int i = last; i >= 0; --i) {
                if (this.getOrientation() == AxisOrientation.VERTICAL) {
                    final double pos = bounds.getY() + bounds.getHeight() * i / last;
                    ShapeRenderer.drawLine(g2, bounds.getX() + this.getOffsetX(), pos + this.getOffsetY(), bounds.getMaxX() + this.getOffsetX(), pos + this.getOffsetY());
                }
                else {
                    final double pos = bounds.getX() + bounds.getWidth() * i / last;
                    ShapeRenderer.drawLine(g2, pos + this.getOffsetX(), bounds.getY() + this.getOffsetY(), pos + this.getOffsetX(), bounds.getMaxY() + this.getOffsetY());
                }
            }
        }
        if (this.getMinorGridlines().isVisible()) {
            // minor lines subdivide the major intervals by the step-to-minor-unit ratio
            final int last = this.minorUnit > 0.0 ? (int)((this.getLabelCount() - 1) * this.valueStep / this.minorUnit) : 0;
            g2.setPaint(this.getMinorGridlines().getPaint());
            g2.setStroke(new BasicStroke(this.getMinorGridlines().getWeight()));
            // Minor lines use the same even spacing with the finer count. labelCount 5, valueStep
            // 20 and minorUnit 5 give last = 4 * 20 / 5 = 16, so 17 lines including both ends; the
            // int cast truncates fractional ratios.
            for (int i = last; i >= 0; --i) {
                if (this.getOrientation() == AxisOrientation.VERTICAL) {
                    final double pos = bounds.getY() + bounds.getHeight() * i / last;
                    ShapeRenderer.drawLine(g2, bounds.getX() + this.getOffsetX(), pos + this.getOffsetY(), bounds.getMaxX() + this.getOffsetX(), pos + this.getOffsetY());
                }
                else {
                    final double pos = bounds.getX() + bounds.getWidth() * i / last;
                    ShapeRenderer.drawLine(g2, pos + this.getOffsetX(), bounds.getY() + this.getOffsetY(), pos + this.getOffsetX(), bounds.getMaxY() + this.getOffsetY());
                }
            }
        }
    }
    
    /**
     * Draws intervals + 1 major ticks so that both ends get one, using the same pen rules as
     * drawAxisLine. Only majorTickMark is consulted, and xlTickMarkNone or any unlisted value
     * draws nothing.
     */
    public void drawTicks(final Graphics2D g2) {
        final int intervals = this.getIntervalCount();
        if (this.getBorder().isAutomatic()) {
            g2.setStroke(new BasicStroke(1.0f));
            g2.setColor(Color.black);
        }
        else {
            g2.setStroke(new BasicStroke(this.getBorder().getWeight()));
            g2.setPaint(this.getBorder().getPaint());
        }
        for (int i = 0; i <= intervals; ++i) {
            if (this.getOrientation() == AxisOrientation.VERTICAL) {
                double right = this.getRight();
                // Ticks divide the axis height evenly: top 100, height 200 and 4 intervals give
                // ticks at 100, 150, 200, 250 and 300.
                double pos = this.getTop() + this.getHeight2() * i / intervals;
                double len = 6.0;
                // Mirroring moves the tick base to the left edge and negates the 6-pixel length,
                // so inside and outside swap direction along with the edge.
                if (this.isVerticalMirrored()) {
                    right = this.getLeft();
                    len = -len;
                }
                // Inside runs from the edge by +len and outside by -len. Cross spans both, 12
                // pixels in total.
                switch (this.getMajorTickMark()) {
                    case xlTickMarkInside: {
                        ShapeRenderer.drawLine(g2, right + this.getOffsetX(), pos + this.getOffsetY(), right + len + this.getOffsetX(), pos + this.getOffsetY());
                        continue;
                    }
                    case xlTickMarkOutside: {
                        ShapeRenderer.drawLine(g2, right + this.getOffsetX(), pos + this.getOffsetY(), right - len + this.getOffsetX(), pos + this.getOffsetY());
                        continue;
                    }
                    case xlTickMarkCross: {
                        ShapeRenderer.drawLine(g2, right + len + this.getOffsetX(), pos + this.getOffsetY(), right - len + this.getOffsetX(), pos + this.getOffsetY());
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }
            else {
                double pos = this.getLeft() + this.getWidth2() * i / intervals;
                double top = this.getTop();
                double len = 6.0;
                // Horizontal ticks work the same way from the top edge, or from the bottom edge
                // with a negated length when mirrored. Here outside goes +len, which is downward
                // in screen coordinates.
                if (this.isHorizontalMirrored()) {
                    top = this.getBottom();
                    len = -len;
                }
                switch (this.getMajorTickMark()) {
                    case xlTickMarkInside: {
                        ShapeRenderer.drawLine(g2, pos + this.getOffsetX(), top + this.getOffsetY(), pos + this.getOffsetX(), top - len + this.getOffsetY());
                        continue;
                    }
                    case xlTickMarkOutside: {
                        ShapeRenderer.drawLine(g2, pos + this.getOffsetX(), top + this.getOffsetY(), pos + this.getOffsetX(), top + len + this.getOffsetY());
                        continue;
                    }
                    case xlTickMarkCross: {
                        ShapeRenderer.drawLine(g2, pos + this.getOffsetX(), top - len + this.getOffsetY(), pos + this.getOffsetX(), top + len + this.getOffsetY());
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }
        }
    }
    
    /**
     * Rebuilds the labels on every call before painting them. labelsShown only controls painting,
     * not building.
     */
    public void paintAxisBody(final Graphics2D g2) {
        this.buildLabels(g2);
        if (this.isLabelsShown()) {
            for (int size = this.labels.size(), i = 0; i < size; ++i) {
                this.getLabels().get(i).paint(g2);
            }
        }
    }
    
    /**
     * Builds the labels first, then measures the title and copies this axis's offsets onto it, so
     * paintTitle draws it shifted like the axis line.
     */
    public void measureTitle(final Graphics2D g2) {
        this.buildLabels(g2);
        this.getTitle().measure(g2);
        this.getTitle().setOffsetX(this.getOffsetX());
        this.getTitle().setOffsetY(this.getOffsetY());
    }
    
    @Override
    public String toString() {
        String result = "";
        result = result + "Direction:" + this.getOrientation() + "\n";
        result = result + "Type:" + this.getClass().getName() + "\n";
        result = result + "X:" + this.getLeft() + "\n";
        result = result + "Y:" + this.getTop() + "\n";
        result = result + "W:" + this.getWidth2() + "\n";
        result = result + "H:" + this.getHeight2() + "\n";
        return result;
    }
    
    // the axis paired with this one in the same axis group
    Axis2 getOtherAxis() {
        // getAxes adds the second axis before the value axis, so positions 1 and 2 hold the pair
        // when both exist. This axis is looked for in the primary group first, then in the
        // secondary group, and null comes back if it is in neither.
        final AxisCollection primary = this.getChart().getAxes(AxisGroup.xlPrimary);
        if (primary.getCount() > 0) {
            if (primary.getAxis(1) == this) {
                return primary.getAxis(2);
            }
            if (primary.getAxis(2) == this) {
                return primary.getAxis(1);
            }
        }
        final AxisCollection secondary = this.getChart().getAxes(AxisGroup.xlSecondary);
        if (secondary.getCount() > 0) {
            if (secondary.getAxis(1) == this) {
                return secondary.getAxis(2);
            }
            if (secondary.getAxis(2) == this) {
                return secondary.getAxis(1);
            }
        }
        return null;
    }
    
    /**
     * A horizontal axis is mirrored when exactly one of two things holds: the paired axis is
     * reversed, or it crosses at its maximum. For example, reversed with automatic crossing
     * mirrors it, but reversed and crossing at maximum does not. A vertical axis always returns
     * false.
     */
    public boolean isHorizontalMirrored() {
        boolean mirrored = false;
        if (this.getOrientation() == AxisOrientation.HORIZONTAL) {
            final Axis2 other = this.getOtherAxis();
            if (other.isReversed()) {
                mirrored = !other.isCrossesAtMaximum();
            }
            else {
                mirrored = other.isCrossesAtMaximum();
            }
        }
        return mirrored;
    }
    
    /**
     * Complement of isHorizontalMirrored for horizontal axes. Vertical axes get false here as
     * well, so the two methods are not opposites in general.
     */
    public boolean isHorizontalNormal() {
        boolean normal = false;
        if (this.getOrientation() == AxisOrientation.HORIZONTAL) {
            final Axis2 other = this.getOtherAxis();
            if (other.isReversed()) {
                normal = other.isCrossesAtMaximum();
            }
            else {
                normal = !other.isCrossesAtMaximum();
            }
        }
        return normal;
    }
    
    /**
     * Same exactly-one rule as isHorizontalMirrored, applied to vertical axes; drawAxisLine and
     * drawTicks use it to move to the left edge.
     */
    public boolean isVerticalMirrored() {
        boolean mirrored = false;
        if (this.getOrientation() == AxisOrientation.VERTICAL) {
            final Axis2 other = this.getOtherAxis();
            if (other.isReversed()) {
                mirrored = !other.isCrossesAtMaximum();
            }
            else {
                mirrored = other.isCrossesAtMaximum();
            }
        }
        return mirrored;
    }
    
    /**
     * Complement of isVerticalMirrored for vertical axes, and false for horizontal ones.
     */
    public boolean isVerticalNormal() {
        boolean normal = false;
        if (this.getOrientation() == AxisOrientation.VERTICAL) {
            final Axis2 other = this.getOtherAxis();
            if (other.isReversed()) {
                normal = other.isCrossesAtMaximum();
            }
            else {
                normal = !other.isCrossesAtMaximum();
            }
        }
        return normal;
    }
}
