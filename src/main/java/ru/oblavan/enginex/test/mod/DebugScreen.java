package ru.oblavan.enginex.test.mod;

/**
 * Placeholder for the debug screen: Enginex only holds a field of this type, and nothing creates
 * one, so debug layers stay off.
 */
public final class DebugScreen {
}
