/*
 * Draws a 32 by 32 ground aura from an image, placed at the local player, at an entity or at a
 * fixed position. The base constructor loads the image off the client thread, from a disk cache or
 * by download. It turns each pixel into RGBA doubles, caches them per hash in static maps and
 * registers a texture on the client thread. render draws nothing until that data exists. With the
 * NONE animation or 35 or more auras it draws one textured quad; otherwise it draws one small
 * square per opaque pixel, raised and brightened by the animation consumer, using a shared VAO
 * built on first use.
 */
package ru.oblavan.wada.aura;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.render.BufferBuilder;
import dev.xdark.clientapi.render.DefaultVertexFormats;
import dev.xdark.clientapi.render.Tessellator;
import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.texture.RenderEngine;
import dev.xdark.clientapi.texture.Texture;
import dev.xdark.feder.BufferUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.util.TriConsumer;
import ru.oblavan.enginex.util.V3;

public final class Aura extends AbstractElement {
    /**
     * The VAO id and index count are static and shared by every aura. They are built lazily on the
     * first animated render, and a vaoId of 0 means not built yet.
     */
    private static int vaoId;
    private static int vertexCount;
    /**
     * Per-hash caches of decoded pixels and of [width, height], so a later aura with the same hash
     * skips loading. They are concurrent maps because the async loader writes them.
     */
    private static final ConcurrentHashMap<String, double[][]> loadedTexturesData;
    private static final ConcurrentHashMap<String, int[]> loadedTexturesSizes;
    private int width;
    private int height;
    /**
     * volatile because the loader thread writes it and render reads it. It stays null until
     * loading succeeds, and render returns early while it is null.
     */
    private volatile double[][] textureData;
    private String resourcePath;
    private final TriConsumer<Aura, V3, Double> animationConsumer;
    /**
     * Reseeded on every animated render and read by RANDOM_UP through getRand. It is null before
     * the first animated frame.
     */
    private Random rand;

    static {
        loadedTexturesData = new ConcurrentHashMap<>();
        loadedTexturesSizes = new ConcurrentHashMap<>();
    }

    public Aura(final String url, final String hash, final TriConsumer<Aura, V3, Double> animationConsumer) {
        this(url, hash, animationConsumer, new V3());
        this.onPreTick(e -> this.pos.set(V3.playerPos.clone()));
        this.onPreTransform(e -> {
            this.pos.set(V3.playerPos.clone()).add(0.0, -0.02, 0.0);
            // An option value of 0 gives scale 0.65; any other value gives 1.0.
            final boolean thirdPersonView = ((Integer) Enginex.getClientApi().settingsManager()
                    .getOptionValue("thirdPersonView")).intValue() != 0;
            this.getScale().set(thirdPersonView ? 1.0 : 0.65);
        });
    }

    public Aura(final String url, final String hash, final TriConsumer<Aura, V3, Double> animationConsumer, final int entityId) {
        this(url, hash, animationConsumer, new V3());
        this.onPreTick(e -> {
            final Entity entity = Enginex.getWorld().getEntity(entityId);
            // The aura disables itself while the entity is missing from the world and re-enables
            // when it reappears.
            this.setEnabled(entity != null);
            if (entity == null) {
                return;
            }
            final Entity wrapper = entity.getRenderingEntity();
            this.pos.set(wrapper.getX(), wrapper.getY(), wrapper.getZ());
        });
        this.onPreTransform(e -> {
            // Any exception while reading the entity is swallowed, so the aura keeps its last
            // position for that frame.
            try {
                final Entity entity = Enginex.getWorld().getEntity(entityId);
                if (entity == null) {
                    return;
                }
                final Entity wrapper = entity.getRenderingEntity();
                final double partialTicks = Enginex.getRenderPartialTicks();
                // Linear interpolation between last and current tick positions; for example lastX
                // 10, x 11 and partialTicks 0.25 give 10.25.
                final V3 interpolated = new V3(wrapper.getLastX() + (wrapper.getX() - wrapper.getLastX()) * partialTicks, wrapper.getLastY() + (wrapper.getY() - wrapper.getLastY()) * partialTicks, wrapper.getLastZ() + (wrapper.getZ() - wrapper.getLastZ()) * partialTicks);
                interpolated.add(0.0, -0.02, 0.0);
                this.setPos(interpolated);
            } catch (Exception ignored) {
            }
        });
    }

    public Aura(final String url, final String hash, final TriConsumer<Aura, V3, Double> animationConsumer, final V3 position) {
        this.animationConsumer = animationConsumer;
        this.setPos(position);
        this.setSize(new V3(32.0, 1.0, 32.0));
        this.setRenderSize(new V3(32.0, 1.0, 32.0));
        this.setOrigin(new V3(0.5, 0.5, 0.5));
        this.resourcePath = "wada:aura/" + hash;
        // Both maps must hold the hash, because the loader puts the data before the sizes;
        // checking only one could find data without sizes.
        if (Aura.loadedTexturesData.containsKey(hash) && Aura.loadedTexturesSizes.containsKey(hash)) {
            this.textureData = Aura.loadedTexturesData.get(hash);
            final int[] sizes = Aura.loadedTexturesSizes.get(hash);
            this.width = sizes[0];
            this.height = sizes[1];
            return;
        }
        // The loader first reads cache/textures/<hash>. Any IOException, such as a missing file,
        // falls back to downloading, writing the bytes to that cache file and decoding them.
        CompletableFuture.runAsync(() -> {
            BufferedImage img = null;
            final Path dir = Paths.get("cache/textures/");
            final Path path = dir.resolve(hash);
            final Path base = dir.toAbsolutePath().normalize();
            final Path target = path.toAbsolutePath().normalize();
            // A hash that resolves outside the cache directory, or to the directory itself, stops
            // loading, so textureData stays null and render never draws.
            if (!target.startsWith(base) || target.equals(base)) {
                return;
            }
            try {
                Files.createDirectories(dir);
                // ImageIO.read returns null instead of throwing when no reader handles the bytes;
                // img then stays null and nothing is set.
                img = ImageIO.read(path.toFile());
            } catch (IOException e2) {
                try (final InputStream is = new URL(url).openStream()) {
                    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    final byte[] buf = new byte[16384];
                    int length;
                    // Copying stops when read returns -1 at end of stream.
                    while ((length = is.read(buf)) > 0) {
                        baos.write(buf, 0, length);
                    }
                    Files.write(path, baos.toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                    img = ImageIO.read(new ByteArrayInputStream(baos.toByteArray()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (img != null) {
                this.width = img.getWidth();
                this.height = img.getHeight();
                // getRGB fills row by row, so index j is z * width + x, the layout render decodes
                // with i % width.
                final int[] rgbArray = new int[this.width * this.height];
                img.getRGB(0, 0, this.width, this.height, rgbArray, 0, this.width);
                final double[][] data = new double[rgbArray.length][];
                for (int j = 0; j < rgbArray.length; ++j) {
                    final int rgb;
                    // A raw value of 0 and any pixel whose alpha is 0 both stay null, and render
                    // skips null entries.
                    if ((rgb = rgbArray[j]) == 0) {
                        continue;
                    }
                    data[j] = new double[4];
                    // The unsigned shift keeps alpha in 0..255; for example 0x80FF0000 gives alpha
                    // 128/255, about 0.502, red 1.0, green 0 and blue 0.
                    data[j][3] = (rgb >>> 24) / 255.0;
                    data[j][0] = (rgb >> 16 & 0xFF) / 255.0;
                    data[j][1] = (rgb >> 8 & 0xFF) / 255.0;
                    data[j][2] = (rgb & 0xFF) / 255.0;
                    if (data[j][3] == 0.0) {
                        data[j] = null;
                    }
                }
                this.textureData = data;
                Aura.loadedTexturesData.put(hash, data);
                Aura.loadedTexturesSizes.put(hash, new int[]{this.width, this.height});
                final RenderEngine engine = Enginex.getClientApi().renderEngine();
                final Texture texture = engine.newImageTexture(img, false, false);
                // The texture object is created on the loader thread, but loadTexture is queued
                // through execute onto the client thread.
                Enginex.getMinecraft().execute(() -> engine.loadTexture(ResourceLocation.of(this.resourcePath), texture));
            }
        });
    }

    public final Random getRand() {
        return this.rand;
    }

    @Override
    public final void render(final double partialTicks, final double mouseX, final double mouseY) {
        if (this.textureData == null) {
            return;
        }
        // The AuraManager count includes this aura, so per-pixel animation runs only while 34 or
        // fewer auras exist.
        final boolean animated = this.animationConsumer != AuraAnimation.NONE.getConsumer() && AuraManager.get().getCount() < 35;
        if (!animated) {
            // No animation or too many auras: draw the texture as one flat quad
            GL11.glDisable(GL11.GL_CULL_FACE);
            GL11.glColor4d(1.0, 1.0, 1.0, 1.0);
            Enginex.getClientApi().renderEngine().bindTexture(ResourceLocation.of(this.resourcePath));
            final Tessellator tessellator;
            final BufferBuilder builder = (tessellator = Enginex.getClientApi().tessellator()).getBufferBuilder();
            builder.begin(GL11.GL_QUADS, DefaultVertexFormats.POSITION_TEX);
            // One quad from (0,0,0) to (size.x, 0, size.z) maps the whole texture with UVs 0..1.
            builder.pos(0.0, 0.0, 0.0).tex(0.0, 0.0).endVertex();
            builder.pos(this.size.getX(), 0.0, 0.0).tex(1.0, 0.0).endVertex();
            builder.pos(this.size.getX(), 0.0, this.size.getZ()).tex(1.0, 1.0).endVertex();
            builder.pos(0.0, 0.0, this.size.getZ()).tex(0.0, 1.0).endVertex();
            tessellator.draw();
            GL11.glEnable(GL11.GL_CULL_FACE);
            return;
        }
        if (Aura.vaoId == 0) {
            // Four corners of a unit square in the XZ plane at y = -0.5, centred on the origin;
            // the six indices form two triangles.
            final float[] vertices = {0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, -0.5f, -0.5f, -0.5f, -0.5f, -0.5f};
            final int[] indices = {1, 0, 2, 2, 3, 1};
            try {
                final FloatBuffer buffer;
                (buffer = BufferUtil.createDirectFloatBuffer(vertices.length)).put(vertices).flip().limit(buffer.capacity());
                final IntBuffer indicesBuffer;
                (indicesBuffer = BufferUtil.createDirectIntBuffer(indices.length)).put(indices).flip().limit(indicesBuffer.capacity());
                Aura.vertexCount = indices.length;
                Aura.vaoId = GL30.glGenVertexArrays();
                GL30.glBindVertexArray(Aura.vaoId);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, GL15.glGenBuffers());
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
                // Attribute 0 takes three tightly packed floats from the array buffer bound at
                // this call. The element buffer is bound while the VAO is still bound, so the VAO
                // keeps it for glDrawElements.
                GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 0, 0L);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, GL15.glGenBuffers());
                GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indicesBuffer, GL15.GL_STATIC_DRAW);
                GL30.glBindVertexArray(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With texturing off, each square's color comes only from glColor4d.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL30.glBindVertexArray(Aura.vaoId);
        GL20.glEnableVertexAttribArray(0);
        final long millis;
        // For example, millis % 3000 of 0 gives -0.25, raised to 0.5. A value of 1500 gives 0.5,
        // and 2999 gives about 1.2495. progress therefore sweeps from 0.5 to about 1.25 every 1500
        // ms.
        double progress = ((millis = System.currentTimeMillis()) % 3000L - 500L) / 2000.0;
        if (progress < 0.5) {
            progress += 0.75;
        }
        // progressDown covers -0.25 to 0.5, a second pass for pixels the first pass left flat.
        final double progressDown = progress - 0.75;
        // The seed changes only every 1500 ms, matching the progress sweep. Each frame in a sweep
        // therefore repeats the same random sequence in the same pixel order.
        this.rand = new Random(millis - millis % 1500L);
        final boolean randomUp = this.animationConsumer == AuraAnimation.RANDOM_UP.getConsumer();
        for (int i = 0; i < this.textureData.length; ++i) {
            final double[] texel;
            if ((texel = this.textureData[i]) == null) {
                continue;
            }
            // For example, with width 32, i = 70 gives x = 6 and z = 2.
            final int x = i % this.width;
            final int z = (i - x) / this.width;
            final V3 pixelPos = new V3(x, 0.0, z);
            this.animationConsumer.accept(this, pixelPos, progress);
            // The second pass runs only where the first left Y at exactly 0, and never for
            // RANDOM_UP.
            if (pixelPos.getY() == 0.0 && !randomUp) {
                this.animationConsumer.accept(this, pixelPos, progressDown);
            }
            // Brightness runs from 0.75 at Y 0 to 1.0 at Y 1, and alpha is left unchanged.
            final double multiplier = 0.75 + pixelPos.getY() * 0.25;
            GL11.glColor4d(texel[0] * multiplier, texel[1] * multiplier, texel[2] * multiplier, texel[3]);
            GL11.glPushMatrix();
            // Each square is offset along Y by -2 times the animation value, then drawn from the
            // shared index buffer.
            GL11.glTranslated(pixelPos.getX(), pixelPos.getY() * -2.0, pixelPos.getZ());
            GL11.glDrawElements(GL11.GL_TRIANGLES, Aura.vertexCount, GL11.GL_UNSIGNED_INT, 0L);
            GL11.glPopMatrix();
        }
        GL20.glDisableVertexAttribArray(0);
        GL30.glBindVertexArray(0);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glEnable(GL11.GL_CULL_FACE);
        // Restores the GL state changed above and resets the color to white.
        GL11.glColor4d(1.0, 1.0, 1.0, 1.0);
    }
}
