// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi;

import dev.xdark.clientapi.chat.Chat;
import dev.xdark.clientapi.game.Minecraft;
import dev.xdark.clientapi.language.LanguageManager;
import dev.xdark.clientapi.network.ClientConnection;
import dev.xdark.clientapi.render.FontRenderer;
import dev.xdark.clientapi.render.Framebuffer;
import dev.xdark.clientapi.render.RenderItem;
import dev.xdark.clientapi.render.ScaledResolution;
import dev.xdark.clientapi.render.Tessellator;
import dev.xdark.clientapi.settings.SettingsManager;
import dev.xdark.clientapi.sound.SoundHandler;
import dev.xdark.clientapi.texture.RenderEngine;

import java.util.concurrent.ScheduledExecutorService;

/**
 * What the client hands a mod when it loads it.
 */
public interface ClientApi {

    Minecraft minecraft();

    /** The current scaled resolution. */
    ScaledResolution resolution();

    Chat chat();

    ClientConnection clientConnection();

    /** Runs its tasks on the client thread. */
    ScheduledExecutorService syncExecutorService();

    RenderEngine renderEngine();

    SoundHandler soundHandler();

    RenderItem renderItem();

    FontRenderer fontRenderer();

    /** The game's own framebuffer. */
    Framebuffer framebuffer();

    Tessellator tessellator();

    SettingsManager settingsManager();

    LanguageManager languageManager();
}
