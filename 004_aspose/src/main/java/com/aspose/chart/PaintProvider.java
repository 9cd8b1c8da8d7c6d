/*
 * Supplies paints on demand; FillFormat uses getAutomaticPaint for automatic fills.
 */
package com.aspose.chart;

import java.awt.Paint;

public interface PaintProvider {

	Paint getAutomaticPaint();

	Paint getAlternatePaint();
}
