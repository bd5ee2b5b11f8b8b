// Stand-in for the game client: its scheduled executor, whose tasks run on the client thread.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps scheduled tasks; the client thread runs the due ones with {@link #runDue()} (each frame and each tick).
 * A periodic task runs at most once per call.
 */
public final class SyncExecutor extends AbstractExecutorService implements ScheduledExecutorService {

    private final List<Task<?>> tasks = new ArrayList<>();
    private volatile boolean shutdown;

    /** Runs every task whose time has come. */
    public void runDue() {
        final List<Task<?>> due = new ArrayList<>();
        final long now = System.nanoTime();
        synchronized (tasks) {
            for (Task<?> task : tasks) if (task.time <= now) due.add(task);
            tasks.removeAll(due);
        }
        for (Task<?> task : due) {
            if (task.isCancelled()) continue;
            if (task.period == 0) {
                task.run();
            } else if (task.runPeriodic()) {
                task.time = (task.period > 0 ? task.time : System.nanoTime()) + Math.abs(task.period);
                add(task);
            }
        }
    }

    private <V> Task<V> add(Task<V> task) {
        if (shutdown) throw new IllegalStateException("Shut down");
        synchronized (tasks) {
            tasks.add(task);
        }
        return task;
    }

    @Override
    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        return add(new Task<>(Executors.callable(command), unit.toNanos(delay), 0));
    }

    @Override
    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        return add(new Task<>(callable, unit.toNanos(delay), 0));
    }

    @Override
    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return add(new Task<>(Executors.callable(command), unit.toNanos(initialDelay), unit.toNanos(period)));
    }

    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        return add(new Task<>(Executors.callable(command), unit.toNanos(initialDelay), -unit.toNanos(delay)));
    }

    @Override
    public void execute(Runnable command) {
        schedule(command, 0, TimeUnit.NANOSECONDS);
    }

    @Override
    public void shutdown() {
        shutdown = true;
    }

    @Override
    public List<Runnable> shutdownNow() {
        shutdown = true;
        synchronized (tasks) {
            tasks.clear();
        }
        // The ScheduledExecutorService contract returns the tasks that never started, but this
        // returns an empty list.
        return Collections.emptyList();
    }

    @Override public boolean isShutdown() { return shutdown; }
    /**
     * isTerminated is true as soon as shutdown is called, while ScheduledExecutorService reports
     * it only once every task has finished after shutdown.
     */
    @Override public boolean isTerminated() { return shutdown; }
    /**
     * Returns the shutdown flag at once, unlike ScheduledExecutorService, which blocks until all
     * tasks finish after shutdown or the timeout passes.
     */
    @Override public boolean awaitTermination(long timeout, TimeUnit unit) { return shutdown; }

    /** A task with its next time; period > 0 is a fixed rate, < 0 a fixed delay, 0 once. */
    private static final class Task<V> extends FutureTask<V> implements ScheduledFuture<V> {
        private volatile long time;
        private final long period;

        Task(Callable<V> callable, long delay, long period) {
            super(callable);
            this.time = System.nanoTime() + delay;
            this.period = period;
        }

        boolean runPeriodic() {
            return runAndReset();
        }

        @Override
        public long getDelay(TimeUnit unit) {
            return unit.convert(time - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed other) {
            return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
        }
    }
}
