package ru.oblavan.wada.target;

import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * A target row (wire type 1) with a bar under the message, filled count/countTo. A countTo of 0
 * or less shows the bar full.
 */
public class ProgressBarTarget extends BaseTarget {
    private static final double BAR_HEIGHT = 6;

    private final ProgressBar bar;

    public ProgressBarTarget(TargetManager manager, String message, int countTo) {
        super(manager, message, countTo);

        bar = new ProgressBar(0);
        bar.setCarveSize(1)
                .setSize(new V3(WIDTH - PADDING * 2, BAR_HEIGHT))
                .setOrigin(Relative.BOTTOM_LEFT)
                .setAlign(Relative.BOTTOM_LEFT)
                .setPos(new V3(PADDING, -PADDING));
        addChild(bar);
        // The row grows by the bar and the gap above it.
        getSize().setY(getSize().getY() + BAR_HEIGHT + PADDING);
        setCount(0);
    }

    /**
     * The bar is null only while the super constructor calls this.
     */
    @Override
    public void setCount(int count) {
        super.setCount(count);
        if (bar == null) return;
        bar.setProgress(countTo > 0 ? (double) count / countTo : 1);
    }
}
