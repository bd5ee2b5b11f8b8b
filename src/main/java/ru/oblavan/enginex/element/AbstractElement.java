package ru.oblavan.enginex.element;

import dev.xdark.clientapi.entity.EntityPlayerSP;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.math.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.lwjgl.opengl.GL11;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.renderer.SimpleDrawer;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

/**
 * Base of every element: a node of the element tree with its placement, colour, listeners and
 * input. Self-returning setters are generic, so a chain ends in whatever type it is assigned to.
 * The y axis points down; origin and align are fractions of the element's own and of the parent's
 * size.
 */
public abstract class AbstractElement {

    /**
     * Eye height of a standing player, the start of the look ray for 3D hover.
     */
    private static final double EYE_HEIGHT = 1.62D;

    protected List<AbstractElement> childs = new ArrayList<>();
    private AbstractElement parent;
    private String id;

    protected V3 pos = new V3();
    protected V3 size = new V3();
    protected V3 origin = new V3();
    private V3 offset = new V3();
    private V3 align = new V3();
    private V3 scale = new V3(1, 1, 1);
    private V3 rotation = new V3();
    /**
     * World box size; null means the drawn size.
     */
    private V3 renderSize;

    protected Color color = Palette.WHITE.getColor();
    protected double alpha = 1D;

    private boolean enabled = true;
    /**
     * Off until set, or until a hover, click or tooltip is registered.
     */
    private boolean interactive;
    protected boolean isHover;
    private double renderLayer;
    private String tooltip;

    protected boolean is3dRender;
    private boolean frustumCulling = true;
    private double worldRenderDistance = -1D;

    /**
     * Mouse position in this element's own units, measured on the last 2D draw.
     */
    private double mouseX, mouseY;

    private List<BiConsumer<AbstractElement, Boolean>> hoverListeners;
    private List<BiConsumer<AbstractElement, Boolean>> focusListeners;
    private List<Consumer<AbstractElement>> leftClickListeners;
    private List<BiConsumer<AbstractElement, Integer>> mouseClickListeners;
    private List<Consumer<AbstractElement>> preTransformListeners;
    private List<Consumer<AbstractElement>> preRenderListeners;
    /**
     * Created by the first onPostRender, so it may be null.
     */
    protected List<Consumer<AbstractElement>> postRenderListeners;
    private List<Consumer<AbstractElement>> preTickListeners;

    public abstract void render(double partialTicks, double mouseX, double mouseY);

    // --- tree ---

    /**
     * An element already among the children is not added twice.
     */
    public AbstractElement addChild(AbstractElement... childs) {
        for (AbstractElement child : childs) {
            if (this.childs.contains(child)) continue;
            child.parent = this;
            this.childs.add(child);
        }
        return this;
    }

    public AbstractElement removeChild(AbstractElement... childs) {
        for (AbstractElement child : childs) {
            if (this.childs.remove(child) && child.parent == this) child.parent = null;
        }
        return this;
    }

    public void clearChilds() {
        for (AbstractElement child : childs) child.parent = null;
        childs.clear();
    }

    /**
     * The live list: children added through it get their parent on their first draw.
     */
    public List<AbstractElement> getChilds() {
        return childs;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setId(String id) {
        this.id = id;
        return (T) this;
    }

    /**
     * Searches this element, then its subtree depth first; null when no element has the id.
     */
    public AbstractElement getElementById(String id) {
        if (id.equals(this.id)) return this;
        for (AbstractElement child : childs) {
            final AbstractElement found = child.getElementById(id);
            if (found != null) return found;
        }
        return null;
    }

    // --- placement ---

    public V3 getPos() {
        return pos;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setPos(V3 pos) {
        this.pos = pos;
        return (T) this;
    }

    /**
     * Added on top of pos; layouts write it.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setOffset(V3 offset) {
        this.offset = offset;
        return (T) this;
    }

    public V3 getSize() {
        return size;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setSize(V3 size) {
        this.size = size;
        return (T) this;
    }

    public V3 getScale() {
        return scale;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setScale(V3 scale) {
        this.scale = scale;
        return (T) this;
    }

    /**
     * Degrees about X, Y and Z, applied yaw first (Y), then pitch (X), then Z.
     */
    public V3 getRotation() {
        return rotation;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setRotation(V3 rotation) {
        this.rotation = rotation;
        return (T) this;
    }

    public V3 getOrigin() {
        return origin;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setOrigin(V3 origin) {
        this.origin = origin;
        return (T) this;
    }

    public <T extends AbstractElement> T setOrigin(Relative origin) {
        return setOrigin(origin.V3());
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setAlign(V3 align) {
        this.align = align;
        return (T) this;
    }

    public <T extends AbstractElement> T setAlign(Relative align) {
        return setAlign(align.V3());
    }

    public <T extends AbstractElement> T setOriginAndAlign(Relative relative) {
        setOrigin(relative.V3());
        return setAlign(relative.V3());
    }

    /**
     * Size of the world box; without one the box is the drawn rectangle.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setRenderSize(V3 renderSize) {
        this.renderSize = renderSize;
        return (T) this;
    }

    // --- appearance ---

    public Color getColor() {
        return color;
    }

    /**
     * Keeps the given instance, so later changes to it show.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setColor(Color color) {
        this.color = color;
        return (T) this;
    }

    /**
     * Goes through setColor(Color), so overrides see palette colours too.
     */
    public <T extends AbstractElement> T setColor(Palette palette) {
        return setColor(palette.getColor());
    }

    /**
     * Fades the element's own colour object, in place, from its current value to a copy of the
     * target; a new call replaces a running fade.
     */
    public void smoothChangeColor(Color target, double seconds) {
        final Color from = color.clone();
        final Color to = target.clone();
        Animation.play(this, "color", seconds, (element, progress) -> element.color.set(from.progressTo(to, progress)));
    }

    /**
     * Own alpha; it multiplies into every descendant's absolute alpha.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setAlpha(double alpha) {
        this.alpha = alpha;
        return (T) this;
    }

    public double getAbsoluteAlpha() {
        return parent == null ? alpha : alpha * parent.getAbsoluteAlpha();
    }

    public V3 getAbsoluteScale() {
        return parent == null ? scale.clone() : parent.getAbsoluteScale().multiply(scale);
    }

    /**
     * A copy of the given colour with the absolute alpha folded in.
     */
    protected final Color withAbsoluteAlpha(Color color) {
        return color.clone().setA(color.getA() * getAbsoluteAlpha());
    }

    /**
     * Sets the GL colour to this element's colour at its absolute alpha.
     */
    public void applyColor() {
        withAbsoluteAlpha(color).apply();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * A disabled element is neither drawn nor clicked, and loses its hover.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) setHoverState(false);
        return (T) this;
    }

    public boolean isInteractive() {
        return interactive;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setInteractive(boolean interactive) {
        this.interactive = interactive;
        return (T) this;
    }

    /**
     * Added to the parent's layer; the hover goes to the highest layer.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setRenderLayer(double renderLayer) {
        this.renderLayer = renderLayer;
        return (T) this;
    }

    private double getAbsoluteRenderLayer() {
        return parent == null ? renderLayer : renderLayer + parent.getAbsoluteRenderLayer();
    }

    /**
     * Shown through the custom tooltip while the element is hovered; makes it interactive.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setTooltip(String tooltip) {
        this.tooltip = tooltip;
        interactive = true;
        return (T) this;
    }

    // --- world ---

    public boolean isWorldContext() {
        return false;
    }

    /**
     * Marks this element and its whole subtree as drawn in the world.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T set3dRender(boolean is3dRender) {
        this.is3dRender = is3dRender;
        for (AbstractElement child : childs) child.set3dRender(is3dRender);
        return (T) this;
    }

    public boolean isEnableFrustumCulling() {
        return frustumCulling;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setFrustumCulling(boolean frustumCulling) {
        this.frustumCulling = frustumCulling;
        return (T) this;
    }

    /**
     * In blocks from the player; -1 draws at any distance.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T setWorldRenderDistance(double worldRenderDistance) {
        this.worldRenderDistance = worldRenderDistance;
        return (T) this;
    }

    /**
     * Maps a point of this element's own space to the root's space, rotations included. The root
     * space of world elements is the world: a world context's children give pos in blocks, and the
     * context's scale applies to what they draw, not to where they are.
     */
    private V3 toAbsolute(V3 point) {
        final V3 local = point.clone().subtract(origin.clone().multiply(size)).multiply(scale);
        rotate(local, rotation);
        final V3 move = pos.clone().add(offset);
        if (parent == null) return local.add(move);
        move.add(align.clone().multiply(parent.size));
        if (parent.isWorldContext()) return local.multiply(parent.scale).add(move).add(parent.getAbsolutePos());
        return parent.toAbsolute(local.add(move));
    }

    /**
     * Turns the vector as the GL transform does: about Z, then X, then Y, in degrees.
     */
    private static void rotate(V3 vector, V3 degrees) {
        final double z = Math.toRadians(degrees.getZ()), x = Math.toRadians(degrees.getX()), y = Math.toRadians(degrees.getY());
        vector.set(vector.getX() * Math.cos(z) - vector.getY() * Math.sin(z), vector.getX() * Math.sin(z) + vector.getY() * Math.cos(z), vector.getZ());
        vector.set(vector.getX(), vector.getY() * Math.cos(x) - vector.getZ() * Math.sin(x), vector.getY() * Math.sin(x) + vector.getZ() * Math.cos(x));
        vector.set(vector.getX() * Math.cos(y) + vector.getZ() * Math.sin(y), vector.getY(), vector.getZ() * Math.cos(y) - vector.getX() * Math.sin(y));
    }

    /**
     * The pivot: where parent size x align + pos + offset puts the origin point.
     */
    private V3 getAbsoluteAnchor() {
        return toAbsolute(origin.clone().multiply(size));
    }

    /**
     * Where this element's local (0, 0, 0) lands in the root's space (the world for world
     * elements).
     */
    public V3 getAbsolutePos() {
        return toAbsolute(new V3());
    }

    /**
     * With a render size the box is in world axes around the pivot: origin 0 puts the pivot on the
     * min side of an axis, whatever the sign of the scale, and rotations are left out. Without one
     * it bounds the drawn rectangle, rotations included. Returns {min, max}.
     */
    private V3[] getWorldBox() {
        if (renderSize != null) {
            final V3 absScale = getAbsoluteScale();
            final V3 extent = renderSize.clone().multiply(new V3(Math.abs(absScale.getX()), Math.abs(absScale.getY()), Math.abs(absScale.getZ())));
            final V3 min = getAbsoluteAnchor().subtract(origin.clone().multiply(extent));
            return new V3[]{min, min.clone().add(extent)};
        }
        final V3 min = new V3(Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE);
        final V3 max = new V3(-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);
        for (int corner = 0; corner < 8; corner++) {
            final V3 point = toAbsolute(new V3((corner & 1) * size.getX(), ((corner >> 1) & 1) * size.getY(), ((corner >> 2) & 1) * size.getZ()));
            min.set(Math.min(min.getX(), point.getX()), Math.min(min.getY(), point.getY()), Math.min(min.getZ(), point.getZ()));
            max.set(Math.max(max.getX(), point.getX()), Math.max(max.getY(), point.getY()), Math.max(max.getZ(), point.getZ()));
        }
        return new V3[]{min, max};
    }

    public AxisAlignedBB updateAndGetBoundingBox() {
        final V3[] box = getWorldBox();
        return new AxisAlignedBB(box[0].getX(), box[0].getY(), box[0].getZ(), box[1].getX(), box[1].getY(), box[1].getZ());
    }

    /**
     * True while the player's look ray, from the eyes forward, meets the world box.
     */
    public boolean getHover3d() {
        final EntityPlayerSP player = Enginex.getPlayer();
        if (player == null) return false;
        final V3[] box = getWorldBox();
        final Vec3d look = player.getLookVec();
        final double[] start = {player.getX(), player.getY() + EYE_HEIGHT, player.getZ()};
        final double[] dir = {look.getX(), look.getY(), look.getZ()};
        final double[] min = {box[0].getX(), box[0].getY(), box[0].getZ()};
        final double[] max = {box[1].getX(), box[1].getY(), box[1].getZ()};

        double near = 0, far = Double.MAX_VALUE;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dir[axis]) < 1e-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return false;
                continue;
            }
            final double t1 = (min[axis] - start[axis]) / dir[axis];
            final double t2 = (max[axis] - start[axis]) / dir[axis];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return false;
        }
        return true;
    }

    /**
     * Draws the world box as red lines, only while Enginex shows debug layers. Called in the world
     * context's space, right after the element is drawn.
     */
    public void drawDebugBoundingBox() {
        if (!Enginex.isDebugLayers()) return;
        final V3[] box = getWorldBox();
        final V3 contextScale = parent != null ? parent.getAbsoluteScale() : new V3(1, 1, 1);
        box[0].divide(contextScale);
        box[1].divide(contextScale);

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glColor4d(1, 0, 0, 1);
        GL11.glBegin(GL11.GL_LINES);
        // Corner bits pick min or max on x (1), y (2) and z (4); each edge joins corners that
        // differ in one bit.
        for (int corner = 0; corner < 8; corner++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((corner & bit) != 0) continue;
                vertex(box, corner);
                vertex(box, corner | bit);
            }
        }
        GL11.glEnd();
        GL11.glColor4d(1, 1, 1, 1);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    private static void vertex(V3[] box, int corner) {
        GL11.glVertex3d(box[corner & 1].getX(), box[(corner >> 1) & 1].getY(), box[(corner >> 2) & 1].getZ());
    }

    // --- drawing ---

    public void transformAndRender(AbstractElement parent, double partialTicks, double mouseX, double mouseY) {
        transformAndRender(parent, partialTicks, mouseX, mouseY, true);
    }

    /**
     * Nothing while disabled. The pre-transform listeners run first, so what they change applies
     * to this frame's transform; then the matrix moves to parent size x align + pos + offset,
     * rotates, scales and moves back by size x origin for preRender, render and postRender (the
     * children and the post-render listeners). Hover is offered after the children, so on equal
     * layers a child wins over its parent. isInteractive false means no hover can happen here (an
     * outer mask clips the mouse away), so the element and its subtree are marked not hovered.
     */
    public void transformAndRender(AbstractElement parent, double partialTicks, double mouseX, double mouseY, boolean isInteractive) {
        if (!enabled) return;
        if (parent != null) this.parent = parent;

        fire(preTransformListeners);

        if (is3dRender && worldRenderDistance >= 0 && getAbsoluteAnchor().distance(V3.playerPos) > worldRenderDistance) return;

        GL11.glPushMatrix();

        final V3 move = pos.clone().add(offset);
        if (parent != null) {
            move.add(align.clone().multiply(parent.size));
            // A world context's children are placed in blocks, so their move skips its scale.
            if (parent.isWorldContext()) move.divide(parent.scale);
        }
        GL11.glTranslated(move.getX(), move.getY(), move.getZ());
        GL11.glRotated(rotation.getY(), 0, 1, 0);
        GL11.glRotated(rotation.getX(), 1, 0, 0);
        GL11.glRotated(rotation.getZ(), 0, 0, 1);
        GL11.glScaled(scale.getX(), scale.getY(), scale.getZ());
        GL11.glTranslated(-origin.getX() * size.getX(), -origin.getY() * size.getY(), -origin.getZ() * size.getZ());

        if (isInteractive && !is3dRender) {
            final V3 renderPos = SimpleDrawer.getRenderPos();
            final V3 absScale = getAbsoluteScale();
            this.mouseX = (mouseX - renderPos.getX()) / absScale.getX();
            this.mouseY = (mouseY - renderPos.getY()) / absScale.getY();
        }

        preRender(partialTicks, mouseX, mouseY);
        render(partialTicks, mouseX, mouseY);
        postRender(partialTicks, mouseX, mouseY, isInteractive);

        updateHoverState(this.mouseX, this.mouseY, isInteractive);
        if (tooltip != null && isHover) Enginex.getCustomTooltip().render(tooltip);

        GL11.glPopMatrix();
    }

    /**
     * Runs the pre-render listeners, inside the transform and before render and the children.
     */
    public void preRender(double partialTicks, double mouseX, double mouseY) {
        fire(preRenderListeners);
    }

    /**
     * Draws the children, then runs the post-render listeners.
     */
    public void postRender(double partialTicks, double mouseX, double mouseY, boolean isInteractive) {
        for (AbstractElement child : new ArrayList<>(childs))
            child.transformAndRender(this, partialTicks, mouseX, mouseY, isInteractive);
        fire(postRenderListeners);
    }

    // --- hover and input ---

    /**
     * Inside the drawn rectangle, in the element's own units.
     */
    public boolean getHover2d(double relativeX, double relativeY) {
        return relativeX >= 0 && relativeY >= 0 && relativeX <= size.getX() && relativeY <= size.getY();
    }

    /**
     * Whether the mouse was inside this element on its last 2D draw; always true in the world.
     */
    protected boolean isMouseOver() {
        return is3dRender || getHover2d(mouseX, mouseY);
    }

    /**
     * Called every drawn frame. An interactive element under the mouse (or the look ray in the
     * world) offers itself to Enginex, which hovers the highest layer; any other is not hovered.
     */
    public void updateHoverState(double relativeX, double relativeY, boolean parentHover) {
        if (interactive && parentHover && (is3dRender ? getHover3d() : getHover2d(relativeX, relativeY)))
            Enginex.setHoveredElement(this, getAbsoluteRenderLayer());
        else
            setHoverState(false);
    }

    public boolean isHover() {
        return isHover;
    }

    /**
     * Fires onHover only when the state changes.
     */
    public void setHoverState(boolean isHover) {
        if (this.isHover == isHover) return;
        this.isHover = isHover;
        if (hoverListeners != null)
            for (BiConsumer<AbstractElement, Boolean> listener : new ArrayList<>(hoverListeners)) listener.accept(this, isHover);
    }

    /**
     * Called by Enginex when the focus moves; fires onFocused.
     */
    public void setFocused(boolean isFocused) {
        if (focusListeners != null)
            for (BiConsumer<AbstractElement, Boolean> listener : new ArrayList<>(focusListeners)) listener.accept(this, isFocused);
    }

    /**
     * Children first, the last drawn first; then this element if it is hovered. Returns true once
     * a click listener ran.
     */
    public boolean mouseClick(int button) {
        if (!enabled) return false;
        final List<AbstractElement> children = new ArrayList<>(childs);
        for (int i = children.size() - 1; i >= 0; i--)
            if (children.get(i).mouseClick(button)) return true;

        if (!isHover) return false;
        boolean handled = false;
        if (button == 0 && leftClickListeners != null && !leftClickListeners.isEmpty()) {
            fire(leftClickListeners);
            handled = true;
        }
        if (mouseClickListeners != null && !mouseClickListeners.isEmpty()) {
            for (BiConsumer<AbstractElement, Integer> listener : new ArrayList<>(mouseClickListeners)) listener.accept(this, button);
            handled = true;
        }
        return handled;
    }

    public void mouseRelease(int button) {
        if (!enabled) return;
        for (AbstractElement child : new ArrayList<>(childs)) child.mouseRelease(button);
    }

    public void wheel(int wheel) {
        if (!enabled) return;
        for (AbstractElement child : new ArrayList<>(childs)) child.wheel(wheel);
    }

    /**
     * Enginex sends keys to the focused element only; the base ignores them.
     */
    public void keyPress(int key) {
    }

    // --- ticks ---

    /**
     * Runs the onPreTick listeners through the whole tree, disabled elements included, so a
     * listener can enable its own element again.
     */
    public void preTick() {
        fire(preTickListeners);
        for (AbstractElement child : new ArrayList<>(childs)) child.preTick();
    }

    public void postTick() {
        for (AbstractElement child : new ArrayList<>(childs)) child.postTick();
    }

    // --- listeners ---

    /**
     * Makes the element interactive.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onHover(BiConsumer<AbstractElement, Boolean> listener) {
        if (hoverListeners == null) hoverListeners = new ArrayList<>();
        hoverListeners.add(listener);
        interactive = true;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onFocused(BiConsumer<AbstractElement, Boolean> listener) {
        if (focusListeners == null) focusListeners = new ArrayList<>();
        focusListeners.add(listener);
        return (T) this;
    }

    /**
     * Makes the element interactive.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onLeftClick(Consumer<AbstractElement> listener) {
        if (leftClickListeners == null) leftClickListeners = new ArrayList<>();
        leftClickListeners.add(listener);
        interactive = true;
        return (T) this;
    }

    /**
     * Gets every button; makes the element interactive.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onMouseClick(BiConsumer<AbstractElement, Integer> listener) {
        if (mouseClickListeners == null) mouseClickListeners = new ArrayList<>();
        mouseClickListeners.add(listener);
        interactive = true;
        return (T) this;
    }

    /**
     * Runs every frame before the transform, so size and position changes made here apply to it.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onPreTransform(Consumer<AbstractElement> listener) {
        if (preTransformListeners == null) preTransformListeners = new ArrayList<>();
        preTransformListeners.add(listener);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onPreRender(Consumer<AbstractElement> listener) {
        if (preRenderListeners == null) preRenderListeners = new ArrayList<>();
        preRenderListeners.add(listener);
        return (T) this;
    }

    /**
     * Runs after the children; GL state changed in onPreRender is restored here.
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onPostRender(Consumer<AbstractElement> listener) {
        if (postRenderListeners == null) postRenderListeners = new ArrayList<>();
        postRenderListeners.add(listener);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends AbstractElement> T onPreTick(Consumer<AbstractElement> listener) {
        if (preTickListeners == null) preTickListeners = new ArrayList<>();
        preTickListeners.add(listener);
        return (T) this;
    }

    private void fire(List<Consumer<AbstractElement>> listeners) {
        if (listeners == null) return;
        for (Consumer<AbstractElement> listener : new ArrayList<>(listeners)) listener.accept(this);
    }

    // --- copy ---

    /**
     * Subclasses that can be cloned override this with their own constructor and copy.
     */
    @Override
    public AbstractElement clone() {
        throw new UnsupportedOperationException(getClass().getName() + " cannot be cloned");
    }

    /**
     * Copies placement, colour, state and id into the buffer, and clones the children. The buffer
     * keeps the children it already has (the ones its constructor built, which the subclass copies
     * itself); only this element's children past that count are cloned and appended. Listeners
     * stay with their element.
     */
    public AbstractElement copy(AbstractElement buffer) {
        buffer.id = id;
        buffer.pos = pos.clone();
        buffer.size = size.clone();
        buffer.origin = origin.clone();
        buffer.offset = offset.clone();
        buffer.align = align.clone();
        buffer.scale = scale.clone();
        buffer.rotation = rotation.clone();
        buffer.renderSize = renderSize != null ? renderSize.clone() : null;
        buffer.color = color.clone();
        buffer.alpha = alpha;
        buffer.enabled = enabled;
        buffer.interactive = interactive;
        buffer.renderLayer = renderLayer;
        buffer.tooltip = tooltip;
        buffer.is3dRender = is3dRender;
        buffer.frustumCulling = frustumCulling;
        buffer.worldRenderDistance = worldRenderDistance;

        for (int i = buffer.childs.size(); i < childs.size(); i++) {
            final AbstractElement child = childs.get(i).clone();
            child.parent = buffer;
            buffer.childs.add(child);
        }
        return buffer;
    }
}
