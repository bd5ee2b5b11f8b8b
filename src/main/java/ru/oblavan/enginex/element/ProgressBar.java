/*
 * A bar that fills a dark background in proportion to a progress value clamped to 0..1, eased
 * toward a target each frame and optionally driven by a countdown. setProgress sets only the
 * target needProgress; preRender moves the rendered progress toward it and internalSetProgress
 * resizes the inner bar and notifies change listeners. While the clock is before endTime,
 * preRender replaces the target with the remaining fraction of the timer, can write the remaining
 * seconds into the text and calls timer-tick listeners. When the timer runs out the bar snaps to 0
 * once.
 */
package ru.oblavan.enginex.element;

import java.util.ArrayList;
import java.util.function.BiConsumer;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.MathUtil;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public class ProgressBar extends CarvedRectangle {

    private CarvedRectangle bar;

    protected final Text text;

    private ArrayList<BiConsumer<ProgressBar, Double>> onChangeProgressListeners = new ArrayList<>();
    private ArrayList<BiConsumer<ProgressBar, Integer>> onTimerTickListeners = new ArrayList<>();

    // settings
    private double progress;
    /**
     * Target progress; the rendered value in progress eases toward it in preRender.
     */
    private double needProgress;
    /**
     * Gap left on each side between the background and the inner bar.
     */
    private double inset;
    /**
     * Easing factor, multiplied by the partial ticks each frame.
     */
    private double changeSpeed = 0.45;

    // timer settings
    private long startTime;
    protected long endTime;
    /**
     * True from setTimer until the reset after the timer ends, so that reset runs only once.
     */
    private boolean timer;
    private boolean autoTextOnTimer = false;

    public ProgressBar() {
        this(0.0);
    }

    public ProgressBar(double progress) {
        this(progress, 0.0);
    }

    private ProgressBar(double progress, double inset) {
        this(progress, 0.0, Palette.BLUE.getColor());
    }

    public ProgressBar(double progress, double inset, Color color) {
        super();
        this.inset = inset;
        // Background is black at 0.62 alpha; the bar colour comes from the argument.
        setColor(new Color(0, 0, 0, 0.62));

        this.bar = new CarvedRectangle();
        this.bar.setOrigin(Relative.LEFT)
            .setAlign(Relative.LEFT)
            .setColor(color);
        addChild(bar);

        text = new Text();
        text.setOrigin(Relative.CENTER).setAlign(Relative.CENTER);
        addChild(text);

        // Runs last because sizing the bar needs the bar to exist; it sets the rendered and target
        // values together.
        setProgressInstant(progress);
    }

    @Override
    public final CarvedRectangle setCarveSize(double carveSize) {
        super.setCarveSize(carveSize);
        this.bar.setCarveSize(carveSize);
        return this;
    }

    public final CarvedRectangle getBar() {
        return this.bar;
    }

    public final Text getText() {
        return this.text;
    }

    public final double getRenderProgress() {
        return this.progress;
    }

    public final double getProgress() {
        return this.needProgress;
    }

    public final ProgressBar setProgress(double progress) {
        // Clamps, so 1.4 becomes 1 and -0.2 becomes 0; the bar moves only as preRender eases
        // toward it.
        this.needProgress = Math.min(Math.max(progress, 0), 1);
        return this;
    }

    public final ProgressBar setChangeSpeed(double changeSpeed) {
        this.changeSpeed = changeSpeed;
        return this;
    }

    /**
     * Starts a countdown of period milliseconds beginning now.
     */
    public final void setTimer(long period) {
        long currentMillis = System.currentTimeMillis();
        setTimer(currentMillis, currentMillis + period);
    }

    public final void setTimer(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        this.timer = true;
    }

    public final long getTimerStart() {
        return this.startTime;
    }

    public final long getTimerEnd() {
        return this.endTime;
    }

    /**
     * Skips easing: the rendered value is clamped and applied, then the target is set equal to it.
     */
    public final ProgressBar setProgressInstant(double progress) {
        internalSetProgress(progress);
        this.needProgress = this.progress;
        return this;
    }

    private void internalSetProgress(double progress) {
        this.progress = Math.min(Math.max(progress, 0), 1);
        updateSize();
        // Listeners receive the clamped value.
        for (BiConsumer consumer : onChangeProgressListeners)
            consumer.accept(this, this.progress);
    }

    @Override
    public final AbstractElement setSize(V3 size) {
        super.setSize(size);
        updateSize();
        return this;
    }

    private void updateSize() {
        // Width is (width - 2 * inset) * progress, so width 200, inset 2 and progress 0.5 give 98;
        // height is the full height less both insets, and the bar sits inset from the left,
        // keeping its z.
        this.bar.getSize()
            .setX((this.size.getX() - this.inset * 2.0) * this.progress)
            .setY(this.size.getY() - this.inset * 2.0);
        this.bar.setPos(
            new V3(
                this.inset,
                0.0,
                this.bar.getPos().getZ()
            )
        );
    }

    @Override
    public final void preRender(double delta, double mouseX, double mouseY) {
        super.preRender(delta, mouseX, mouseY);

        long currentMillis = System.currentTimeMillis();
        // The timer counts as running only while the current time is before endTime.
        if (currentMillis < this.endTime) {
            double startToEnd = (double) this.endTime - this.startTime;
            double millisLeft = (double) this.endTime - currentMillis;
            // The last 50 ms count as finished, so the bar reaches exactly 0.
            if (millisLeft <= 50) millisLeft = 0;

            // With start 0, end 10000 and now 2500, 7500 ms remain and the target is 0.75, so the
            // bar empties as time passes.
            setProgress(millisLeft / startToEnd);

            // Truncates, so 7500 ms gives 7 seconds.
            int secondsLeft = (int) (millisLeft / 1000.0);
            if (this.autoTextOnTimer) {
                this.text.setValue(Enginex.formatSeconds(secondsLeft));
            }

            for (BiConsumer consumer : onTimerTickListeners)
                consumer.accept(this, secondsLeft);
        } else if (this.timer) {
            this.timer = false;
            setProgressInstant(0);
        }

        double lerp = MathUtil.lerp(this.progress, this.needProgress, this.changeSpeed * Enginex.getPartialTicks());
        // Returning when nothing changed avoids resizing and notifying listeners every frame.
        if (lerp == this.progress) return;
        internalSetProgress(lerp);
    }

    public final void onChangeProgress(BiConsumer<ProgressBar, Double> consumer) {
        this.onChangeProgressListeners.add(consumer);
    }

    /**
     * The target must be a ProgressBar; inset is copied before setProgressInstant so the bar is
     * sized with it, while the timer fields are not copied.
     */
    private ProgressBar copyProperties(AbstractElement aim) {
        super.copy(aim);

        final ProgressBar copy = (ProgressBar) aim;
        copy.inset = this.inset;

        copy.setProgressInstant(needProgress);

        copy.changeSpeed = this.changeSpeed;
        copy.autoTextOnTimer = this.autoTextOnTimer;

        this.text.copy(copy.text);
        this.bar.copy(copy.bar);

        return copy;
    }

    private ProgressBar createClone() {
        return copyProperties(new ProgressBar());
    }

    @Override
    public final CarvedRectangle clone() {
        return createClone();
    }

    @Override
    public final CarvedRectangle copy(AbstractElement aim) {
        return copyProperties(aim);
    }

}
