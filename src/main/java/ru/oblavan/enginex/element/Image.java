/*
 * Draws either a single-character icon through the font renderer or a region of a texture.
 * setTexture chooses the mode by length: one character sets the icon, and any longer string is
 * parsed as a resource location. Rendering is skipped when the effective alpha is 0.05 or less.
 * Icon mode scales the glyph by the element height over 16. Texture mode binds the texture and
 * draws from the UV offset, with the texture size taken from the element size on the first draw if
 * none was set.
 */
package ru.oblavan.enginex.element;

import dev.xdark.clientapi.render.FontRenderer;
import dev.xdark.clientapi.resource.ResourceLocation;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.V3;

public class Image extends AbstractElement {

    private ResourceLocation texture;
    private char icon;

    private V3 uv = new V3();
    private V3 textureSize;

    public Image() {

    }

    public Image(String texture) {
        // Routed through setTexture so that a one-character string becomes an icon.
        setTexture(texture);
    }

    public Image(ResourceLocation texture) {
        // Assigns the field directly, leaving the icon at 0 so texture mode applies.
        this.texture = texture;
    }

    public final String getTexture() {
        // An icon character takes precedence over a resource texture. The returned string
        // round-trips through setTexture.
        if (icon != 0) return String.valueOf(icon);
        if (texture != null) return texture.getNamespace() + ":" + texture.getPath();
        return "";
    }

    public final Image setTexture(ResourceLocation resourceLocation) {
        texture = resourceLocation;
        // Clearing the icon is needed because a set icon takes precedence at render time.
        icon = 0;
        return this;
    }

    public final Image setTexture(String path) {
        if (path.length() == 1) {
            // The existing texture is kept, but the icon overrides it while it is set.
            icon = path.charAt(0);
            return this;
        }
        return setTexture(ResourceLocation.of(path));
    }

    public final V3 getUV() {
        return uv;
    }

    public final Image setUV(V3 uv) {
        this.uv = uv;
        return this;
    }

    public final Image setTextureSize(V3 textureSize) {
        this.textureSize = textureSize;
        return this;
    }

    @Override
    public final void render(double delta, double mouseX, double mouseY) {
        // Multiplies the colour alpha, its multiplier and the inherited alpha; for example, 0.5 ×
        // 0.5 × 0.2 = 0.05 skips the draw.
        if (color.getA() * color.getAlphaMultiplier() * getAbsoluteAlpha() <= 0.05d) return;

        if (icon != 0) {
            applyColor();
            FontRenderer fr = Enginex.getClientApi().fontRenderer();
            // The packed font colour carries the alpha scaled by the inherited alpha; the
            // element's own colour is left untouched.
            int decimalValue = this.color.clone().setA(this.color.getA() * getAbsoluteAlpha()).getDecimal();

            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glPushMatrix();
            // Doubles the scale, shifts down half a unit, then scales by height/16, so a 32-high
            // image draws the glyph at four times font size.
            GL11.glScaled(2D, 2D, 2D);
            GL11.glTranslated(0, 0.5, 0);
            GL11.glScaled(this.size.getY() / 16.0, this.size.getY() / 16.0, this.size.getY() / 16.0);
            fr.drawString(String.valueOf(icon), 0, 0, decimalValue, false);
            GL11.glPopMatrix();
            GL11.glDisable(GL11.GL_BLEND);
            // Resets the GL colour to opaque white so later draws are not tinted.
            GL11.glColor4d(1, 1, 1, 1);
            return;
        }

        if (texture == null) return;

        texture = ResourceLocation.of(texture.getNamespace(), texture.getPath());
        Enginex.getClientApi().renderEngine().bindTexture(texture);

        // Set only once, so the texture size stays at the element size from the first draw even if
        // the element is resized later.
        if (textureSize == null) textureSize = getSize().clone();

        applyColor();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Position and size are truncated to int, while UV and texture size stay float.
        SimpleDrawer.drawModalRectWithCustomSizedTexture(0, 0, (float) uv.getX(), (float) uv.getY(), (int) size.getX(), (int) size.getY(), (float) textureSize.getX(), (float) textureSize.getY());
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glColor4d(1, 1, 1, 1);
    }

    private Image copyInto(AbstractElement buffer) {
        super.copy(buffer);
        Image image = (Image) buffer;
        image.texture = texture;
        image.icon = icon;
        // The UV and texture size are cloned, but the ResourceLocation is shared.
        image.uv = uv.clone();
        image.textureSize = textureSize != null ? textureSize.clone() : null;
        return image;
    }

    private Image createClone() {
        return copyInto(new Image());
    }

    @Override public AbstractElement clone() { return createClone(); }
    @Override public AbstractElement copy(AbstractElement buffer) { return copyInto(buffer); }
}
