package ru.oblavan.enginex.util;

/**
 * Colour sets for the four button states. The default colour of each entry equals the Palette
 * colour of the same name, so a button given that Palette colour takes the whole set.
 */
public enum ButtonColor {
    BLUE(Palette.BLUE),
    RED(Palette.RED);

    private final Color defaultColor;
    private final Color hoverColor;
    private final Color activeColor;
    private final Color disableColor;

    ButtonColor(Palette palette) {
        this.defaultColor = palette.getColor();
        this.hoverColor = Palette.getBrighterColor(defaultColor);
        // Pressed is a fifth of the way to black; disabled is the same grey for every entry.
        this.activeColor = defaultColor.progressTo(new Color(0, 0, 0, 1), 0.2);
        this.disableColor = Palette.GREY.getColor();
    }

    /**
     * The entry whose default colour equals the given one, or null when none does.
     */
    public static ButtonColor getByColor(Color color) {
        for (ButtonColor buttonColor : values())
            if (buttonColor.defaultColor.equals(color)) return buttonColor;
        return null;
    }

    /**
     * The getters return new copies.
     */
    public Color getDefaultColor() {
        return defaultColor.clone();
    }

    public Color getHoverColor() {
        return hoverColor.clone();
    }

    public Color getActiveColor() {
        return activeColor.clone();
    }

    public Color getDisableColor() {
        return disableColor.clone();
    }
}
