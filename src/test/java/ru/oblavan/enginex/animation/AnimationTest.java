/*
 * Checks the Animation scheduler, whose updates are driven by the ticks of a headless client. The
 * tests cover a chained step under a second name, completion callbacks, stopping, replacing an
 * animation under the same name, and zero-length animations. Every callback appends to a log list,
 * and the assertions read the order of its entries.
 */
package ru.oblavan.enginex.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.element.Rectangle;
import standin.StandInClient;

class AnimationTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
        client.tick(5);
    }

    @Test
    void completesWithOneAndChainsTheNextStep() {
        final Rectangle element = new Rectangle();
        final List<String> log = new ArrayList<>();
        // Both steps last 0.5. As the log shows, the ten ticks below are enough for the first step
        // to reach progress 1.0.
        Animation.play(element, "grow", 0.5, EasingFunc.LINEAR, (it, progress) -> log.add("grow " + progress))
                .onComplete(it -> log.add("grow done"))
                .playAfter("shrink", 0.5, EasingFunc.LINEAR, (it, progress) -> log.add("shrink " + progress))
                .onComplete(it -> log.add("chain done"));
        assertTrue(Animation.hasAnimation(element, "grow"));

        client.tick(10);
        assertTrue(log.contains("grow 1.0"));
        // onComplete runs directly after the update that reports 1.0, before anything else is
        // logged.
        assertEquals("grow done", log.get(log.indexOf("grow 1.0") + 1));
        assertFalse(log.stream().anyMatch(it -> it.startsWith("shrink")), "the next step starts on a later update");
        // The chain goes on under both names.
        assertTrue(Animation.hasAnimation(element, "grow"));
        assertTrue(Animation.hasAnimation(element, "shrink"));

        client.tick();
        // The first shrink update reports a progress of the form 0.x, below 1.
        assertTrue(log.get(log.size() - 1).matches("shrink 0\\..*"), "the next step starts from its own beginning");
        client.tick(10);
        assertEquals("shrink 1.0", log.get(log.size() - 2));
        assertEquals("chain done", log.get(log.size() - 1));
        // grow's callback ran only once, even though the chain stayed registered under its name
        // until the end.
        assertEquals(1, log.stream().filter(it -> it.equals("grow done")).count());
        assertFalse(Animation.hasAnimation(element, "grow"));
        final int size = log.size();
        client.tick(3);
        assertEquals(size, log.size(), "a finished animation gets no more updates");
    }

    @Test
    void stopAndReplaceSkipOnCompleteAndZeroEndsAtOnce() {
        final Rectangle element = new Rectangle();
        final List<String> log = new ArrayList<>();
        Animation.play(element, "fade", 0.5, (it, progress) -> log.add("stopped " + progress))
                .onComplete(it -> log.add("stopped done"));
        // Stopped before any tick, so fade logs nothing, not even from its onComplete.
        Animation.stop(element, "fade");
        Animation.play(element, "move", 0.5, (it, progress) -> log.add("old " + progress))
                .onComplete(it -> log.add("old done"));
        // A second play under "move" replaces the first, so the old listeners never run.
        Animation.play(element, "move", 0.5, (it, progress) -> { })
                .onComplete(it -> log.add("new done"));
        // With zero duration, the first update reports exactly 1.0 and completes at once.
        Animation.play(element, "now", 0, (it, progress) -> log.add("now " + progress))
                .onComplete(it -> log.add("now done"));

        client.tick(12);
        // Only the replacing animation and the zero-length one complete; the zero one with exactly 1.
        assertTrue(log.remove("new done"));
        assertEquals("[now 1.0, now done]", log.toString());
    }
}
