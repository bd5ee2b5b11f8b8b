/*
 * Represents one node of an upgrade tree, constructed by reading a fixed field order from a
 * ModTransfer: id, size, x, y, colour, description, icon type with its texture or item, then the
 * parent ids. Parents are resolved later through updateParentsFromMap, which also registers this
 * node as a child of each parent so status changes reach it. A node can be upgraded only when
 * every resolved parent is upgraded, and the fill and image alpha show upgraded, available or
 * locked. Clicking an available node sends an upgrade request to the server, and upgrade() plays a
 * scale pulse before committing the new status. renderParentLines draws dotted lines toward each
 * parent, flowing when the parent is open but this node is not.
 */
package ru.oblavan.wada.upgradetree;

import dev.xdark.clientapi.render.BufferBuilder;
import dev.xdark.clientapi.render.DefaultVertexFormats;
import dev.xdark.clientapi.render.Tessellator;
import dev.xdark.clientapi.resource.ResourceLocation;

import java.util.ArrayList;
import java.util.HashMap;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.animation.EasingFunc;
import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.Image;
import ru.oblavan.enginex.element.ItemRender;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.SoundUtil;
import ru.oblavan.enginex.util.V3;

public final class UpgradeElement extends CarvedRectangle {

    private final TreeData treeData;
    private final int elementId;

    private final Image image;
    private final ItemRender icon;

    private final Color colorBase;
    private final String description;

    private boolean isUpgraded;
    private boolean canUpgrade;

    /**
     * parentIds come straight from the payload; parents holds those found in the id map, and
     * elements holds the nodes that named this one as a parent.
     */
    private final ArrayList<Integer> parentIds = new ArrayList<>();
    private final ArrayList<UpgradeElement> parents = new ArrayList<>();

    private final ArrayList<UpgradeElement> elements = new ArrayList<>();

    public UpgradeElement(TreeData treeData, ModTransfer data) {
        this.treeData = treeData;

        elementId = data.readInt();

        // Carve size is a tenth of the node size, e.g. 80 gives 8.
        double size = data.readDouble(), carveSize = size / 10D;
        double posX = data.readDouble(), posY = data.readDouble();
        colorBase = new Color(data.readInt());

        description = data.readString();

        image = new Image();
        image.setOrigin(Relative.CENTER).setAlign(Relative.CENTER)
                .setSize(new V3(size * 0.65, size * 0.65, size * 0.65))
                .setInteractive(false).setEnabled(false);
        addChild(image);

        icon = new ItemRender();
        icon.setOrigin(Relative.CENTER.V3()).setAlign(Relative.CENTER.V3())
                .setSize(new V3(size * 0.65, size * 0.65, size * 0.65))
                .setInteractive(false).setEnabled(false);
        addChild(icon);

        // Type 0 reads a texture path and type 1 an item. Any other value reads nothing more and
        // leaves both hidden, so the parent count must follow immediately.
        int type = data.readInt();

        if (type== 0) {
            image.setTexture(ResourceLocation.of(data.readString()));
            image.setEnabled(true);
        } else if (type == 1) {
            icon.setItem(data.readItem());
            icon.setEnabled(true);
        }

        int parentsSize = data.readInt();

        for (int i = 0; i < parentsSize; i++) {
            parentIds.add(data.readInt());
        }

        setOrigin(Relative.CENTER.V3());
        setSize(new V3(size, size, size));
        setCarveSize(carveSize);
        setPos(new V3(posX, posY, 0));

        updateColor();

        setTooltip(description);

        onHover((element, isHover) -> {
            // Hover tinting applies only to available nodes that are not mid-pulse, and it keeps
            // the current alpha while switching hue.
            if (isUpgraded || !canUpgrade || Animation.hasAnimation(this, "upgrade")) return;

            if (isHover) {
                smoothChangeColor(Palette.getHoverColor(colorBase).setA(getColor().getA()), 0.1D);
            } else {
                smoothChangeColor(colorBase.clone().setA(getColor().getA()), 0.1D);
            }
        });

        onMouseClick((element, mb) -> {
            if (!isUpgraded && !Animation.hasAnimation(this, "upgrade")) {
                if (canUpgrade) {
                    // Sends the tree id, element id and mouse button on "tree:upgrade"; nothing
                    // changes locally here.
                    new ModTransfer().writeUUID(treeData.getId()).writeInt(elementId).writeInt(mb).send("tree:upgrade");
                } else {
                    // A locked node plays a refusal sound, while upgraded or animating nodes play
                    // a plain click.
                    SoundUtil.play("sounds/mob/villager/no1.ogg", 1F, 1F);
                }
            } else {
                SoundUtil.play("sounds/random/click.ogg", 0.75F, 1F);
            }
        });

    }

    public int getElementId() {
        return elementId;
    }

    public void updateParentsFromMap(HashMap<Integer, UpgradeElement> map) {
        parents.clear();

        for (int parentId : parentIds) {
            // Ids missing from the map are skipped, so a node whose parents are all absent counts
            // as a root.
            UpgradeElement parent = map.getOrDefault(parentId, null);
            if (parent != null) {
                parents.add(parent);
                parent.elements.add(this);
            }
        }

        updateStatus();
    }

    public boolean isUpgraded() {
        return isUpgraded;
    }

    private void updateStatus() {
        // With no parents the loop never runs and the node stays upgradable.
        canUpgrade = true;

        for (UpgradeElement parent : parents) {
            if (!parent.isUpgraded) {
                canUpgrade = false;
                break;
            }
        }

        updateColor();
    }

    private void updateColor() {
        // Fill alpha is 1 when upgraded, 0.62 when available and 0.28 when locked; the image uses
        // 1, 0.82 and 0.62.
        smoothChangeColor(colorBase.clone().setA(isUpgraded ? 1D : canUpgrade ? 0.62D : 0.28D), 0.1D);
        image.getColor().setA(isUpgraded ? 1D : canUpgrade ? 0.82D : 0.62D);
    }

    /**
     * Children are refreshed too, because their canUpgrade depends on this node's state.
     */
    public void updateUpgraded(boolean isUpgraded) {
        this.isUpgraded = isUpgraded;
        updateStatus();
        for (UpgradeElement node : elements) {
            node.updateStatus();
        }
    }

    public void upgrade() {
        // Set at once so clicks and hover stop reacting, but colour and children refresh only
        // after the pulse (1 to 1.3 and back, 0.1 each way) via updateUpgraded(true).
        isUpgraded = true;

        SoundUtil.play("sounds/random/successful_hit.ogg", 1F, 1F);

        Animation.play(this, "upgrade", 0.1D,
                (a, b) -> getScale().set(1D + 0.30D * b))
                .playAfter("upgrade", 0.1D, EasingFunc.EASE_IN_CUBIC,
                        (a, b) -> getScale().set(1.3D - 0.30D * b))
                .onComplete(a -> updateUpgraded(true));
    }

    public void renderParentLines(double offset) {
        for (UpgradeElement parent : parents) {
            V3 p1 = parent.getPos();
            V3 p2 = getPos();

            V3 toParent = p1.clone().subtract(p2);

            double dotSpacing = isUpgraded ? 12D : 15D;
            // Truncated count, e.g. length 100 at spacing 15 gives 6 dots and a step of about 16.7
            // toward the parent.
            int dotCount = (int) (toParent.getLength() / dotSpacing);
            V3 step = toParent.clone().divide(dotCount);

            GL11.glEnable(GL11.GL_BLEND);
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            GL11.glDisable(GL11.GL_TEXTURE_2D);

            // With coloured lines, a line takes the parent's colour when this node is open or
            // available; otherwise it is grey.
            if (treeData.isColoredLines()) {
                if (isUpgraded) {
                    parent.colorBase.alpha(getAbsoluteAlpha()).apply();
                } else if (canUpgrade) {
                    parent.colorBase.alpha(0.62D * getAbsoluteAlpha()).apply();
                } else {
                    Palette.DARKEST_GREY.alpha(getAbsoluteAlpha()).apply();
                }
            } else {
                if (isUpgraded) {
                    Palette.DARK_GREY.alpha(getAbsoluteAlpha()).apply();
                } else {
                    Palette.DARKEST_GREY.alpha(getAbsoluteAlpha()).apply();
                }
            }

            GL11.glPushMatrix();

            GL11.glTranslated(pos.getX(), pos.getY(), 0.0D);

            // The shift is offset × step, and offset falls from 1 to 0 before wrapping, so the
            // dots drift from the parent toward this node.
            if (parent.isUpgraded && !isUpgraded) {
                GL11.glTranslated(step.getX() * offset, step.getY() * offset, 0.0D);
            }

            Tessellator tes = Enginex.getClientApi().tessellator();
            BufferBuilder buf = tes.getBufferBuilder();

            buf.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION);

            for (int i = 0; i < dotCount; i++) {
                double ix = i * step.getX(), iy = i * step.getY();
                // Each dot is a 6×6 square centred on its point.
                buf.pos(ix - 3.0D, iy + 3.0D, 0.0D).endVertex();
                buf.pos(ix + 3.0D, iy + 3.0D, 0.0D).endVertex();
                buf.pos(ix + 3.0D, iy - 3.0D, 0.0D).endVertex();
                buf.pos(ix - 3.0D, iy - 3.0D, 0.0D).endVertex();
            }

            tes.draw();

            GL11.glPopMatrix();
            // Restores texturing, blending and colour for later draws.
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glDisable(GL11.GL_BLEND);
            GL11.glColor4d(1, 1, 1, 1);
        }
    }

}
