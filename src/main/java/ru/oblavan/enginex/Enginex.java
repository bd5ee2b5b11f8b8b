/*
 * Keeps one shared engine instance that connects a JavaMod's event listener to client events and
 * passes input, ticks, resizes and hover and focus state to an ordered list of render contexts and
 * the current GuiScreen. internalInitialize builds the instance once, and finishInternalInitialize
 * must run after it to register the handlers. Most static accessors dereference the instance, so
 * they throw before internalInitialize has run. During a frame, setHoveredElement picks the
 * highest-layer candidate, and a RenderTickPost handler then marks that winner as hovered and
 * resets the contest.
 */
package ru.oblavan.enginex;

import dev.xdark.clientapi.ClientApi;
import dev.xdark.clientapi.chat.Chat;
import dev.xdark.clientapi.entity.EntityPlayerSP;
import dev.xdark.clientapi.event.Event;
import dev.xdark.clientapi.event.Listener;
import dev.xdark.clientapi.event.gui.ScreenDisplay;
import dev.xdark.clientapi.event.input.KeyPress;
import dev.xdark.clientapi.event.input.MousePress;
import dev.xdark.clientapi.event.input.MouseWheel;
import dev.xdark.clientapi.event.lifecycle.GameTickPost;
import dev.xdark.clientapi.event.lifecycle.GameTickPre;
import dev.xdark.clientapi.event.render.RenderTickPost;
import dev.xdark.clientapi.event.render.RenderTickPre;
import dev.xdark.clientapi.event.render.ScaleChange;
import dev.xdark.clientapi.event.window.WindowResize;
import dev.xdark.clientapi.game.Minecraft;
import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.network.ClientConnection;
import dev.xdark.clientapi.render.ScaledResolution;
import dev.xdark.clientapi.world.World;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import ru.oblavan.clientapi.JavaMod;
import ru.oblavan.enginex.animation.Animation;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.element.GuiScreen;
import ru.oblavan.enginex.renderer.CustomTooltip;
import ru.oblavan.enginex.renderer.contexts.InventoryContext;
import ru.oblavan.enginex.renderer.contexts.Overlay;
import ru.oblavan.enginex.renderer.contexts.PostOverlay;
import ru.oblavan.enginex.renderer.contexts.TabContext;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.test.mod.DebugScreen;
import ru.oblavan.enginex.util.V3;

public class Enginex {

    /**
     * Assigned at the start of the constructor, so static helpers such as getMinecraft and log
     * already work while the constructor is still running.
     */
    private static Enginex instance;
    /**
     * Static and separate from the instance; it is set only through setCurrentScreen and is closed
     * when the mod is disabled.
     */
    private static GuiScreen currentScreen;

    private final JavaMod mod;
    private String modName = "???";
    private final Listener listener;
    private final ClientApi clientApi;
    /**
     * Mouse presses are offered to these contexts in list order until one returns true, so the
     * order given in the constructor decides which context gets a click first.
     */
    private final ArrayList<Context> renderContexts = new ArrayList<>();
    private final HashMap<String, AbstractElement> components = new HashMap<>();

    private AbstractElement focusedElement;
    private AbstractElement hoveredElement;
    /**
     * A value of 0 means no candidate yet, and since setHoveredElement needs a strictly higher
     * layer, an element at layer 0 or below can never win.
     */
    private double hoveredElementLayer = 0;
    private DebugScreen debugScreen;
    private boolean initialized;
    private final TextureManager textureManager;
    private final CustomTooltip customTooltip;

    private Enginex(JavaMod mod, ClientApi clientApi) {
        instance = this;

        this.mod = mod;
        this.clientApi = clientApi;
        this.listener = mod.listener;

        // Hands the texture load to Minecraft's execute instead of loading it inline in the
        // constructor.
        getMinecraft().execute(() ->
                JavaMod.loadTextureFromJar("enginex", "textures/drop_down_arrow", "assets/textures/drop_down_arrow.png"));

        // Keep the order
        renderContexts.addAll(Arrays.asList(PostOverlay.get(), InventoryContext.get(), Overlay.get(), TabContext.get(), WorldContext.get()));
        textureManager = new TextureManager();
        customTooltip = new CustomTooltip();

        // Gives the contexts a size at construction, before any resize or scale event arrives.
        rescale(clientApi.resolution());

        mod.onDisable.add(() -> {
           if (currentScreen != null)
               currentScreen.close();
        });

        try (final InputStream stream = JavaMod.class.getResourceAsStream("/mod.properties")) {
            assert stream != null;

            final Properties props = new Properties();

            props.load(stream);

            // getProperty returns null when the key is missing, so the log prefix would then read
            // "null".
            modName = props.getProperty("name");
        } catch (IOException x) {
            log("Could not read the name of the mod");
            // The read failure is rethrown unchecked, so construction fails instead of going on
            // without a name.
            throw new RuntimeException(x);
        }

        log("Initialization with mod " + modName);
    }

    public static void internalInitialize(JavaMod mod) {
        // Only the first call builds the engine; later calls with another mod are ignored.
        if (instance != null) return;

        new Enginex(mod, JavaMod.clientApi);
    }

    public static void finishInternalInitialize() {
        // The initialized flag makes repeat calls no-ops; the method dereferences instance, so
        // internalInitialize must have run first.
        if (instance.initialized) return;
        instance.initialized = true;

        Animation.registerEvents();

        final Listener listener = instance.listener; // for shorter code

        WindowResize.BUS.register(instance.listener, event -> instance.rescale(event.getResolution()), 1);
        // The current resolution is read from the client API here, while a window resize uses the
        // resolution carried by its event.
        ScaleChange.BUS.register(instance.listener, event -> instance.rescale(instance.clientApi.resolution()), 1);

        GameTickPre.BUS.register(listener, event -> instance.renderContexts.forEach(Context::preTick), 1);
        GameTickPost.BUS.register(listener, event -> instance.renderContexts.forEach(Context::postTick), 1);

        MousePress.BUS.register(listener, event -> {
            final int mouseButton = event.getButton();

            final GuiScreen currentScreen = getCurrentScreen();

            // A true state is a press. A left press clears focus before dispatch, then the open
            // screen gets the first chance to consume it.
            if (event.getState()) {
                if (mouseButton == 0) setFocusedElement(null);

                // Post the click event to the current gui screen
                if (currentScreen != null && currentScreen.mouseClick(mouseButton)) return;

                // Otherwise, post the event to the render contexts until one handles it
                for (Context context : instance.renderContexts)
                    if (context.mouseClick(mouseButton)) break;
            } else {
                // Unlike a press, a release is not stopped by any handler and reaches both the
                // screen and every context.
                if (currentScreen != null) currentScreen.mouseRelease(mouseButton);
                instance.renderContexts.forEach(context -> context.mouseRelease(mouseButton));
            }
        }, 10);

        MouseWheel.BUS.register(listener, event -> {
            final int wheel = event.getWheel();

            // Wheel movement goes to all contexts first and then to the screen, with no
            // short-circuit.
            instance.renderContexts.forEach(context -> context.wheel(wheel));

            if (currentScreen != null)
                currentScreen.wheel(wheel);
        }, 1);

        registerEvent(RenderTickPost.class, event -> {
            // Apply the hover state to the top-most hovered element of this frame
            if (instance.hoveredElement != null) {
                // Only the single winner chosen during this frame gets its hover state set to
                // true. Clearing the element and the layer lets the next frame's contest start
                // from zero.
                instance.hoveredElement.setHoverState(true);
                instance.hoveredElement = null;
                instance.hoveredElementLayer = 0;
            }
        }, -10);

        KeyPress.BUS.register(listener, event -> {
            // Key presses go only to the focused element, and only while it is enabled.
            if (instance.focusedElement != null && instance.focusedElement.isEnabled()) {
                instance.focusedElement.keyPress(event.getKey());
            }
        }, 1);

        registerEvent(RenderTickPre.class, event -> {
            final EntityPlayerSP player = getPlayer();
            if (player == null) return;

            final V3 playerPos = new V3(player.getX(), player.getY(), player.getZ());
            final V3 lastPlayerPos = new V3(player.getLastX(), player.getLastY(), player.getLastZ());
            // Interpolates between the previous and current tick position as last + (pos - last) *
            // partial, for example x 10 to 12 at partial 0.25 gives 10.5.
            final V3 newPlayerPos = playerPos.clone().subtract(lastPlayerPos)
                    .multiply(getRenderPartialTicks()).add(lastPlayerPos);

            // Published through the static V3.playerPos for render code to read during this frame.
            V3.playerPos.set(newPlayerPos);
        });

        // Opening any screen drops keyboard focus.
        registerEvent(ScreenDisplay.class, event -> setFocusedElement(null));

        log("Successfully initialized");
    }

    public static ClientApi getClientApi() {
        return instance.clientApi;
    }

    public static Minecraft getMinecraft() {
        return instance.clientApi.minecraft();
    }

    public static EntityPlayerSP getPlayer() {
        return getMinecraft().getPlayer();
    }

    @Nullable
    public static Screen getScreen() {
        return getMinecraft().currentScreen();
    }

    /**
     * getPlayer can return null outside a world, and this method would then throw.
     */
    public static World getWorld() {
        return getPlayer().getWorld();
    }

    public static Chat getChat() {
        return instance.clientApi.chat();
    }

    public static float getPartialTicks() {
        return getMinecraft().getTimer().getElapsedPartialTicks();
    }

    public static float getRenderPartialTicks() {
        return getMinecraft().getTimer().getRenderPartialTicks();
    }

    public static TextureManager getTextureManager() {
        return instance.textureManager;
    }

    public static CustomTooltip getCustomTooltip() {
        return instance.customTooltip;
    }

    /**
     * Reads the instance's mod name, so it needs the engine to have been constructed.
     */
    public static void log(String message) {
        System.out.println("[Enginex " + instance.modName + "] " + message);
    }

    public static void sendChatMessage(String message) {
        getChat().printChatMessage(message);
    }

    public static Listener getListener() {
        return instance.listener;
    }

    public static GuiScreen getCurrentScreen() {
        return currentScreen;
    }

    public static void setCurrentScreen(GuiScreen gui) {
        currentScreen = gui;
    }

    @Nullable
    public static AbstractElement getFocusedElement() {
        return instance.focusedElement;
    }

    /**
     * Passing the current element does nothing. Otherwise the old element is unfocused before the
     * new one is focused, and passing null just clears focus.
     */
    public static void setFocusedElement(AbstractElement newFocusedElement) {
        final AbstractElement focusedElement = instance.focusedElement;

        if (focusedElement == newFocusedElement)
            return;

        if (focusedElement != null) focusedElement.setFocused(false);
        if (newFocusedElement != null) newFocusedElement.setFocused(true);

        instance.focusedElement = newFocusedElement;
    }

    /**
     * Only a strictly higher layer replaces the current candidate, so ties go to the earlier
     * caller. For example, A at layer 1, then B at 2, then C at 2: A and C get false and B stays
     * pending until RenderTickPost sets it true.
     */
    public static void setHoveredElement(AbstractElement element, double elementLayer) {
        if (instance.hoveredElementLayer >= elementLayer) {
            element.setHoverState(false);
            return;
        }

        if (instance.hoveredElement != null)
            instance.hoveredElement.setHoverState(false);

        instance.hoveredElement = element;
        instance.hoveredElementLayer = elementLayer;
    }

    public static ClientConnection getClientConnection() {
        return instance.clientApi.clientConnection();
    }

    @Deprecated
    public static void sendPayload(String channel, ByteBuf data) {
        getClientConnection().sendPayload(channel, data);
    }

    public static <E extends Event> void registerEvent(Class<E> eventType, Consumer<E> listener) {
        registerEvent(eventType, listener, 1);
    }

    /**
     * Looks up the bus for the given event class and registers on the mod's listener. The
     * two-argument overload uses priority 1.
     */
    public static <E extends Event> void registerEvent(Class<E> eventType, Consumer<E> listener, int priority) {
        Event.bus(eventType).register(instance.listener, listener, priority);
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and leaves out zero parts. For example,
     * 90061 gives 1, 1, 1 and 1, so "1д 1ч 1мин 1сек". An input of 60 gives "1мин " with a
     * trailing space, and 0 gives an empty string.
     */
    public static String formatSeconds(int sec) {
        final int days = (int) Math.floor(sec / 86400.0f);
        final int hours = (int) Math.floor((sec - 86400.0f * days) / 3600f);
        final int minutes = (int) Math.floor((sec - 86400.0f * days - hours * 3600) / 60f);
        final int secs = sec % 60;

        String result = "";
        if (days > 0) result += days + "д ";
        if (hours > 0) result += hours + "ч ";
        if (minutes > 0) result += minutes + "мин ";
        if (secs > 0) result += secs + "сек";

        return result;
    }

    private void rescale(ScaledResolution resolution) {
        // Each side is the scaled size doubled, so a 480x270 scaled window gives 960x540. Each
        // context gets its own clone of the vector, and world contexts are skipped.
        final V3 scaleVec = new V3(resolution.getScaledWidth_double() * 2, resolution.getScaledHeight_double() * 2, 0);

        renderContexts.forEach(context -> {
            if (context.isWorldContext())
                return;

            context.setSize(scaleVec.clone());
        });

        // The open vanilla screen, if any, is resized to the undoubled scaled size.
        final Screen vanillaScreen = instance.clientApi.minecraft().currentScreen();
        if (vanillaScreen != null)
            vanillaScreen.setSize(resolution.getScaledWidth(), resolution.getScaledHeight());
    }

    /**
     * Removes a section sign and one following lowercase code character, such as "§aHi" becoming
     * "Hi", except where an ampersand comes right before it. It also removes each U+00A8 together
     * with the six characters after it.
     */
    public static String clearAmpCodes(String s) {
        return s.replaceAll("(?<!&)\u00A7([0-9a-fklmnor])", "")
                .replaceAll("\u00A8.{6}", "");
    }

    /**
     * Returns false whatever the debug screen holds.
     */
    public static boolean isDebugLayers() {
        final DebugScreen debugScreen = instance.debugScreen;
        return false;
    }
}
