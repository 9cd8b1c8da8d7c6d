/*
 * Paints a small symbol for one chart series inside this element's shrunk bounds, choosing one of
 * three forms. It draws a horizontal line with a centred marker when the series has trendlines, a
 * marker alone for a line chart, and a filled, outlined rectangle otherwise. Fill and border are
 * taken from the Series in the constructor, while marker formats are read from it on each paint.
 * Automatic colours come from a palette indexed by series, or through the chart's converter in
 * EXCEL2003STYLE.
 */
package com.aspose.chart;

import com.aspose.chart2.ChartConverter;
import com.aspose.chart.enums.ChartStyle;
import com.aspose.chart.enums.ChartType;
import com.aspose.chart.enums.MarkerStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class SeriesRenderer extends ChartElement2 {

    private ChartSeries series;

    private Series chart;

    public SeriesRenderer(Series chart, ChartSeries series) {
        this.series = series;
        this.chart = chart;

        // paint applies these margins by shrinking the bounds before it draws.
        setLayout(new Margins(5, 1, 5, 1));

        // The fill slot takes chart.getBorder() and the border slot takes chart.getSeriesFill();
        // paint reads them back through getFill and getBorder.
        setFill(chart.getBorder());

        setBorder(chart.getSeriesFill());
    }

    public ChartSeries getSeries() {
        return this.series;
    }

    /**
     * paint uses this format for the marker's interior colour.
     */
    public FillFormat getDataLabelFormat() {
        return chart.getMarkerBorder();
    }

    /**
     * paint uses this line format for the marker outline.
     */
    public LineFormat getBorderFormat() {
        return chart.getMarkerFill();
    }

    public int getPointIndex() {
        return chart.getOrder();
    }

    public MarkerStyle getMarkerStyle() {
        return chart.getMarkerStyle();
    }

    @Override
    public void paint(Graphics2D g2d) {

        int index = getSeries().getIndex();

        // Pie charts colour each point separately, so the palette is sized by point count; all
        // other charts size it by series count.
        ColorConstants c = null;
        if (chart.getChart().getChartType() == ChartType.xlPie || chart.getChart().getChartType() == ChartType.xlPieExploded) {
            c = ColorConstants.create(chart.getPoints().getCount());
        } else {
            c = ColorConstants.create(chart.getChart().getSeriesCollection().getSeriesCount());
        }

        Rectangle2D rect = getLayout().shrink(getBounds());

        MarkerStyle type;

        if (series.hasTrendlines()) {

            if (getBorder().isAutomatic()) {
                if (chart.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) {
                    ChartConverter converter = chart.getChart().getConverter();
                    // createChartStyle receives index - 1, while the palette is read with the
                    // unshifted series index.
                    g2d.setPaint(converter.toAwtColor(converter.createChartStyle(chart.getChartType(), index - 1)));
                } else {
                    g2d.setPaint(c.getColor(series.getIndex()));
                }
                // The automatic line width scales with the element's height; for example, a
                // getHeight2 of 18 gives a width of 2.
                g2d.setStroke(new BasicStroke(((float) this.getHeight2()) / 9f));
            } else {

                g2d.setPaint(getBorder().getPaint());
                g2d.setStroke(new BasicStroke(getBorder().getWeight()));
            }

            // The line is drawn first so that the marker painted afterwards covers its middle.
            ShapeRenderer.drawLine(g2d, rect.getX(), this.getCenterY2(), rect.getMaxX(), this.getCenterY2());

            double rate = Math.min(this.getPointIndex(), rect.getHeight());

            // Marker size equals the shrunk height, so the marker spans the box vertically.
            double size = rect.getHeight();

            type = this.getMarkerStyle();

            if (type == MarkerStyle.xlMarkerStyleAutomatic) {
                // An automatic marker style is resolved from the series index through
                // ShapeRenderer.
                type = ShapeRenderer.getMarkerStyle(index);
            }

            if (getDataLabelFormat().isAutomatic()) {
                if (chart.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) {
                    ChartConverter converter = chart.getChart().getConverter();
                    g2d.setPaint(converter.toAwtColor(converter.createChartStyle(chart.getChartType(), index - 1)));
                } else {
                    g2d.setPaint(c.getColor(series.getIndex()));
                }

            } else {
                g2d.setPaint(getDataLabelFormat().getSolidColor());
            }
            // The marker is filled before it is outlined, so the outline stays on top.
            ShapeRenderer.fillMarker(g2d, this.getCenterX2(), this.getCenterY2(),
                    size, type);

            if (getBorderFormat().isAutomatic()) {
                if (chart.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) {
                    ChartConverter converter = chart.getChart().getConverter();
                    g2d.setPaint(converter.toAwtColor(converter.createChartStyle(chart.getChartType(), index - 1)));
                } else {
                    g2d.setPaint(c.getColor(series.getIndex()));
                }
                // The automatic outline width is fixed at 1 whatever the element size.
                g2d.setStroke(new BasicStroke(1f));
            } else {
                g2d.setPaint(getBorderFormat().getPaint());
                g2d.setStroke(new BasicStroke(getBorderFormat().getWeight()));
            }

            ShapeRenderer.drawMarker(g2d, this.getCenterX2(), this.getCenterY2(),
                    size, type);

        } else if (series.isLineChart()) {

            // Line charts without trendlines get only the marker, and their automatic colours
            // always come from the palette; there is no EXCEL2003STYLE branch here.
            double rate = Math.min(this.getPointIndex(), rect.getHeight());

            double size = rect.getHeight();

            type = this.getMarkerStyle();

            if (type == MarkerStyle.xlMarkerStyleAutomatic) {
                type = ShapeRenderer.getMarkerStyle(index);
            }

            if (getDataLabelFormat().isAutomatic()) {
                g2d.setPaint(c.getColor(series.getIndex()));
            } else {
                g2d.setPaint(getDataLabelFormat().getSolidColor());
            }
            ShapeRenderer.fillMarker(g2d, this.getCenterX2(), this.getCenterY2(),
                    size, type);

            if (getBorderFormat().isAutomatic()) {
                g2d.setPaint(c.getColor(series.getIndex()));
                g2d.setStroke(new BasicStroke(1f));
            } else {
                g2d.setPaint(getBorderFormat().getPaint());
                g2d.setStroke(new BasicStroke(getBorderFormat().getWeight()));
            }

            ShapeRenderer.drawMarker(g2d, this.getCenterX2(), this.getCenterY2(),
                    size, type);

        } else {
            // Replacing the layout here also changes the margins for every later paint of this
            // element, not just this branch, and the rectangle is then recomputed with the new
            // margins.
            setLayout(new Margins(4, 4, 4, 4));
            rect = getLayout().shrink(getBounds());
            if (getFill().isAutomatic()) {
                if (chart.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) {
                    ChartConverter converter = chart.getChart().getConverter();
                    g2d.setPaint(converter.toAwtColor(converter.createChartStyle(chart.getChartType(), index - 1)));
                } else {
                    g2d.setPaint(c.getColor(series.getIndex()));
                }
            } else {
                g2d.setPaint(getFill().getSolidColor());
            }
            ShapeRenderer.fillRectangle(g2d, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
            if (getBorder().isAutomatic()) {
                if (chart.getChart().getStyle() == ChartStyle.EXCEL2003STYLE) {
                    // In EXCEL2003STYLE an automatic rectangle border is black rather than the
                    // series colour.
                    g2d.setPaint(Color.black);
                } else {
                    g2d.setPaint(c.getColor(series.getIndex()));
                }
                g2d.setStroke(new BasicStroke(1f));
            } else {
                g2d.setPaint(getBorder().getPaint());
                g2d.setStroke(new BasicStroke(getBorder().getWeight()));
            }
            // The outline is drawn after the fill so the fill does not cover it.
            ShapeRenderer.drawRectangle(g2d, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
        }
    }
}
