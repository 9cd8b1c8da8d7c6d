/*
 * Root chart element that owns the title, legend, plot area, a primary and a secondary axis
 * layout, a data table and the series, and renders them to an image. paint first runs layoutChart,
 * which sizes and places the title, legend and plot area and has the axis layouts fit their axes.
 * It then draws the fill, plot area, chart groups, axes, title, legend and border in that order,
 * so later items sit on top. save picks an ImageIO format name and a chart style from the
 * ImageOptions, renders a BufferedImage sized from the bounds and writes it. Group and axis
 * collections are built as new objects on each request.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.AxisType;
import com.aspose.chart.enums.ChartElementPosition;
import com.aspose.chart.enums.ChartStyle;
import com.aspose.chart.enums.ChartType;
import com.aspose.chart.enums.LegendPosition;
import com.aspose.chart2.ChartConverter;
import com.aspose.cells.ImageOptions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class Chart2 extends ChartElement2
{
    private ChartConverter converter;
    /**
     * Used by paint when no bounds were set, giving a 600 by 400 chart at the origin.
     */
    public static final Rectangle2D DEFAULT_BOUNDS = new Rectangle2D.Double(0.0, 0.0, 600.0, 400.0);
    private Legend2 legend;
    private PlotArea2 plotArea;
    private TextLabel title;
    private AxisGridlines dataTable;
    /**
     * When false, a visible title's height is taken off the top of the area left for the legend
     * and plot.
     */
    private boolean titleOverlay = false;
    private boolean autoLayout = true;
    private boolean autoTitle = true;
    private ChartType chartType;
    private AxisLayout primaryLayout;
    private AxisLayout secondaryLayout;
    private SeriesCollection series = new SeriesCollection(this);
    private ChartStyle style = ChartStyle.EXCEL2007STYLE;
    
    /**
     * The chart border is visible at weight 1. The fill is automatic with this chart as its paint
     * provider, so getAutomaticPaint decides the background.
     */
    public Chart2() {
        this.setLayout(new Margins(10.0, 10.0, 10.0, 10.0));
        this.getBorder().setVisible(true);
        this.getBorder().setWeight(1.0f);
        this.getBorder().setColor(new Color(8816262));
        this.title = TextLabel.createTitle("Chart");
        this.legend = new Legend2(this);
        this.plotArea = new PlotArea2(this);
        this.primaryLayout = new AxisLayout(this, AxisGroup.xlPrimary);
        this.secondaryLayout = new AxisLayout(this, AxisGroup.xlSecondary);
        this.dataTable = new AxisGridlines(this);
        this.getFill().setAutomatic();
        this.getFill().setPaintProvider(this);
    }
    
    public ChartConverter getConverter() {
        return this.converter;
    }
    
    public void setConverter(final ChartConverter converter) {
        this.converter = converter;
    }
    
    /**
     * Returns a fresh collection on each call; callers index it from 1 up to getCount.
     */
    public LegendEntryCollection getGroupCollection() {
        return new LegendEntryCollection(this);
    }
    
    public ChartGroup getChartGroup(final int index) {
        return this.getGroupCollection().getEntry(index);
    }
    
    /**
     * Walks the groups from last to first, so when several match both type and axis group, the
     * highest-numbered one is returned; null when none match.
     */
    public ChartGroup findGroup(final ChartType type, final AxisGroup group) {
        final LegendEntryCollection groups = this.getGroupCollection();
        for (int i = groups.getCount(); i >= 1; --i) {
            final ChartGroup item = groups.getEntry(i);
            if (item.getAxisGroup() == group && item.getChartType() == type) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * A new collection holding only the groups on the given axis group; the chart keeps all of
     * its groups.
     */
    public LegendEntryCollection getGroupCollection(final AxisGroup group) {
        final LegendEntryCollection groups = this.getGroupCollection();
        // Removal runs backwards so that deleting entry i does not shift the entries still to be
        // checked.
        for (int i = groups.getCount(); i >= 1; --i) {
            if (groups.getEntry(i).getAxisGroup() != group) {
                groups.removeEntry(i);
            }
        }
        return groups;
    }
    
    /**
     * Order is primary second axis, primary value axis, then the secondary pair, with null axes
     * skipped; paint draws the axes in this order.
     */
    public AxisCollection getAllAxes() {
        final AxisCollection axes = new AxisCollection(this);
        if (this.primaryLayout.getSecondAxis() != null) {
            axes.addAxis(this.primaryLayout.getSecondAxis());
        }
        if (this.primaryLayout.getValueAxis() != null) {
            axes.addAxis(this.primaryLayout.getValueAxis());
        }
        if (this.secondaryLayout.getSecondAxis() != null) {
            axes.addAxis(this.secondaryLayout.getSecondAxis());
        }
        if (this.secondaryLayout.getValueAxis() != null) {
            axes.addAxis(this.secondaryLayout.getValueAxis());
        }
        return axes;
    }
    
    /**
     * Any group other than xlPrimary is treated as secondary. The second axis is added before the
     * value axis, which is the order Axis2.getOtherAxis indexes.
     */
    public AxisCollection getAxes(final AxisGroup group) {
        final AxisCollection axes = new AxisCollection(this);
        if (group == AxisGroup.xlPrimary) {
            if (this.primaryLayout.getSecondAxis() != null) {
                axes.addAxis(this.primaryLayout.getSecondAxis());
            }
            if (this.primaryLayout.getValueAxis() != null) {
                axes.addAxis(this.primaryLayout.getValueAxis());
            }
        }
        else {
            if (this.secondaryLayout.getSecondAxis() != null) {
                axes.addAxis(this.secondaryLayout.getSecondAxis());
            }
            if (this.secondaryLayout.getValueAxis() != null) {
                axes.addAxis(this.secondaryLayout.getValueAxis());
            }
        }
        return axes;
    }
    
    public Axis2 getAxisByType(final AxisType type, final AxisGroup group) {
        if (group == AxisGroup.xlPrimary) {
            return this.primaryLayout.getAxisByType(type);
        }
        return this.secondaryLayout.getAxisByType(type);
    }
    
    public Legend2 getLegend() {
        return this.legend;
    }
    
    public PlotArea2 getPlotArea() {
        return this.plotArea;
    }
    
    public TextLabel getTitle() {
        return this.title;
    }
    
    public AxisGridlines getDataTable() {
        return this.dataTable;
    }
    
    public SeriesCollection getSeriesCollection() {
        return this.series;
    }
    
    public Series getSeries(final int index) {
        return this.series.getSeries(index);
    }
    
    public ChartStyle getStyle() {
        return this.style;
    }
    
    public void setStyle(final ChartStyle style) {
        this.style = style;
    }
    
    /**
     * Combination is ignored, since getChartType derives it from mixed series types, and an
     * unchanged type is skipped. Otherwise the type is stored and pushed to every series. A chart
     * whose series differ reports xlCombination, so any concrete type is then applied to all of
     * them.
     */
    public void setChartType(final ChartType type) {
        if (type == ChartType.xlCombination) {
            return;
        }
        if (type == this.getChartType()) {
            return;
        }
        this.chartType = type;
        for (int i = 1; i <= this.getSeriesCollection().getSeriesCount(); ++i) {
            this.getSeriesCollection().getSeries(i).setChartType(this.chartType);
        }
    }
    
    /**
     * When series exist, the type comes from them: if all are equal it is that type, and any
     * difference gives xlCombination (for example line, line, bar). With no series the stored
     * field is returned, which is null until setChartType stores a type.
     */
    public ChartType getChartType() {
        final SeriesCollection collection = this.getSeriesCollection();
        if (collection.getSeriesCount() > 0) {
            final ChartType first = collection.getSeries(1).getChartType();
            for (int i = 2; i <= collection.getSeriesCount(); ++i) {
                if (collection.getSeries(i).getChartType() != first) {
                    return ChartType.xlCombination;
                }
            }
            return first;
        }
        return this.chartType;
    }
    
    public void setTitleOverlay(final boolean overlay) {
        this.titleOverlay = overlay;
    }
    
    /**
     * try-with-resources closes the stream. FileNotFoundException is caught before its parent
     * IOException, so an unusable path gets its own message.
     */
    public void save(final String fileName, final ImageOptions options) {
        if (fileName == null) {
            throw new IllegalArgumentException("Null File argument.");
        }
        try (final OutputStream stream = new BufferedOutputStream(new FileOutputStream(new File(fileName)))) {
            this.save(stream, options);
        }
        catch (FileNotFoundException ex) {
            throw new RuntimeException("Can not create OutputStream with given file path.");
        }
        catch (IOException ex) {
            throw new RuntimeException("Image write error.");
        }
    }
    
    public void save(final OutputStream stream, final ImageOptions options) {
        if (stream == null) {
            throw new IllegalArgumentException("Null OutputStream argument.");
        }
        // imageType is the BufferedImage type passed to renderImage; only png switches it to a
        // different type.
        int imageType = 5;
        String formatName = null;
        // Format codes 0 to 7 map to ImageIO format names, and other codes throw. Whether a writer
        // exists for the chosen name is checked only at write time.
        switch (options.getImageFormat()) {
            case 0: {
                formatName = "UNKNOWN";
                break;
            }
            case 1: {
                formatName = "bmp";
                break;
            }
            case 2: {
                formatName = "emf";
                break;
            }
            case 3: {
                formatName = "gif";
                break;
            }
            case 4: {
                formatName = "jpg";
                break;
            }
            case 5: {
                formatName = "png";
                imageType = 2;
                break;
            }
            case 6: {
                formatName = "wmf";
                break;
            }
            case 7: {
                formatName = "ico";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupport image format.");
            }
        }
        // Fashion 0 keeps the current style, 1 to 4 switch to the 2003 style, and any other value
        // switches to the 2007 style. The change stays on the chart after saving.
        final int fashion = options.getFashion();
        switch (fashion) {
            case 0: {
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4: {
                this.setStyle(ChartStyle.EXCEL2003STYLE);
                break;
            }
            default: {
                this.setStyle(ChartStyle.EXCEL2007STYLE);
                break;
            }
        }
        // The image is rendered first and written only if ImageIO has a writer for the name;
        // otherwise a RuntimeException is thrown.
        final BufferedImage image = this.renderImage(imageType);
        try {
            if (ImageIO.getImageWritersByFormatName(formatName).hasNext()) {
                ImageIO.write(image, formatName, stream);
            }
            else {
                throw new RuntimeException("Cannot find output file format encoder.");
            }
        }
        catch (IOException ex) {
            throw new RuntimeException("Image write error.");
        }
    }
    
    private BufferedImage createImage(final int width, final int height, final int type) {
        final BufferedImage image = new BufferedImage(width, height, type);
        final Graphics2D graphics = image.createGraphics();
        this.paint(graphics);
        graphics.dispose();
        return image;
    }
    
    private BufferedImage renderImage(final int type) {
        // Size covers the bounds plus their offset from the origin, plus one pixel, truncated:
        // bounds of 0, 0, 600, 400 give a 601 by 401 image.
        final BufferedImage image = this.createImage((int)(this.getWidth2() + this.getLeft() + 1.0), (int)(this.getHeight2() + this.getTop() + 1.0), type);
        return image;
    }
    
    @Override
    public void paint(final Graphics2D graphics) {
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Bounds are defaulted before layout because layoutChart reads them to place the title,
        // legend and plot area.
        if (this.getBounds() == null) {
            this.setBounds(Chart2.DEFAULT_BOUNDS);
        }
        this.layoutChart(graphics);
        super.paintFill(graphics);
        this.plotArea.paint(graphics);
        // Groups paint after the plot area and before the axes, so axis lines and labels sit over
        // the series drawing.
        final LegendEntryCollection groups = this.getGroupCollection();
        for (int i = 1; i <= groups.getCount(); ++i) {
            groups.getEntry(i).paint(graphics);
        }
        final AxisCollection axes = this.getAllAxes();
        for (int i = 1; i <= axes.getCount(); ++i) {
            axes.getAxis(i).paint(graphics);
        }
        this.title.paint(graphics);
        this.legend.paint(graphics);
        super.paintBorder(graphics);
    }
    
    /**
     * Uses up the layout bounds step by step: the title from the top, then the legend's strip,
     * then 8-pixel margins for the plot area. After that the axis layouts and the data table
     * adjust the plot area, and the axes are fitted to it.
     */
    public void layoutChart(final Graphics2D graphics) {
        final Rectangle2D bounds = this.getLayoutBounds();
        // The title is limited to 80% of the chart width before measuring. It is only centred, or
        // moved to the top, when it fits inside the bounds.
        this.title.setWidth(this.getWidth2() * 0.8);
        this.title.measure(graphics);
        if (bounds.getWidth() > this.title.getWidth2()) {
            this.title.setLeft(bounds.getCenterX() - this.title.getWidth2() / 2.0);
        }
        if (bounds.getHeight() > this.title.getHeight2()) {
            this.title.setTop(bounds.getY());
        }
        if (this.title.isVisible() && !this.titleOverlay) {
            // Example: bounds at y 10 with height 380 and a 30-high title leave y 40 and height
            // 350 for the rest.
            bounds.setRect(bounds.getX(), bounds.getY() + this.title.getHeight2(), bounds.getWidth(), bounds.getHeight() - this.title.getHeight2());
        }
        this.legend.measure(graphics);
        // area left for the plot once the legend is placed
        final Rectangle2D inner = new Rectangle2D.Double();
        // Each docked position places the legend against one side of the remaining bounds and cuts
        // its strip out of inner. For bottom, bounds at y 40 with height 350 and a 50-high legend
        // put the legend at y 340 and leave a height of 300.
        if (this.legend.getPosition() == LegendPosition.xlLegendPositionBottom) {
            this.legend.setLeft(bounds.getCenterX() - this.legend.getWidth2() / 2.0);
            this.legend.setTop(bounds.getMaxY() - this.legend.getHeight2());
            inner.setRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() - this.legend.getHeight2());
        }
        else if (this.legend.getPosition() == LegendPosition.xlLegendPositionTop) {
            this.legend.setLeft(bounds.getCenterX() - this.legend.getWidth2() / 2.0);
            this.legend.setTop(bounds.getY());
            inner.setRect(bounds.getX(), bounds.getY() + this.legend.getHeight2(), bounds.getWidth(), bounds.getHeight() - this.legend.getHeight2());
        }
        else if (this.legend.getPosition() == LegendPosition.xlLegendPositionRight) {
            this.legend.setLeft(bounds.getMaxX() - this.legend.getWidth2());
            this.legend.setTop(bounds.getCenterY() - this.legend.getHeight2() / 2.0);
            inner.setRect(bounds.getX(), bounds.getY(), bounds.getWidth() - this.legend.getWidth2(), bounds.getHeight());
        }
        else if (this.legend.getPosition() == LegendPosition.xlLegendPositionLeft) {
            this.legend.setLeft(bounds.getX());
            this.legend.setTop(bounds.getCenterY() - this.legend.getHeight2() / 2.0);
            inner.setRect(bounds.getX() + this.legend.getWidth2(), bounds.getY(), bounds.getWidth() - this.legend.getWidth2(), bounds.getHeight());
        }
        else if (this.legend.getPosition() == LegendPosition.xlLegendPositionCorner) {
            this.legend.setLeft(bounds.getMaxX() - this.legend.getWidth2());
            this.legend.setTop(bounds.getY());
            // Corner removes both the legend's height from the top and its width from the right.
            inner.setRect(bounds.getX(), bounds.getY() + this.legend.getHeight2(), bounds.getWidth() - this.legend.getWidth2(), bounds.getHeight() - this.legend.getHeight2());
        }
        else if (this.legend.getPosition() == LegendPosition.xlLegendPositionCustom) {
            // Custom position hides the legend through setVisible2 and sizes inner from the plot
            // area's own width and height.
            this.legend.setVisible2(false);
            inner.setRect(bounds.getX(), bounds.getY(), this.getPlotArea().getWidth2(), this.getPlotArea().getHeight2());
        }
        // inner replaces the bounds only when both visibility flags are set; a hidden legend
        // leaves the full area to the plot.
        if (this.legend.isVisible() && this.legend.isVisible2()) {
            bounds.setRect(inner);
        }
        if (this.plotArea.getPositionType() != ChartElementPosition.xlChartElementPositionCustom) {
            // getMargins builds a new Margins for each of these calls. The height is skipped when
            // isSelected is true, and the width when isHighlighted is true.
            this.plotArea.setLeft(this.getMargins().shrink(bounds).getX());
            this.plotArea.setTop(this.getMargins().shrink(bounds).getY());
            if (!this.plotArea.isSelected()) {
                this.plotArea.setHeight(this.getMargins().shrink(bounds).getHeight());
            }
            if (!this.plotArea.isHighlighted()) {
                this.plotArea.setWidth(this.getMargins().shrink(bounds).getWidth());
            }
        }
        this.getDataTable().drawLabels(graphics);
        // Secondary axes are laid out before primary ones.
        this.secondaryLayout.layoutPlotArea(graphics);
        this.primaryLayout.layoutPlotArea(graphics);
        // A visible data table takes its height off the plot area after the axis layouts have run,
        // unless the plot area is custom or isSelected holds.
        if (this.plotArea.getPositionType() != ChartElementPosition.xlChartElementPositionCustom && this.getDataTable().isVisible() && !this.plotArea.isSelected()) {
            this.plotArea.setHeight(this.plotArea.getHeight2() - this.getDataTable().getHeight2());
        }
        this.getDataTable().updateBounds();
        // Axes are fitted only after the plot area's final size is known.
        this.primaryLayout.fitAxesToPlotArea();
        this.secondaryLayout.fitAxesToPlotArea();
        if (this.plotArea.getPositionType() != ChartElementPosition.xlChartElementPositionCustom) {
            this.plotArea.paintEmpty(graphics);
        }
    }
    
    /**
     * Fixed 8-pixel margin on each side around the plot area.
     */
    private Margins getMargins() {
        return new Margins(8.0, 8.0, 8.0, 8.0);
    }
    
    public void initAxes(final AxisGroup group) {
        if (group == AxisGroup.xlPrimary) {
            this.primaryLayout.initAxes();
        }
        else {
            this.secondaryLayout.initAxes();
        }
    }
    
    public void initAllAxes() {
        this.primaryLayout.initAxes();
        this.secondaryLayout.initAxes();
    }
    
    @Override
    public Paint getAutomaticPaint() {
        return Color.white;
    }
}
