/*
 * Shows a panel with shadowed multi-line text beside the mouse cursor. The constructor builds a
 * hidden VerticalLayout that holds one Text element and attaches it to the PostOverlay root.
 * Render hooks turn depth testing and lighting off while it draws, then turn depth back on and
 * switch the element off again. Each render call sets the text, scales and places the panel next
 * to the cursor, keeps it inside the overlay and enables it.
 */
package ru.oblavan.enginex.renderer;

import com.google.common.collect.Lists;

import dev.xdark.clientapi.event.render.ItemTooltipRender;
import dev.xdark.clientapi.event.render.TooltipRender;
import dev.xdark.clientapi.opengl.GlStateManager;

import java.util.List;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.GuiScreen;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.element.VerticalLayout;
import ru.oblavan.enginex.renderer.contexts.PostOverlay;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.V3;

public final class CustomTooltip {
    
    private final VerticalLayout panel;
    private final Text text;
    private boolean enableCustomTooltip = false;
    
    public CustomTooltip() {
        this.panel = new VerticalLayout();
        
        panel
            .setInset(new V3(10d, 10d))
                .setOutline(2).setCarveSize(4)
                .setSize(new V3(26d, 26d, 0d))
                .setColor(Palette.DARKEST_GREY)
                .setEnabled(false);
        
        PostOverlay.get().addChild(panel);
        
        this.text = new Text()
            .setShadow(true)
            .setLineHeight(24d);
        
        panel.addChild(text);
        
        // Depth testing and lighting are off while the panel draws, so depth tests cannot hide it
        // and lighting does not shade it.
        panel.onPreRender(e -> {
            GlStateManager.disableDepth();
            GlStateManager.disableLighting();
        });
        
        panel.onPostRender(e -> {
            GlStateManager.enableDepth();
            e.setEnabled(false);
        });
        
        Enginex.registerEvent(ItemTooltipRender.class, $ -> {
            boolean enabled = enableCustomTooltip;
        });
        Enginex.registerEvent(TooltipRender.class, $ -> {
            boolean enabled = enableCustomTooltip;
        });

    }
    
    /**
     * split drops trailing empty pieces: "a\nb" gives two lines, while "\n" gives an empty array
     * and nothing is shown.
     */
    public final void render(String line) {
        render(line.split("\n"));
    }

    private void render(String... lines) {
        if (lines.length == 0) return;
        render(Lists.newArrayList(lines));
    }
    
    public final void render(List<String> lines) {
        if (lines.size() == 0) return;
        doRender(lines.toArray(new String[0]));
    }
    
    private void doRender(String... lines) {
        text.setValue(lines);
        
        V3 mouse = SimpleDrawer.getMousePos();
        AbstractElement overlay = PostOverlay.get();

        GuiScreen guiScreen = Enginex.getCurrentScreen();
        if (guiScreen != null) {
            // Inside a screen the panel uses twice the screen's scale; with no screen it uses a
            // unit scale.
            panel.setScale(guiScreen.getScale().clone().multiply(2));
        } else {
            panel.setScale(new V3(1, 1, 1));
        }

        // Mouse coordinates are doubled, then offset 24 scaled units right and up. With no screen
        // (scale 1), a mouse at (100, 50) puts the panel at (224, 76).
        panel.setPos(mouse.multiply(2).add(panel.getScale().clone().multiply(new V3(24, -24))));
        
        final V3 pos = panel.getPos();
        final V3 size = panel.getSize().clone().multiply(panel.getScale());
        // If the right edge plus an 8-unit margin passes the overlay width, the panel flips to the
        // cursor's left. Subtracting its width plus 48 scaled units puts its right edge 24 units
        // left of the doubled mouse x.
        if (pos.getX() + size.getX() + 8 > overlay.getSize().getX())
            pos.subtract(size.getX() + 48 * panel.getScale().getX(), 0d, 0d);
        
        // Each axis is clamped to the range from 8 to overlay size minus panel size minus 8. The
        // max is applied last, so a panel larger than the overlay sits at 8.
        final V3 maxPos = overlay.getSize().clone().subtract(size).subtract(8d, 8d, 0d);
        pos.setX(Math.max(Math.min(pos.getX(), maxPos.getX()), 8d))
            .setY(Math.max(Math.min(pos.getY(), maxPos.getY()), 8d));
        
        panel.setEnabled(true);
    }
    
}
