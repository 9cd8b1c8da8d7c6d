/*
 * Groups the series of a chart that share one chart type and axis group, picks a renderer for that
 * type when constructed, and computes the value range the axes need. Membership is not stored:
 * getSeriesCollection rebuilds it on every call by scanning the chart for series whose format is
 * this very group, so each range method rescans the chart. The min and max methods walk the points
 * of each member series by 1-based index. They combine raw values per category, depending on
 * whether the type is plain, stacked or percent-stacked. paint hands drawing to the chosen
 * renderer.
 */
package com.aspose.chart;

import com.aspose.chart.enums.AxisGroup;
import com.aspose.chart.enums.AxisType;
import com.aspose.chart.enums.ChartType;
import com.aspose.chart.render.AreaRenderer;
import com.aspose.chart.render.BubblePainter;
import com.aspose.chart.render.ClusteredBarRenderer;
import com.aspose.chart.render.DoughnutRenderer;
import com.aspose.chart.render.HorizontalBarPainter;
import com.aspose.chart.render.HorizontalClusteredBarRenderer;
import com.aspose.chart.render.LineRenderer;
import com.aspose.chart.render.PercentStackedAreaRenderer;
import com.aspose.chart.render.PercentStackedLinePainter;
import com.aspose.chart.render.PieRenderer;
import com.aspose.chart.render.PlainAreaRenderer;
import com.aspose.chart.render.ScatterRenderer;
import com.aspose.chart.render.StackedBarNegativeRenderer;
import com.aspose.chart.render.StackedBarRenderer;
import com.aspose.chart.render.StackedLinePainter;
import com.aspose.chart.render.VerticalBarPainter;

import java.awt.Graphics2D;

public class ChartGroup {
	private Chart2 chart;
	private AxisGroup axisGroup;
	private ChartType chartType;
	/**
	 * Set once by the constructor from the chart type; any type without a case gets a clustered
	 * bar renderer.
	 */
	private ChartRenderer renderer;
	private boolean changed = false;
	private int overlap = 0;
	private int gapWidth = 150;
	/**
	 * Only holeSize has an initializer in this declaration, so secondSize and scale start at 0
	 * while holeSize starts at 50.
	 */
	private int secondSize, scale, holeSize = 50;
	
	public ChartGroup(Chart2 chart, ChartType chartType, AxisGroup axisID){
		super();
		this.chart = chart;
		this.axisGroup = axisID;
		this.chartType = chartType;

		
		// Several types share one renderer class. The marker variants differ only by
		// setMarkers(true), and the exploded pie and doughnut types get the same renderer as the
		// plain ones.
		switch(chartType){
			case xl3DColumn:
			case xlColumnClustered:
			case xl3DColumnClustered:
				renderer = new ClusteredBarRenderer(this);
				break;
			case xl3DColumnStacked:
			case xlColumnStacked:
				renderer = new VerticalBarPainter(this);
				break;
			case xl3DColumnStacked100:
			case xlColumnStacked100:
				renderer = new StackedBarNegativeRenderer(this);
				break;
			case xlLine:
				renderer = new LineRenderer(this);
				break;
			case xlLineMarkers:
				renderer = new LineRenderer(this);
				((LineRenderer)renderer).setMarkers(true);
				break;
			case xlXYScatter:
			case xlXYScatterSmooth:
			case xlXYScatterSmoothNoMarkers:
			case xlXYScatterLinesNoMarkers:
			case xlXYScatterLines:
				renderer = new ScatterRenderer(this);
				break;
			case xl3DLine:
				renderer = new LineRenderer(this);
				break;
			case xlLineStacked:
				renderer = new StackedLinePainter(this);
				break;
				case xlLineMarkersStacked:
				renderer = new StackedLinePainter(this);
						((StackedLinePainter)renderer).setMarkers(true);
						break;
			case xlLineStacked100:
				renderer = new PercentStackedLinePainter(this);
				break;
				case xlLineMarkersStacked100:
				renderer = new PercentStackedLinePainter(this);
						((PercentStackedLinePainter)renderer).setMarkers(true);
						break;
			case xlBarClustered:
			case xl3DBarClustered:
				renderer = new HorizontalClusteredBarRenderer(this);
				break;
			case xlBarStacked:
			case xl3DBarStacked:
				renderer = new HorizontalBarPainter(this);
				break;
			case xl3DBarStacked100:
			case xlBarStacked100:
				renderer = new StackedBarRenderer(this);
				break;
			case xl3DPie:
			case xlPie:
				renderer = new PieRenderer(this);
				break;
			case xlPieExploded:
			case xl3DPieExploded:
				renderer = new PieRenderer(this);
				break;
			case xlDoughnut:
				renderer = new DoughnutRenderer(this);
				break;
			case xlDoughnutExploded:
				renderer = new DoughnutRenderer(this);
				break;
			case xl3DArea:
			case xlArea:
				renderer = new PlainAreaRenderer(this);
				break;
			case xl3DAreaStacked:
			case xlAreaStacked:
				renderer = new AreaRenderer(this);
				break;
			case xlAreaStacked100:
			case xl3DAreaStacked100:
				renderer = new PercentStackedAreaRenderer(this);
				break;
			case xlBubble3DEffect:
			case xlBubble:
				renderer = new BubblePainter(this);
				break;
			default:
				renderer = new ClusteredBarRenderer(this);
		}
	}

	public int getOverlap() {
		return overlap;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
	
	public void setOverlap(int overlap) {
		this.overlap = overlap;
	}

	public SeriesCollection getSeriesCollection(){
		// Built fresh on each call; membership is decided by reference identity between a series'
		// format and this group.
		SeriesCollection series2 = new SeriesCollection(getChart());
		
		// Series indices are 1-based and run over every series in the chart, not only this
		// group's.
		for(int i = 1; i <= getChart().getSeriesCollection().getSeriesCount(); i++){
			Series series = getChart().getSeries(i);
			if(series.getSeriesFormat() == this){
				series2.addSeries(series);
			}
		}
		return series2;
	}

	public Series getSeries(int index){
		// The index is 1-based within this group's own series, not the chart's numbering.
		return getSeriesCollection().getSeries(index);
	}

	public int getGapWidth() {
		return gapWidth;
	}

	public void setGapWidth(int gapWidth) {
		this.gapWidth = gapWidth;
	}

	public int getSecondSize() {
		return secondSize;
	}

	public void setSecondSize(int secondSize) {
		this.secondSize = secondSize;
	}

	public int getScale() {
		return scale;
	}

	public void setHoleSize(int holeSize){
		// Values outside 10..90 are ignored and the previous hole size stays; 10 and 90 themselves
		// are accepted.
		if(holeSize < 10 || holeSize > 90){
			return;
		}
		
		this.holeSize = holeSize;
	}

	public int getHoleSize(){
		return holeSize;
	}

	public void setScale(int scale) {
		// Accepts 1..400; any other value leaves scale unchanged and enables no points.
		if(scale <= 0 || scale > 400){
			return;
		}
		
		// Before the scale is stored, every point of the group's first series is enabled.
		if(getSeries(1) != null){
			SeriesCollection2 points = getSeries(1).getPoints();
			for(int i = 1; i <= points.getCount(); i++){
				points.getItem(i).setEnabled(true);
			}
		}
		
		this.scale = scale;
	}

	public Chart2 getChart(){
		return chart;
	}

	public AxisGroup getAxisGroup() {
		return axisGroup;
	}

	public ChartType getChartType() {
		return chartType;
	}

	public boolean isPie(){
		// Only the two 2D pie types count, so xl3DPie and xl3DPieExploded return false here
		// although they get a pie renderer.
		switch(getChartType()){
			case xlPie: 
			case xlPieExploded:
				return true;
			default: 
				return false;
		}
	}
	
	public boolean isStacked(){
		// The line stacked types are listed here too, but getAxisMax and getAxisMin test for them
		// first. For those two methods, this check therefore only decides the area, bar, column
		// and pyramid stacked types.
		switch(getChartType()){
			case xl3DAreaStacked:
			case xlAreaStacked:
			case xl3DBarStacked:
			case xlBarStacked:
			case xl3DColumnStacked:
			case xlColumnStacked:
			case xlLineStacked:
			case xlLineMarkersStacked:
			case xlPyramidColStacked:
			case xlPyramidBarStacked:
				return true;
			default: 
				return false;
		}
	}
	
	public boolean isPercentStacked(){
		switch(getChartType()){
			case xlAreaStacked100:
			case xl3DAreaStacked100:
			case xl3DBarStacked100:
			case xlBarStacked100:
			case xl3DColumnStacked100:
			case xlColumnStacked100:
			case xlLineStacked100:
			case xlLineMarkersStacked100:
			case xlPyramidBarStacked100:
			case xlPyramidColStacked100:
				return true;
			default: 
				return false;
		}
	}


	public double getMaxValue(){
		// Starts at 0, so with no points or only negative scales the result is 0; it reads each
		// point's scale, not its raw value.
		double max = 0;

		SeriesCollection series = getSeriesCollection();

		for(int i = 1; i <= series.getSeriesCount(); i++){
			SeriesCollection2 points = series.getSeries(i).getPoints();
			for(int pointIndex = 1; pointIndex <= points.getCount(); pointIndex++){
				max = Math.max(max, points.getItem(pointIndex).getScale());
			}
		}

		return max;
	}

	public double getAxisMax(){
		// Order matters: the line stacked types also satisfy isStacked, so they must be caught
		// first to use the running-sum methods instead of the positive-stack total.
		if(getChartType() == ChartType.xlLineStacked100 || 
				getChartType() == ChartType.xlLineMarkersStacked100){
				return getMaxRatio();
			}else if(getChartType() == ChartType.xlLineStacked || 
					getChartType() == ChartType.xlLineMarkersStacked){
					return getMaxSumStack();
				}else if(isStacked()){
					return getMaxPositiveStack();
				}else if(isPercentStacked()){
					return getMaxPositivePercent();
				}else{
					// For plain types the result is the largest raw value over all points, floored
					// at 0.
					double max = 0;

					SeriesCollection series = getSeriesCollection();

					for(int i = 1; i <= series.getSeriesCount(); i++){
						SeriesCollection2 points = series.getSeries(i).getPoints();
						for(int pointIndex = 1; pointIndex <= points.getCount(); pointIndex++){
							max = Math.max(max, points.getItem(pointIndex).getRawValue());
						}
					}
					return max;
				}
	}
	
	public double getMaxPositivePercent(){
		int c;
		int categoryIndex;
		int j;
		SeriesCollection series;
		DataLabels2 data2;
		// c comes from the renderer's category axis, and points 1..c of every member series are
		// read, so each series is expected to have c points.
		c = renderer.getCategoryAxis().getCategoryCount();
		double[] total   = new double[c];
		double[] positiveTotal   = new double[c];
		double[] negativeTotal   = new double[c]; 
		series = getSeriesCollection();
	
		for(categoryIndex = 1; categoryIndex <= series.getSeriesCount(); categoryIndex++){
			for(j = 0; j < c; j++){
				data2 = series.getSeries(categoryIndex).getPoints().getItem(j + 1);
				// A zero value takes the negative branch but adds nothing; total sums magnitudes
				// and serves as the denominator.
				if(data2.getRawValue() > 0){
					positiveTotal [j] += data2.getRawValue();
				}else{
					negativeTotal [j] += data2.getRawValue();
				}
				total[j] += Math.abs(data2.getRawValue());
			}
		}
	
		double max = 0;
		for(j = 0; j < positiveTotal .length; j++){
			// Categories whose values are all zero are skipped, which avoids dividing by zero.
			// Example: values 3 and -1 in one category give 3/4 = 0.75.
			if(total[j] > 0) max = Math.max(max, positiveTotal [j] / total[j]);
		}
		
		return max;
	}

	public double getMaxPositiveStack(){
		int c;
		int categoryIndex;
		int j;
		SeriesCollection series;
		DataLabels2 data2;
		c = renderer.getCategoryAxis().getCategoryCount();
		double[] total   = new double[c];
		double[] positiveTotal   = new double[c];
		double[] negativeTotal   = new double[c]; 
		series = getSeriesCollection();
	
		for(categoryIndex = 1; categoryIndex <= series.getSeriesCount(); categoryIndex++){
			for(j = 0; j < c; j++){
				data2 = series.getSeries(categoryIndex).
						getPoints().getItem(j + 1);
				if(data2.getRawValue() > 0){
					positiveTotal [j] += data2.getRawValue();
				} else{
					negativeTotal [j] += data2.getRawValue();
				}
				total[j] += Math.abs(data2.getRawValue());
			}
		}
		
		double max = 0;
		for(j = 0; j < positiveTotal.length; j++){
			// The result is the tallest positive stack; values 4, -2 and 3 in one category give 7.
			max = Math.max(max, positiveTotal[j]);
		}

		return max;

	}

	public double getMinValue(){
		double min = 0;

		SeriesCollection series = getSeriesCollection();

		for(int i = 1; i <= series.getSeriesCount(); i++){
			SeriesCollection2 points = series.getSeries(i).getPoints();
			for(int pointIndex = 1; pointIndex <= points.getCount(); pointIndex++){
				// Mirrors getMaxValue: it starts at 0, so the result is never above 0.
				min = Math.min(min, points.getItem(pointIndex).getScale());
			}
		}

		return min;
	}

	public double getAxisMin(){
		if(getChartType() == ChartType.xlLineStacked100 || 
		   getChartType() == ChartType.xlLineMarkersStacked100){
			return getMinRatio();
		} else if(getChartType() == ChartType.xlLineStacked || 
		   getChartType() == ChartType.xlLineMarkersStacked){
			return getMinSumStack();
		} else if(isStacked()){
			return getMinNegativeStack();
		}else if(isPercentStacked()){
			return getMinNegativePercent();
		}else{
			double min = 0;

			SeriesCollection series = getSeriesCollection();

			for(int i = 1; i <= series.getSeriesCount(); i++){
				SeriesCollection2 points = series.getSeries(i).getPoints();
				for(int pointIndex = 1; pointIndex <= points.getCount(); pointIndex++){
					min = Math.min(min, points.getItem(pointIndex).getRawValue());
				}
			}

			return min;
		}
	}

	public double getMinPositiveValue(){
		// Starts at 1, so values of 1 or more never lower it. Values 0.2 and 5 give 0.2, values 3
		// and 5 give 1, and no positive value at all also gives 1.
		double min = 1;

		SeriesCollection series = getSeriesCollection();

		for(int i = 1; i <= series.getSeriesCount(); i++){
			SeriesCollection2 points = series.getSeries(i).getPoints();
			for(int pointIndex = 1; pointIndex <= points.getCount(); pointIndex++){
				if(points.getItem(pointIndex).getRawValue() > 0){
					min = Math.min(min, points.getItem(pointIndex).getRawValue());
				}
			}
		}

		return min;
	}
	
	public double getMinNegativePercent(){
		int c;
		int categoryIndex;
		int j;
		SeriesCollection series;
		DataLabels2 data2;
		c = renderer.getCategoryAxis().getCategoryCount();
		double[] total   = new double[c];
		double[] positiveTotal   = new double[c];
		double[] negativeTotal   = new double[c]; 
		series = getSeriesCollection();
	
		for(categoryIndex = 1; categoryIndex <= series.getSeriesCount(); categoryIndex++){
			for(j = 0; j < c; j++){
				data2 = series.getSeries(categoryIndex).getPoints().getItem(j + 1);
				if(data2.getRawValue() > 0){
					positiveTotal [j] += data2.getRawValue();
				}else{
					negativeTotal [j] += data2.getRawValue();
				}
				total[j] += Math.abs(data2.getRawValue());
			}
		}
	
		double min = 0;
		for(j = 0; j < positiveTotal .length; j++){
			// Takes the negative share of each category's magnitude, a value no greater than 0;
			// values 3 and -1 give -1/4 = -0.25.
			if(total[j] > 0) min = Math.min(min, negativeTotal [j] / total[j]);
		}
		
		return min;
	}

	public double getMinNegativeStack(){
		int c;
		int categoryIndex;
		int j;
		SeriesCollection series;
		DataLabels2 data2;
		c = renderer.getCategoryAxis().getCategoryCount();
		double[] total   = new double[c];
		double[] positiveTotal   = new double[c];
		double[] negativeTotal   = new double[c]; 
		series = getSeriesCollection();

		for(categoryIndex = 1; categoryIndex <= series.getSeriesCount(); categoryIndex++){
			for(j = 0; j < c; j++){
				data2 = series.getSeries(categoryIndex).
					getPoints().getItem(j + 1);
				if(data2.getRawValue() > 0){
					positiveTotal [j] += data2.getRawValue();
				}else{
					negativeTotal [j] += data2.getRawValue();
				}
				total[j] += Math.abs(data2.getRawValue());
			}
		}

		double min = 0;
		for(j = 0; j < positiveTotal.length; j++){
			// The result is the deepest negative stack; values -4, 2 and -3 give -7, and it is
			// never above 0.
			min = Math.min(min, negativeTotal[j]);
		}
	
		return min;
	}

	private CategoryAxis2 getCategoryAxisOf(){
		return (CategoryAxis2)getChart().getAxisByType(
				AxisType.xlCategory,
				getAxisGroup());
	}

	private double getMaxSumStack(){
		// Gets the category axis from the chart directly for this group's axis group, instead of
		// going through the renderer.
		int categoryAmount = getCategoryAxisOf().getCategoryCount();
		SeriesCollection series = getSeriesCollection();
		double[] sumValues = new double[categoryAmount];
		double value = 0;
		DataLabels2 point;

		for(int seriesIndex = 1; seriesIndex <= series.getSeriesCount(); ++seriesIndex){
			for(int i = 0; i < categoryAmount; ++i){
				point = series.getSeries(seriesIndex).getPoints ().getItem (i + 1);
				// sumValues holds the running stack height after each series, and the maximum is
				// taken over every partial sum, not just the final one. Values 5 then -3 in one
				// category give partial sums 5 and 2, so the result is 5.
				sumValues[i] += point.getRawValue();
				value = Math.max (value, sumValues[i]);
			}
		}

		return value;
	}

	private double getMinSumStack(){
		int categoryAmount = getCategoryAxisOf().getCategoryCount();
		SeriesCollection series = getSeriesCollection();
		double[] sumValues = new double[categoryAmount];
		double value = 0;
		DataLabels2 point;

		for(int seriesIndex = 1; seriesIndex <= series.getSeriesCount(); ++seriesIndex){
			for(int i = 0; i < categoryAmount; ++i){
				point = series.getSeries(seriesIndex).getPoints().getItem(i + 1);
				// Uses the same running sums as getMaxSumStack but keeps the lowest; it starts at
				// 0, so it never exceeds 0.
				sumValues[i] += point.getRawValue();
				value = Math.min (value, sumValues [i]);
			}
		}
		return value;
	}

	private double getMaxRatio(){
		int categoryAmount = getCategoryAxisOf().getCategoryCount();
		SeriesCollection series = getSeriesCollection();
		double[] sumValues = new double[categoryAmount];
		double[] absSumValues = new double[categoryAmount];
		double value = 0;
		DataLabels2 point;

		for(int seriesIndex = 1; seriesIndex <= series.getSeriesCount(); ++seriesIndex){
			for(int i = 0; i < categoryAmount; ++i){
				point = series.getSeries(seriesIndex).getPoints().getItem(i + 1);
				// The first pass needs each category's full magnitude total before any ratio can
				// be formed, which is why there are two loops.
				absSumValues [i] += Math.abs(point.getRawValue());
			}
		}

		for(int seriesIndex = 1; seriesIndex <= series.getSeriesCount(); ++seriesIndex){
			for(int i = 0; i < categoryAmount; ++i){
				point = series.getSeries(seriesIndex).getPoints().getItem(i + 1);
				sumValues[i] += point.getRawValue();
				// The second pass divides each running sum by that total. Values 2 and -2 give a
				// total of 4 and partial ratios 0.5 then 0, so 0.5. Categories with a total of 0
				// are skipped.
				if(absSumValues [i] > 0) value = Math.max(value, sumValues [i] / absSumValues [i]);
			}
		}
		return value;
	}

	private double getMinRatio(){
		int categoryAmount = getCategoryAxisOf().getCategoryCount();
		SeriesCollection series = getSeriesCollection();
		double[] sumValues = new double[categoryAmount];
		double[] absSumValues = new double[categoryAmount];
		double value = 0;
		DataLabels2 point;

		for(int seriesIndex = 1; seriesIndex <= series.getSeriesCount(); ++seriesIndex){
			for(int i = 0; i < categoryAmount; ++i){
				point = series.getSeries(seriesIndex).getPoints().getItem(i + 1);
				absSumValues [i] += Math.abs(point.getRawValue());
			}
		}

		for(int seriesIndex = 1; seriesIndex <= series.getSeriesCount(); ++seriesIndex){
			for(int i = 0; i < categoryAmount; ++i){
				point = series.getSeries(seriesIndex).getPoints().getItem(i + 1);
				sumValues[i] += point.getRawValue();
				// Uses the same ratios as getMaxRatio but keeps the lowest, never above 0.
				if(absSumValues [i] > 0) value = Math.min(value, sumValues [i] / absSumValues [i]);
			}
		}
		return value;
	}

	public void paint(Graphics2D g) {
		// The constructor assigns a renderer on every path. Any RuntimeException thrown while
		// painting is caught and discarded, so it never reaches the caller.
		if(renderer != null){
			try{
				renderer.paint(g);
			} catch(RuntimeException e){}
		}
	}

}
