package ru.oblavan.wada.target;

import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * One row of the objectives list (wire type 0): the message on the left and "n/countTo" on the
 * right. Both turn green once n reaches countTo.
 */
public class BaseTarget extends CarvedRectangle {
    protected static final double WIDTH = 300;
    protected static final double PADDING = 8;

    protected final int countTo;

    protected final Text messageText;
    private final Text countText;

    /**
     * The manager is the list the row is shown in; the row never calls back into it. Long
     * messages wrap, leaving room for the counter, and the row grows to fit them.
     */
    public BaseTarget(TargetManager manager, String message, int countTo) {
        super(2);
        this.countTo = countTo;
        setColor(Palette.BLACK.alpha(0.62));

        messageText = new Text()
                .setAutoSkip(WIDTH - PADDING * 2 - 72)
                .setValue(message)
                .setOrigin(Relative.TOP_LEFT)
                .setAlign(Relative.TOP_LEFT)
                .setPos(new V3(PADDING, PADDING));
        addChild(messageText);

        countText = new Text();
        countText.setOrigin(new V3(1, 0))
                .setAlign(new V3(1, 0))
                .setPos(new V3(-PADDING, PADDING));
        addChild(countText);

        setSize(new V3(WIDTH, messageText.getSize().getY() + PADDING * 2));
        setCount(0);
    }

    /**
     * Shows the count reached. A count at or past countTo marks the target reached; a lower one
     * unmarks it again.
     */
    public void setCount(int count) {
        countText.setValue(count + "/" + countTo);
        final Palette color = isReached(count) ? Palette.GREEN : Palette.WHITE;
        messageText.setColor(color);
        countText.setColor(color);
    }

    protected final boolean isReached(int count) {
        return count >= countTo;
    }
}
