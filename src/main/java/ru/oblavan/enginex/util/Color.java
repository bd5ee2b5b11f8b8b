package ru.oblavan.enginex.util;

import org.lwjgl.opengl.GL11;

/**
 * RGBA colour with components in 0..1. The drawn alpha is a times alphaMultiplier; the drawn RGB
 * is the components as they are. Setters change this colour; alpha and progressTo return new ones.
 * Two colours are equal when all their values are.
 */
public class Color {

    private double r;
    private double g;
    private double b;
    private double a;
    private double alphaMultiplier = 1;

    /**
     * The low 24 bits are read as 0xRRGGBB; alpha is 1. 0xFF8000 gives (1, 0.5, 0, 1).
     */
    public Color(int rgb) {
        this(0, 0, 0, 1);
        setRgb(rgb);
    }

    /**
     * Six hex digits, with or without a leading '#': "#A8A8A8" and "A8A8A8" are the same colour.
     */
    public Color(String hex) {
        this(Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16));
    }

    public Color(double r, double g, double b, double a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public double getR() {
        return r;
    }

    public double getG() {
        return g;
    }

    public double getB() {
        return b;
    }

    public double getA() {
        return a;
    }

    public Color setA(double a) {
        this.a = a;
        return this;
    }

    public double getAlphaMultiplier() {
        return alphaMultiplier;
    }

    public Color setAlphaMultiplier(double alphaMultiplier) {
        this.alphaMultiplier = alphaMultiplier;
        return this;
    }

    /**
     * Always 1: nothing sets a brightness, so the drawn RGB is the colour's own.
     */
    public double getBrightness() {
        return 1;
    }

    /**
     * Copies every value of the other colour into this one.
     */
    public Color set(Color other) {
        this.r = other.r;
        this.g = other.g;
        this.b = other.b;
        this.a = other.a;
        this.alphaMultiplier = other.alphaMultiplier;
        return this;
    }

    /**
     * The drawn colour as 0xAARRGGBB, each channel clamped to 0..255.
     */
    public int getDecimal() {
        return channel(a * alphaMultiplier) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    /**
     * Read as in Color(int): only RGB changes and alpha is kept.
     */
    public void setDecimal(int rgb) {
        setRgb(rgb);
    }

    /**
     * A new colour with the given alpha; this one is unchanged.
     */
    public Color alpha(double a) {
        return clone().setA(a);
    }

    /**
     * A new colour t of the way from this one to the target, alpha included. t 0 gives this
     * colour, 1 the target.
     */
    public Color progressTo(Color target, double t) {
        final Color result = clone();
        result.r = MathUtil.lerp(r, target.r, t);
        result.g = MathUtil.lerp(g, target.g, t);
        result.b = MathUtil.lerp(b, target.b, t);
        result.a = MathUtil.lerp(a, target.a, t);
        return result;
    }

    /**
     * Sets the GL colour to the drawn colour.
     */
    public void apply() {
        GL11.glColor4d(r, g, b, a * alphaMultiplier);
    }

    private void setRgb(int rgb) {
        this.r = (rgb >> 16 & 0xFF) / 255D;
        this.g = (rgb >> 8 & 0xFF) / 255D;
        this.b = (rgb & 0xFF) / 255D;
    }

    private static int channel(double value) {
        return (int) Math.round(Math.min(Math.max(value, 0), 1) * 255);
    }

    @Override
    public Color clone() {
        return new Color(r, g, b, a).set(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Color)) return false;
        final Color other = (Color) o;
        return Double.compare(r, other.r) == 0 && Double.compare(g, other.g) == 0
                && Double.compare(b, other.b) == 0 && Double.compare(a, other.a) == 0
                && Double.compare(alphaMultiplier, other.alphaMultiplier) == 0;
    }

    @Override
    public int hashCode() {
        int hash = Double.hashCode(r);
        hash = hash * 31 + Double.hashCode(g);
        hash = hash * 31 + Double.hashCode(b);
        hash = hash * 31 + Double.hashCode(a);
        return hash * 31 + Double.hashCode(alphaMultiplier);
    }
}
