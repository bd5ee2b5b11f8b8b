// Stand-in for the game client: the window, its loop and drawing, and the server lines read from standard input.
package standin;

import dev.xdark.clientapi.event.render.CursorRender;
import dev.xdark.clientapi.event.render.EntitiesRenderPost;
import dev.xdark.clientapi.event.render.GuiOverlayRender;
import dev.xdark.clientapi.event.render.PlayerListRender;
import dev.xdark.clientapi.event.render.RenderPass;
import dev.xdark.clientapi.event.render.RenderTickPost;
import dev.xdark.clientapi.event.render.RenderTickPre;
import dev.xdark.clientapi.gui.BuiltScreen;
import dev.xdark.clientapi.gui.Screen;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.math.Vec3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;
import org.lwjgl.util.glu.GLU;

/**
 * Runs the client in a 1280x720 window: 20 ticks a second, a frame as often as the display takes, and each line of
 * standard input fired as a server message. Start: {@code mvn -q compile exec:java}
 * (under Xvfb: {@code xvfb-run -s "-screen 0 1280x720x24" ...}).
 */
public final class Main {

    private static final float WALK = 0.22F, TURN = 0.15F;

    private final StandInClient client = new StandInClient(true);
    private final Parts parts = client.settingsManager();
    private final Living.Local player = client.player();

    public static void main(String[] args) throws IOException, LWJGLException {
        if (System.getProperty("org.lwjgl.librarypath") == null)
            System.setProperty("org.lwjgl.librarypath", extractNatives().getAbsolutePath());
        // The window has a fixed size and a single GUI scale here; the game's window can be
        // resized, which changes its scaled resolution.
        Display.setDisplayMode(new DisplayMode(Parts.WIDTH, Parts.HEIGHT));
        Display.setTitle("Stand-in client");
        Display.create(new PixelFormat(8, 24, 8));
        new Main().run();
    }

    /** Copies LWJGL's Linux natives from the natives jar on the class path to a temporary directory. */
    private static File extractNatives() throws IOException {
        final Path dir = Files.createTempDirectory("standin-natives");
        for (String name : new String[]{"liblwjgl64.so", "libopenal64.so", "liblwjgl.so", "libopenal.so"}) {
            try (InputStream in = Main.class.getClassLoader().getResourceAsStream(name)) {
                if (in != null) Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        dir.toFile().deleteOnExit();
        return dir.toFile();
    }

    private void run() {
        client.tickInput = this::input;
        client.loadMod();
        readServerLines();

        long last = System.nanoTime();
        double ticks = 0;
        while (!Display.isCloseRequested()) {
            final long now = System.nanoTime();
            final double delta = (now - last) / 50e6;
            last = now;
            ticks = Math.min(ticks + delta, 10);
            while (ticks >= 1) {
                ticks--;
                client.tick();
            }
            parts.renderPartialTicks = (float) ticks;
            parts.elapsedPartialTicks = (float) delta;
            client.runTasks();
            look();
            frame();
            Display.update();
            // Frames are capped at 60 a second here; in the game this cap is a video setting.
            Display.sync(60);
        }
        client.unloadMod();
        Display.destroy();
        System.exit(0);
    }

    /** Fires each line of standard input as a server message, on the client thread. */
    private void readServerLines() {
        final Thread thread = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    final String message = line.trim();
                    if (message.isEmpty() || message.startsWith("#")) continue;
                    client.execute(() -> {
                        try {
                            client.server(message);
                            System.out.println("[server] " + Wire.channel(message));
                        } catch (RuntimeException e) {
                            System.out.println("[server] bad line: " + e.getMessage());
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "server lines");
        thread.setDaemon(true);
        thread.start();
    }

    /** In each tick: LWJGL's key and mouse events, then walking with WASD while no screen is open. */
    private void input() {
        while (Keyboard.next())
            if (Keyboard.getEventKeyState()) client.keyPress(Keyboard.getEventKey(), Keyboard.getEventCharacter());
        while (Mouse.next()) {
            if (Mouse.getEventButton() >= 0) client.mousePress(Mouse.getEventButton(), Mouse.getEventButtonState());
            final int wheel = Mouse.getEventDWheel();
            if (wheel != 0) client.wheel(Math.abs(wheel) < 120 ? Integer.signum(wheel) * 120 : wheel);
        }
        if (client.currentScreen() != null) return;
        final float forward = key(Keyboard.KEY_W) - key(Keyboard.KEY_S), strafe = key(Keyboard.KEY_A) - key(Keyboard.KEY_D);
        final double yaw = Math.toRadians(player.getRotationYaw());
        // Walking here is a fixed step of WALK blocks a tick, with no collision, gravity, jumping
        // or sprinting, and Y never changes; the game moves the player through its physics.
        // Holding W and A together steps about 0.31 blocks, because the step is not normalised.
        player.setPosition(player.getX() + (-Math.sin(yaw) * forward + Math.cos(yaw) * strafe) * WALK, player.getY(),
                player.getZ() + (Math.cos(yaw) * forward + Math.sin(yaw) * strafe) * WALK);
    }

    private static float key(int code) {
        return Keyboard.isKeyDown(code) ? 1 : 0;
    }

    /** Each frame: the mouse turns the view while the game has it. */
    private void look() {
        final boolean grab = client.wantsMouse();
        if (Mouse.isGrabbed() != grab) Mouse.setGrabbed(grab);
        final int dx = Mouse.getDX(), dy = Mouse.getDY();
        // The turn is a fixed TURN degrees per mouse count, while the game scales it by the mouse
        // sensitivity setting. setLook clamps pitch to ±90 and also sets the previous look, so the
        // view never lags a tick.
        if (grab) player.setLook(player.getRotationYaw() + dx * TURN, player.getRotationPitch() - dy * TURN);
    }

    private void frame() {
        final float pt = parts.renderPartialTicks;
        RenderTickPre.BUS.post(new RenderTickPre());

        GL11.glViewport(0, 0, Parts.WIDTH, Parts.HEIGHT);
        GL11.glClearColor(0.55F, 0.7F, 0.95F, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);

        // The world: a perspective camera at the player's eyes; the modelview holds its rotation (and the eye height).
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GLU.gluPerspective(70, (float) Parts.WIDTH / Parts.HEIGHT, 0.05F, 512);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glRotatef(player.getRotationPitch(), 1, 0, 0);
        GL11.glRotatef(player.getRotationYaw() + 180, 0, 1, 0);
        GL11.glTranslated(0, -Living.EYE_HEIGHT, 0);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthFunc(GL11.GL_LEQUAL);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glDisable(GL11.GL_BLEND);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glPushMatrix();
        final Vec3d eye = player.positionAt(pt);
        GL11.glTranslated(-eye.getX(), -eye.getY(), -eye.getZ());
        // The world is only a flat checkerboard and plain colored boxes, with no sky, fog,
        // lighting or entity models like the game draws.
        drawGround();
        for (Living living : client.world().living()) if (living != player) drawLiving(living, pt);
        GL11.glPopMatrix();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glColor4f(1, 1, 1, 1);
        // As the game's world pass: texels at or below alpha 0.1 are not drawn.
        GL11.glEnable(GL11.GL_ALPHA_TEST);
        GL11.glAlphaFunc(GL11.GL_GREATER, 0.1F);
        EntitiesRenderPost.BUS.post(new EntitiesRenderPost());
        RenderPass.BUS.post(new RenderPass());
        GL11.glDisable(GL11.GL_ALPHA_TEST);

        // The GUI: scaled units, origin at the top left.
        GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, parts.getScaledWidth(), parts.getScaledHeight(), 0, 1000, 3000);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();
        GL11.glTranslatef(0, 0, -2000);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        final Screen screen = client.currentScreen();
        if (screen == null && !CursorRender.BUS.post(new CursorRender()).isCancelled()) drawCrosshair();
        drawChat(screen instanceof Screens.ChatInput);
        gui();
        GuiOverlayRender.BUS.post(new GuiOverlayRender());
        if (screen == null && Keyboard.isKeyDown(Keyboard.KEY_TAB)) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            drawPlayerList();
            gui();
            PlayerListRender.BUS.post(new PlayerListRender());
        }
        final int mouseX = Mouse.getX() / Parts.SCALE, mouseY = parts.getScaledHeight() - Mouse.getY() / Parts.SCALE - 1;
        if (screen instanceof BuiltScreen) {
            ((BuiltScreen) screen).getDrawHandler().drawScreen(screen, mouseX, mouseY, pt);
        } else if (screen instanceof Screens.GameScreen) {
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            ((Screens.GameScreen) screen).draw(client.fontRenderer(), mouseX, mouseY);
        }
        gui();
        RenderTickPost.BUS.post(new RenderTickPost());
    }

    /** The GL state the mod's GUI code starts from. */
    private static void gui() {
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glColor4f(1, 1, 1, 1);
    }

    /** The ground's top face around the player, in a checkerboard of blocks. */
    private void drawGround() {
        final int cx = (int) Math.floor(player.getX()), cz = (int) Math.floor(player.getZ());
        GL11.glBegin(GL11.GL_QUADS);
        for (int x = cx - 64; x < cx + 64; x++) {
            for (int z = cz - 64; z < cz + 64; z++) {
                if (((x + z) & 1) == 0) GL11.glColor3f(0.36F, 0.6F, 0.3F);
                else GL11.glColor3f(0.32F, 0.55F, 0.27F);
                GL11.glVertex3d(x, FlatWorld.GROUND, z);
                GL11.glVertex3d(x, FlatWorld.GROUND, z + 1);
                GL11.glVertex3d(x + 1, FlatWorld.GROUND, z + 1);
                GL11.glVertex3d(x + 1, FlatWorld.GROUND, z);
            }
        }
        GL11.glEnd();
    }

    /** A living entity as a box of its bounding box: players blue, mobs red, faces shaded by direction. */
    private void drawLiving(Living living, float pt) {
        final boolean isPlayer = living instanceof Living.Player;
        final float r = isPlayer ? 0.25F : 0.75F, g = 0.3F, b = isPlayer ? 0.8F : 0.25F;
        final Vec3d at = living.positionAt(pt);
        final AxisAlignedBB box = living.getEntityBoundingBox()
                .offset(at.getX() - living.getX(), at.getY() - living.getY(), at.getZ() - living.getZ());
        final double x1 = box.getMinX(), x2 = box.getMaxX();
        final double y1 = box.getMinY(), y2 = box.getMaxY();
        final double z1 = box.getMinZ(), z2 = box.getMaxZ();
        final double[][] faces = {
                {x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, 1},
                {x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, 0.5},
                {x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, 0.8},
                {x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, 0.8},
                {x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, 0.65},
                {x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, 0.65},
        };
        GL11.glBegin(GL11.GL_QUADS);
        for (double[] f : faces) {
            GL11.glColor3d(r * f[12], g * f[12], b * f[12]);
            for (int i = 0; i < 12; i += 3) GL11.glVertex3d(f[i], f[i + 1], f[i + 2]);
        }
        GL11.glEnd();
    }

    private void drawCrosshair() {
        final float x = parts.getScaledWidth() / 2F, y = parts.getScaledHeight() / 2F;
        // The crosshair here is two translucent white bars; the game draws a texture that inverts
        // the colors behind it.
        Drawing.fill(x - 5, y - 0.5F, x + 5, y + 0.5F, 0xC0FFFFFF);
        Drawing.fill(x - 0.5F, y - 5, x + 0.5F, y + 5, 0xC0FFFFFF);
    }

    /** The chat: lines of the last 10 seconds, or the last 20 while the chat input is open. */
    private void drawChat(boolean open) {
        // Lines disappear after 10 seconds of wall-clock time with no fade, and they are never
        // wrapped to the chat width, unlike the game's chat.
        List<String> lines = client.chatSince(open ? 0 : System.currentTimeMillis() - 10000);
        if (lines.size() > 20) lines = lines.subList(lines.size() - 20, lines.size());
        int y = parts.getScaledHeight() - 28 - lines.size() * 9;
        for (String line : lines) {
            Drawing.fill(2, y, 322, y + 9, 0x80000000);
            client.fontRenderer().drawString(line, 4, y + 1, 0xFFFFFFFF, true);
            y += 9;
        }
    }

    private void drawPlayerList() {
        final List<String> names = new ArrayList<>();
        // The list holds only players in the loaded world, with no heads or ping; the game builds
        // its list from the server's player info.
        for (Living living : client.world().living()) if (living instanceof Living.Player) names.add(living.getName());
        final int width = 120, left = (parts.getScaledWidth() - width) / 2;
        Drawing.fill(left - 1, 9, left + width + 1, 11 + names.size() * 9, 0x80000000);
        for (int i = 0; i < names.size(); i++) {
            Drawing.fill(left, 10 + i * 9, left + width, 18 + i * 9, 0x20FFFFFF);
            client.fontRenderer().drawString(names.get(i), left + 1, 10 + i * 9, 0xFFFFFFFF, true);
        }
    }
}
