/*
 * Lays out its enabled children left to right with a fixed spacing and resizes itself to fit them,
 * all on a transparent background. rescale runs before every transform and right after children
 * are added. It gives each child a top-left aligned offset and then sets the layout's own width
 * and height from the children. The inset pads all four sides.
 */
package ru.oblavan.enginex.element;

import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public class HorizontalLayout extends CarvedRectangle {
    private double spacing = 0;

    private V3 inset = new V3();

    public HorizontalLayout() {
        this(0D);
    }

    public HorizontalLayout(double spacing) {
        this.spacing = spacing;
        // Alpha 0 makes the background invisible.
        getColor().setA(0D);
        onPreTransform(element -> rescale());
    }

    public final void rescale() {
        double x = 0;
        double maxY = 0;
        // Shrinks the size in place by twice the inset; only the height is read before both
        // dimensions are overwritten at the end.
        getSize().subtract(inset.clone().multiply(2));
        for (AbstractElement child : childs) {
            if (!child.isEnabled()) continue;
            // Scaling the child's origin by the child's size offsets it for the child's origin;
            // the offset is applied with TOP_LEFT alignment.
            V3 toBeAdded = child.getOrigin().clone();
            toBeAdded.multiply(child.getSize());

            // Equals origin.y × (layout height − child height); for example, origin 0.5, height 40
            // and child height 20 give 10.
            double y = origin.getY() * size.getY() - child.getSize().getY() * origin.getY();

            toBeAdded.add(0, y, 0D);
            child.setOffset(new V3(toBeAdded.getX() + x + inset.getX(), toBeAdded.getY() + inset.getY(), 0))
                    .setAlign(Relative.TOP_LEFT);

            double childY = child.getSize().getY();
            if (childY > maxY) maxY = childY;

            x += child.getSize().getX() + spacing;
        }
        // Width is the sum of the child widths plus the spacing between them; children 30 and 50
        // with spacing 4 give x = 88, so the width is 84 plus twice the inset.
        getSize().setX(x - spacing + inset.getX() * 2).setY(maxY + inset.getY() * 2);
    }

    @Override
    public AbstractElement addChild(AbstractElement... childs) {
        super.addChild(childs);
        rescale();
        return this;
    }

    /**
     * The new spacing takes effect at the next rescale, not immediately.
     */
    public HorizontalLayout setSpacing(double spacing) {
        this.spacing = spacing;
        return this;
    }

    private HorizontalLayout copyInto(AbstractElement buffer) {
        super.copy(buffer);
        HorizontalLayout horizontalLayout = (HorizontalLayout) buffer;
        horizontalLayout.spacing = spacing;
        horizontalLayout.inset = inset.clone();
        return horizontalLayout;
    }

    private HorizontalLayout createClone() {
        return copyInto(new HorizontalLayout());
    }

    @Override public HorizontalLayout clone() { return createClone(); }
    @Override public CarvedRectangle copy(AbstractElement buffer) { return copyInto(buffer); }
}
