package ru.oblavan.enginex.element;

import dev.xdark.clientapi.render.FontRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.i18n.I18n;

/**
 * Lines of text in the client font, drawn at twice the font's size because the 2D contexts count
 * half pixels (they are scaled by 0.5). The size follows the lines at once: the width is the
 * widest line, twice its font width, and the height is the line count times the line height,
 * which is twice the font height (18) until set. A 20-unit font width gives a width of 40.
 * <p>
 * Each value may hold several lines split by "\n". A value starting with "i18n." is replaced by
 * the text of the key after that prefix, and '&' before a colour or format code works as the
 * section sign, so "&6[O]" is gold.
 */
public class Text extends AbstractElement {

    private static final double FONT_SCALE = 2;
    private static final String I18N_PREFIX = "i18n.";

    private String[] values;
    private List<String> lines;
    private double autoSkip;
    private double lineHeight;
    private boolean shadow;

    public Text(String... values) {
        this.lineHeight = fontRenderer().getFontHeight() * FONT_SCALE;
        this.values = values.clone();
        updateLines();
    }

    /**
     * Setting the same values again changes nothing.
     */
    public Text setValue(String... values) {
        if (Arrays.equals(this.values, values)) return this;
        this.values = values.clone();
        updateLines();
        return this;
    }

    /**
     * The values as given, before lookup and wrapping, joined with "\n".
     */
    public String getText() {
        return String.join("\n", values);
    }

    /**
     * Wraps lines at spaces so that none is wider than maxWidth, in this element's own units; a
     * single word wider than that keeps a line of its own. 0 or less turns wrapping off.
     */
    public Text setAutoSkip(double maxWidth) {
        this.autoSkip = maxWidth;
        updateLines();
        return this;
    }

    /**
     * Distance between the tops of two lines; each line's glyphs are centred in it.
     */
    public Text setLineHeight(double lineHeight) {
        this.lineHeight = lineHeight;
        updateLines();
        return this;
    }

    public Text setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    private void updateLines() {
        final List<String> lines = new ArrayList<>();
        for (String value : values) {
            if (value.startsWith(I18N_PREFIX)) value = I18n.of(value.substring(I18N_PREFIX.length()));
            value = value.replaceAll("&(?=[0-9a-fk-orA-FK-OR])", "\u00A7");
            for (String line : value.split("\n", -1)) wrap(line, lines);
        }
        this.lines = lines;

        double width = 0;
        for (String line : lines) width = Math.max(width, measure(line));
        size.setX(width).setY(lines.size() * lineHeight);
    }

    /**
     * Greedy word wrap. A wrapped line starts with the colour and format codes still active at
     * the end of the line before it, so colours carry over the break.
     */
    private void wrap(String line, List<String> lines) {
        if (autoSkip <= 0 || measure(line) <= autoSkip) {
            lines.add(line);
            return;
        }
        String current = null;
        for (String word : line.split(" ", -1)) {
            if (current == null) {
                current = word;
                continue;
            }
            final String joined = current + " " + word;
            if (measure(joined) <= autoSkip) {
                current = joined;
                continue;
            }
            lines.add(current);
            current = activeCodes(current) + word;
        }
        lines.add(current);
    }

    /**
     * The codes in effect at the end of the line: the last colour code and the format codes after
     * it; a colour code or "r" clears the formats.
     */
    private static String activeCodes(String line) {
        String codes = "";
        for (int i = 0; i < line.length() - 1; i++) {
            if (line.charAt(i) != '\u00A7') continue;
            final char code = Character.toLowerCase(line.charAt(++i));
            if (code == 'r') codes = "";
            else if ("0123456789abcdef".indexOf(code) >= 0) codes = "\u00A7" + code;
            else if ("klmno".indexOf(code) >= 0) codes += "\u00A7" + code;
        }
        return codes;
    }

    private static double measure(String line) {
        return fontRenderer().getStringWidth(line) * FONT_SCALE;
    }

    private static FontRenderer fontRenderer() {
        return Enginex.getClientApi().fontRenderer();
    }

    @Override
    public void render(double partialTicks, double mouseX, double mouseY) {
        // As for Image, nearly invisible text (drawn alpha 0.05 or less) is skipped; the font would
        // treat an alpha that rounds to 0 as opaque.
        if (color.getA() * color.getAlphaMultiplier() * getAbsoluteAlpha() <= 0.05d) return;

        final FontRenderer fontRenderer = fontRenderer();
        final int argb = withAbsoluteAlpha(color).getDecimal();
        final double glyphOffset = (lineHeight - fontRenderer.getFontHeight() * FONT_SCALE) / 2;

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glPushMatrix();
        GL11.glScaled(FONT_SCALE, FONT_SCALE, FONT_SCALE);
        for (int i = 0; i < lines.size(); i++) {
            final double y = (i * lineHeight + glyphOffset) / FONT_SCALE;
            fontRenderer.drawString(lines.get(i), 0, (float) y, argb, shadow);
        }
        GL11.glPopMatrix();
        GL11.glDisable(GL11.GL_BLEND);
        // Resets the GL colour to opaque white so later drawing is not tinted.
        GL11.glColor4d(1, 1, 1, 1);
    }

    private Text copyInto(AbstractElement buffer) {
        super.copy(buffer);
        final Text text = (Text) buffer;
        text.autoSkip = autoSkip;
        text.lineHeight = lineHeight;
        text.shadow = shadow;
        text.values = values.clone();
        text.updateLines();
        return text;
    }

    private Text createClone() {
        return copyInto(new Text());
    }

    @Override public AbstractElement clone() { return createClone(); }
    @Override public AbstractElement copy(AbstractElement buffer) { return copyInto(buffer); }
}
