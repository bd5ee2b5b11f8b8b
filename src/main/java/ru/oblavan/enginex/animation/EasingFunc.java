package ru.oblavan.enginex.animation;

/**
 * Maps linear time t in 0..1 to animation progress. Every curve gives 0 at t 0 and exactly 1 at
 * t 1.
 */
public enum EasingFunc {
    LINEAR {
        @Override
        public double ease(double t) {
            return t;
        }
    },
    /**
     * Overshoots past 1 (about 1.1 near t 0.6) before settling back, a spring-like arrival.
     */
    EASE_OUT_BACK {
        @Override
        public double ease(double t) {
            final double overshoot = 1.70158;
            final double u = t - 1;
            return 1 + (overshoot + 1) * u * u * u + overshoot * u * u;
        }
    },
    /**
     * Starts slowly and speeds up: t 0.5 gives 0.125.
     */
    EASE_IN_CUBIC {
        @Override
        public double ease(double t) {
            return t * t * t;
        }
    };

    public abstract double ease(double t);
}
