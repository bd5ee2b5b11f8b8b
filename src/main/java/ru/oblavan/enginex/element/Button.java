/*
 * Implements a clickable carved rectangle with a centred text label that moves smoothly between
 * four colour states: default, hover, pressed and disabled. Hover events and setActive both go
 * through updateColor, which picks the target colour in priority order: disabled, then hover, then
 * default. A left click plays a click sound and fades to the pressed colour. It then runs an empty
 * "interactive" animation whose completion calls updateColor again. When the button is inactive,
 * mouseClick rejects clicks before the superclass sees them.
 */
package ru.oblavan.enginex.element;

import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.util.ButtonColor;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.SoundUtil;
import ru.oblavan.enginex.util.V3;

public final class Button extends CarvedRectangle {

    private Text text;
    private Color defaultColor;
    private Color hoverColor;
    private Color activeColor;
    private Color disableColor;

    private boolean isActive = true;
    private boolean playSound = true;

    public Button() {
        this("");
    }

    public Button(String text) {
        this(text, ButtonColor.BLUE);
    }

    private Button(String text, ButtonColor buttonColor) {
        // The palette is applied before the label exists; this works because updateColor reads
        // only isActive and isHover.
        setButtonColor(buttonColor);

        this.text = new Text(text);
        this.text.setOrigin(Relative.CENTER).setAlign(Relative.CENTER);
        addChild(this.text);

        // Width is the label width plus 32, and height is fixed at 38; for example, a label 60
        // wide gives a 92×38 button.
        setSize(new V3(32 + this.text.getSize().getX(), 38));

        onHover((element, state) -> {
            // A disabled button ignores hover so that it keeps its disabled colour.
            if (!isActive) return;
            Animation.stop(this, "interactive");
            updateColor();
        });

        onLeftClick(element -> {
            SoundUtil.play("sounds/random/click.ogg", 1F, 1F);
            smoothChangeColor(activeColor, 0.07);
            // The callback does nothing, so the animation acts as a 0.07 timer; when it ends,
            // updateColor returns the button to its hover or default colour.
            Animation.play(element, "interactive",  0.07, (e, value) -> {
            }).onComplete(e -> updateColor());
        });
    }

    public Button setActive(boolean active) {
        // Returning early when the state is unchanged avoids stopping animations and restarting a
        // colour fade for nothing.
        if (isActive == active) return this;
        isActive = active;
        Animation.stop(this, "interactive");
        updateColor();
        return this;
    }

    private void updateColor() {
        if (!isActive) {
            smoothChangeColor(disableColor, 0.15);
            return;
        }
        if (isHover) {
            smoothChangeColor(hoverColor, 0.15);
            return;
        }
        smoothChangeColor(defaultColor, 0.15);
    }

    @Override
    public AbstractElement setColor(Color color) {
        // A colour that matches a predefined ButtonColor brings in that preset's full set of four
        // state colours; any other colour is used for every state, each held as a separate copy.
        ButtonColor buttonColor = ButtonColor.getByColor(color);
        if (buttonColor != null) setButtonColor(buttonColor);
        else {
            this.defaultColor = color;
            this.hoverColor = color.clone();
            this.activeColor = color.clone();
            this.disableColor = color.clone();
        }
        // The element receives a copy, not the stored defaultColor instance.
        super.setColor(defaultColor.clone());
        updateColor();
        return this;
    }

    private Button setButtonColor(ButtonColor buttonColor) {
        this.defaultColor = buttonColor.getDefaultColor();
        this.hoverColor = buttonColor.getHoverColor();
        this.activeColor = buttonColor.getActiveColor();
        this.disableColor = buttonColor.getDisableColor();
        super.setColor(defaultColor.clone());
        updateColor();
        return this;
    }

    @Override
    public boolean mouseClick(int button) {
        // An inactive button reports the click as unhandled and skips the superclass handling
        // altogether.
        if (!isActive) return false;
        return super.mouseClick(button);
    }

    private Button copyInto(AbstractElement buffer) {
        super.copy(buffer);
        // The buffer must be a Button, or the cast throws; the state colours are shared by
        // reference, not cloned.
        Button button = (Button) buffer;
        button.defaultColor = defaultColor;
        button.hoverColor = hoverColor;
        button.activeColor = activeColor;
        button.disableColor = disableColor;
        // Going through setActive makes the target recolour itself if its active state differs.
        button.setActive(isActive);
        button.playSound = playSound;
        // The label is copied into the target's own existing Text child, not replaced.
        text.copy(button.text);
        return button;
    }

    private Button createClone() {
        return copyInto(new Button());
    }

    @Override public CarvedRectangle clone() { return createClone(); }
    @Override public CarvedRectangle copy(AbstractElement buffer) { return copyInto(buffer); }
}
