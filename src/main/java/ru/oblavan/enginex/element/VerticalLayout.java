package ru.oblavan.enginex.element;

import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * Column layout: places enabled children top to bottom and resizes itself to fit them. Its colour
 * starts transparent.
 */
public class VerticalLayout extends CarvedRectangle {
    private double spacing = 0;

    private V3 inset = new V3();

    public VerticalLayout() {
        this(0D);
    }

    public VerticalLayout(double spacing) {
        this.spacing = spacing;
        getColor().setA(0D);
        onPreTransform(element -> rescale());
    }

    public final void rescale() {
        double y = 0;
        double maxX = 0;
        // Removes the insets so the horizontal placement below uses the inner width from the
        // previous pass.
        getSize().subtract(inset.clone().multiply(2));
        for (AbstractElement child : childs) {
            // Disabled children take no space in the column.
            if (!child.isEnabled()) continue;
            V3 toBeAdded = child.getOrigin().clone();
            toBeAdded.multiply(child.getSize());

            // Equals origin.x * (layout width - child width), so children align horizontally to
            // the layout's own origin. Origin 0.5 centres them.
            double x = origin.getX() * size.getX() - child.getSize().getX() * origin.getX();

            toBeAdded.add(x, 0, 0D);
            child.setOffset(new V3(toBeAdded.getX() + inset.getX(), toBeAdded.getY() + y + inset.getY(), 0))
                    .setAlign(Relative.TOP_LEFT);

            double childX = child.getSize().getX();
            if (childX > maxX) maxX = childX;

            y += child.getSize().getY() + spacing;
        }
        // The trailing spacing is removed. Children 10 and 20 high with spacing 5 and no inset
        // give y = 40 and height 35. With no enabled child the height is 0.
        getSize().setX(maxX + inset.getX() * 2).setY(Math.max(y - spacing, 0) + inset.getY() * 2);
    }

    @Override
    public AbstractElement addChild(AbstractElement... childs) {
        super.addChild(childs);
        // Re-laid out at once so the size is correct before the next pre-transform pass.
        rescale();
        return this;
    }

    /**
     * Space between the children and the edges, on each side; applied at once.
     */
    public VerticalLayout setInset(V3 inset) {
        this.inset = inset;
        rescale();
        return this;
    }

    @Override
    public VerticalLayout clone() {
        return copy(new VerticalLayout());
    }

    @Override
    public VerticalLayout copy(AbstractElement buffer) {
        super.copy(buffer);
        final VerticalLayout verticalLayout = (VerticalLayout) buffer;
        verticalLayout.spacing = spacing;
        verticalLayout.inset = inset.clone();
        return verticalLayout;
    }
}
