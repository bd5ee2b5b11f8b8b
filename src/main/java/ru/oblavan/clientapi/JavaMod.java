package ru.oblavan.clientapi;

import dev.xdark.clientapi.ClientApi;
import dev.xdark.clientapi.entry.ModMain;
import dev.xdark.clientapi.event.Listener;
import dev.xdark.clientapi.event.network.PluginMessage;
import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.texture.RenderEngine;

import io.netty.buffer.ByteBuf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import ru.oblavan.enginex.Enginex;

/**
 * Base of a mod's entry class: the client calls load and unload.
 */
public abstract class JavaMod implements ModMain {

    /**
     * Set on load, before onLoad runs.
     */
    public static ClientApi clientApi;

    /**
     * Made on load, before onLoad, so managers built from onLoad on can register events with it.
     */
    public Listener listener;

    /**
     * Tasks run on unload, in the order they were added.
     */
    public final List<Runnable> onDisable = new ArrayList<>();

    /**
     * Order: the API and the listener, onLoad, the engine's two initialisers, then asyncOnLoad.
     */
    @Override
    public void load(ClientApi api) {
        clientApi = api;
        listener = new Listener();

        onLoad();
        Enginex.internalInitialize(this);
        Enginex.finishInternalInitialize();
        asyncOnLoad();
    }

    /**
     * Every task runs; one that throws is printed and the next still runs.
     */
    @Override
    public void unload() {
        for (Runnable task : onDisable) {
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onLoad() {
    }

    public void asyncOnLoad() {
    }

    /**
     * The handler gets a view of each message's data with its own reader index, so the event's
     * buffer stays unread for the other listeners.
     */
    public void registerChannel(String channel, Consumer<ByteBuf> handler) {
        PluginMessage.BUS.register(listener, event -> {
            if (channel.equals(event.getChannel()))
                handler.accept(event.getData().duplicate());
        }, 1);
    }

    /**
     * Reads a PNG from the mod's resources and registers it as namespace:path. A missing or
     * unreadable image is printed and nothing is registered.
     */
    public static void loadTextureFromJar(String namespace, String path, String jarPath) {
        try (final InputStream stream = JavaMod.class.getClassLoader().getResourceAsStream(jarPath)) {
            if (stream == null) throw new IOException("No resource " + jarPath);

            final BufferedImage image = ImageIO.read(stream);
            if (image == null) throw new IOException("Not an image: " + jarPath);

            final RenderEngine renderEngine = clientApi.renderEngine();
            renderEngine.loadTexture(ResourceLocation.of(namespace, path), renderEngine.newImageTexture(image, false, false));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
