/*
 * Draws one booster as a progress bar, with its name on the left and the granting player's name on
 * the right. The bar's progress is driven by a timer that BoosterManager sets, and when progress
 * reaches zero the element asks the manager to remove it. While it is hovered and no screen or
 * only chat is open, it renders a tooltip with the remaining time split into days, hours, minutes
 * and seconds. A player name too wide for the free space scrolls inside a mask as two alternating
 * copies.
 */
package ru.oblavan.wada.booster;

import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.gui.ingame.ChatScreen;
import dev.xdark.clientapi.language.Locale;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.Mask;
import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.CustomTooltip;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.i18n.I18n;

/**
 * Progress bar for a single active booster, with a remaining-time tooltip
 */
public final class BoosterElement extends ProgressBar {

    private final UUID uuid;

    public BoosterElement(UUID uuid, String emoji, String boost, String player, Color color) {
        super(0D, 0D, color);
        this.uuid = uuid;

        this.setCarveSize(2D);
        this.setSize(new V3(281, 32));
        this.setProgress(1D);
        this.setInteractive(true);
        this.onPostRender(element -> {
            Screen screen = Enginex.getScreen();
            if (!isHover) return;
            if (screen == null || screen instanceof ChatScreen) {
                CustomTooltip customTooltip = Enginex.getCustomTooltip();
                // endTime is the inherited timer end in milliseconds; the remainder is truncated
                // to whole seconds.
                int seconds = (int) ((endTime - System.currentTimeMillis()) / 1000L);
                String time;
                if (seconds == 0) {
                    time = "";
                } else {
                    // Example: 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
                    int days = (int) Math.floor(seconds / 86400.0F);
                    int hours = (int) Math.floor((seconds - 86400.0F * days) / 3600.0F);
                    int minutes = (int) Math.floor((seconds - 86400.0F * days - hours * 3600) / 60.0F);
                    int secs = seconds % 60;
                    List<Object> parts = new ArrayList<>();
                    Locale currentLocale = Enginex.getClientApi().languageManager().getCurrentLocale();
                    if (days > 0) {
                        parts.add(currentLocale.formatMessage(I18n.of("wada.booster.time.day", days), new Object[0]));
                    }
                    // A unit is listed if it or any larger unit is nonzero, so 3600 seconds shows
                    // hours, minutes and seconds as 1, 0 and 0.
                    if (hours > 0 || days > 0) {
                        parts.add(currentLocale.formatMessage(I18n.of("wada.booster.time.hour", hours), new Object[0]));
                    }
                    if (minutes > 0 || hours > 0 || days > 0) {
                        parts.add(currentLocale.formatMessage(I18n.of("wada.booster.time.min", minutes), new Object[0]));
                    }
                    if (secs > 0 || minutes > 0 || hours > 0 || days > 0) {
                        parts.add(currentLocale.formatMessage(I18n.of("wada.booster.time.sec", secs), new Object[0]));
                    }
                    time = I18n.of("wada.booster.time", parts.toArray(new Object[0]));
                }
                customTooltip.render(I18n.of("wada.booster.tooltip", time));
            }
        });

        text
                .setValue(I18n.of("wada.booster.name", emoji, boost))
                .setOrigin(Relative.LEFT)
                .setAlign(Relative.LEFT)
                .setPos(new V3(8, 0));
        this.onChangeProgress((element, progress) -> {
            // Only the change to zero progress removes the booster; the manager ignores a UUID it
            // no longer holds.
            if (progress != 0D) return;
            BoosterManager.get().removeBooster(uuid);
        });

        Text playerText = new Text(Enginex.clearAmpCodes(player));
        // Width left for the player name after the booster name text.
        double maxPlayerSize = 257D - text.getSize().getX();
        if (playerText.getSize().getX() > maxPlayerSize) {
            Mask mask = new Mask(false);
            mask
                    .setOrigin(Relative.RIGHT)
                    .setAlign(Relative.RIGHT)
                    .setPos(new V3(-8, 0))
                    .setSize(new V3(maxPlayerSize, 32));
            addChild(mask);

            playerText.setOrigin(Relative.RIGHT).setAlign(Relative.RIGHT);
            mask.addChild(playerText);

            // Spacing between the two copies: the scaled name width plus a 32-unit gap.
            double maxOffset = (playerText.getSize().getX() * playerText.getAbsoluteScale().getX()) + 32;
            Text playerText2 = new Text(Enginex.clearAmpCodes(player))
                    .setOrigin(Relative.RIGHT)
                    .setAlign(Relative.RIGHT)
                    .setPos(new V3(-maxOffset, 0));
            mask.addChild(playerText2);

            // Both copies drift right by 1.25 per partial tick. A copy that passes maxOffset jumps
            // back by twice that distance, behind the other copy, so the two copies take turns
            // crossing the mask.
            onPreRender(element -> {
                double offset = 1.25D * Enginex.getPartialTicks();
                playerText.getPos().add(offset, 0, 0);
                playerText2.getPos().add(offset, 0, 0);

                if (playerText.getPos().getX() > maxOffset) playerText.getPos().subtract(maxOffset * 2D, 0, 0);
                if (playerText2.getPos().getX() > maxOffset) playerText2.getPos().subtract(maxOffset * 2D, 0, 0);
            });
        } else {
            // The name fits without scrolling, so it sits 8 units from the right edge.
            playerText.setOrigin(Relative.RIGHT).setAlign(Relative.RIGHT).setPos(new V3(-8, 0));
            addChild(playerText);
        }
    }

}
