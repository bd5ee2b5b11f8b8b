/*
 * Loads images from a local cache or a URL on a background task, builds client textures from them
 * and registers each texture under a resource path through the game's execute. Cache files are
 * named by a hash and must resolve inside the cache directory. Animated textures come from a
 * vertical strip that is cut into equal-height frames. Each animated texture joins a list that a
 * repeating 10 ms task walks, copying the current frame into one dynamic texture.
 */
package ru.oblavan.enginex;

import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.texture.DynamicTexture;
import dev.xdark.clientapi.texture.RenderEngine;
import dev.xdark.clientapi.texture.Texture;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class TextureManager {
	/**
	 * Appended to only inside tasks passed to the game's execute, and iterated on every run of the
	 * repeating tick task.
	 */
	private final ArrayList<AnimatedTexture> animatedTextures = new ArrayList<>();
	
	public TextureManager() {
		// The first run comes after 10 ms, then 10 ms after each run ends; one run counts as one
		// tick in AnimatedTexture.
		Enginex.getClientApi().syncExecutorService().scheduleWithFixedDelay(() -> {
			for (AnimatedTexture t : animatedTextures) t.tickFrame();
		}, 10, 10, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Returns null when the hash would leave the cache directory or name the directory itself, for
	 * example "../x" or ".", so no cache file is read or written.
	 */
	private static Path resolveCacheFile(String hash) {
		Path base = TEXTURES_PATH.toAbsolutePath().normalize();
		Path file = base.resolve(hash).normalize();
		return file.startsWith(base) && !file.equals(base) ? file : null;
	}

	public static void loadTextureFromUrl(String url, String path, String hash) {
		CompletableFuture.runAsync(() -> {
			BufferedImage img = null;
			Path cacheFile = resolveCacheFile(hash);
			// Use the cached copy if present, otherwise download it and store it in the cache
			try {
				Files.createDirectories(TEXTURES_PATH);
				// A null cache file is treated like a missing entry, which sends control to the
				// download branch.
				if (cacheFile == null) throw new NoSuchFileException(hash);
				try (InputStream is = Files.newInputStream(cacheFile)) {
					img = ImageIO.read(is);
				}
			} catch (IOException _e) {
				// Any IOException, including a missing or unreadable cache file, leads to a
				// download; failures here are printed and leave img null, so nothing is
				// registered.
				try (InputStream is = new URL(url).openStream()) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					byte[] buffer = new byte[16384];
					int n;
					while ((n = is.read(buffer)) > 0) stream.write(buffer, 0, n);
					// The bytes are cached before decoding, so they are stored even if they later
					// fail to decode.
					if (cacheFile != null) Files.write(cacheFile, stream.toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
					img = ImageIO.read(new ByteArrayInputStream(stream.toByteArray()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (img != null) {
				RenderEngine renderEngine = Enginex.getClientApi().renderEngine();
				// Only the registration is posted to the game's execute; the texture itself is
				// built on the background task.
				Texture texture = renderEngine.newImageTexture(img, false, false);
				Enginex.getMinecraft().execute(() -> renderEngine.loadTexture(
					ResourceLocation.of(path), texture
				));
			}
		});
	}

	public final void loadAnimatedTextureFromUrl(String url, String path, String hash, int frames, double seconds) {
		CompletableFuture.runAsync(() -> {
			BufferedImage img = null;
			Path cacheFile = resolveCacheFile(hash);
			// Use the cached copy if present, otherwise download it and store it in the cache
			try {
				Files.createDirectories(TEXTURES_PATH);
				if (cacheFile == null) throw new NoSuchFileException(hash);
				try (InputStream is = Files.newInputStream(cacheFile)) {
					img = ImageIO.read(is);
				}
			} catch (IOException _e) {
				try (InputStream is = new URL(url).openStream()) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					byte[] buffer = new byte[16384];
					int n;
					while ((n = is.read(buffer)) > 0) stream.write(buffer, 0, n);
					if (cacheFile != null) Files.write(cacheFile, stream.toByteArray(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
					img = ImageIO.read(new ByteArrayInputStream(stream.toByteArray()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (img != null) {
				RenderEngine renderEngine = Enginex.getClientApi().renderEngine();
				BufferedImage finalImg = img;
				Enginex.getMinecraft().execute(() -> {
					// Built inside execute because the constructor creates a dynamic texture and
					// uploads the first frame.
					AnimatedTexture animatedTexture = new AnimatedTexture(finalImg, frames, seconds);
					renderEngine.loadTexture(ResourceLocation.of(path), animatedTexture.getTexture());
					animatedTextures.add(animatedTexture);
				});
			}
		});
	}

	private static final class AnimatedTexture {
		private final DynamicTexture texture;
		private final int[][] framesData;
		private final int frames;
		private final int ticksPerFrame;
		private int currentFrame;
		private int currentTicks;

		private AnimatedTexture(BufferedImage image, int frames, double seconds) {
			this.frames = frames;
			// One tick is 10 ms
			this.ticksPerFrame = (int) (seconds * 1000 / 10) / frames;
			currentTicks = ticksPerFrame;
			int w = image.getWidth();
			int h = image.getHeight();
			int[] allData = new int[w * h];
			image.getRGB(0, 0, w, h, allData, 0, w);
			// Integer division, so leftover rows are ignored: a height of 130 with 4 frames gives
			// 32 rows, and the last 2 rows go unused.
			int oneFrameHeight = h / frames;

			texture = Enginex.getClientApi().renderEngine().newDynamicTexture(w, oneFrameHeight);
			framesData = new int[frames][w * oneFrameHeight];
			for (int i = 0; i < frames; i++) {
				// Frames are stacked top to bottom, so frame i starts at row i times the frame
				// height in the row-major pixel array.
				int start = (w * oneFrameHeight) * i;
				for (int y = 0; y < oneFrameHeight; y++) {
					for (int x = 0; x < w; x++) {
						framesData[i][w * y + x] = allData[start + w * y + x];
					}
				}
			}
			// Shows frame 0 at once, before any tick runs.
			updateFrame();
		}

		public final DynamicTexture getTexture() {
			return texture;
		}

		private void updateFrame() {
			int[] frameData = this.framesData[currentFrame];
			for (int i = 0; i < frameData.length; i++) {
				texture.getTextureData()[i] = frameData[i];
			}
			texture.updateDynamicTexture();
		}

		public final void tickFrame() {
			this.currentTicks--;
			// The counter starts at ticksPerFrame, so the first frame change comes after that many
			// ticks.
			if (this.currentTicks > 0) return;
			this.currentTicks = ticksPerFrame;
			this.currentFrame++;
			if (this.currentFrame >= frames) this.currentFrame = 0;
			updateFrame();
		}
	}

	/**
	 * A relative path, resolved against the process working directory.
	 */
	private static final Path TEXTURES_PATH = Paths.get("cache/textures/");
}
