// Stand-in for the game client: the client itself, which loads the mod and plays the game's and the server's parts.
package standin;

import dev.xdark.clientapi.ClientApi;
import dev.xdark.clientapi.chat.Chat;
import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.entity.EntityPlayerSP;
import dev.xdark.clientapi.entry.ModMain;
import dev.xdark.clientapi.event.entity.EntitySpawn;
import dev.xdark.clientapi.event.gui.ScreenDisplay;
import dev.xdark.clientapi.event.input.KeyPress;
import dev.xdark.clientapi.event.input.MousePress;
import dev.xdark.clientapi.event.input.MouseWheel;
import dev.xdark.clientapi.event.lifecycle.GameTickPost;
import dev.xdark.clientapi.event.lifecycle.GameTickPre;
import dev.xdark.clientapi.event.network.PluginMessage;
import dev.xdark.clientapi.game.Minecraft;
import dev.xdark.clientapi.game.Timer;
import dev.xdark.clientapi.gui.BuiltScreen;
import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.language.LanguageManager;
import dev.xdark.clientapi.network.ClientConnection;
import dev.xdark.clientapi.render.EntityRenderer;
import dev.xdark.clientapi.render.FontRenderer;
import dev.xdark.clientapi.render.Framebuffer;
import dev.xdark.clientapi.render.RenderItem;
import dev.xdark.clientapi.render.ScaledResolution;
import dev.xdark.clientapi.render.Tessellator;
import dev.xdark.clientapi.sound.SoundHandler;
import dev.xdark.clientapi.sound.SoundRequest;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

import org.lwjgl.input.Keyboard;

/**
 * The client: the API the mod gets, the flat world with the player, ticks, input and screens, and a record of what the
 * mod sent, printed and played. {@link #headless()} makes one for tests, with no GL call; {@link Main} runs one in a
 * window.
 */
public final class StandInClient implements ClientApi, Minecraft, Chat, ClientConnection, SoundHandler {

    /** A payload the mod sent: its channel and a copy of its bytes. */
    public static final class Payload {
        public final String channel;
        public final byte[] data;

        Payload(String channel, byte[] data) {
            this.channel = channel;
            this.data = data;
        }

        @Override
        public String toString() {
            return channel + " " + ByteBufUtil.hexDump(data);
        }
    }

    private final Parts parts = new Parts();
    private final Drawing drawing;
    private final Textures textures;
    private final SyncExecutor sync = new SyncExecutor();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final FlatWorld world = new FlatWorld();
    private final Living.Local player = new Living.Local(world, 0.5, FlatWorld.GROUND, 0.5);
    private final List<Payload> payloads = new CopyOnWriteArrayList<>();
    private final List<String> chatLines = new CopyOnWriteArrayList<>();
    private final List<Long> chatTimes = new CopyOnWriteArrayList<>();
    private final List<String> sentChat = new CopyOnWriteArrayList<>();
    private final List<SoundRequest> sounds = new CopyOnWriteArrayList<>();
    private Screen screen;
    private boolean inGameFocus = true;
    private ModMain mod;
    /** Run in each tick after GameTickPre: the window's input. */
    Runnable tickInput;

    StandInClient(boolean gl) {
        this.drawing = new Drawing(gl);
        this.textures = new Textures(gl);
        world.put(player);
        world.put(new Living(101, "Zombie", 2.5, FlatWorld.GROUND, 6.5, 20, 20));
        world.put(new Living(102, "Skeleton", -2.5, FlatWorld.GROUND, 9.5, 14, 20));
        world.put(new Living(103, "Pig", 0.5, FlatWorld.GROUND, 13.5, 6, 10));
    }

    /** A client without a window: no GL, no input thread; the caller ticks it. */
    public static StandInClient headless() {
        return new StandInClient(false);
    }

    // --- the mod

    /** Loads the entry class named by {@code main} in mod.properties, calls its load, then joins the world. */
    public ModMain loadMod() {
        final Properties props = new Properties();
        try (InputStream stream = StandInClient.class.getResourceAsStream("/mod.properties")) {
            if (stream == null) throw new IOException("No mod.properties");
            props.load(stream);
            mod = (ModMain) Class.forName(props.getProperty("main")).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Can't load the mod", e);
        }
        System.out.println("[client] loading " + props.getProperty("name") + " (" + props.getProperty("main") + ")");
        mod.load(this);
        // Joining the world: the mod sees every entity spawn.
        for (Entity entity : world.getLoadedEntityList()) EntitySpawn.BUS.post(new EntitySpawn(entity));
        return mod;
    }

    public void unloadMod() {
        if (mod != null) mod.unload();
        mod = null;
    }

    // --- the server

    /** Fires one server line, {@code channel arg arg ...} (see {@link Wire}), as a plugin message. */
    public void server(String line) {
        PluginMessage.BUS.post(new PluginMessage(Wire.channel(line), Wire.payload(line)));
    }

    // --- ticks

    /** One game tick: queued tasks, GameTickPre, entities move on, input, the open screen's update, GameTickPost. */
    public void tick() {
        runTasks();
        GameTickPre.BUS.post(new GameTickPre());
        for (Living living : world.living()) living.startTick();
        if (tickInput != null) tickInput.run();
        if (screen instanceof BuiltScreen) ((BuiltScreen) screen).getUpdateHandler().update(screen);
        GameTickPost.BUS.post(new GameTickPost());
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Runs the tasks given to execute and the due ones of the sync executor. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        sync.runDue();
    }

    // --- input

    /**
     * A key goes down: fires KeyPress; unless cancelled, the key reaches the open screen, or with none open E opens
     * the inventory, T the chat and / the chat with a slash. Returns false when cancelled.
     */
    public boolean keyPress(int key, char typedChar) {
        if (KeyPress.BUS.post(new KeyPress(key)).isCancelled()) return false;
        if (screen instanceof BuiltScreen) ((BuiltScreen) screen).getKeyTypedHandler().keyTyped(screen, typedChar, key);
        else if (screen instanceof Screens.GameScreen) ((Screens.GameScreen) screen).keyTyped(this, typedChar, key);
        else if (screen == null && key == Keyboard.KEY_E) displayScreen(new Screens.Inventory());
        else if (screen == null && key == Keyboard.KEY_T) displayScreen(new Screens.ChatInput(""));
        else if (screen == null && key == Keyboard.KEY_SLASH) displayScreen(new Screens.ChatInput("/"));
        return true;
    }

    public boolean keyPress(int key) {
        return keyPress(key, '\0');
    }

    /** A mouse button goes down (true) or up: fires MousePress (0 left, 1 right, 2 middle). False when cancelled. */
    public boolean mousePress(int button, boolean down) {
        return !MousePress.BUS.post(new MousePress(button, down)).isCancelled();
    }

    /** The wheel turns: fires MouseWheel with the delta, ±120 a notch. False when cancelled. */
    public boolean wheel(int delta) {
        return !MouseWheel.BUS.post(new MouseWheel(delta)).isCancelled();
    }

    /** Whether the game has the mouse: in focus and no screen open. */
    boolean wantsMouse() {
        return inGameFocus && screen == null;
    }

    // --- what came out

    public List<Payload> payloads() {
        return payloads;
    }

    /** The chat lines the mod printed. */
    public List<String> chatLines() {
        return chatLines;
    }

    /** The chat messages sent to the server. */
    public List<String> sentChat() {
        return sentChat;
    }

    public List<SoundRequest> sounds() {
        return sounds;
    }

    public void clearOutputs() {
        payloads.clear();
        chatLines.clear();
        chatTimes.clear();
        sentChat.clear();
        sounds.clear();
    }

    /** The chat lines printed since the time (millis), for the window's chat. */
    List<String> chatSince(long time) {
        final List<String> lines = new ArrayList<>();
        for (int i = 0; i < chatLines.size() && i < chatTimes.size(); i++)
            if (chatTimes.get(i) >= time) lines.add(chatLines.get(i));
        return lines;
    }

    public FlatWorld world() {
        return world;
    }

    public Living.Local player() {
        return player;
    }

    // --- ClientApi

    @Override public Minecraft minecraft() { return this; }
    @Override public ScaledResolution resolution() { return parts; }
    @Override public Chat chat() { return this; }
    @Override public ClientConnection clientConnection() { return this; }
    @Override public ScheduledExecutorService syncExecutorService() { return sync; }
    @Override public Textures renderEngine() { return textures; }
    @Override public SoundHandler soundHandler() { return this; }
    @Override public RenderItem renderItem() { return drawing; }
    @Override public FontRenderer fontRenderer() { return drawing; }
    @Override public Framebuffer framebuffer() { return parts; }
    @Override public Tessellator tessellator() { return drawing; }
    /** Also the key bindings the mod registered. */
    @Override public Parts settingsManager() { return parts; }
    @Override public LanguageManager languageManager() { return parts; }

    // --- Minecraft

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    @Override public EntityPlayerSP getPlayer() { return player; }
    @Override public Screen currentScreen() { return screen; }

    /** Fires ScreenDisplay; unless cancelled, closes the old screen, then shows and inits the new one (null: none). */
    @Override
    public void displayScreen(Screen next) {
        if (ScreenDisplay.BUS.post(new ScreenDisplay(next)).isCancelled()) return;
        final Screen old = screen;
        if (old instanceof BuiltScreen) ((BuiltScreen) old).getCloseHandler().close(old);
        screen = next;
        inGameFocus = next == null;
        if (next == null) return;
        next.setSize(parts.getScaledWidth(), parts.getScaledHeight());
        if (next instanceof BuiltScreen) ((BuiltScreen) next).getInitHandler().init(next);
    }

    @Override public Timer getTimer() { return parts; }
    @Override public int getDisplayWidth() { return Parts.WIDTH; }
    @Override public int getDisplayHeight() { return Parts.HEIGHT; }
    @Override public Entity getRenderViewEntity() { return player; }
    @Override public EntityRenderer getEntityRenderer() { return parts; }
    @Override public void setIngameNotInFocus() { inGameFocus = false; }
    @Override public void setIngameFocus() { inGameFocus = true; }

    // --- Chat, ClientConnection, SoundHandler: recorded and printed

    @Override
    public void printChatMessage(String message) {
        chatLines.add(message);
        chatTimes.add(System.currentTimeMillis());
        System.out.println("[chat] " + message);
    }

    @Override
    public void sendChatMessage(String message) {
        sentChat.add(message);
        System.out.println("[send-chat] " + message);
    }

    @Override
    public void sendPayload(String channel, ByteBuf data) {
        final byte[] bytes = new byte[data.readableBytes()];
        data.getBytes(data.readerIndex(), bytes);
        final Payload payload = new Payload(channel, bytes);
        payloads.add(payload);
        System.out.println("[payload] " + payload);
    }

    @Override
    public void playSound(SoundRequest request) {
        sounds.add(request);
        System.out.println("[sound] " + request.getLocation() + " " + request.getVolume() + " " + request.getPitch());
    }
}
