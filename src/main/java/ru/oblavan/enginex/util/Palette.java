package ru.oblavan.enginex.util;

/**
 * The toolkit's named colours. Every getter returns a new Color, so callers may change what they
 * get without touching the palette.
 */
public enum Palette {
    BLACK("#000000"),
    BLUE("#3C82F0"),
    DARKEST_GREY("#141414"),
    DARK_GREY("#262626"),
    GREEN("#4CC44C"),
    GREEN_LIGHT("#8CEB8C"),
    GREY("#5A5A5A"),
    LIGHT_GREY("#A8A8A8"),
    ORANGE_LIGHT("#FFB347"),
    RED("#E04848"),
    WHITE("#FFFFFF"),
    WORLD_GREY("#303030"),
    YELLOW("#FFCA42");

    private final Color color;

    Palette(String hex) {
        this.color = new Color(hex);
    }

    public Color getColor() {
        return color.clone();
    }

    /**
     * A new copy of this colour with the given alpha.
     */
    public Color alpha(double a) {
        return color.alpha(a);
    }

    /**
     * A new colour a quarter of the way to white, alpha kept. Black gives 0.25 grey.
     */
    public static Color getBrighterColor(Color color) {
        return towardWhite(color, 0.25);
    }

    /**
     * A new colour 15% of the way to white, alpha kept: a lighter shade for hovered elements.
     */
    public static Color getHoverColor(Color color) {
        return towardWhite(color, 0.15);
    }

    private static Color towardWhite(Color color, double t) {
        return color.progressTo(new Color(1, 1, 1, color.getA()), t);
    }
}
