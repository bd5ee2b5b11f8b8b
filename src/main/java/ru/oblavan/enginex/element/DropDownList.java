/*
 * A drop-down selector: the header shows the selected name and an arrow, and a Mask child hanging
 * below it holds a VerticalLayout with one clickable row per string. Gaining focus expands it by
 * rotating the arrow, enabling the mask and animating the mask's height up to the layout's height
 * plus 6; losing focus reverses both and disables the mask once the shrink finishes. A row's left
 * click calls setSelected, which rewrites the header text. setColor and setSize push colour and
 * width down to the mask, its outline hider and every row, so those children must exist before
 * either is called.
 */
package ru.oblavan.enginex.element;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.enginex.util.sound.Sound;
import ru.oblavan.enginex.util.sound.SoundPlayer;

public class DropDownList extends CarvedRectangle {
    private Image arrow;
    protected final Text selectedElementText;

    private Mask mask;
    private Rectangle maskOutlineHider;
    private VerticalLayout layout;

    /**
     * Guards the focus handler so a repeated focus or blur event does not restart the expand or
     * collapse animations.
     */
    private boolean isExpanded;
    /**
     * The hover animation blends between these two; both are set in setColor, with hoverColor
     * being the brighter palette shade.
     */
    private Color baseColor, hoverColor;
    protected DropDownElement selectedElement;

    protected List<BiConsumer<DropDownList, DropDownElement>> onSelectListeners;

    private DropDownList(String... elements) {
        this(Palette.BLUE, elements);
    }

    public DropDownList(Palette color, String... elements) {
        this(color.getColor(), elements);
    }

    private DropDownList(Color color, String... elements) {
        // At least one name is required because setElements selects the first row.
        if (elements.length <= 0)
            throw new IllegalArgumentException("The DropDownList must contain at least one element");

        mask = new Mask();
        // The mask is top-centre anchored to the header's bottom edge and starts disabled with
        // height 0; its y of -6 tucks it 6 units under the header, which is why the open height
        // adds 6 and the layout sits 6 down inside it.
        mask.setCarveCorners(false, false, true, true)
            .setOrigin(new V3(0.5, 0))
            .setAlign(new V3(0.5, 1))
            .setColor(Palette.BLUE.alpha(0.62))
            .setSize(new V3(197, 0))
            .setEnabled(false)
            .setPos(new V3(0, -6)).setRenderLayer(1);
        addChild(mask);

        // A 4-unit strip across the top of the mask in the mask's colour, kept 4 narrower than the
        // list by setSize.
        maskOutlineHider = new Rectangle();
        maskOutlineHider.setOriginAndAlign(Relative.TOP)
            .setPos(new V3(0, -1))
            .setSize(new V3(193, 4))
            .setColor(Palette.BLUE.alpha(0.62));
        mask.addChild(maskOutlineHider);

        // The arrow starts at 180 degrees, meaning collapsed; expanding animates it to 0 and
        // collapsing back to 180.
        arrow = new Image("enginex:textures/drop_down_arrow");
        arrow.setOrigin(Relative.CENTER)
            .setAlign(Relative.RIGHT)
            .setPos(new V3(-20, 0))
            .setSize(new V3(16, 16))
            .setRotation(new V3(0, 0, 180));
        addChild(arrow);

        selectedElementText = new Text();
        selectedElementText.setOriginAndAlign(Relative.LEFT).setPos(new V3(12.0, 0.0));
        addChild(selectedElementText);

        layout = new VerticalLayout(0);
        layout.setOriginAndAlign(Relative.TOP).setPos(new V3(0, 6));
        mask.addChild(layout);

        // Rows are built first so that setSize and setColor reach them; each row's own constructor
        // reads the list's size and colour before these two calls overwrite them.
        setElements(elements);
        setSize(new V3(197, 38));
        setColor(color);

        onFocused((element, isFocused) -> {
            if (isFocused) {
                if (!isExpanded) {

                    isExpanded = true;
                    setInteractive(false);
                    // Makes this list the focused element if the hover controller reports another
                    // one.
                    if (Enginex.getHoverController().getFocusedElement() != this)
                        Enginex.getHoverController().setFocusedElement(this);

                    Animation.play(arrow, "rotate", 0.1, (e, progress) -> {
                        arrow.getRotation().setZ(180 - 180 * progress);
                    });

                    mask.setEnabled(true);
                    Animation.play(mask, "play", 0.1, (e, progress) -> {
                        // The target height is re-read each frame from the layout, so with a
                        // 114-tall layout the mask grows from 0 to 120 over 0.1.
                        double endHeight = 6 + layout.getSize().getY();
                        mask.getSize().setY(endHeight * progress);
                    });
                }

                // The click sound plays on every focus-gain event, including when the list is
                // already expanded.
                SoundPlayer.play(Sound.RANDOM_CLICK, 1, 1.3f);
            } else {
                if (isExpanded) {
                    isExpanded = false;
                    setInteractive(true);

                    Animation.play(arrow, "rotate", 0.1, (e, progress) -> {
                        arrow.getRotation().setZ(180 * progress);
                    });
                    // Shrinks from the full height to 0, then disables the mask when the animation
                    // completes.
                    Animation.play(mask, "play", 0.1, (e, progress) -> {
                        double endHeight = 6 + layout.getSize().getY();
                        mask.getSize().setY(endHeight - endHeight * progress);
                    }).onComplete(animated -> animated.setEnabled(false));
                }
            }
        });
        // Entering hover blends the colour from base to hover over 0.1; leaving runs the same
        // blend with progress reversed.
        onHover((element, isHover) -> {
            if (isHover) {
                Animation.play(element, "interactive", 0.1, (e, progress) -> {
                    element.getColor().set(baseColor.progressTo(hoverColor, progress));
                });
            } else {
                Animation.play(element, "interactive", 0.1, (e, progress) -> {
                    element.getColor().set(baseColor.progressTo(hoverColor, 1 - progress));
                });
            }
        });

    }

    /**
     * Discards the old rows, creates one per name with its array position as index, and selects
     * the first.
     */
    private void setElements(String... elements) {
        if (elements.length <= 0)
            throw new IllegalArgumentException("The DropDownList must contain at least one element");

        layout.clearChilds();
        for (int i = 0; i < elements.length; i++)
            layout.addChild(new DropDownElement(elements[i], i));
        // The cast holds because the loop above adds only DropDownElement rows.
        setSelected((DropDownElement) layout.getChilds().get(0));
    }

    public DropDownList setSelected(DropDownElement element) {
        // Reselecting the current row returns without touching the header text.
        if (element == selectedElement) return this;
        selectedElement = element;
        selectedElementText.setValue(element.getName());
        return this;
    }

    @Override
    public final AbstractElement setColor(Color color) {
        baseColor = color.clone();
        // Rows get this same brighter shade, which their own setColor turns into a hover colour
        // over an otherwise transparent row.
        hoverColor = Palette.getBrighterColor(color);

        mask.setColor(color.clone());
        maskOutlineHider.setColor(color.clone());

        Color brighterColor = Palette.getBrighterColor(color);
        for (AbstractElement abstractElement : layout.getChilds())
            abstractElement.setColor(brighterColor.clone());

        return super.setColor(color);
    }

    @Override
    public final AbstractElement setSize(V3 size) {
        // A width of 197 gives the mask and layout 197 and the outline hider and every row 193,
        // after which the layout is rescaled.
        double width = size.getX();

        mask.getSize().setX(width);
        maskOutlineHider.getSize().setX(width - 4);

        layout.getSize().setX(width);
        for (AbstractElement abstractElement : layout.getChilds())
            abstractElement.getSize().setX(width - 4);
        layout.rescale();

        return super.setSize(size);
    }

    /**
     * Copies base properties, then rebuilds the target's rows from this list's names, so the
     * target's selection resets to its first row; the target must be a DropDownList.
     */
    private DropDownList copyProperties(AbstractElement aim) {
        super.copy(aim);

        final DropDownList copy = (DropDownList) aim;
        List<String> elements = new ArrayList<>();
        for (AbstractElement abstractElement : layout.getChilds())
            elements.add(((DropDownElement) abstractElement).getName());

        copy.setElements(elements.toArray(new String[0]));
        return copy;
    }

    private DropDownList createClone() {
        // The two placeholder names are replaced when copyProperties calls setElements.
        return copyProperties(new DropDownList("...", "..."));
    }

    @Override
    public final CarvedRectangle clone() {
        return createClone();
    }

    @Override
    public final CarvedRectangle copy(AbstractElement aim) {
        return copyProperties(aim);
    }

    public final class DropDownElement extends Button {
        private final int index;

        /**
         * The index is fixed at creation as the row's position in the name array.
         */
        private DropDownElement(String name, int index) {
            super(name);
            this.index = index;

            setOutline(0);
            setOrigin(Relative.CENTER);
            setSize(new V3(DropDownList.this.getSize().getX() - 4, 38));
            setColor(Palette.getBrighterColor(DropDownList.this.getColor()));

            getText().setOriginAndAlign(Relative.LEFT)
                .setPos(new V3(12.0, 0.0));
            // Clicking the row makes it the outer list's selected element.
            onLeftClick((a) -> DropDownList.this.setSelected(this));
        }

        @Override
        public final AbstractElement setColor(Color color) {
            // The given colour is kept only as the hover colour; the default, active and disabled
            // colours are fully transparent, so an idle row shows no fill.
            hoverColor = color;
            color = color.alpha(0);
            defaultColor = color;
            activeColor = color;
            disableColor = color;
            // A copy, so colour animations on the row never change the stored colours.
            this.color = color.clone();
            return this;
        }

        public final String getName() {
            // The row's name is the text shown on the button.
            return text.getText();
        }

        public final int getIndex() {
            return index;
        }

    }

}
