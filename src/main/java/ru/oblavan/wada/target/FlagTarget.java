package ru.oblavan.wada.target;

import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * A target row (wire type 2) with a flag left of the message: an empty grey box while the count
 * is below countTo, filled green once it is reached.
 */
public class FlagTarget extends BaseTarget {
    private static final double FLAG_SIZE = 14;

    private final CarvedRectangle flag;

    public FlagTarget(TargetManager manager, String message, int countTo) {
        super(manager, message, countTo);

        flag = new CarvedRectangle(2);
        flag.setOutlineColor(Palette.GREY.getColor());
        flag.setOutline(2)
                .setSize(new V3(FLAG_SIZE, FLAG_SIZE))
                .setOrigin(Relative.TOP_LEFT)
                .setAlign(Relative.TOP_LEFT)
                .setPos(new V3(PADDING, PADDING));
        addChild(flag);
        // The message moves right to make room for the flag.
        messageText.getPos().setX(PADDING * 2 + FLAG_SIZE);
        setCount(0);
    }

    /**
     * The flag is null only while the super constructor calls this.
     */
    @Override
    public void setCount(int count) {
        super.setCount(count);
        if (flag == null) return;
        flag.setColor(isReached(count) ? Palette.GREEN.getColor() : Palette.BLACK.alpha(0));
    }
}
