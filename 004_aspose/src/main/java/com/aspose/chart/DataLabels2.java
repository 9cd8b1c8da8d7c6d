/*
 * Holds the settings and text of a chart data label tied to a series given through setGroup. While
 * the label is linked to its source, which lasts until setPosition is called, the show flags and
 * the position are read from the series; after that the local fields answer. formatValue builds
 * the label text from the raw value, the axis scale, the separator and the show flags. The class
 * also serves as paint provider for its border, taking colours from the series.
 */
package com.aspose.chart;

import com.aspose.cells.X;
import com.aspose.chart.enums.DataLabelPosition;
import com.aspose.chart.enums.MarkerStyle;
import java.awt.Paint;

public class DataLabels2 implements PaintProvider {

    /**
     * Series that supplies the title, flags, position, points and paints; it must be set before
     * getText, isVisible, formatValue, getSeriesIndex or the paint methods run, since each of them
     * dereferences it.
     */
    private Series group;

    private FillFormat font;

    private LineFormat border;

    private TextLabel frame;

    private double rawValue;

    private double scale;

    private double size;

    /**
     * Text that replaces the position-based index in getSeriesIndex when non-empty.
     */
    private String customText;

    /**
     * True until setPosition; no method sets it back, so unlinking is permanent.
     */
    private boolean linkedToSource = true;

    private DataLabelPosition position;

    private boolean showCategoryName;

    private boolean showSeriesName;

    private boolean showLegendKey;

    private boolean showBubbleSize;

    private com.aspose.chart.enums.Separator Separator;

    private boolean enabled = true;

    private int angle = 0;

    private FillFormat numberFont;

    private LineFormat outline;

    private MarkerStyle markerStyle = MarkerStyle.xlMarkerStyleAutomatic;

    private int markerSize = 7;

    /**
     * Own text; when null or empty, getText falls back to the series title.
     */
    private String text;

    private boolean automatic = true;

    public DataLabels2() {
        this.font = new FillFormat();
        this.font.setAutomatic();
        this.border = new LineFormat();
        this.border.setAutomatic();
        // The label passes itself to the border as its PaintProvider.
        this.border.setFillFormat(this);

        this.position = DataLabelPosition.INSIDE_END;
        this.Separator = com.aspose.chart.enums.Separator.COMMA;

        this.numberFont = new FillFormat();
        this.numberFont.setAutomatic();

        this.outline = new LineFormat();
        this.outline.setAutomatic();
    }

    /**
     * Returns false once a raw value has been assigned explicitly.
     */
    public boolean isAutomatic() {
        return this.automatic;
    }

    public double getSize() {
        return this.size;
    }

    public void setSize(double value) {
        this.size = value;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public int getAngle() {
        return this.angle;
    }

    /**
     * Sets the angle and disables the enabled flag.
     */
    public void setAngle(int value) {
        setEnabled(false);
        this.angle = value;
    }

    public FillFormat getNumberFont() {
        return this.numberFont;
    }

    public LineFormat getOutline() {
        return this.outline;
    }

    public MarkerStyle getMarkerStyle() {
        return this.markerStyle;
    }

    public void setMarkerStyle(MarkerStyle value) {
        this.markerStyle = value;
    }

    public int getMarkerSize() {
        return this.markerSize;
    }

    public void setMarkerSize(int value) {
        this.markerSize = value;
    }

    public String getText() {
        if (this.text != null && this.text.length() > 0)
            return this.text;
        return this.group.getTitle();
    }

    /**
     * Represents if data labels are enabled.
     */
    public boolean isVisible() {
        // While linked, the series flags are copied into the local fields, so they hold current
        // values if the label later unlinks.
        if (this.linkedToSource) {
            setShowSeriesName(this.group.isShowValue());
            setShowCategoryName(this.group.isShowLabels());
            setShowLegendKey(this.group.isShowCategory());
            setShowBubbleSize(this.group.isShowSeriesName());
        }
        // Bubble size does not count toward visibility; at least one of the other three flags must
        // be on.
        boolean anyData = isShowSeriesName() || isShowCategoryName()
                || isShowLegendKey();
        // This reads the series position directly, not getPosition, so a position set with
        // setPosition does not affect visibility.
        boolean customPosition = this.group.getLabelPosition() != DataLabelPosition.NONE;
        return customPosition && anyData;
    }

    /**
     * Represents the position of data labels.
     */
    public DataLabelPosition getPosition() {
        return this.linkedToSource ? this.group.getLabelPosition()
                : this.position;
    }

    /**
     * Represents the position of data labels.
     */
    public void setPosition(DataLabelPosition value) {
        // Any explicit position unlinks the label, and from then on the show-flag getters read the
        // local fields as last set or copied.
        this.linkedToSource = false;
        this.position = value;
    }

    public com.aspose.chart.enums.Separator getSeparator() {
        return this.Separator;
    }

    public void setSeparator(com.aspose.chart.enums.Separator value) {
        this.Separator = value;
    }

    /**
     * Represents if the bubble size in the data label is visible.
     */
    public void setShowBubbleSize(boolean value) {
        this.showBubbleSize = value;
    }

    /**
     * Represents if the category name in the data label is visible.
     */
    public boolean isShowCategoryName() {
        return this.linkedToSource ? this.group.isShowLabels()
                : this.showCategoryName;
    }

    /**
     * Represents if the category name in the data label is visible.
     */
    public void setShowCategoryName(boolean value) {
        // While linked this setter has no visible effect, since the getter reads the series and
        // isVisible overwrites the field.
        this.showCategoryName = value;
    }

    /**
     * Represents if the series name in the data label is visible.
     */
    public boolean isShowSeriesName() {
        return this.linkedToSource ? this.group.isShowValue()
                : this.showSeriesName;
    }

    /**
     * Represents if the series name in the data label is visible.
     */
    public void setShowSeriesName(boolean value) {
        this.showSeriesName = value;
    }

    /**
     * Represents if the legend key in the data label is visible.
     */
    public boolean isShowLegendKey() {
        return this.linkedToSource ? this.group.isShowCategory()
                : this.showLegendKey;
    }

    /**
     * Represents if the legend key in the data label is visible.
     */
    public void setShowLegendKey(boolean value) {
        this.showLegendKey = value;
    }

    /**
     * Gets a value that indicates the font used for data labels.
     */
    public FillFormat getFont() {
        return this.font;
    }

    /**
     * Gets a value that indicates the border line for data labels.
     */
    public LineFormat getBorder() {
        return this.border;
    }

    public TextLabel getFrame() {
        return frame;
    }

    public Series getGroup() {
        return this.group;
    }

    public void setGroup(Series group) {
        this.group = group;
    }

    public double getRawValue() {
        return this.rawValue;
    }

    public void setRawValue(double value) {
        // No method sets automatic back to true.
        this.automatic = false;
        this.rawValue = value;
    }

    public double getScale() {
        return this.scale;
    }

    public void setScale(double value) {
        this.scale = value;
    }

    public String formatValue(String seriesValue, double axisScale) {
        // A separator not listed below leaves this empty, so the parts are joined with nothing.
        String sep = "";
        switch (getSeparator()) {
        case COMMA:
            sep = ",";
            break;
        case NEW_LINE:
            sep = "\n";
            break;
        case PERIOD:
            sep = ".";
            break;
        case SEMICOLON:
            sep = ";";
            break;
        case SPACE:
            sep = " ";
            break;
        }

        // The raw value is divided by the axis scale first; with doubles, a scale of 0 yields
        // infinity or NaN rather than an exception.
        String text = X.a(getRawValue() / axisScale, getText());

        // Prefixes are added innermost first, so the series name ends up leftmost: seriesValue Q1,
        // series name Sales and value text 12 with a comma separator give Sales,Q1,12.
        if (isShowSeriesName())
            text = seriesValue + sep + text;

        if (isShowCategoryName())
            text = this.group.getName() + sep + text;

        return text;
    }

    public Paint getAutomaticPaint() {
        // The automatic colour follows the series border's default paint, while the alternate
        // colour comes from the series fill.
        return this.group.getBorder().getDefaultPaint();
    }

    public Paint getAlternatePaint() {
        return this.group.getSeriesFill().getPaint();
    }

    public String getSeriesIndex() {
        if (this.customText != null && this.customText.length() > 0)
            return this.customText;

        // Without custom text the label finds itself by identity among the series points and
        // returns its 1-based position, so the third point gives 3; it returns null if absent.
        SeriesCollection2 points = this.group.getPoints();
        for (int i = 1; i <= points.getCount(); i++)
            if (this == points.getItem(i))
                return "" + i;

        return null;
    }

    public void setCustomText(String value) {
        this.customText = value;
    }
}
