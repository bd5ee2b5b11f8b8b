/*
 * Each constant holds a TriConsumer that Aura.render calls per opaque pixel with the pixel's grid
 * x and z in a V3 and the current progress. Most set Y to a height between 0 and 1 that peaks
 * where a per-pixel value equals progress and falls to 0 at 0.2 away from it. NONE leaves Y at 0,
 * and render compares against its consumer to choose the flat quad. Positions assume the 32 by 32
 * grid with its centre at 16.
 */
package ru.oblavan.wada.aura;

import ru.oblavan.enginex.util.TriConsumer;
import ru.oblavan.enginex.util.V3;

public enum AuraAnimation {
    NONE(
            (aura, pixelPos, progress) -> {
            }
    ),
    WAVE(
            (aura, pixelPos, progress) -> {
                // Uses the mean of x and z over 32, a diagonal front. For example x = z = 16 gives
                // 0.5; with progress 0.6, |0.5 - 0.6| / 0.2 = 0.5, so y = 0.5.
                final double y = 1.0 - Math.min(Math.abs((pixelPos.getX() + pixelPos.getZ()) / 2.0 / 32.0 - progress) / 0.2, 1.0);
                pixelPos.setY(y);
            }
    ),
    PULSE_ROUND(
            (aura, pixelPos, progress) -> {
                final double distX = Math.abs(pixelPos.getX() - 16.0);
                final double distZ = Math.abs(pixelPos.getZ() - 16.0);
                // 22.62 is about 16 times the square root of 2, the centre-to-corner distance, so
                // distance maps to roughly 0..1.
                final double distProgress = Math.sqrt(distX * distX + distZ * distZ) / 22.62;
                final double y = 1.0 - Math.min(Math.abs(distProgress - progress) / 0.2, 1.0);
                pixelPos.setY(y);
            }
    ),
    PULSE_ROUND_REVERSE(
            (aura, pixelPos, progress) -> {
                final double distX = Math.abs(pixelPos.getX() - 16.0);
                final double distZ = Math.abs(pixelPos.getZ() - 16.0);
                final double distProgress = Math.sqrt(distX * distX + distZ * distZ) / 22.62;
                // Using 1 minus the distance makes the ring move inward as progress grows.
                final double y = 1.0 - Math.min(Math.abs((1.0 - distProgress) - progress) / 0.2, 1.0);
                pixelPos.setY(y);
            }
    ),
    PULSE_HORIZONTAL(
            (aura, pixelPos, progress) -> {
                // Only the X distance counts, so the front is a pair of lines parallel to Z that
                // move outward.
                final double distProgress = Math.abs(pixelPos.getX() - 16.0) / 22.62;
                final double y = 1.0 - Math.min(Math.abs(distProgress - progress) / 0.2, 1.0);
                pixelPos.setY(y);
            }
    ),
    PULSE_HORIZONTAL_REVERSE(
            (aura, pixelPos, progress) -> {
                final double distProgress = Math.abs(pixelPos.getX() - 16.0) / 22.62;
                final double y = 1.0 - Math.min(Math.abs((1.0 - distProgress) - progress) / 0.2, 1.0);
                pixelPos.setY(y);
            }
    ),
    RANDOM_UP(
            (aura, pixelPos, progress) -> {
                // About one pixel in five is raised, chosen by the per-sweep seeded Random from
                // Aura.render.
                if (aura.getRand().nextInt(5) != 0) {
                    return;
                }
                // Maps progress 0.5..1.25 to 0..1; for example 0.875 gives 0.5, so the second
                // branch yields (1 - 0.5) * 2 * multiplier. With multiplier 1.0..1.5, peaks reach
                // up to 1.5.
                progress = (progress - 0.5) / 0.75;
                final double multiplier = 1.0 + aura.getRand().nextDouble() * 0.5;
                if (progress < 0.5) {
                    pixelPos.setY(Math.max(progress * 2.0 * multiplier, 0.0));
                    return;
                }
                pixelPos.setY(Math.max((1.0 - progress) * 2.0 * multiplier, 0.0));
            }
    ),
    DOUBLE_CIRCLE(
            (aura, pixelPos, progress) -> {
                double angle;
                // The atan2 result is converted to degrees (180/π) and shifted into 0..360. Taking
                // the angle modulo 180 later gives both halves the same sweep.
                if ((angle = Math.atan2(16.0 - pixelPos.getX(), pixelPos.getZ() - 16.0) * 57.29577951308232) < 0.0) {
                    angle = 360.0 + angle;
                }
                final double angleProgress = angle % 180.0 / 180.0;
                final double y = 1.0 - Math.min(Math.abs(angleProgress - progress) / 0.2, 1.0);
                pixelPos.setY(y);
            }
    ),
    ARROW(
            (aura, pixelPos, progress) -> {
                final double distX = Math.abs(pixelPos.getX() - 16.0);
                final double distZ = Math.abs(pixelPos.getZ() - 16.0);
                final double dist = Math.sqrt(distX * distX + distZ * distZ) / 22.62;
                double angle;
                if ((angle = Math.atan2(16.0 - pixelPos.getX(), pixelPos.getZ() - 16.0) * 57.29577951308232) < 0.0) {
                    angle = 360.0 + angle;
                }
                // The angle fraction is scaled by distance, so pixels near the centre stay near 0
                // and peak early.
                final double angleProgress = angle % 180.0 / 180.0 * dist;
                final double y = 1.0 - Math.min(Math.abs(angleProgress - progress) / 0.2, 1.0);
                pixelPos.setY(y);
            }
    );

    private final TriConsumer<Aura, V3, Double> consumer;

    AuraAnimation(final TriConsumer<Aura, V3, Double> consumer) {
        this.consumer = consumer;
    }

    public final TriConsumer<Aura, V3, Double> getConsumer() {
        return this.consumer;
    }
}
