/*
 * Checks that wada:load_textures downloads PNGs, registers each as a dynamic texture under its
 * resource path, writes a cache file named by the given hash, and uses that file when the URL
 * fails. A local HTTP server on a free port serves two generated images. The client's task queue
 * is run by hand until a texture holds the expected pixels. The animated image is cut into frames
 * that the texture cycles through. After the tests, the cache files these tests named are deleted,
 * and the cache directories are deleted only if nothing else is left in them.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.texture.DynamicTexture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.StandInClient;

class TextureManagerTest {

    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    private static final Path CACHE = Paths.get("cache/textures");
    private static final String STILL = "g1-test-still", ANIMATED = "g1-test-animated", MISSING = "g1-test-missing";
    /**
     * Opaque ARGB values, the form BufferedImage.setRGB and the texture data use.
     */
    private static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    private static StandInClient client;
    private static HttpServer server;
    private static String base;

    @BeforeAll
    static void start() throws IOException {
        client = StandInClient.headless();
        client.loadMod();
        final byte[] still = png(2, RED, BLUE), animated = png(1, RED, BLUE);
        // Port 0 lets the system pick a free port; getAddress().getPort() then reports the one
        // chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/still.png", exchange -> {
            // The length sent up front equals the bytes written, so the client reads the whole
            // body.
            exchange.sendResponseHeaders(200, still.length);
            exchange.getResponseBody().write(still);
            exchange.close();
        });
        server.createContext("/animated.png", exchange -> {
            exchange.sendResponseHeaders(200, animated.length);
            exchange.getResponseBody().write(animated);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stop() throws IOException {
        server.stop(0);
        for (String hash : new String[]{STILL, ANIMATED, MISSING}) Files.deleteIfExists(CACHE.resolve(hash));
        final File[] left = CACHE.toFile().listFiles();
        // listFiles gives null when the directory is missing, and the directories are removed only
        // when empty, so other cached files are kept.
        if (left != null && left.length == 0) {
            Files.delete(CACHE);
            Files.deleteIfExists(CACHE.getParent());
        }
    }

    /** A PNG 1 or 2 pixels wide: its upper half red, its lower half blue. */
    private static byte[] png(int width, int top, int bottom) throws IOException {
        // Always 2 pixels tall; width 2 gives the pixels red, red, blue, blue in row order, and
        // width 1 gives red, blue.
        final BufferedImage image = new BufferedImage(width, 2, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            image.setRGB(x, 0, top);
            image.setRGB(x, 1, bottom);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the client's tasks until the texture is there and shows the pixels, or fails after 5 s. */
    private static void awaitPixels(String path, int... pixels) throws InterruptedException {
        final long end = System.currentTimeMillis() + 5000;
        int[] data = null;
        while (System.currentTimeMillis() < end) {
            // The texture only shows up once the client's queued tasks run, so they run on every
            // pass.
            client.runTasks();
            final DynamicTexture texture = (DynamicTexture) client.renderEngine().get(ResourceLocation.of(path));
            // A copy of the pixel array as it is at this pass; null while no texture is
            // registered.
            data = texture == null ? null : texture.getTextureData().clone();
            if (data != null && java.util.Arrays.equals(data, pixels)) return;
            Thread.sleep(5);
        }
        // After 5 s, asserting on the last data read makes the failure show what was there.
        assertArrayEquals(pixels, data, path);
    }

    @Test
    void loadsStillAndAnimatedTexturesFromUrlThenFromCache() throws Exception {
        // Each entry is URL, resource path, cache hash and an animated flag; the animated one adds
        // 2 frames over 0.04 s, so each frame lasts 0.04 / 2 = 20 ms.
        client.server("wada:load_textures s:" + base + "/still.png s:textures/g1/still.png s:" + STILL + " b:false"
                + " s:" + base + "/animated.png s:textures/g1/animated.png s:" + ANIMATED + " b:true i:2 d:0.04");
        awaitPixels("textures/g1/still.png", RED, RED, BLUE, BLUE);
        // The cache file holds exactly the bytes served.
        assertArrayEquals(png(2, RED, BLUE), Files.readAllBytes(CACHE.resolve(STILL)));
        // Two frames of one pixel each, 20 ms a frame: the red one first, then the blue one.
        awaitPixels("textures/g1/animated.png", RED);
        // The 1 by 2 image splits into two 1 by 1 frames, red then blue, so waiting for blue shows
        // the animation moving on.
        awaitPixels("textures/g1/animated.png", BLUE);

        // The cached copy stands in for a URL that fails; a failed download with no copy loads nothing.
        client.server("wada:load_textures s:" + base + "/gone.png s:textures/g1/cached.png s:" + STILL + " b:false"
                + " s:" + base + "/gone.png s:textures/g1/missing.png s:" + MISSING + " b:false");
        // /gone.png has no context on the server, so the download fails; the first entry reuses
        // the still image's hash, so its cached file gives the pixels.
        awaitPixels("textures/g1/cached.png", RED, RED, BLUE, BLUE);
        // The 300 ms wait and one more run of tasks give the failed download time to finish before
        // checking that nothing was registered or cached.
        Thread.sleep(300);
        client.runTasks();
        assertNull(client.renderEngine().get(ResourceLocation.of("textures/g1/missing.png")));
        assertFalse(Files.exists(CACHE.resolve(MISSING)));
    }
}
