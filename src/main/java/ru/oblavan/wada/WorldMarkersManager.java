/*
 * Runs a radial marker menu: holding the menu key opens an overlay of four slots around the screen
 * centre, and hovering a slot or pressing its key selects it. Releasing the menu key places a
 * world marker at the point under the crosshair by sending the slot index and coordinates on
 * "wada:marker_create". The singleton's constructor wires key, mouse, screen, render-tick and
 * cursor handlers. The selected slot owns a following WorldMarker that each render tick moves
 * through a ray trace and getBottomPoint. A placed marker stays pending until "wada:marker_accept"
 * removes it, while named markers are kept in a map that is emptied when the world object changes.
 */
package ru.oblavan.wada;

import dev.xdark.clientapi.block.Block;
import dev.xdark.clientapi.block.Blocks;
import dev.xdark.clientapi.block.state.BlockState;
import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.entity.EntityPlayerSP;
import dev.xdark.clientapi.event.gui.ScreenDisplay;
import dev.xdark.clientapi.event.input.KeyPress;
import dev.xdark.clientapi.event.input.MousePress;
import dev.xdark.clientapi.event.render.CursorRender;
import dev.xdark.clientapi.event.render.RenderTickPre;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.math.BlockPos;
import dev.xdark.clientapi.math.RayTraceResult;
import dev.xdark.clientapi.math.Vec3d;
import dev.xdark.clientapi.settings.KeyBinding;
import dev.xdark.clientapi.util.EnumFacing;
import dev.xdark.clientapi.world.World;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;

import org.lwjgl.input.Keyboard;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.animation.EasingFunc;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.element.Image;
import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.renderer.contexts.WorldPostContext;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.wada.elements.WorldMarker;

public final class WorldMarkersManager {
    /**
     * Built when the class is initialised and returned by get(); the constructor registers
     * bindings and event handlers, so each further instance would register them again.
     */
    private static final WorldMarkersManager instance = new WorldMarkersManager();

    private Context context;
    private Context markersContext;
    private Context delayContext;
    /**
     * The marker that follows the crosshair while a slot is selected, or null; placeMarker moves
     * it to waitingMarker and cancelMarker removes it.
     */
    private WorldMarker marker;
    private WorldMarker waitingMarker;
    private Text hint;
    private Text delayText;
    private ProgressBar delayProgressBar;
    /**
     * Named markers; each is also in WorldPostContext, so removal must go through removeMarker or
     * the world-change sweep to stop its rendering.
     */
    private final HashMap<String, WorldMarker> markers = new HashMap<>();
    private KeyBinding menuBinding;
    /**
     * Index i of this array acts on child i of markersContext, which is also the slot index sent
     * in the create payload.
     */
    private final KeyBinding[] markerBindings = new KeyBinding[4];
    // The world the manager is made in, so the first frame does not drop markers added before it.
    private World lastWorld = Enginex.getWorld();

    /**
     * One of the four menu slots, disabled until setData gives it a texture; hovering an
     * unselected slot makes the manager select it.
     */
    public static final class MarkerData extends CarvedRectangle {
        private final int index;
        private final Image image;
        private Color hoverColor;
        private boolean selected;

        public MarkerData(int index, Relative relative, V3 pos) {
            this.index = index;

            setOrigin(relative);
            setAlign(Relative.CENTER);
            setPos(pos);
            setSize(new V3(72, 72));
            setColor(Palette.BLACK.alpha(0.62));
            setEnabled(false);

            this.image = new Image();
            image.setOrigin(Relative.CENTER).setAlign(Relative.CENTER).setSize(new V3(24, 24, 24)).setInteractive(false);
            addChild(image);

            onHover((element, isHover) -> {
                // Ignoring hover on the already selected slot avoids a deselect and reselect,
                // which would drop and recreate its following marker.
                if (!isHover || selected)
                    return;

                WorldMarkersManager.get().selectMarker(this);
            });
        }

        public void setData(Color color, String texture) {
            this.hoverColor = color;
            image.setTexture(texture);
            setEnabled(true);
        }

        /**
         * Selecting builds a new WorldMarker from the slot texture and current colour and
         * positions it at once instead of waiting for the next render tick; deselecting only
         * cancels the following marker, so an already placed one is untouched.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (selected) {
                smoothChangeColor(hoverColor, .1);
                WorldMarkersManager.get().marker = new WorldMarker(image.getTexture(), color);
                WorldPostContext.add(WorldMarkersManager.get().marker);
                WorldMarkersManager.get().updateMarkerPos();
            } else {
                smoothChangeColor(Palette.BLACK.alpha(0.62), .1);
                WorldMarkersManager.get().cancelMarker();
            }
        }
    }

    private MarkerData selectedMarker;

    public WorldMarkersManager() {
        String category = "key.categories.marker";
        // Negative codes are mouse buttons (code plus 100 gives the button), so -98 binds the menu
        // to button 2.
        menuBinding = KeyBinding.Builder.builder().keyCode(-98)
                        .category(category).description("key.marker.menu").build();
        // The four slot bindings get no key code here, so they start with whatever the builder
        // defaults to.
        markerBindings[0] = KeyBinding.Builder.builder().category(category).description("key.marker.top").build();
        markerBindings[1] = KeyBinding.Builder.builder().category(category).description("key.marker.bottom").build();
        markerBindings[2] = KeyBinding.Builder.builder().category(category).description("key.marker.left").build();
        markerBindings[3] = KeyBinding.Builder.builder().category(category).description("key.marker.right").build();
        Enginex.getClientApi().settingsManager().registerBinding(menuBinding);
        for (int i = 0; i < 4; i++) {
            Enginex.getClientApi().settingsManager().registerBinding(markerBindings[i]);
        }

        context = new Context();
        context.setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setEnabled(false);
        Overlay.add(context);

        // While the menu is shown and its scale is above zero, in-game focus is released every
        // frame.
        context.onPreRender(element -> {
            if (element.isEnabled() && element.getScale().getX() != 0)
                Enginex.getMinecraft().setIngameNotInFocus();
        });
        markersContext = new Context();
        context.addChild(markersContext);
        // Each slot is anchored to a screen edge and pushed 60 toward the centre, e.g. the TOP
        // slot sits 60 below the top edge.
        markersContext.addChild(new MarkerData(0, Relative.TOP, new V3(0, 60)));
        markersContext.addChild(new MarkerData(1, Relative.BOTTOM, new V3(0, -60)));
        markersContext.addChild(new MarkerData(2, Relative.RIGHT, new V3(-60, 0)));
        markersContext.addChild(new MarkerData(3, Relative.LEFT, new V3(60, 0)));

        delayContext = new Context();
        delayContext.setEnabled(false);
        context.addChild(delayContext);
        delayProgressBar = new ProgressBar(0, 0, Palette.BLUE.getColor());
        delayProgressBar.setCarveSize(2)
                .setOrigin(Relative.CENTER).setAlign(Relative.CENTER)
                .setSize(new V3(72, 10))
                .setColor(Palette.BLACK.alpha(0.62));
        delayContext.addChild(delayProgressBar);
        // Progress reaching 0 ends the cooldown: the slots return, and the hint shows only if the
        // menu is open at that moment.
        delayProgressBar.onChangeProgress(((element, progress) -> {
            if (progress.doubleValue() != 0) return;
            markersContext.setEnabled(true);
            if (context.isEnabled())
                hint.setEnabled(true);
            delayContext.setEnabled(false);
        }));

        delayText = delayProgressBar.getText();
        delayText.setValue("\ue0c6").setScale(new V3(2, 2));

        hint = new Text("Выберите", "метку");
        hint.setLineHeight(24)
                .setOrigin(Relative.CENTER).setAlign(Relative.CENTER)
                .setEnabled(false);
        Overlay.add(hint);

        // Does nothing while a screen is open. Button 0 acts as a release: the selected slot is
        // placed and the menu closed. A mouse-bound menu key opens on press and places on release.
        // A mouse-bound slot key places whatever marker currently follows, with slot index i, and
        // does nothing when none follows.
        MousePress.BUS.register(Wada.getListener(), event -> {
            if (Enginex.getScreen() != null || context.getChilds().size() == 0)
                return;
            if (event.getButton() == 0) {
                pressMenuKey(false);
                return;
            }
            // negative key codes are mouse buttons offset by -100
            int keyCode;
            // E.g. code -98 gives -98 + 100 = 2, matching button 2.
            if ((keyCode = menuBinding.getKeyCode()) < 0 && keyCode + 100 == event.getButton())
                pressMenuKey(event.getState());
            for (int i = 0; i < 4; i++) {
                KeyBinding binding = markerBindings[i];
                if ((keyCode = binding.getKeyCode()) < 0 && keyCode + 100 == event.getButton()) {
                    placeMarker(i);
                    return;
                }
            }
        }, 1);

        KeyPress.BUS.register(Wada.getListener(), event -> {
            int keyCode = menuBinding.getKeyCode();
            // KEY_NONE while open closes the menu without placing.
            if (event.getKey() == Keyboard.KEY_NONE && context.isEnabled()) {
                closeMenu();
                return;
            }
            // Only the press is handled here; the release of a keyboard menu key is found by
            // polling in the RenderTickPre handler.
            if (event.getKey() == keyCode) {
                pressMenuKey(true);
                event.setCancelled(true);
                return;
            }
            for (int i = 0; i < 4; i++) {
                KeyBinding binding = markerBindings[i];
                if (event.getKey() == binding.getKeyCode()) {
                    // Selecting slot i first creates the following marker at the crosshair, so the
                    // key places it straight away even with the menu closed.
                    selectMarker((MarkerData) markersContext.getChilds().get(i));
                    placeMarker(i);
                    event.setCancelled(true);
                    return;
                }
            }
        }, 1);
        // Any screen opening while the menu is up closes the menu, and that screen is cancelled.
        ScreenDisplay.BUS.register(Wada.getListener(), event -> {
            if (event.getScreen() != null && context.isEnabled()) {
                closeMenu();
                event.setCancelled(true);
            }
        }, 1);
        RenderTickPre.BUS.register(Wada.getListener(), event -> {
            if (marker != null)
                updateMarkerPos();
            
            int keyCode;
            // Only non-negative (keyboard) codes are polled; a mouse-bound menu key is released
            // through the MousePress handler.
            if ((keyCode = menuBinding.getKeyCode()) >= 0 && context.isEnabled() && !Keyboard.isKeyDown(keyCode))
                pressMenuKey(false);

            World world = Enginex.getWorld();
            // Compared by reference, so any new world object drops every named marker; the pending
            // waitingMarker is not touched here.
            if (world != lastWorld) {
                lastWorld = world;
                for (WorldMarker marker : markers.values())
                    WorldPostContext.remove(marker);
                markers.clear();
            }
        }, 1);
        CursorRender.BUS.register(Wada.getListener(), event -> {
            if (context.isEnabled())
                event.setCancelled(true);
        }, 1);

        // The accept message's payload is not read; it only removes the pending marker, if any.
        ModTransfer.registerChannel("wada:marker_accept", in -> {
            if (waitingMarker == null)
                return;
            WorldPostContext.remove(waitingMarker);
            waitingMarker = null;
        });
    }

    public static WorldMarkersManager get() {
        return instance;
    }

    /**
     * All slots are disabled first, then up to four (texture string, colour int) pairs are read
     * while bytes remain. E.g. two pairs enable slots 0 and 1 and leave 2 and 3 hidden.
     */
    public void presetMarkers(ModTransfer transfer) {
        for (AbstractElement child : markersContext.getChilds())
            child.setEnabled(false);
        for (int i = 0; i < 4 && transfer.getBuffer().isReadable(); i++) {
            String image = transfer.readString();
            Color color = new Color(transfer.readInt());
            ((MarkerData) markersContext.getChilds().get(i)).setData(color, image);
        }
    }

    /**
     * Seconds become milliseconds, e.g. 1.5 gives a 1500 ms timer. The slots and hint are hidden
     * until the bar's progress handler restores them at 0.
     */
    public void delay(ModTransfer transfer) {
        double seconds = transfer.readDouble();
        markersContext.setEnabled(false);
        hint.setEnabled(false);
        delayContext.setEnabled(true);
        delayProgressBar.setTimer((long) (seconds * 1000));
    }

    /**
     * Opening reselects the previous slot so its following marker is recreated, since closeMenu
     * cancelled it. The scale stays 0 for a 0.15 s wait, then jumps to 0.6 and eases to 1 over 0.1
     * s as 0.6 + 0.4p, e.g. p = 0.5 gives 0.8, while the hint fades in over 0.2 s.
     */
    private void pressMenuKey(boolean state) {
        if (state) {
            if (selectedMarker != null)
                selectMarker(selectedMarker);
            context.setEnabled(true).getScale().set(0);
            if (markersContext.isEnabled())
                hint.setEnabled(true).getColor().setA(0);
            Animation.play(context, "wait", .15, (element, progress) -> {}).onComplete((element) -> {
                context.getScale().set(.6);
                Animation.play(context, "in", .1, EasingFunc.EASE_OUT_BACK,
                        (target, progress) -> context.getScale().set(.6 + .4 * progress.doubleValue()));
                Animation.play(hint, "in", .2,
                        (target, progress) -> hint.getColor().setA(progress));
            });
        } else {
            // placeMarker nulls marker, so the cancelMarker inside closeMenu leaves the placed
            // marker drawn as pending.
            if (selectedMarker != null)
                placeMarker(selectedMarker.index);
            closeMenu();
        }
    }

    /**
     * selectedMarker is kept, so the next open reselects the same slot.
     */
    private void closeMenu() {
        context.setEnabled(false);
        hint.setEnabled(false);
        Enginex.getMinecraft().setIngameFocus();
        cancelMarker();
    }

    /**
     * Traces up to 128 blocks. On a block hit it steps one block out along the hit face, e.g. the
     * top face of a block at y=64 gives y=65, then drops to the surface below. An entity hit
     * starts from the entity position. A miss takes the point 128 blocks along the look vector
     * from the player position.
     */
    private void updateMarkerPos() {
        AbstractElement marker = this.marker;
        EntityPlayerSP player;
        V3 target;
        RayTraceResult rayTrace = (player = Enginex.getPlayer()).rayTrace(128, Enginex.getRenderPartialTicks());
        if (rayTrace.getType() == RayTraceResult.Type.BLOCK) {
            BlockPos blockPos = rayTrace.getPos();
            target = new V3(blockPos.getX(), blockPos.getY(), blockPos.getZ());
            EnumFacing.Axis axis = rayTrace.getHitSide().getAxis();
            EnumFacing.AxisDirection axisDirection = rayTrace.getHitSide().getAxisDirection();
            int i = axisDirection == EnumFacing.AxisDirection.POSITIVE ? 1 : -1;
            if (axis == EnumFacing.Axis.X) {
                target.add(i, 0, 0);
            } else if (axis == EnumFacing.Axis.Y) {
                target.add(0, i,0);
            } else if (axis == EnumFacing.Axis.Z) {
                target.add(0, 0, i);
            }
            getBottomPoint(target);
        } else if (rayTrace.getType() == RayTraceResult.Type.ENTITY) {
            Entity entity = rayTrace.getEntity();
            target = new V3(entity.getX(), entity.getY(), entity.getZ());
            getBottomPoint(target);
        } else {
            Vec3d dir = player.getLookVec();
            target = new V3(dir.getX(), dir.getY(), dir.getZ()).multiply(128);
            target.add(player.getX(), player.getY(), player.getZ());
            getBottomPoint(target);
        }

        marker.setPos(target);
    }

    private void placeMarker(int i) {
        if (marker == null) return;

        // Payload is the slot int followed by x, y and z doubles, 28 bytes in Netty's default
        // big-endian order.
        ByteBuf buffer = Unpooled.buffer()
                .writeInt(i)
                .writeDouble(marker.getPos().getX())
                .writeDouble(marker.getPos().getY())
                .writeDouble(marker.getPos().getZ());

        Enginex.sendPayload("wada:marker_create", buffer);

        // The placed marker is kept as pending until "wada:marker_accept" arrives. It stays drawn
        // where it was placed and no longer follows the crosshair.
        waitingMarker = marker;
        marker = null;
    }

    /**
     * A no-op when no marker follows the crosshair.
     */
    public void cancelMarker() {
        if (marker == null) return;

        WorldPostContext.remove(marker);
        marker = null;
    }

    /**
     * Changes v in place. It snaps to the block v is in, then moves down one block at a time past
     * air, water and barrier blocks. Then it centres on the block and lifts by the collision box
     * height (none for a block without one) plus 0.01, e.g. a full block at y=64 gives y=65.01.
     * It stops without adjusting once y is at or below 0.
     */
    private static void getBottomPoint(V3 v) {
        final World world = Enginex.getWorld();
        // Flooring picks the containing block even for negatives, e.g. x = -0.3 becomes -1.
        v.set(Math.floor(v.getX()), Math.floor(v.getY()), Math.floor(v.getZ()));
        while(true) {
            BlockState blockState;
            Block block;
            // Air, water and barrier count as passable, so a marker aimed at water settles on the
            // floor below it.
            if ((block = (blockState = world.getBlockState(v.getX(), v.getY(), v.getZ())).getBlock()) != Blocks.AIR
                    && block != Blocks.WATER && block != Blocks.BARRIER) {
                // The int casts are exact because v was floored and only whole steps were taken
                // since.
                AxisAlignedBB box = block.getCollisionBoundingBox(blockState, world, (int) v.getX(), (int) v.getY(), (int) v.getZ());
                double height = box == null ? 0 : box.getMaxY() - box.getMinY();
                v.add(.5, height + .01, .5);
                break;
            }
            v.subtract(0, 1, 0);
            if (v.getY() <= 0)
                break;
        }
    }

    public void addMarker(WorldMarker marker, String name) {
        // Removing any marker with the same name first stops the old one from rendering on.
        removeMarker(name);
        markers.put(name, marker);
        WorldPostContext.add(marker);
    }

    public void removeMarker(String name) {
        if(markers.containsKey(name)) {
            WorldMarker marker = markers.remove(name);
            WorldPostContext.remove(marker);
        }
    }

    /**
     * The old slot is deselected first, cancelling its following marker, so only one marker
     * follows at a time; passing the selected slot again recreates its marker.
     */
    public void selectMarker(MarkerData data) {
        if(selectedMarker != null)
            selectedMarker.setSelected(false);
        selectedMarker = data;
        selectedMarker.setSelected(true);
    }
}
