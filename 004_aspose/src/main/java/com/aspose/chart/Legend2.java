package com.aspose.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;

/**
 * Represents the legend on the chart.
 */
public class Legend2 extends ChartElement2 {
	
	/** A reference to the owner chart. */
	private Chart2 chart;
	
	/** The font of the legend */
	private Font font;
	
	/** The legend position */
	private com.aspose.chart.enums.LegendPosition position;
	
	/** The default orientation of the legend*/ 
	private com.aspose.chart.enums.LegendOrientation orientation;

	/** Legend entries */
	private ChartGroupCollection entries = new ChartGroupCollection(chart);
	
	/** Whether legend visible or not */
	private boolean visible2; 						

	/** Whether manual positioning is used or not */
	private boolean manualLayout;
	
	/** Whether the legend is enabled*/
	private boolean enabled;
	
	/** The width of the legend entry */
	private double entryWidth = 10.0;
	
	 /** The height of the legend entry */
	private double entryHeight = 10.0;

	private ColorConstants layout2; 
	
    /** Whether custom font is used or not */
	private boolean customFont;
	
	
	public Legend2(Chart2 chart) {
		
		this.chart = chart;
		
		 // Initialize the legend
		manualLayout = false;
		position = com.aspose.chart.enums.LegendPosition.xlLegendPositionRight;	
		orientation = com.aspose.chart.enums.LegendOrientation.VERTICAL;	
		font = new Font("ScanSerif", Font.PLAIN, 10);
		setLayout(new Margins(5, 5, 5, 5));
		
		getBorder().setVisible(true);
		getBorder().setPaint((Paint)Color.black);
		
		getFill().setFilled(false);

		 // By default, legend present on the chart
		enabled = true;
		visible2 = true;

	}
	
	/**
	 * Determines whether the legend is visible or not.
	 */
	public boolean isVisible2() {
		return visible2;
	}
	public void setVisible2(boolean visible2) {
		this.visible2 = visible2;
	}
	
	/**
	 * Sets the font of the legend
	 */
	public void setFont(Font value) {
		customFont = false;
		font = value;
	}
	
	/**
	 * Gets/sets legend position
	 */
	public com.aspose.chart.enums.LegendPosition getPosition() {
		return position;
	}
	public void setPosition(com.aspose.chart.enums.LegendPosition value) {
		
		// Top and bottom positions lay entries out in a row; every other position stacks them in a
		// column.
		position = value;
		
		// Set the default orientation of the legend
		if (position == com.aspose.chart.enums.LegendPosition.xlLegendPositionBottom || position == com.aspose.chart.enums.LegendPosition.xlLegendPositionTop) {
			orientation = com.aspose.chart.enums.LegendOrientation.HORIZONTAL;
		} else {
			orientation = com.aspose.chart.enums.LegendOrientation.VERTICAL;
		}
	}

	/**
	 * Builds legend entries
	 */
	public void buildEntries() {
		
		// With no series the previous entries are kept unchanged.
		if (chart.getSeriesCollection().getSeriesCount() <= 0) {
			return;
		}

		// Pie charts, and a chart whose only series is smooth, get one entry per point of the
		// first series; other charts get one entry per series. Indices are 1-based.
		if (chart.getChartType() == com.aspose.chart.enums.ChartType.xlPie || 
				chart.getChartType() == com.aspose.chart.enums.ChartType.xlPieExploded || 
				(chart.getSeriesCollection().getSeriesCount() == 1 && chart.getSeries(1).isSmooth())) {
			
			ChartGroupCollection list = new ChartGroupCollection(chart);

			SeriesCollection2 points = chart.getSeries(1).getPoints();
			for (int i = 1; i <= points.getCount(); i++) {
				
				list.addGroup(new ChartSeries(chart, chart.getSeries(1), i));
			}
			
			entries = list;
		} else {
			
			ChartGroupCollection list = new ChartGroupCollection(chart);
			
			SeriesCollection series = chart.getSeriesCollection();
			for (int i = 1; i <= series.getSeriesCount(); i++) {
				
				list.addGroup(new ChartSeries(chart, series.getSeries(i), i));
			}
			
			entries = list;
		}
	}
	
	@Override
	public boolean isVisible() {
		// Visibility here is the enabled flag, which paint checks; visible2 is a separate flag
		// with its own accessors.
		return enabled;
	}

	@Override
	public void setVisible(boolean value) {
		enabled = value;
	}
	
	/*
	 * Measures the legend appearance to get its height and width
	 */
	public void measure(Graphics2D g) {

		layout2 = ColorConstants.create(entries.getCount());

		// Layout entries
		buildEntries();

		// Initialize the max height
		for (int i = 1; i <= entries.getCount(); i++) {
			entries.getGroup(i).getName().measure(g);
			// entryHeight starts from its previous value, so it never shrinks across calls and
			// stays at least 10.
			entryHeight = Math.max(entryHeight, entries.getGroup(i).getName().getHeight2());
		}

		// The marker box is square unless some entry has trendlines, which widens it to 30.
		entryWidth = entryHeight;

		// If it has trendline, there should be more width
		for (int i = 1; i <= entries.getCount(); i++) {
			
			if (entries.getGroup(i).hasTrendlines()) {
				entryWidth = 30;
				break;
			}
		}

		for (int i = 1; i <= entries.getCount(); i++) {
			
			entries.getGroup(i).getLabels().setWidth(entryWidth);
			entries.getGroup(i).getLabels().setHeight(entries.getGroup(i).getName().getHeight2());
		}

		// Calculate layout
		double width = 0.0;
		double height = 0.0;
		
		// Names and one marker each are laid end to end, height of the tallest: names 40 and 60
		// wide with 12-pixel markers give 124 before margins.
		if (orientation == com.aspose.chart.enums.LegendOrientation.HORIZONTAL) {
			
			double[] w = new double[entries.getCount()];
			double[] h = new double[entries.getCount()];
			for (int i = 1; i <= entries.getCount(); i++) {					
				w[i - 1] = entries.getGroup(i).getName().getWidth2();
				h[i - 1] = entries.getGroup(i).getName().getHeight2();
				width += w[i - 1] ;
				height = Math.max(height, h[i - 1]);
			}

			// Width is only recomputed while isHighlighted() is false, height only while
			// isSelected() is false.
			if (!isHighlighted()) {
	
				setWidth(getLayout().horizontalExtent(width + entryWidth * entries.getCount()));
			}
			if (!isSelected()) {
				setHeight(getLayout().verticalExtent(height));
			}
			
		} else {
			
			// Widest name plus one marker, and one row of the tallest height per entry: three
			// 12-pixel rows give 36 before margins.
			double[] w = new double[entries.getCount()];
			double[] h = new double[entries.getCount()];
			for(int i = 1; i <=  entries.getCount(); i++) {
				
				w[i - 1] = entries.getGroup(i).getName().getWidth2();
				h[i - 1] = entries.getGroup(i).getName().getHeight2();
				width = Math.max(width, w[i - 1]);
				height = Math.max(height, h[i - 1]);
			}
			
			if (!isHighlighted()) {
				setWidth(getLayout().horizontalExtent(width + entryWidth));
			}
			if (!isSelected()) {
				setHeight(getLayout().verticalExtent(height * entries.getCount()));
			}
		}
	}

	
	/**
	 * Renders legend entries on the graphics surface.
	 */
	@Override
	public void paint(Graphics2D g) {
		
		if (!enabled) {
			return;
		}
		
		// draw legend
		super.paint(g);
		
		// Entries start inside the layout margins.
		int left = (int)(this.getLeft() + this.getLayout().getLeft());
		int top = (int)(this.getTop() + this.getLayout().getTop());

		int count = entries.getCount();
		
		if (orientation == com.aspose.chart.enums.LegendOrientation.VERTICAL) {			
			
			for (int i = 0; i < count; i++) {
				
				ChartSeries group = entries.getGroup(i + 1);
				group.getName().setLeft(left + entryWidth);
				// Row i is centred at top + entryHeight * (i + 0.5), with the marker at left and
				// the name to its right.
				group.getName().setCenterY(top + entryHeight * (i + 0.5));

				group.getName().paint(g);
				
				group.getLabels().setLeft(left);
				group.getLabels().setCenterY(top + entryHeight * (i + 0.5));

				group.getLabels().paint(g);;
			
			}
		} else if (orientation == com.aspose.chart.enums.LegendOrientation.HORIZONTAL) {
			
			double distance = 0.0;
			
			for (int i = 0; i < count; i++) {				

				ChartSeries group = entries.getGroup(i + 1);

				group.getName().setLeft(left + distance + entryWidth);
				group.getName().setCenterY(top + entryHeight / 2);

				group.getName().paint(g);
				
				group.getLabels().setLeft(left + distance);
				group.getLabels().setCenterY(top + entryHeight / 2);

				group.getLabels().paint(g);
				
				// Advances by marker plus name width, matching the summed width from measure.
				distance += entryWidth + group.getName().getWidth2();
			
			}                
		}
	}
	
	public ChartGroupCollection getEntries() {
		return entries;
	}
}
