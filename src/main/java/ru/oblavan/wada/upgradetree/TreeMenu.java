/*
 * Draws a full-screen upgrade-tree menu. Tree nodes sit in a draggable context over an animated
 * dot grid, and a side panel shows the description, an opened-count line and reset and close
 * buttons. Each frame the screen's pre-render hook handles dragging with clamped bounds and paints
 * the backdrop. It also uses a stencil mask so grid dots are not drawn under node squares. The
 * context's own render advances lineOffset, which its pre-render hook passes to every node to
 * animate the dotted parent lines. Opening and closing fade alpha through one "play" animation,
 * and both calls are ignored while it is running.
 */
package ru.oblavan.wada.upgradetree;

import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.opengl.OpenGlHelper;
import dev.xdark.clientapi.render.BufferBuilder;
import dev.xdark.clientapi.render.DefaultVertexFormats;
import dev.xdark.clientapi.render.Tessellator;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Button;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.element.GuiScreen;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.element.VerticalLayout;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public final class TreeMenu extends GuiScreen {

    private static final Color BACKGROUND_COLOR = Palette.BLACK.alpha(0.86D);
    private static final Color FOREGROUND_COLOR = Palette.DARK_GREY.alpha(0.62D);

    private final TreeData data;
    private final AbstractElement context;

    private V3 pressOffset = new V3();
    private V3 pressMousePos = new V3();
    private V3 minPos, maxPos;
    private boolean isPressed = false;

    /**
     * Advanced by the context's render and kept in (0, 1]; nodes use it as the fraction of a dot
     * step by which flowing lines are shifted.
     */
    double lineOffset = 0.0D;

    private final VerticalLayout sideLayout;
    private final Text description;

    private final Context secondDescriptionContext;
    private final Text secondDescription;

    private final Button resetButton;

    private double animationHeight;

    public TreeMenu(TreeData data) {
        this.data = data;

        // The screen's own colour is made transparent; the backdrop is painted by hand in the
        // pre-render hook instead.
        getColor().setA(0D);

        context = new AbstractElement() {
            @Override
            public void render(double ticks, double absoluteAlpha, double renderLayer) {
                // Decreases by 0.02 per tick and wraps up by one, e.g. 0.01 - 0.02 = -0.01 becomes
                // 0.99.
                lineOffset -= ticks * 0.02;
                if (lineOffset <= 0) lineOffset += 1;
            }
        };
        context.setAlign(Relative.CENTER);
        addChild(context);

        // Lines are drawn in the context's pre-render hook so they are laid down before the node
        // children render over them.
        context.onPreRender(it -> {
            for (AbstractElement element : context.getChilds()) {
                if (element instanceof UpgradeElement) {
                    ((UpgradeElement) element).renderParentLines(lineOffset);
                }
            }
        });

        context.addChild(data.getElements().values().toArray(new AbstractElement[0]));

        // Bounds start at ±150 so even a tiny tree gets some drag range.
        minPos = new V3(-150, -150, 0);
        maxPos = new V3(150, 150, 0);

        for (AbstractElement element : context.getChilds()) {
            V3 pos = element.getPos();
            minPos.setX(Math.min(pos.getX(), minPos.getX()));
            minPos.setY(Math.min(pos.getY(), minPos.getY()));
            maxPos.setX(Math.max(pos.getX(), maxPos.getX()));
            maxPos.setY(Math.max(pos.getY(), maxPos.getY()));
        }

        // A 50-unit margin around the outermost nodes.
        minPos.add(-50, -50, 0);
        maxPos.add(50, 50, 0);

        // Moving the context by -p brings node p to the centre, so pan limits are the bounds
        // negated and swapped. Example: nodes spanning x from -100 to 400 give min -200 and max
        // 450 after the margin, so the context x is clamped to -450..200.
        V3 temp = minPos.clone();
        minPos = maxPos.clone().multiply(-1);
        maxPos = temp.clone().multiply(-1);

        onPreRender(it -> {
            V3 mousePos = SimpleDrawer.getMousePos();
            V3 absoluteScale = context.getAbsoluteScale();
            V3 inverseScale = new V3(1, 1, 1).divide(absoluteScale);

            // On the press edge, the mouse and context positions are captured so dragging moves
            // the context relative to where it was grabbed.
            if (Mouse.isButtonDown(0) && !isPressed) {
                isPressed = true;
                pressMousePos = mousePos.clone();
                pressOffset = context.getPos().clone();
            } else if (!Mouse.isButtonDown(0) && isPressed) {
                isPressed = false;
            }

            if (isPressed) {
                // The mouse delta is divided by the context's absolute scale so that the tree
                // keeps pace with the cursor when scaled.
                V3 newPos = mousePos.subtract(pressMousePos).multiply(inverseScale);
                newPos.add(pressOffset);

                newPos.setX(Math.max(Math.min(newPos.getX(), maxPos.getX()), minPos.getX()));
                newPos.setY(Math.max(Math.min(newPos.getY(), maxPos.getY()), minPos.getY()));

                context.setPos(newPos);
            }

            double width = size.getX(), height = size.getY();

            // Back Rect
            SimpleDrawer.drawRect(0, 0, width, height, BACKGROUND_COLOR.setAlphaMultiplier(alpha), is3dRender);

            GL11.glPushMatrix();

            // Grid Rect
            double ticks = Enginex.getPartialTicks();

            // Grid spacing is 50; one extra column and row cover the edges, e.g. width 1000 gives
            // xCount 21.
            double xCount = (width / 50.0D) + 1.0D;
            double yCount = (height / 50.0D) + 1.0D;

            // The sweep runs from 1 down to 0 and then restarts at 1, so the highlighted row moves
            // from bottom to top; animationHeightNow converts it to pixels.
            animationHeight -= ticks * 0.01D;
            if (animationHeight <= 0.0D) animationHeight = 1.0D;
            double animationHeightNow = animationHeight * height;

            GL11.glEnable(GL11.GL_BLEND);
            OpenGlHelper.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
            GL11.glDisable(GL11.GL_TEXTURE_2D);

            Tessellator tes = Enginex.getClientApi().tessellator();
            BufferBuilder buf;

            // Stencil pass: clear to 0, then write 1 under each node's square with colour writes
            // off.
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            GL11.glStencilMask(255);
            GL11.glClearStencil(0);
            GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
            GL11.glStencilFunc(GL11.GL_ALWAYS, 1, -1);
            GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
            GL11.glColorMask(false, false, false, false);

            Palette.WHITE.getColor().apply();

            V3 pos = context.getPos();

            buf = tes.getBufferBuilder();
            GL11.glPushMatrix();
            GL11.glTranslated(width / 2, height / 2, 0);

            buf.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION);

            for (UpgradeElement node : data.getElements().values()) {
                // Every node masks a fixed 160×160 square around its on-screen position, relative
                // to the screen centre, whatever the node's own size.
                V3 p1 = pos.clone().add(node.getPos()).subtract(80, 80, 0);
                V3 p2 = p1.clone().add(160, 160, 0);
                buf.pos(p1.getX(), p2.getY(), 0.0D).endVertex();
                buf.pos(p2.getX(), p2.getY(), 0.0D).endVertex();
                buf.pos(p2.getX(), p1.getY(), 0.0D).endVertex();
                buf.pos(p1.getX(), p1.getY(), 0.0D).endVertex();
            }

            tes.draw();
            GL11.glPopMatrix();

            GL11.glColorMask(true, true, true, true);
            // Grid dots draw only outside the node squares. Stencil writes
            // are then frozen.
            GL11.glStencilFunc(GL11.GL_NOTEQUAL, 1, -1);
            GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
            GL11.glStencilMask(0);

            FOREGROUND_COLOR.setAlphaMultiplier(alpha).apply();

            // The grid is shifted by the context offset modulo 50, so it appears to scroll with
            // the drag while only one screen of dots is drawn; e.g. x 130 shifts by 30 and -130 by
            // -30.
            GL11.glTranslatef((float) (context.getPos().getX() % 50.0D), (float) (context.getPos().getY() % 50.0D), 0.0f);

            buf.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION);

            // Starting at -1 adds a row and column before the origin to fill the gap a positive
            // shift leaves.
            for (int y = -1; y <= yCount; ++y) {
                for (int x = -1; x < xCount; ++x) {
                    double x1 = x * 50.0D, y1 = y * 50.0D;
                    // Dots are 8 units on the sweep row and shrink linearly to 4 at 100 or more
                    // pixels away: diff 0 gives (2 - 0) * 4 = 8, and diff 100 gives (2 - 1) * 4 =
                    // 4.
                    double dotSize = (2.0D - Math.min(Math.abs(animationHeightNow - y1) / 100.0, 1.0D)) * 4.0D;
                    double halfSize = dotSize / 2.0D;

                    buf.pos(x1 - halfSize, y1 + halfSize, 0.0D).endVertex();
                    buf.pos(x1 + halfSize, y1 + halfSize, 0.0D).endVertex();
                    buf.pos(x1 + halfSize, y1 - halfSize, 0.0D).endVertex();
                    buf.pos(x1 - halfSize, y1 - halfSize, 0.0D).endVertex();
                }
            }

            tes.draw();

            // Reset
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glColor4d(1, 1, 1, 1);

            // Pops the matrix pushed before the grid pass, undoing the scroll translation.
            GL11.glPopMatrix();

        });

        sideLayout = new VerticalLayout(14D);
        // Anchored at the bottom right on a high render layer, with depth testing forced to pass
        // during its render and restored afterwards so tree content cannot hide it.
        sideLayout.setRenderLayer(100D).setOriginAndAlign(Relative.BOTTOM_RIGHT).setPos(new V3(-16, -16));
        addChild(sideLayout);
        sideLayout.onPreRender(it -> GL11.glDepthFunc(GL11.GL_ALWAYS));
        sideLayout.onPostRender(it -> GL11.glDepthFunc(GL11.GL_LEQUAL));

        VerticalLayout descriptionLayout = new VerticalLayout(24D);
        descriptionLayout.setInset(new V3(14D, 14D)).setOutlineColor(Palette.GREY.alpha(0.28D)).setColor(Palette.DARK_GREY.alpha(0.62D));
        sideLayout.addChild(descriptionLayout);

        description = new Text();
        // Wraps at 403 - 31 = 372 units.
        description.setAutoSkip(403D - 31D).setLineHeight(24D);
        descriptionLayout.addChild(description);
        setDescription(data.getDescription());

        secondDescriptionContext = new Context();
        // Height starts at zero and is set to the text's height by updateSecondDescription.
        secondDescriptionContext.setSize(new V3(403D - 31D, 0F));
        descriptionLayout.addChild(secondDescriptionContext);

        secondDescription = new Text();
        secondDescription.setAutoSkip(403D - 31D).setLineHeight(24D);
        secondDescriptionContext.addChild(secondDescription);
        updateSecondDescription();

        resetButton = new Button("\uE0F1 Сбросить");
        resetButton.setSize(new V3(400, 38D)).setColor(Palette.BLUE);
        sideLayout.addChild(resetButton);

        // Sends the tree id on "tree:reset", disables the button, and after a one-second "wait"
        // animation re-reads the button state from TreeData.
        resetButton.onLeftClick(it -> {
            new ModTransfer().writeUUID(data.getId()).send("tree:reset");

            resetButton.setActive(false);
            Animation.play(resetButton, "wait", 1D, (a, b) -> {
            }).onComplete(a -> updateResetButton());
        });
        updateResetButton();

        Button exitButton = new Button("\uE416 Закрыть");
        exitButton.setSize(new V3(400, 38D)).setColor(Palette.RED);
        exitButton.onLeftClick(it -> close());
        sideLayout.addChild(exitButton);

    }

    @Override
    public void open() {
        // Fades from 0.05 to full alpha over 0.4; the 0.05 floor keeps the screen faintly visible
        // from the first frame.
        if (Animation.hasAnimation(this, "play")) return;
        super.open();
        setAlpha(0.05D);
        Animation.play(this, "play", 0.4D, (a, b) -> setAlpha(0.05D + 0.95D * b));
    }

    @Override
    public void close() {
        if (Animation.hasAnimation(this, "play")) return;
        // Fades back to 0.05 and only then closes the underlying screen; Escape and the close
        // button both come through here.
        Animation.play(this, "play", 0.4D, (a, b) -> setAlpha(1D - 0.95D * b)).onComplete(a -> super.close());
    }

    @Override
    public void keyTyped(Screen screen, char key, int code) {
        if (code == Keyboard.KEY_ESCAPE) close();
    }

    public TreeData getData() {
        return data;
    }

    public void setDescription(String description) {
        // An empty description hides the text element.
        this.description.setValue(description).setEnabled(!description.isEmpty());
    }

    public void updateSecondDescription() {
        // Counts upgraded nodes; the line turns green when all are open, which includes an empty
        // tree (0 of 0).
        int maxElements = data.getElements().size();
        int openedElements = 0;
        for (UpgradeElement node : data.getElements().values()) {
            openedElements += node.isUpgraded() ? 1 : 0;
        }
        secondDescription.setValue("Открыто " + openedElements + " из " + maxElements)
                .setColor(maxElements == openedElements ? Palette.GREEN_LIGHT : Palette.LIGHT_GREY);
        // The wrapper context follows the text height so the layout spaces it correctly.
        secondDescriptionContext.getSize().setY(secondDescription.getSize().getY());
    }

    public void updateResetButton() {
        resetButton.setActive(data.isResetButtonActive()).setEnabled(data.isResetButtonEnabled());
    }

}
