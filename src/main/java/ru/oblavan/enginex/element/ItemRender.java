/*
 * Renders an ItemStack at the element's size by scaling the standard 16-unit item drawing. It can
 * also draw the stack-count overlay and, while hovered, the item's tooltip. Colour alpha and
 * inherited alpha are folded into the tint passed to the item renderer. A null item draws nothing.
 */
package ru.oblavan.enginex.element;

import dev.xdark.clientapi.item.ItemStack;
import dev.xdark.clientapi.item.TooltipFlag;
import dev.xdark.clientapi.opengl.RenderHelper;
import dev.xdark.clientapi.render.RenderItem;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.V3;

public final class ItemRender extends AbstractElement {
    private ItemStack item;
    private boolean renderTooltip;
    private boolean renderOverlay;

    public ItemRender() {
        // Creates an empty renderer; an item can be supplied later through setItem.
        this(null);
    }

    private ItemRender(ItemStack stack) {
        this(stack, false, false);
    }

    public ItemRender(ItemStack stack, boolean renderOverlay, boolean renderTooltip) {
        this.item = stack;
        this.renderOverlay = renderOverlay;
        setRenderTooltip(renderTooltip);
        // A size of 16 matches the native item size, so the scale is 1.
        setSize(new V3(16,16,16));
        setColor(Palette.WHITE);
    }

    public final ItemRender setItem(ItemStack itemStack) {
        item = itemStack;
        return this;
    }

    private ItemRender setRenderTooltip(boolean value) {
        renderTooltip = value;
        // A tooltip needs hover detection, so enabling it makes the element interactive; passing
        // false does not switch interactivity off.
        if (value) setInteractive(true);
        return this;
    }

    @Override
    public final void render(double delta, double mouseX, double mouseY) {
        if (item == null) return;

        GL11.glPushMatrix();
        // For example, a size of 32 gives scale 2 on each axis.
        GL11.glScaled(getSize().getX() / 16.0, getSize().getY() / 16.0, getSize().getZ() / 16.0);

        RenderHelper.enableGUIStandardItemLighting();
        Color renderColor = color.clone();
        // Works on a clone so that the element's stored colour keeps its own multiplier.
        renderColor.setAlphaMultiplier(renderColor.getAlphaMultiplier() * getAbsoluteAlpha());
        int decimalValue = renderColor.getDecimal();
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        RenderItem renderItem = Enginex.getClientApi().renderItem();
        renderItem.renderItemAndEffectIntoGUI(item, 0, 0, decimalValue);

        if (renderOverlay) {
            int stackSize = item.getCount();

            String stackSizeString = "";
            // Counts of 1 or less show no text; from 1000 up, the count is floored to thousands
            // with a suffix, so 2500 shows "2" plus the suffix and 999 shows "999".
            if (stackSize > 1) {
                stackSizeString = String.valueOf(stackSize >= 1000 ? ((int) Math.floor(((stackSize / 1000.0))) + "К") : stackSize);
            }
            renderItem.renderItemOverlayIntoGUI(Enginex.getClientApi().fontRenderer(), item, 0, 0, stackSizeString);
        }
        GL11.glPopMatrix();

        GL11.glDisable(GL11.GL_BLEND);
        RenderHelper.disableStandardItemLighting();

        // The tooltip is drawn after the matrix pop, so it is not affected by the item scale.
        if (renderTooltip && isHover) {
            Enginex.getCustomTooltip().render(item.getTooltip(Enginex.getPlayer(), TooltipFlag.NORMAL));
        }
    }

    private ItemRender copyInto(AbstractElement buffer) {
        super.copy(buffer);
        ItemRender itemRender = (ItemRender) buffer;
        // The clone gets the stack from ItemStack.copy rather than the same reference.
        itemRender.item = item != null ? item.copy() : null;
        itemRender.renderOverlay = renderOverlay;
        // Goes through the setter so the clone also becomes interactive when tooltips are on.
        itemRender.setRenderTooltip(renderTooltip);
        return itemRender;
    }

    private ItemRender createClone() {
        return copyInto(new ItemRender());
    }

    @Override public AbstractElement clone() { return createClone(); }
    @Override public AbstractElement copy(AbstractElement buffer) { return copyInto(buffer); }
}
