/*
 * Builds a renderable chart model from a spreadsheet chart and saves it as an image through that
 * model. The constructor does all the work in a fixed order. It creates the target Chart2 and
 * picks a style from the workbook's file format, then copies the chart area, plot area, title,
 * data table, series, legend and axes, each through a convert method that reads one source element
 * and writes the matching target element. Shared helpers for frames, areas, lines and fonts handle
 * fill, border and text for every element. The static to… methods map the source model's integer
 * codes onto target enums. Source coordinates are multiplied by scaleX and scaleY, which are fixed
 * in the constructor before the title, legend and plot area use them.
 */
package com.aspose.chart2;

import com.aspose.chart.AxisGridlines;
import com.aspose.chart.Axis2;
import com.aspose.chart.CategoryAxis2;
import com.aspose.chart.ChartElement2;
import com.aspose.chart.ChartFont;
import com.aspose.chart.ChartGroup;
import com.aspose.chart.ChartGroupCollection;
import com.aspose.chart.ChartSeries;
import com.aspose.chart.Chart2;
import com.aspose.chart.ColorConstants;
import com.aspose.chart.DataLabels2;
import com.aspose.chart.FillFormat;
import com.aspose.chart.GradientFill2;
import com.aspose.chart.GradientStop;
import com.aspose.chart.Legend2;
import com.aspose.chart.LineFormat;
import com.aspose.chart.PlotArea2;
import com.aspose.chart.Series;
import com.aspose.chart.SeriesCollection;
import com.aspose.chart.SeriesCollection2;
import com.aspose.chart.TextLabel;
import com.aspose.chart.TextRun;
import com.aspose.chart.ValueAxis2;
import com.aspose.chart.XValueAxis;
import com.aspose.chart.enums.AxisCrosses;
import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.AxisType;
import com.aspose.chart.enums.BorderLineStyle;
import com.aspose.chart.enums.ChartElementPosition;
import com.aspose.chart.enums.ChartStyle;
import com.aspose.chart.enums.ChartType;
import com.aspose.chart.enums.DataLabelPosition;
import com.aspose.chart.enums.DisplayUnit;
import com.aspose.chart.enums.LegendPosition;
import com.aspose.chart.enums.LineCompoundType;
import com.aspose.chart.enums.LineFillType;
import com.aspose.chart.enums.MarkerStyle;
import com.aspose.chart.enums.ScaleType;
import com.aspose.chart.enums.Separator;
import com.aspose.chart.enums.TextAlignment;
import com.aspose.chart.enums.TickMark;
import com.aspose.chart.enums.VerticalAlignment;
import com.aspose.cells.ASeries;
import com.aspose.cells.Area;
import com.aspose.cells.Axis;
import com.aspose.cells.CategoryAxis;
import com.aspose.cells.Cell;
import com.aspose.cells.Characters;
import com.aspose.cells.Chart;
import com.aspose.cells.ChartArea;
import com.aspose.cells.ChartDataTable;
import com.aspose.cells.ChartFrame;
import com.aspose.cells.ChartPoint;
import com.aspose.cells.ChartShape;
import com.aspose.cells.Color;
import com.aspose.cells.DataLabels;
import com.aspose.cells.Font;
import com.aspose.cells.GradientFill;
import com.aspose.cells.ImageOptions;
import com.aspose.cells.Legend;
import com.aspose.cells.LegendEntries;
import com.aspose.cells.LegendEntry;
import com.aspose.cells.Line;
import com.aspose.cells.PatternFill;
import com.aspose.cells.PlotArea;
import com.aspose.cells.Title;
import com.aspose.cells.ValueAxis;
import com.aspose.cells.Workbook;
import com.aspose.cells.X;

import java.awt.font.TextAttribute;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Converter of internal chart object model.
 */
public class ChartConverter {
    /**
     * Workbook that owns the source chart; toAwtColor and createChartStyle pass it along with each
     * color or code they resolve.
     */
    private Workbook workbook;
    private Chart chart;
    /**
     * Target model that the constructor fills and that both save methods write out; it also holds
     * a reference back to this converter.
     */
    private Chart2 chartFormat;
    /**
     * Factor that turns a source X coordinate into a target one: the chart width over 4000. For an
     * 800-wide chart it is 0.2, so a source X of 500 becomes 100.
     */
    private double scaleX;
    /**
     * Height counterpart of scaleX: a 600-high chart gives 0.15, so a source Y of 2000 becomes
     * 300.
     */
    private double scaleY;

    /**
     * Check whether target chart object has available size.
     *
     * @param chart Source chart object.
     * @return True means available.
     */
    public static boolean hasValidSize(Chart chart) {
        // A null chart counts as having no usable size, so callers can test before constructing a
        // converter, which needs a non-null chart.
        if (chart == null)
            return false;

        ChartShape chartShape = chart.getChartShape();
        // Both dimensions must be strictly positive; a shape of 640 by 0 returns false.
        return chartShape.getWidth() > 0 && chartShape.getHeight() > 0;
    }

    /**
     * Construct a converter object with target chart object.
     *
     * @param chart Source chart object.
     */
    public ChartConverter(Chart chart) {
        this.chart = chart;
        // The workbook is looked up once here because every later color conversion needs it.
        this.workbook = X.a(chart).getWorkbook();

        chartFormat = new Chart2();
        // The target gets a reference to this converter before any element is copied into it.
        chartFormat.setConverter(this);

        // File format codes 1 to 4 select the older style and every other code selects the newer
        // one; the style is set before any element is converted.
        switch (workbook.getFileFormatType()) {
            case 1:
            case 2:
            case 3:
            case 4:
                chartFormat.setStyle(ChartStyle.EXCEL2003STYLE);
                break;

            default:
                chartFormat.setStyle(ChartStyle.EXCEL2007STYLE);
                break;
        }
        // An unmapped chart type code makes toChartType throw, so construction fails here before
        // anything else is copied.
        chartFormat.setChartType(toChartType(chart.getType()));

        ChartShape chartShape = chart.getChartShape();
        // The target spans the shape from the origin, so its bounds use the same units as the
        // shape's width and height.
        chartFormat.setBounds(0, 0,
                chartShape.getWidth(), chartShape.getHeight());


        // The scales must be known before the title, legend and custom plot area are placed,
        // because all three multiply source coordinates by them.
        scaleX = (chartShape.getWidth() / 4000.0);
        scaleY = (chartShape.getHeight() / 4000.0);

        convertChartArea(chart.getChartArea(), chartFormat);

        // The plot area's fill, border and raw position are copied here; its placement may be
        // overwritten below once the legend position is known.
        convertPlotArea(chart.getPlotArea(), chartFormat.getPlotArea());

        chartFormat.setTitleOverlay(chart.isTitleOverlay());

        // Title overlay is set just above, and the title itself hides when it has no text.
        convertTitle(chart.getTitle(), chartFormat.getTitle());

        convertDataTable(chart, chartFormat.getDataTable());

        // Series must exist before the legend is converted, because each legend entry is bound to
        // target.getSeries(index + 1).
        convertSeries(chart, chartFormat);

        convertLegend(chart, chartFormat);

        // A custom legend position also forces a custom plot area whose bounds are the source plot
        // area scaled. For example, a plot X of 400 with scaleX 0.2 gives left 80. Other legend
        // positions keep the plot area placement set by convertPlotArea.
        if (chartFormat.getLegend().getPosition() == LegendPosition.xlLegendPositionCustom) {
            chartFormat.getPlotArea().setPositionType(ChartElementPosition.xlChartElementPositionCustom);
            chartFormat.getPlotArea().setLeft(chart.getPlotArea().getX() * scaleX);
            chartFormat.getPlotArea().setTop(chart.getPlotArea().getY() * scaleY);
            chartFormat.getPlotArea().setWidth(chart.getPlotArea().getWidth() * scaleX);
            chartFormat.getPlotArea().setHeight(chart.getPlotArea().getHeight() * scaleY);
        }

        // Axes are converted last, after every series has been added with its axis group; each one
        // reads its target axis by type and group.
        convertAxes(chart, chartFormat);
    }

    /**
     * Saves the chart to a file with specified options.
     *
     * @param fileName Name of the file.
     * @param options  Image options.
     */
    public void save(String fileName, ImageOptions options) {
        // Both overloads delegate to the target the constructor built, so they can be called
        // repeatedly without converting again.
        chartFormat.save(fileName, options);
    }

    /**
     * Saves the chart to a stream with specified options.
     *
     * @param stream  Output stream.
     * @param options Image options.
     */
    public void save(OutputStream stream, ImageOptions options) {
        chartFormat.save(stream, options);
    }

    /**
     * Convert unique properties of chart area.
     *
     * @param area   Source chart area.
     * @param target Target chart area object.
     */
    private void convertChartArea(ChartArea area, Chart2 target) {
        // Fill and border go through the shared frame helper; the corner flag is the only property
        // copied that is specific to the chart area.
        convertChartFrame(area, target);

        target.setFixed(area.isRectangularCornered());
    }

    /**
     * Convert unique properties of plot area.
     *
     * @param area   Source plot area object.
     * @param target Target plot area object.
     */
    private void convertPlotArea(PlotArea area, PlotArea2 target) {
        // The left and top set below are the source X and Y as given, not multiplied by scaleX and
        // scaleY as the title and legend positions are.
        convertChartFrame(area, target);

        if (!X.a(area)) {
            target.setLeft(area.getX());
            target.setTop(area.getY());
        }
    }

    /**
     * Convert properties of title.
     *
     * @param title  title object.
     * @param target chart format target title.
     */
    private void convertTitle(Title title, TextLabel target) {
        // A null title, a null text or an empty string hides the target and returns early, leaving
        // font, frame and runs as they were.
        if (title == null || title.getText() == null || title.getText().length() <= 0) {
            target.setVisible(false);
            return;
        }

        target.setVisible(true);

        // Set basic properties
        target.setText(title.getText());
        // The font's color is also applied to the label as a whole, separately from any foreground
        // attribute the converted font may carry.
        target.setFont(convertFont(title.getFont()));

        target.setColor(toAwtColor(title.getFont().getColor()));

        // Title position
        target.setLeft(title.getX() * scaleX);
        // Position uses the chart-wide scales; for example, a title X of 1500 in an 800-wide chart
        // gives left 300.
        target.setTop(title.getY() * scaleY);

        // Title area and border
        convertChartFrame(title, target);


        // Alignments are stored as enum ordinals, so reordering the TextAlignment or
        // VerticalAlignment constants would change the values the target receives.
        target.setOffsetX2(toHorizontalAlignment(title.getTextHorizontalAlignment()).ordinal());
        target.setOffsetY2(toVerticalAlignment(title.getTextVerticalAlignment()).ordinal());

        target.setRotation(title.getRotation());

        // Each Characters range becomes one TextRun, in the same order. A null or empty array
        // leaves the target's runs unset, so the whole title uses the single font set above.
        Characters[] characters = title.getCharacters();
        if (characters != null && characters.length > 0) {
            TextRun[] textRuns = new TextRun[characters.length];
            for (int i = 0; i < characters.length; i++)
                textRuns[i] = convertCharacters(characters[i]);
            target.setRuns(textRuns);
        }
    }

    /**
     * Convert legend of chart.
     *
     * @param chart  The source chart object with legend.
     * @param target The need set legend object.
     */
    private void convertLegend(Chart chart, Chart2 target) {
        Legend2 targetLegend = target.getLegend();
        // Visibility is decided first; a hidden legend returns before any legend property,
        // position or entry is read.
        targetLegend.setVisible(chart.isLegendShown());

        if (targetLegend.isVisible() == false)
            return;

        Legend legend = chart.getLegend();

        // The second visibility flag is the inverse of legend overlay, so an overlaid legend
        // yields false.
        targetLegend.setVisible2(!chart.isLegendOverlay());
        convertChartFrame(legend, targetLegend);

        targetLegend.setFont(convertFont(legend.getFont()));
        // Codes 0 to 4 map to fixed positions and any other code maps to custom, which the next
        // block places with scaled coordinates.
        targetLegend.setPosition(toLegendPosition(legend.getPosition()));

        if (targetLegend.getPosition() == LegendPosition.xlLegendPositionCustom) {
            targetLegend.setLeft(legend.getX() * scaleX);
            targetLegend.setTop(legend.getY() * scaleY);
        }

        // Entries are appended to the target's entry collection in the order the source iterator
        // returns them.
        LegendEntries table = legend.getLegendEntries();
        ChartGroupCollection groups = targetLegend.getEntries();

        for (Iterator iter = table.entriesIterator(); iter.hasNext(); ) {
            LegendEntry entry = (LegendEntry) iter.next();
            int index = entry.getIndex();

            // Entries whose index is at or beyond the series count are skipped; with three series,
            // an entry of index 3 creates no group.
            if (index >= chart.getNSeries().size())
                continue;

            // Target series are numbered from 1, so source entry 0 binds to target series 1, and
            // the group gets that same number.
            ChartSeries group = new ChartSeries(target, target.getSeries(index + 1), index + 1);
            groups.addGroup(group);

            convertLegendEntry(entry, group);
        }
    }

    /**
     * Convert legend entry.
     *
     * @param entry  The source entry
     * @param target The target chartgroup.
     */
    private static void convertLegendEntry(LegendEntry entry, ChartSeries target) {
        // Only deletion is carried over: a deleted entry hides its group, and every other entry
        // keeps the group's default visibility.
        if (entry.isDeleted())
            target.setVisible(false);
    }

    /**
     * Convert datatable
     *
     * @param chart  The source chart
     * @param target The refined datatable
     */
    private void convertDataTable(Chart chart, AxisGridlines target) {
        // A hidden data table returns before its border, font or gridline flags are read.
        target.setVisible(chart.isDataTableShown());

        if (target.isVisible() == false)
            return;

        ChartDataTable dataTable = chart.getChartDataTable();
        // The table border goes through the shared line helper, so an invisible source border
        // becomes no line.
        convertLine(dataTable.getBorder(), target.getBorder());

        target.setFont(convertFont(dataTable.getFont()));

        target.setOverlayVisible(dataTable.isShowLegendKeys());

        // Horizontal, vertical and outline borders are copied as three independent flags.
        target.setHorizontalGridlines(dataTable.hasBorderHorizonal());
        target.setVerticalGridlines(dataTable.hasBorderVertical());
        target.setFrameVisible(dataTable.hasBorderOutline());
    }

    /**
     * Convert axes for chart format object.
     *
     * @param chart  Source chart object.
     * @param target Refined target chart object.
     */
    private void convertAxes(Chart chart, Chart2 target) {
        // Each category axis is converted only when the source has it and the target slot for that
        // type and group holds a CategoryAxis2; otherwise it is skipped without error.
        if (chart.getCategoryAxis() != null
                && target.getAxisByType(AxisType.xlCategory, AxisGroup.xlPrimary) instanceof CategoryAxis2) {
            CategoryAxis2 targetAxis = (CategoryAxis2) target.getAxisByType(AxisType.xlCategory, AxisGroup.xlPrimary);
            convertCategoryAxis(chart.getCategoryAxis(), targetAxis);
        }
        if (chart.getSecondCategoryAxis() != null
                && target.getAxisByType(AxisType.xlCategory, AxisGroup.xlSecondary) instanceof CategoryAxis2) {
            CategoryAxis2 targetAxis = (CategoryAxis2) target.getAxisByType(AxisType.xlCategory, AxisGroup.xlSecondary);
            convertCategoryAxis(chart.getSecondCategoryAxis(), targetAxis);
        }

        // Value axes are cast without an instanceof check, and convertValueAxis returns early if
        // the target lookup gives null.
        if (chart.getValueAxis() != null) {
            ValueAxis2 targetAxis = (ValueAxis2) target.getAxisByType(AxisType.xlValue, AxisGroup.xlPrimary);
            convertValueAxis(chart.getValueAxis(), targetAxis);
        }
        if (chart.getSecondValueAxis() != null) {
            ValueAxis2 targetAxis = (ValueAxis2) target.getAxisByType(AxisType.xlValue, AxisGroup.xlSecondary);
            convertValueAxis(chart.getSecondValueAxis(), targetAxis);
        }

        // The X value axis is written to the primary category slot, the same slot the first block
        // reads, and only gets the properties common to all axes.
        if (chart.getValueXAxis() != null) {
            XValueAxis targetAxis = (XValueAxis) target.getAxisByType(AxisType.xlCategory, AxisGroup.xlPrimary);
            convertAxis(chart.getValueXAxis(), targetAxis);
        }
    }

    /**
     * Convert category axis properties
     *
     * @param source Source category axis
     * @param target Target category axis
     */
    private void convertCategoryAxis(CategoryAxis source, CategoryAxis2 target) {
        // If either side is null, the call changes nothing.
        if (target == null || source == null)
            return;

        // Visibility, tick marks, font, number format, axis line and major gridlines come from the
        // common axis helper before the category-specific settings below.
        convertAxis(source, target);
        target.setTickMarkSpacing(source.getTickLabelSpacing());
        target.setTickMarkSpacing(source.getTickLabelSpacing());

        target.setReversed(source.isReversed());
        target.setLabelSpacing((short) source.getTickOffset());
        // Category type 0 gives a category scale, 16 a time scale and any other value an automatic
        // scale; only type 16 goes on to copy explicit bounds below.
        target.setScaleType(toScaleType(source.getCategoryType()));

        // Time scale axis carries explicit bounds and units
        if (source.getCategoryType() == 16) {
            // Each bound or unit is copied only when its auto flag is off, which leaves automatic
            // ones at the target's current values.
            if (source.isAutoMax() == false)
                target.setMaximum(source.getMaxValue());
            if (source.isAutoMin() == false)
                target.setMinimum((double) source.getMinValue());
            if (source.isAutoMajorUnit() == false)
                target.setValueStep((double) source.getMajorUnit());
            if (source.isAutoMinorUnit() == false)
                target.setMinorUnit((double) source.getMinorUnit());
        }

        // The crossing value is always copied. Crossing at the maximum is set only when the source
        // asks for it; otherwise the target's crosses setting is left untouched.
        target.setCrossesValue((double) source.getCrossAt());
        if (source.isCrossAtMax())
            target.setCrosses(AxisCrosses.xlMaximum);

        target.setBetweenCategories(source.isBetweenCategories());
    }

    /**
     * Convert value axis properties
     *
     * @param source Source value axis
     * @param target Target value axis
     */
    private void convertValueAxis(ValueAxis source, ValueAxis2 target) {
        // As for category axes, a null on either side makes this a no-op.
        if (target == null || source == null)
            return;

        convertAxis(source, target);
        // Value axes also carry minor gridlines, on top of the axis line and major gridlines
        // copied by convertAxis.
        convertLine(source.getMinorGridLines(), target.getMinorGridlines());

        // Each explicit bound or unit clears the matching auto flag on the target before the value
        // is copied. For example, a fixed maximum of 100 with an automatic minimum gives maximum
        // 100 and leaves the minimum automatic.
        if (source.isAutoMax() == false) {
            target.setAutoMax(false);
            target.setMaximum(source.getMaxValue());
        }
        if (source.isAutoMin() == false) {
            target.setAutoMin(false);
            target.setMinimum(source.getMinValue());
        }
        if (source.isAutoMajorUnit() == false) {
            target.setAutoMajorUnit(false);
            target.setValueStep(source.getMajorUnit());
        }
        if (source.isAutoMinorUnit() == false) {
            target.setAutoMinorUnit(false);
            target.setMinorUnit(source.getMinorUnit());
        }

        target.setReversed(source.isPlotOrderReversed());

        // Only a logarithmic source switches the target to logarithmic with the source base; a
        // linear source leaves the target's logarithmic setting as it was.
        if (source.isLogarithmic()) {
            target.setLogarithmic(true);
            target.setLogBase(source.getLogarithmicBase());
        }

        // Display unit codes 1 to 9 map to hundreds up to million millions and any other code to
        // none. The unit label's rotation and font are copied whether or not the label is shown.
        target.setDisplayUnit(toDisplayUnitType(source.getDisplayUnitType()));
        target.getUnitLabel().setRotation(source.getDisplayUnitLabel().getRotation());
        target.getUnitLabel().setFont(convertFont(source.getDisplayUnitLabel().getFont()));

        target.setUnitLabelVisible(source.isDisplayUnitLabelShown());

        // As for category axes, the crossing value is always copied, and crossing at the maximum
        // only when the source sets it.
        target.setCrossesValue(source.getCrossAt());
        if (source.isCrossAtMax())
            target.setCrosses(AxisCrosses.xlMaximum);
    }

    /**
     * Convert common properties of general axis, includes value and category axis
     *
     * @param source Source axis
     * @param target Target target axis
     */
    private void convertAxis(Axis source, Axis2 target) {
        // A null on either side returns without change, which covers a null target produced by the
        // X value axis cast.
        if (source == null || target == null)
            return;

        target.setVisible(source.isVisible());
        // Tick mark codes 1, 2 and 3 map to inside, outside and cross; anything else maps to none.
        target.setMajorTickMark(toTickMarkType(source.getMajorTickMark()));
        target.setMinorTickMark(toTickMarkType(source.getMinorTickMark()));

        convertArea(X.a(source), target.getFill());

        // The axis font is converted once here, and its color is applied to the axis separately
        // below.
        target.setFont(convertFont(source.getFont()));
        target.setTickLabelPosition(X.b(source));

        target.setColor(toAwtColor(source.getFont().getColor()));

        target.setRotation(source.getRotation());
        target.setNumberFormat(source.getNumber());
        target.setFixedRange(source.isNumberFormatLinked());

        // The axis line fills the target border and the major gridlines fill their own line
        // format; an invisible source line turns either into no line.
        convertLine(source.getAxisLine(), target.getBorder());
        convertLine(source.getMajorGridLines(), target.getMajorGridlines());
    }

    /**
     * Convert area and border of chart frame
     *
     * @param frame  Source chart frame
     * @param target Target chart element
     */
    private void convertChartFrame(ChartFrame frame, ChartElement2 target) {
        // Every framed element shares this pair: the area becomes the fill and the border line
        // becomes the border.
        convertArea(frame.getArea(), target.getFill());
        convertLine(frame.getBorder(), target.getBorder());
    }

    /**
     * Convert area fill for chart format object
     *
     * @param area   The source area
     * @param target Refined fill
     */
    private void convertArea(Area area, FillFormat target) {
        // An invisible area clears the fill and marks it unfilled, whatever its fill type.
        if (!area.isVisible()) {
            target.setNoFill();
            target.setFilled(false);
            return;
        }

        // Fill type 0 and any unlisted type give an automatic fill, 1 gives no fill, 2 a solid
        // fill and 3 a two-stop gradient; 4 and 5 keep the target's current fill.
        switch (area.getFillType()) {
            case 0:
                target.setAutomatic();
                break;

            case 1:
                target.setNoFill();
                break;

            // A solid fill without a fill object falls back to automatic. Otherwise the pattern's
            // foreground color and foreground transparency are used, and its background color is
            // not read.
            case 2:
                if (area.getFill() == null) {
                    target.setAutomatic();
                } else {
                    PatternFill patternFill = (PatternFill) area.getFill();
                    target.setSolidFill(toAwtColor(patternFill.getForegroundColor()),
                            patternFill.getForegroundTransparency());
                }
                break;

            // The gradient keeps its angle but only its two colors, as stops at positions 0 and
            // 100. For example, angle 90 with colors red and blue gives red at 0 and blue at 100.
            case 3: {
                GradientFill gradientFill = (GradientFill) area.getFill();
                GradientFill2 gradientFill2 = new GradientFill2();
                gradientFill2.setAngle(gradientFill.getGradientFillAngle());
                gradientFill2.addStop(new GradientStop(0, toAwtColor(gradientFill.getColor1()), 0));
                gradientFill2.addStop(new GradientStop(100, toAwtColor(gradientFill.getColor2()), 0));
                target.setGradientFill(gradientFill2);
            }
            break;

            case 4:
            case 5:
                // Left unchanged
                break;

            default:
                target.setAutomatic();
                break;
        }
    }

    /**
     * Convert line for chart format object
     *
     * @param line   The Source Line
     * @param target Refined line
     */
    private void convertLine(Line line, LineFormat target) {
        // An invisible line gets both a none style and a no-line fill, and the method returns
        // before its dash type is read.
        if (!line.isVisible()) {
            target.setLineStyle(BorderLineStyle.xlLineStyleNone);
            target.setLineFillType(LineFillType.NO_LINE);
            return;
        }

        // Dash and compound types are mapped before the fill. An unlisted code makes either mapper
        // throw IllegalArgumentException, which aborts the whole conversion.
        target.setLineStyle(toLineDashType(line.getDashType()));
        target.setWeight(line.getWidth());
        target.setPattern(toLineCompoundType(line.getCompoundType()));

        // Case 1 gives no line, case 2 a solid color with its transparency, case 3 a two-stop
        // gradient like convertArea's, and every other value an automatic line.
        switch (X.a(line)) {
            case 1:
                target.setLineFillType(LineFillType.NO_LINE);
                break;

            case 2: {
                Color color = line.getColor();
                // A missing color falls back to the shared default color, with no transparency
                // applied.
                if (color == null) {
                    target.setSolidColor(ColorConstants.DEFAULT_COLOR);
                }
                else {
                    target.setColorWithAlpha(toAwtColor(color), line.getTransparency());
                }
            }
            break;

            // Same two-stop construction as in convertArea: the angle is kept, color1 sits at 0
            // and color2 at 100.
            case 3:
                GradientFill gradientFill = (GradientFill) line.getFill();
                GradientFill2 gradientFill2 = new GradientFill2();
                gradientFill2.setAngle(gradientFill.getGradientFillAngle());
                gradientFill2.addStop(new GradientStop(0, toAwtColor(gradientFill.getColor1()), 0));
                gradientFill2.addStop(new GradientStop(100, toAwtColor(gradientFill.getColor2()), 0));
                target.setGradientFill(gradientFill2);
                break;

            default:
                target.setAutomatic();
                break;
        }
    }

    /**
     * Convert series for chart format object
     *
     * @param chart  The source chart object
     * @param target The refined chart object
     */
    private void convertSeries(Chart chart, Chart2 target) {
        // One target Series is created per source series, in source order, so target series k is
        // source series k minus 1; convertLegend relies on this numbering.
        SeriesCollection targetSeries = target.getSeriesCollection();
        for (int i = 0; i < chart.getNSeries().size(); i++) {
            Series tempSeries = new Series(target);
            // The series is added to the collection before its data is converted, so it is already
            // part of the target while its points are built.
            targetSeries.addSeries(tempSeries);
            convertSeriesData(chart.getNSeries().get(i), tempSeries);
            if (chart.getNSeries().get(i).isPlotOnSecondAxis())
                tempSeries.setAxisGroup(AxisGroup.xlSecondary);
            else
                tempSeries.setAxisGroup(AxisGroup.xlPrimary);

        }
    }

    /**
     * Convert series data for chart format object
     *
     * @param source     The source series data
     * @param target     The refined series data
     */
    private void convertSeriesData(ASeries source, Series target) {
        // Each series gets its own chart type, so mixed charts keep per-series types; an unmapped
        // code throws here.
        target.setChartType(toChartType(source.getType()));

        // Add points
        int pointCount = source.getChartPoints().size();
        // Values, categories, sizes and names come back as arrays indexed by point. Values is read
        // for every point up to the chart point count, while categories and sizes are
        // bounds-checked.
        Object[] values = X.b(source);
        Object[] categories = X.c(source);
        Object[] sizes = X.d(source);
        Object[] names = X.a(source);

        // Set name
        String name = null;

        // Only the first name element counts. A String is used as is and a Cell gives its string
        // value; anything else, including a null array, falls back to the series' own name below.
        if (names != null && names[0] != null) {
            if (names[0] instanceof String) {
                name = (String) names[0];
            } else if (names[0] instanceof Cell) {
                Cell titleCell = (Cell) names[0];
                name = titleCell.getStringValue();
            }
        }

        if (name != null)
            target.setName(name);
        else
            target.setName(source.getName());

        // One DataLabels2 is built per chart point, in order, so source point i becomes the point
        // appended at target position i plus 1.
        for (int i = 0; i < pointCount; i++) {
            DataLabels2 sp = new DataLabels2();

            // Double values are used as they are.
            if (values[i] instanceof Double) {
                sp.setRawValue(((Double) values[i]).doubleValue());
            } else {
                // A value that is not a Double is treated as a Cell. A null cell, or any value
                // type other than 4 or 5, leaves the raw value unset.
                Cell cell = (Cell) values[i];
                if (cell != null) {
                    switch (cell.getValueType()) {
                        case 4:
                        case 5:
                            sp.setRawValue(cell.getDoubleValue().doubleValue());
                            break;
                        default:
                            break;
                    }
                }
            }

            if (categories != null && i < categories.length) {
                Cell categoryCell = (Cell) categories[i];

                // Category value types 3 and 6 become the point's custom text and types 2, 4 and 5
                // its numeric scale. Type 0 sets the scale to the point's position, so a type-0
                // cell for the third point gives scale 2. Other types set nothing.
                switch (categoryCell.getValueType()) {
                    case 3:
                    case 6:
                        sp.setCustomText(categoryCell.getStringValue());
                        break;

                    case 2:
                    case 4:
                    case 5:
                        sp.setScale(categoryCell.getDoubleValue().doubleValue());
                        break;

                    case 0:
                        sp.setScale(i);
                        break;

                    default:
                        break;
                }
            }

            // A size cell without a numeric value counts as size 0.
            if (sizes != null && i < sizes.length) {
                Cell sizeCell = (Cell) sizes[i];
                Double value = sizeCell.getDoubleValue();
                sp.setSize(value == null ? 0 : value.doubleValue());
            }

            target.addPoint(sp);

        }

        // Second Axis
        if (!source.isPlotOnSecondAxis()) {
            target.setAxisGroup(AxisGroup.xlPrimary);
        } else {
            target.setAxisGroup(AxisGroup.xlSecondary);
        }

        // Group-level settings such as overlap, gap width, hole size and explosion are written to
        // the series' format group.
        ChartGroup group = target.getSeriesFormat();
        group.setOverlap(source.getOverlap());
        group.setGapWidth(source.getGapWidth());
        group.setSecondSize(source.getFirstSliceAngle());
        group.setHoleSize(source.getDoughnutHoleSize());
        group.setScale(source.getExplosion());
        group.setChanged(source.isColorVaried());

        // Set data labels
        DataLabels labels = source.getDataLabels();
        // Label flags and position are copied only when category name, series name or value
        // display is on. Otherwise position NONE is set and the flags keep their defaults.
        if (labels.isCategoryNameShown() || labels.isSeriesShown() || labels.isValueShown()) {
            target.setLabelPosition(toDataLabelPosition(source.getDataLabels().getLabelPosition()));
            target.setShowValue(source.getDataLabels().isCategoryNameShown());
            target.setShowLabels(source.getDataLabels().isSeriesShown());
            target.setShowCategory(source.getDataLabels().isValueShown());
            target.setShowSeriesName(source.getDataLabels().isLegendKeyShown());
        } else {
            target.setLabelPosition(DataLabelPosition.NONE);
        }

        // The label number format string is copied whether or not labels are shown.
        target.setTitle(source.getDataLabels().getNumberFormat());

        target.setSecondary(source.isInvertIfNegative());
        target.setSmooth(source.isColorVaried());
        target.setShadow(source.hasRadarAxisLabels());
        target.setBubbleShadow(source.isSmooth());
        target.setShowLegendKey(source.isShowNegativeBubbles());
        target.setExplosion(toBubbleSizeType(source.getBubbleSizeRepresents()));

        // Bar auxiliary line
        if (source.hasDropLine()) {
            // Each auxiliary line on the source sets its flag on the target and converts the line
            // into a line format of its own; a line that is absent leaves both untouched.
            target.setInvertNegative(true);
            convertLine(source.getDropLine(), target.getLineFill());
        }
        if (source.hasHiLoLine()) {
            target.setVaryColors(true);
            convertLine(source.getHiLoLine(), target.getDataLabelFill());
        }
        if (source.hasLeaderLine()) {
            target.setSeriesLines(true);
            convertLine(source.getLeaderLine(), target.getErrorBarFill());
        }
        if (source.hasSeriesLine()) {
            target.setHasLeaderLines(true);
            convertLine(source.getSeriesLine(), target.getLeaderLineFill());
        }

        // This flag is only ever set to true; a series without up-down bars leaves the target's
        // value unchanged.
        if (source.hasUpDownBar())
            target.setBubble3D(source.hasUpDownBar());

        convertArea(source.getArea(), target.getBorder());
        convertLine(source.getBorder(), target.getFill());

        // Point style
        if (hasMarkers(source.getType())) {
            // Marker fill, line, size and style are copied only for the chart types hasMarkers
            // accepts.
            convertArea(source.getMarker().getArea(), target.getMarkerBorder());
            convertLine(source.getMarker().getLine(), target.getMarkerFill());

            target.setOrder(source.getMarkerSize());

            target.setMarkerStyle(toMarkerStyle(source.getMarkerStyle()));
        }

        // Custom values
        if (X.e(source)) {
            // Customized points are written over the points built above, addressed by their
            // 1-based position.
            SeriesCollection2 targetPoints = target.getPoints();

            for (Iterator iter = source.getChartPoints().getCustomedPointIterator(); iter.hasNext(); ) {
                ChartPoint point = (ChartPoint) iter.next();

                if (point != null) {
                    // Empty DataLabels2 points are added until the target position exists. With 5
                    // points and a custom point at index 7, three empty points are added to reach
                    // position 8. The loop relies on getItem returning null for positions not yet
                    // filled.
                    while (targetPoints.getItem(point.getPointIndex() + 1) == null) {
                        target.addPoint(new DataLabels2());
                    }

                    convertPoint(point, targetPoints.getItem(point.getPointIndex() + 1));
                }
            }
        }
    }

    /**
     * Convert data point for chart format object
     *
     * @param source The source data point
     * @param target The refined data point
     */
    private void convertPoint(ChartPoint source, DataLabels2 target) {
        // Border and area are copied for every customized point, whether or not it has data
        // labels.
        convertLine(source.getBorder(), target.getBorder());
        convertArea(source.getArea(), target.getFont());

        DataLabels labels = source.getDataLabels();
        // Labels, separator and marker settings are copied only when the point has its own data
        // labels; without them the point keeps its defaults for all of these.
        if (labels != null) {
            //Text Label
            if (target.getFrame() != null)
                convertDataLabels(labels, target.getFrame());
            // Position codes 1 to 8 map to fixed positions and anything else to best fit.
            target.setPosition(toDataLabelPosition(labels.getLabelPosition()));
            // The separator character is mapped to one of five separators, and an unknown one
            // becomes a comma.
            target.setSeparator(toLabelSeparator(labels.getSeparator()));
            target.setShowSeriesName(labels.isCategoryNameShown());
            target.setShowCategoryName(labels.isSeriesShown());
            target.setShowLegendKey(labels.isValueShown());
            target.setShowBubbleSize(labels.isLegendKeyShown());

            convertArea(source.getMarker().getArea(), target.getNumberFont());
            convertLine(source.getMarker().getLine(), target.getBorder());
            target.setMarkerSize(source.getMarkerSize());
            target.setMarkerStyle(toMarkerStyle(source.getMarkerStyle()));
        }
        // The explosion is copied for every point, with or without labels.
        target.setAngle(source.getExplosion());
    }

    /**
     * Convert data labels
     *
     * @param source The source data labels
     * @param target The refined data labels
     */
    private void convertDataLabels(DataLabels source, TextLabel target) {
        // Border, fill, text, font, alignment and rotation go to the point's text label frame;
        // alignment is stored as ordinals, as for the title.
        convertLine(source.getBorder(), target.getBorder());
        convertArea(source.getArea(), target.getFill());

        target.setText(source.getText());
        target.setFont(convertFont(source.getFont()));

        target.setOffsetX2(toHorizontalAlignment(source.getTextHorizontalAlignment()).ordinal());
        target.setOffsetY2(toVerticalAlignment(source.getTextVerticalAlignment()).ordinal());
        target.setRotation(source.getRotation());
    }

    /**
     * Convert aspose color to awt color.
     *
     * @param color The source object
     *
     * @return Refined color
     */
    public java.awt.Color toAwtColor(Color color) {
        // Let the workbook prepare the color before its components are read
        X.a(workbook, color);
        // The three-argument constructor always produces an opaque color, so transparency has to
        // be passed alongside it, as convertArea and convertLine do.
        return new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Gets the color for a chart type at the given index.
     *
     * @param type  Chart type
     * @param value Index passed along with the chart type code
     *
     * @return aspose color.
     */
    public Color createChartStyle(final ChartType type, final int value) {
        // Each supported chart type selects one fixed code from the table below. That code, the
        // workbook and the caller's value are passed to X.a, and its result is returned.
        int argb = 0;
        switch (type) {
            case xlArea:
                argb = 0x00000080;
                break;
            case xlAreaStacked100:
                argb = 0x00000083;
                break;
            case xl3DArea:
                argb = 0x00010080;
                break;
            case xl3DAreaStacked100:
                argb = 0x00010083;
                break;
            case xl3DAreaStacked:
                argb = 0x00010081;
                break;
            case xlAreaStacked:
                argb = 0x00000081;
                break;
            case xlBarStacked100:
                argb = 0x00000017;
                break;
            case xl3DBarStacked100:
                argb = 0x00010017;
                break;
            case xl3DBarClustered:
                argb = 0x00010011;
                break;
            case xl3DBarStacked:
                argb = 0x00010013;
                break;
            case xlBarClustered:
                argb = 0x00000011;
                break;
            case xlBarStacked:
                argb = 0x00000013;
                break;
            case xlBubble:
                argb = 0x00000101;
                break;
            case xlBubble3DEffect:
                argb = 0x00000103;
                break;
            case xlColumnStacked100:
                argb = 0x00000016;
                break;
            case xl3DColumn:
                argb = 0x00030010;
                break;
            case xl3DColumnStacked100:
                argb = 0x00010016;
                break;
            case xl3DColumnClustered:
                argb = 0x00010010;
                break;
            case xl3DColumnStacked:
                argb = 0x00010012;
                break;
            case xlColumnClustered:
                argb = 0x00000010;
                break;
            case xlColumnStacked:
                argb = 0x00000012;
                break;
            case xlConeCol:
                argb = 0x00011010;
                break;
            case xlConeColStacked100:
                argb = 0x00011016;
                break;
            case xlConeColStacked:
                argb = 0x00011012;
                break;
            case xlConeBarClustered:
                argb = 0x00011011;
                break;
            case xlConeBarStacked100:
                argb = 0x00011017;
                break;
            case xlConeBarStacked:
                argb = 0x00011013;
                break;
            case xlConeColClustered:
                argb = 0x00031010;
                break;
            case xlCylinderCol:
                argb = 0x00010810;
                break;
            case xlCylinderColStacked100:
                argb = 0x00010816;
                break;
            case xlCylinderColStacked:
                argb = 0x00010812;
                break;
            case xlCylinderBarClustered:
                argb = 0x00010811;
                break;
            case xlCylinderBarStacked100:
                argb = 0x00010817;
                break;
            case xlCylinderBarStacked:
                argb = 0x00010813;
                break;
            case xlCylinderColClustered:
                argb = 0x00030800;
                break;
            case xlDoughnut:
                argb = 0x00000440;
                break;
            case xlDoughnutExploded:
                argb = 0x00040440;
                break;
            case xlLine:
                argb = 0x00000020;
                break;
            case xlLineStacked100:
                argb = 0x00000023;
                break;
            case xlLineMarkersStacked100:
                argb = 0x0000002b;
                break;
            case xl3DLine:
                argb = 0x00030020;
                break;
            case xlLineStacked:
                argb = 0x00000021;
                break;
            case xlLineMarkersStacked:
                argb = 0x00000029;
                break;
            case xlLineMarkers:
                argb = 0x00000028;
                break;
            case xlPie:
                argb = 0x00000040;
                break;
            case xl3DPie:
                argb = 0x00010040;
                break;
            case xl3DPieExploded:
                argb = 0x00050040;
                break;
            case xlBarOfPie:
                argb = 0x00000048;
                break;
            case xlPieExploded:
                argb = 0x00040040;
                break;
            case xlPieOfPie:
                argb = 0x00000044;
                break;
            case xlPyramidColClustered:
                argb = 0x00012010;
                break;
            case xlPyramidColStacked100:
                argb = 0x00012016;
                break;
            case xlPyramidBarClustered:
                argb = 0x00012011;
                break;
            case xlPyramidBarStacked100:
                argb = 0x00012017;
                break;
            case xlPyramidBarStacked:
                argb = 0x00012013;
                break;
            case xlPyramidCol:
                argb = 0x00032010;
                break;
            case xlPyramidColStacked:
                argb = 0x00012012;
                break;
            case xlRadar:
                argb = 0x00004000;
                break;
            case xlRadarFilled:
                argb = 0x00004004;
                break;
            case xlRadarMarkers:
                argb = 0x00004008;
                break;
            case xlXYScatter:
                argb = 0x00000108;
                break;
            case xlXYScatterSmooth:
                argb = 0x0000010e;
                break;
            case xlXYScatterSmoothNoMarkers:
                argb = 0x00000106;
                break;
            case xlXYScatterLines:
                argb = 0x0000010a;
                break;
            case xlXYScatterLinesNoMarkers:
                argb = 0x00000102;
                break;
            case xlStockHLC:
                argb = 0x00000200;
                break;
            case xlStockOHLC:
                argb = 0x00000202;
                break;
            case xlStockVHLC:
                argb = 0x00000201;
                break;
            case xlStockVOHLC:
                argb = 0x00000203;
                break;
            case xlSurface:
                argb = 0x00018001;
                break;
            case xlSurfaceTopView:
                argb = 0x00018003;
                break;
            case xlSurfaceTopViewWireframe:
                argb = 0x00018002;
                break;
            case xlSurfaceWireframe:
                argb = 0x00018000;
                break;
            default:
                // Any ChartType without a case here throws RuntimeException instead of returning a
                // default color.
                throw new RuntimeException("Unsupport chart type.");
        }
        return X.a(workbook, argb, value);
    }

    /**
     * Convert font object.
     *
     * @param font The source font object
     *
     * @return Refined font object
     */
    ChartFont convertFont(Font font) {
        // Get style
        int style;
        // Bold and italic combine as java.awt.Font style bits, giving one of four values. The size
        // below is converted from points to pixels at 96 per inch and rounded, so 12 becomes 16
        // and 10 becomes 13.
        if (font.isBold()) {
            if (font.isItalic()) {
                style = java.awt.Font.BOLD | java.awt.Font.ITALIC;
            } else {
                style = java.awt.Font.BOLD;
            }
        } else {
            if (font.isItalic()) {
                style = java.awt.Font.ITALIC;
            } else {
                style = java.awt.Font.PLAIN;
            }
        }

        // Get size
        int size = (int) Math.round(font.getSize() * 96 / 72.0);

        // Create refined font
        ChartFont chartFont = new ChartFont(font.getName(), style, size);

        // Check high level attributes, and map to TextAttribute to derive font

        HashMap<TextAttribute, Object> attrs = new HashMap<TextAttribute, Object>();

        // Get color
        Color color = font.getColor();
        // A color is set as foreground only when it differs from black after conversion; a black
        // or null color leaves the foreground attribute out, so the font's default applies.
        if (color != null) {
            if (toAwtColor(color).getRGB() != toAwtColor(Color.BLACK).getRGB()) {
                attrs.put(TextAttribute.FOREGROUND, toAwtColor(color));
            }
        }

        // The background attribute is always added, so a derived font is returned on every call.
        attrs.put(TextAttribute.BACKGROUND, ColorConstants.DEFAULT_COLOR);

        // Strikethrough is added only when it is set; otherwise the attribute is left out rather
        // than set to off.
        if (font.isStruckOut()) {
            attrs.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }

        // Underline codes 1 and 2 both give a plain underline, 33 and 34 give low one-pixel and
        // two-pixel underlines, and any other code gives none.
        Integer textAttributeUnderline = null;
        switch (font.getUnderline()) {
            case 1:
                textAttributeUnderline = TextAttribute.UNDERLINE_ON;
                break;

            case 2:
                textAttributeUnderline = TextAttribute.UNDERLINE_ON;
                break;

            case 33:
                textAttributeUnderline = TextAttribute.UNDERLINE_LOW_ONE_PIXEL;
                break;

            case 34:
                textAttributeUnderline = TextAttribute.UNDERLINE_LOW_TWO_PIXEL;
                break;

            default:
                break;
        }
        if (textAttributeUnderline != null) {
            attrs.put(TextAttribute.UNDERLINE, textAttributeUnderline);
        }

        if (attrs.size() > 0) {
            chartFont = chartFont.deriveFont(attrs);
        }

        // Refined font
        return chartFont;
    }

    /**
     * Convert Aspose chart type to refined chart type
     *
     * @param type Source chart type
     * @return Refined chart type
     */
    static ChartType toChartType(int type) {
        // Maps the source's integer chart type codes onto ChartType; for example, 64 gives xlPie
        // and 65600 gives xl3DPie. hasMarkers tests codes from this same set.
        switch (type) {
            case 128:
                return ChartType.xlArea;

            case 129:
                return ChartType.xlAreaStacked;

            case 131:
                return ChartType.xlAreaStacked100;

            case 72:
                return ChartType.xlBarOfPie;

            case 17:
                return ChartType.xlBarClustered;

            case 19:
                return ChartType.xlBarStacked;

            case 23:
                return ChartType.xlBarStacked100;

            case 16:
                return ChartType.xlColumnClustered;

            case 18:
                return ChartType.xlColumnStacked;

            case 22:
                return ChartType.xlColumnStacked100;

            case 1088:
                return ChartType.xlDoughnut;

            case 263232:
                return ChartType.xlDoughnutExploded;

            case 32:
                return ChartType.xlLine;

            case 40:
                return ChartType.xlLineMarkers;

            case 41:
                return ChartType.xlLineMarkersStacked;

            case 43:
                return ChartType.xlLineMarkersStacked100;

            case 33:
                return ChartType.xlLineStacked;

            case 35:
                return ChartType.xlLineStacked100;

            case 64:
                return ChartType.xlPie;

            case 262208:
                return ChartType.xlPieExploded;

            case 68:
                return ChartType.xlPieOfPie;

            case 16384:
                return ChartType.xlRadar;

            case 16388:
                return ChartType.xlRadarFilled;

            case 16392:
                return ChartType.xlRadarMarkers;

            case 264:
                return ChartType.xlXYScatter;

            case 270:
                return ChartType.xlXYScatterSmooth;

            case 262:
                return ChartType.xlXYScatterSmoothNoMarkers;

            case 266:
                return ChartType.xlXYScatterLines;

            case 258:
                return ChartType.xlXYScatterLinesNoMarkers;

            case 257:
                return ChartType.xlBubble;

            case 259:
                return ChartType.xlBubble3DEffect;

            case 65664:
                return ChartType.xl3DArea;

            case 65665:
                return ChartType.xl3DAreaStacked;

            case 65667:
                return ChartType.xl3DAreaStacked100;

            case 65553:
                return ChartType.xl3DBarClustered;

            case 65555:
                return ChartType.xl3DBarStacked;

            case 65559:
                return ChartType.xl3DBarStacked100;

            case 196624:
                return ChartType.xl3DColumn;

            case 65552:
                return ChartType.xl3DColumnClustered;

            case 65554:
                return ChartType.xl3DColumnStacked;

            case 65558:
                return ChartType.xl3DColumnStacked100;

            case 196640:
                return ChartType.xl3DLine;

            case 65600:
                return ChartType.xl3DPie;

            case 327744:
                return ChartType.xl3DPieExploded;

            case 98305:
                return ChartType.xlSurface;

            case 98304:
                return ChartType.xlSurfaceWireframe;

            case 98307:
                return ChartType.xlSurfaceTopView;

            case 98306:
                return ChartType.xlSurfaceTopViewWireframe;

            case 512:
                return ChartType.xlStockHLC;

            case 514:
                return ChartType.xlStockOHLC;

            case 513:
                return ChartType.xlStockVHLC;

            case 515:
                return ChartType.xlStockVOHLC;

            case 69649:
                return ChartType.xlConeBarClustered;

            case 69651:
                return ChartType.xlConeBarStacked;

            case 69655:
                return ChartType.xlConeBarStacked100;

            case 69648:
                return ChartType.xlConeCol;

            case 200720:
                return ChartType.xlConeColClustered;

            case 69650:
                return ChartType.xlConeColStacked;

            case 69654:
                return ChartType.xlConeColStacked100;

            case 67601:
                return ChartType.xlCylinderBarClustered;

            case 67603:
                return ChartType.xlCylinderBarStacked;

            case 67607:
                return ChartType.xlCylinderBarStacked100;

            case 67600:
                return ChartType.xlCylinderCol;

            case 198656:
                return ChartType.xlCylinderColClustered;

            case 67602:
                return ChartType.xlCylinderColStacked;

            case 67606:
                return ChartType.xlCylinderColStacked100;

            case 73745:
                return ChartType.xlPyramidBarClustered;

            case 73747:
                return ChartType.xlPyramidBarStacked;

            case 73751:
                return ChartType.xlPyramidBarStacked100;

            case 204816:
                return ChartType.xlPyramidCol;

            case 73744:
                return ChartType.xlPyramidColClustered;

            case 73746:
                return ChartType.xlPyramidColStacked;

            case 73750:
                return ChartType.xlPyramidColStacked100;

            default:
                // An unmapped code throws with the code in the message, which stops the
                // constructor or the series conversion that asked for it.
                throw new RuntimeException("Unsupport chart type " + type);
        }
    }

    /**
     * Convert aspose line dash type to refined line dash type
     *
     * @param type Source line dash type
     *
     * @return Refined line style
     */
    static BorderLineStyle toLineDashType(int type) {
        // Only eight dash codes are accepted; for example, 6 gives dash and 7 long dash. Any code
        // not listed, such as 1, throws IllegalArgumentException.
        switch (type) {
            case 0:
                return BorderLineStyle.xlContinuous;

            case 2:
                return BorderLineStyle.xlSquareDot;

            case 6:
                return BorderLineStyle.xlDash;

            case 8:
                return BorderLineStyle.xlDashDot;

            case 10:
                return BorderLineStyle.xlLongDashDotDot;

            case 15:
                return BorderLineStyle.xlRoundDot;

            case 7:
                return BorderLineStyle.xlLongDash;

            case 9:
                return BorderLineStyle.xlLongDashDot;

            default:
                throw new IllegalArgumentException("Invalid line type");
        }
    }

    /**
     * Compound codes 0 to 4 map to single through triple, in order; any other code throws instead
     * of falling back to a default.
     */
    static LineCompoundType toLineCompoundType(int type) {
        switch (type) {
            case 0:
                return LineCompoundType.SINGLE;

            case 1:
                return LineCompoundType.DOUBLE;

            case 2:
                return LineCompoundType.THICK_THIN;

            case 3:
                return LineCompoundType.THIN_THICK;

            case 4:
                return LineCompoundType.TRIPLE;

            default:
                throw new IllegalArgumentException("Invalid line compound type");
        }
    }

    /**
     * Codes 0 to 4 map to the fixed legend positions. Every other code means custom, which makes
     * both the legend and the plot area use scaled source coordinates.
     */
    static LegendPosition toLegendPosition(int position) {
        switch (position) {
            case 0:
                return LegendPosition.xlLegendPositionBottom;

            case 1:
                return LegendPosition.xlLegendPositionCorner;

            case 2:
                return LegendPosition.xlLegendPositionTop;

            case 3:
                return LegendPosition.xlLegendPositionRight;

            case 4:
                return LegendPosition.xlLegendPositionLeft;

            default:
                return LegendPosition.xlLegendPositionCustom;

        }
    }

    /**
     * Codes 2, 3, 4 and 7 give center, right, justify and distributed; every other code, including
     * 1, falls back to left.
     */
    static TextAlignment toHorizontalAlignment(int align) {
        switch (align) {
            case 2:
                return TextAlignment.xlCenter;

            case 3:
                return TextAlignment.xlRight;

            case 4:
                return TextAlignment.xlJustify;

            case 7:
                return TextAlignment.xlDistributed;

            default:
                return TextAlignment.xlLeft;
        }
    }

    /**
     * Uses the same codes as horizontal alignment, with 3 meaning bottom and top as the fallback
     * for every other code.
     */
    static VerticalAlignment toVerticalAlignment(int align) {
        switch (align) {
            case 2:
                return VerticalAlignment.xlCenter;

            case 3:
                return VerticalAlignment.xlBottom;

            case 4:
                return VerticalAlignment.xlJustify;

            case 7:
                return VerticalAlignment.xlDistributed;

            default:
                return VerticalAlignment.xlTop;
        }
    }

    /**
     * Only 0 and 16 are distinguished; convertCategoryAxis also tests 16 to decide whether to copy
     * explicit bounds.
     */
    static ScaleType toScaleType(int scale) {
        switch (scale) {
            case 0:
                return ScaleType.xlCategoryScale;

            case 16:
                return ScaleType.xlTimeScale;

            default:
                return ScaleType.xlAutomaticScale;
        }
    }

    /**
     * Codes 1 to 9 cover hundreds up to million millions; 0 and every other byte, including
     * negatives, give none.
     */
    static DisplayUnit toDisplayUnitType(byte unit) {
        switch (unit) {
            case 1:
                return DisplayUnit.xlHundreds;

            case 2:
                return DisplayUnit.xlThousands;

            case 3:
                return DisplayUnit.xlTenThousands;

            case 4:
                return DisplayUnit.xlHundredThousands;

            case 5:
                return DisplayUnit.xlMillions;

            case 6:
                return DisplayUnit.xlTenMillions;

            case 7:
                return DisplayUnit.xlHundredMillions;

            case 8:
                return DisplayUnit.xlThousandMillions;

            case 9:
                return DisplayUnit.xlMillionMillions;

            default:
                return DisplayUnit.xlNone;
        }
    }

    /**
     * -1 means automatic and 0 to 9 name fixed shapes; unknown codes fall back to none, the same
     * as 0.
     */
    static MarkerStyle toMarkerStyle(int style) {
        switch (style) {
            case -1:
                return MarkerStyle.xlMarkerStyleAutomatic;

            case 0:
                return MarkerStyle.xlMarkerStyleNone;

            case 1:
                return MarkerStyle.xlMarkerStyleSquare;

            case 2:
                return MarkerStyle.xlMarkerStyleDiamond;

            case 3:
                return MarkerStyle.xlMarkerStyleTriangle;

            case 4:
                return MarkerStyle.xlMarkerStyleX;

            case 5:
                return MarkerStyle.xlMarkerStyleStar;

            case 6:
                return MarkerStyle.xlMarkerStyleDot;

            case 7:
                return MarkerStyle.xlMarkerStyleDash;

            case 8:
                return MarkerStyle.xlMarkerStyleCircle;

            case 9:
                return MarkerStyle.xlMarkerStylePlus;

            default:
                return MarkerStyle.xlMarkerStyleNone;
        }
    }

    /**
     * Only 1, 2 and 3 are recognized; 0 and any other code give none, so an unknown code hides the
     * tick marks.
     */
    static TickMark toTickMarkType(int style) {
        switch (style) {
            case 1:
                return TickMark.xlTickMarkInside;

            case 2:
                return TickMark.xlTickMarkOutside;

            case 3:
                return TickMark.xlTickMarkCross;

            default:
                return TickMark.xlTickMarkNone;
        }
    }

    /**
     * Collapses the bubble size code to two values: 0 stays 0 and every other code becomes 1.
     */
    static int toBubbleSizeType(int type) {
        switch (type) {
            case 0:
                return 0;

            default:
                return 1;
        }
    }

    /**
     * Accepts the fourteen codes that toChartType maps to the line kinds (plain, stacked, with
     * markers and 3-D), radar, radar with markers and the five scatter kinds. Filled radar, bubble
     * and every other type return false.
     */
    static boolean hasMarkers(int type) {
        switch (type) {
            case 32:
            case 33:
            case 35:
            case 40:
            case 41:
            case 43:
            case 196640:
            case 16384:
            case 16392:
            case 264:
            case 266:
            case 270:
            case 262:
            case 258:
                return true;

            default:
                return false;
        }
    }

    /**
     * Codes 1 to 8 map to fixed positions; 0 and any other code give best fit.
     */
    static DataLabelPosition toDataLabelPosition(int position) {
        switch (position) {
            case 1:
                return DataLabelPosition.OUTSIDE_END;

            case 2:
                return DataLabelPosition.INSIDE_END;

            case 3:
                return DataLabelPosition.CENTER;

            case 4:
                return DataLabelPosition.INSIDE_BASE;

            case 5:
                return DataLabelPosition.ABOVE;

            case 6:
                return DataLabelPosition.BELOW;

            case 7:
                return DataLabelPosition.LEFT;

            case 8:
                return DataLabelPosition.RIGHT;

            default:
                return DataLabelPosition.BEST_FIT;
        }
    }

    /**
     * The separator is compared as a character code. Comma, semicolon, newline, period and space
     * are recognized, and anything else also gives comma.
     */
    static Separator toLabelSeparator(int separator) {
        switch (separator) {
            case ',':
                return Separator.COMMA;

            case ';':
                return Separator.SEMICOLON;

            case '\n':
                return Separator.NEW_LINE;

            case '.':
                return Separator.PERIOD;

            case ' ':
                return Separator.SPACE;

            default:
                return Separator.COMMA;
        }
    }

    /**
     * Copies a rich-text range's start, length and font; only the span within the label's text is
     * recorded, not the characters themselves.
     */
    TextRun convertCharacters(Characters source) {
        TextRun targetCharacters = new TextRun();
        targetCharacters.setLength(source.getLength());
        targetCharacters.setStart(source.getStartIndex());
        targetCharacters.setFont(convertFont(source.getFont()));

        return targetCharacters;

    }
}
