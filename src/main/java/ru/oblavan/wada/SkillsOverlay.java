/*
 * Keeps a bottom-right row of skill cards, each with an icon, its key label and a cooldown fill,
 * and changes it on server packets. Cards are stored by UUID in a map and also sit as children of
 * the single horizontal layout. remove(UUID) takes a card out of both. activate fills a card's bar
 * and starts a timer, and the bar's progress listener shows the whole seconds left, putting the
 * key label back once progress reaches 0.
 */
package ru.oblavan.wada;

import java.util.HashMap;
import java.util.UUID;

import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.HorizontalLayout;
import ru.oblavan.enginex.element.Image;
import ru.oblavan.enginex.element.Mask;
import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public final class SkillsOverlay {
    private static final SkillsOverlay INSTANCE = new SkillsOverlay();

    private final HorizontalLayout layout;
    private final HashMap<UUID, Skill> skills = new HashMap<>();

    private SkillsOverlay() {
        layout = new HorizontalLayout(10);
        // Anchored to the bottom-right of the screen, 16 in from the side and 53 up from the
        // bottom.
        layout.setOrigin(Relative.BOTTOM_RIGHT).setAlign(Relative.BOTTOM_RIGHT).setPos(new V3(-16, -53));
        Overlay.add(layout);
    }

    public static SkillsOverlay get() {
        return INSTANCE;
    }

    // double posY
    public final void setPosY(ModTransfer data) {
        final double posY = data.readDouble();

        // The value is negated before it is stored, so a posY of 53 restores the starting offset
        // of -53.
        layout.getPos().setY(-posY);
    }

    // uuid, string url, string activateKey
    public final void show(ModTransfer data) {
        final UUID uuid = UUID.fromString(data.readString());

        // Removes any card already under this UUID first, so showing the same UUID again replaces
        // the card instead of adding a second one.
        remove(uuid);

        final String url = data.readString();
        final String activateKey = data.readString();

        final Skill skill = new Skill(url, activateKey);
        layout.addChild(skill);
        skills.put(uuid, skill);
    }

    // uuid
    public final void remove(ModTransfer data) {
        final UUID uuid = UUID.fromString(data.readString());

        remove(uuid);
    }

    private void remove(UUID uuid) {
        // An unknown UUID is ignored.
        if (!skills.containsKey(uuid)) return;

        final Skill skill = skills.remove(uuid);

        layout.getChilds().remove(skill);
    }

    // uuid, double seconds
    public final void activate(ModTransfer data) {
        final UUID uuid = UUID.fromString(data.readString());

        // An unknown UUID returns before the seconds value is read.
        if (!skills.containsKey(uuid)) return;

        final Skill skill = skills.get(uuid);

        skill.activate(data.readDouble());
    }

    public static final class Skill extends CarvedRectangle {
        private final Image image;
        private final Text keyText;
        private final ProgressBar progressBar;
        private final String key;

        public Skill(String url, String key) {
            super(2);

            setSize(new V3(56, 80));
            setColor(Palette.BLACK.alpha(0.62));
            setOutlineColor(Palette.GREY.alpha(0.62));
            setOutline(2);

            this.key = key;

            progressBar = new ProgressBar(0);
            // An 80×56 bar turned -90 degrees fills the 56×80 card upright from its bottom-left.
            // Its background is fully transparent, so only the red fill shows.
            progressBar
                    .setCarveSize(2)
                    .setSize(new V3(80, 56))
                    .setColor(new Color(0, 0, 0, 0))
                    .setRotation(new V3(0, 0, -90))
                    .setAlign(Relative.BOTTOM_LEFT);
            progressBar.getBar()
                    .setOutline(2)
                    .setColor(Palette.RED.alpha(0.62));
            addChild(progressBar);

            Mask mask = new Mask();
            // Clips the 48×48 icon to a carved square 4 below the card's top.
            mask.setCarveSize(2)
                    .setOrigin(Relative.TOP)
                    .setAlign(Relative.TOP)
                    .setPos(new V3(0, 4))
                    .setSize(new V3(48, 48));
            addChild(mask);

            image = new Image(url);
            image.setSize(new V3(48, 48));
            mask.addChild(image);

            keyText = new Text('[' + key + ']');
            keyText.setOrigin(Relative.BOTTOM)
                    .setAlign(Relative.BOTTOM)
                    .setPos(new V3(0, -6))
                    .setColor(new Color("FFCA42"))
                    .setRenderLayer(1);
            addChild(keyText);

            progressBar.onChangeProgress((progressElement, progress) -> {
                // Progress 0 ends the cooldown: the bracketed key and its yellow colour come back.
                if (progress == 0) {
                    keyText.setValue('[' + this.key + ']')
                            .setColor(new Color("FFCA42"));
                } else {
                    // Seconds left are the timer length times the remaining progress, rounded up.
                    // A 5000 ms timer at progress 0.42 gives 2100 ms, which is 2.1 and shows as
                    // "3".
                    final long time = progressBar.getTimerEnd() - progressBar.getTimerStart();
                    final long seconds = (long) Math.ceil((time * progress) / 1000);
                    keyText.setValue(String.valueOf(seconds));
                }
            });
        }

        public final void activate(double seconds) {
            // Jumps straight to full with no animation, then starts a timer of seconds × 1000 ms,
            // so 2.5 gives 2500. The listener reads this length back as end minus start.
            progressBar.setProgressInstant(1);
            progressBar.setTimer((long) (seconds * 1000));
            // The grey colour marks the cooldown and stays until progress reaches 0.
            keyText.setColor(Palette.LIGHT_GREY);
        }
    }
}
