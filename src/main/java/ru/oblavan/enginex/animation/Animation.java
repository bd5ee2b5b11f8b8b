package ru.oblavan.enginex.animation;

import dev.xdark.clientapi.event.lifecycle.GameTickPre;
import dev.xdark.clientapi.event.render.RenderTickPre;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;

/**
 * A timed update of an element: its consumer receives the eased progress from 0 to 1 over the
 * duration in seconds, and always receives exactly 1 last, a duration of 0 included. An element
 * runs at most one animation per name; playing the same name again replaces the running one
 * without firing its onComplete.
 * <p>
 * Animations advance on every frame and every game tick once registerEvents has run. The clock is
 * real time, but each game tick counts as at least 50 ms, so animations also finish when ticks
 * come faster than real time or without frames (20 ticks finish a 1 s animation).
 * <p>
 * The default easing, when none is given, is EASE_IN_CUBIC: callers pass LINEAR wherever a
 * steady rate matters (timers, endless rotations) and EASE_OUT_BACK wherever they want the
 * overshoot, so the default is neither; EASE_IN_CUBIC is the remaining named curve.
 */
public final class Animation {

    private static final EasingFunc DEFAULT_EASING = EasingFunc.EASE_IN_CUBIC;
    private static final double SECONDS_PER_TICK = 0.05;

    /**
     * Heads of the running chains, in the order they were played.
     */
    private static final List<Animation> running = new ArrayList<>();
    private static long ticks;

    private final AbstractElement element;
    private final String name;
    private final double seconds;
    private final EasingFunc easing;
    private final BiConsumer<AbstractElement, Double> update;
    private final List<Consumer<AbstractElement>> completeListeners = new ArrayList<>();
    private boolean repeat;
    /**
     * The step queued after this one by playAfter.
     */
    private Animation next;

    // Set on the chain's head only.
    private Animation current;
    private boolean stopped;

    // Set when the step starts.
    private long startNanos;
    private long startTick;

    private Animation(AbstractElement element, String name, double seconds, EasingFunc easing,
            BiConsumer<AbstractElement, Double> update) {
        this.element = element;
        this.name = name;
        this.seconds = seconds;
        this.easing = easing;
        this.update = update;
    }

    /**
     * Called once, by Enginex.finishInternalInitialize; animations played before it wait for it,
     * their clock already running.
     */
    public static void registerEvents() {
        Enginex.registerEvent(GameTickPre.class, event -> {
            ticks++;
            updateAll();
        });
        Enginex.registerEvent(RenderTickPre.class, event -> updateAll());
    }

    public static Animation play(AbstractElement element, String name, double seconds,
            BiConsumer<AbstractElement, Double> update) {
        return play(element, name, seconds, DEFAULT_EASING, update);
    }

    public static Animation play(AbstractElement element, String name, double seconds, EasingFunc easing,
            BiConsumer<AbstractElement, Double> update) {
        stop(element, name);

        final Animation animation = new Animation(element, name, seconds, easing, update);
        animation.current = animation;
        animation.start();
        running.add(animation);
        return animation;
    }

    /**
     * Cancels the chain that the element runs under this name, without firing onComplete.
     */
    public static void stop(AbstractElement element, String name) {
        final Animation head = find(element, name);
        if (head == null) return;
        head.stopped = true;
        running.remove(head);
    }

    /**
     * True from play until the end of the whole chain, both under the name it was played with and
     * under the name of the step now running.
     */
    public static boolean hasAnimation(AbstractElement element, String name) {
        return find(element, name) != null;
    }

    /**
     * Fires when this step ends, after its final update with progress 1; on the step returned by
     * playAfter, that is the end of the chain.
     */
    public Animation onComplete(Consumer<AbstractElement> listener) {
        completeListeners.add(listener);
        return this;
    }

    /**
     * A repeating step starts over at each end and never completes, so what follows it never
     * runs.
     */
    public Animation setRepeat(boolean repeat) {
        this.repeat = repeat;
        return this;
    }

    /**
     * Queues a step on the same element to start when this one ends, and returns it.
     */
    public Animation playAfter(String name, double seconds, EasingFunc easing,
            BiConsumer<AbstractElement, Double> update) {
        return queue(new Animation(element, name, seconds, easing, update));
    }

    /**
     * Queues a step on the given element, with the default easing, to start when this one ends,
     * and returns it.
     */
    public Animation playAfter(AbstractElement element, String name, double seconds,
            BiConsumer<AbstractElement, Double> update) {
        return queue(new Animation(element, name, seconds, DEFAULT_EASING, update));
    }

    private Animation queue(Animation step) {
        step.next = next;
        next = step;
        return step;
    }

    private void start() {
        startNanos = System.nanoTime();
        startTick = ticks;
    }

    private boolean matches(AbstractElement element, String name) {
        return this.element == element && this.name.equals(name);
    }

    private static Animation find(AbstractElement element, String name) {
        for (Animation head : running)
            if (head.matches(element, name) || head.current.matches(element, name)) return head;
        return null;
    }

    private static void updateAll() {
        // A copy, since updates and listeners may play or stop animations.
        for (Animation head : new ArrayList<>(running)) {
            if (head.stopped) continue;
            try {
                head.update();
            } catch (RuntimeException e) {
                // A failing animation is dropped so it does not fail again on every frame.
                e.printStackTrace();
                head.stopped = true;
                running.remove(head);
            }
        }
    }

    /**
     * Called on a chain's head; advances the step now running.
     */
    private void update() {
        final Animation step = current;
        final double elapsed = Math.max((System.nanoTime() - step.startNanos) / 1e9,
                (ticks - step.startTick) * SECONDS_PER_TICK);

        if (elapsed < step.seconds) {
            step.deliver(elapsed / step.seconds);
            return;
        }

        if (step.repeat) {
            if (step.seconds <= 0) {
                step.deliver(1);
                return;
            }
            // The phase carries over, so a steady rotation keeps its speed across the restart.
            final double phase = elapsed % step.seconds;
            step.startNanos = System.nanoTime() - (long) (phase * 1e9);
            step.startTick = ticks;
            step.deliver(phase / step.seconds);
            return;
        }

        step.deliver(1);
        // The final update may have stopped or replaced this chain.
        if (stopped) return;

        if (step.next != null) {
            current = step.next;
            current.start();
        } else {
            stopped = true;
            running.remove(this);
        }
        for (Consumer<AbstractElement> listener : new ArrayList<>(step.completeListeners))
            listener.accept(step.element);
    }

    private void deliver(double t) {
        // Easing is skipped at the end so the last value is exactly 1.
        update.accept(element, t >= 1 ? 1D : easing.ease(t));
    }
}
