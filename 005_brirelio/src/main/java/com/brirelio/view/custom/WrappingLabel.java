package com.brirelio.view.custom;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

/**
 * A {@link JLabel} whose preferred and minimum heights follow the word-wrapped height of its
 * {@code <html>} text at the label's current width, rather than the single-line height.
 *
 * <p>When the label has a width and no explicit preferred size, the HTML view stored in the
 * {@code "html"} client property is laid out at that width (minus insets) and its vertical
 * span is used as the preferred height. The minimum height is floored at the preferred
 * height, and a change of width triggers a revalidation so the height is recomputed.</p>
 */
public final class WrappingLabel extends JLabel {

    @Override
    public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        View view = (View) getClientProperty(BasicHTML.propertyKey);
        // Before the first layout the width is 0, so the single-line size is used. setBounds then
        // triggers the wrapped recomputation.
        if (!isPreferredSizeSet() && view != null && getWidth() > 0) {
            Insets insets = getInsets();
            // A height of 0 lets the view wrap at this width. Math.max keeps the width at least 1
            // when the insets are wider than the label.
            view.setSize(Math.max(1, getWidth() - insets.left - insets.right), 0);
            // Rounds up so the last line is not clipped; for example, a span of 37.2 plus insets
            // of 2 and 2 gives 42.
            int wrappedHeight = (int) Math.ceil(view.getPreferredSpan(View.Y_AXIS)) + insets.top + insets.bottom;
            return new Dimension(pref.width, wrappedHeight);
        }
        return pref;
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension min = super.getMinimumSize();
        if (isMinimumSizeSet()) {
            return min;
        }
        // Flooring at the wrapped height stops layouts from squeezing the label below its text.
        return new Dimension(min.width, Math.max(min.height, getPreferredSize().height));
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Compared before super.setBounds, which changes getWidth(). Height-only changes do not
        // revalidate, which avoids a layout loop.
        boolean widthChanged = width != getWidth();
        super.setBounds(x, y, width, height);
        if (widthChanged) {
            revalidate();
        }
    }
}
