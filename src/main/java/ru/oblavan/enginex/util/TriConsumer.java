package ru.oblavan.enginex.util;

/**
 * The three-argument twin of java.util.function.BiConsumer.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {

    void accept(A a, B b, C c);
}
