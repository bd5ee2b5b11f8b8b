/*
 * Entry point of the mod. onLoad stores the instance, and asyncOnLoad binds each server channel
 * name to a handler that mostly passes the ModTransfer buffer on to a singleton manager. Marker
 * creation, damage text and target creation read their fields inline instead. A flag set over its
 * own channel makes every plugin message report its channel and size in chat. The "wada:loaded"
 * message is sent last, once every handler is registered.
 */
package ru.oblavan.wada;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.event.Listener;
import dev.xdark.clientapi.event.network.PluginMessage;
import dev.xdark.clientapi.math.AxisAlignedBB;

import io.netty.buffer.ByteBuf;

import ru.oblavan.clientapi.JavaMod;
import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.renderer.contexts.WorldPostContext;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.wada.arrows.PathArrows;
import ru.oblavan.wada.aura.AuraManager;
import ru.oblavan.wada.board.BoardManager;
import ru.oblavan.wada.booster.BoosterManager;
import ru.oblavan.wada.elements.WorldDamageText;
import ru.oblavan.wada.elements.WorldMarker;
import ru.oblavan.wada.npc.NpcManager;
import ru.oblavan.wada.target.BaseTarget;
import ru.oblavan.wada.target.FlagTarget;
import ru.oblavan.wada.target.ProgressBarTarget;
import ru.oblavan.wada.target.TargetManager;
import ru.oblavan.wada.upgradetree.TreeManager;
import ru.oblavan.wada.worldtext.WorldTextManager;

public class Wada extends JavaMod {
    /**
     * Set in onLoad. getListener reads it, so anything calling getListener, such as the first use
     * of EntityHealthManager, has to come after onLoad.
     */
    private static Wada instance;

    private boolean debug;

    @Override
    public final void onLoad() {
        instance = this;
    }

    @Override
    public final void asyncOnLoad() {
        DialogManager.get();

        ModTransfer.registerChannel("wada:marker_preset", data -> WorldMarkersManager.get().presetMarkers(data));
        // string id, double x, double y, double z, string title, int rgb, string subtitle
        ModTransfer.registerChannel("wada:marker_create", data -> {
            final String id = data.readString();
            // Java evaluates these left to right, so x, y and z are read in the order the packet
            // sends them.
            final double x = data.readDouble(), y = data.readDouble(), z = data.readDouble();
            final String title = data.readString();
            final int color = data.readInt();
            final String subtitle = data.readString();
            final WorldMarker marker = new WorldMarker(title, new Color(color), subtitle);
            marker.setPos(new V3(x, y, z));
            WorldMarkersManager.get().addMarker(marker, id);
        });
        ModTransfer.registerChannel("wada:marker_remove", data -> WorldMarkersManager.get().removeMarker(data.readString()));
        ModTransfer.registerChannel("wada:marker_delay", data -> WorldMarkersManager.get().delay(data));

        ModTransfer.registerChannel("wada:booster_make", data -> BoosterManager.get().makeBooster(data));
        // remove booster uuid
        ModTransfer.registerChannel("wada:booster_remove", data -> BoosterManager.get().removeBooster(data.readUUID()));
        // thx booster
        ModTransfer.registerChannel("wada:booster_thx", data -> BoosterManager.get().thx(false));

        // loop[string url, string path, string hash, bool isAnimated[(int frames, double secondsToFrames)]]
        ModTransfer.registerChannel("wada:load_textures", data -> TextureManager.get().loadTextures(data));

        // bool enabled, double playerYOffset, loop[opcode]
        //   0 - showHealth
        //   1 - showMaxHealth
        //   2 - changeColorByHealth
        //   3 - disableAnimation
        //   4 - showOnlyMobsHealth
        ModTransfer.registerChannel("wada:entity_health", data -> EntityHealthManager.get().readPacket(data));
        // long id to Entity, String text
        ModTransfer.registerChannel("wada:entity_damage", data -> {
            final long entityId = data.readLong();

            final Entity entity;
            // The id arrives as a long and is cast to int for the lookup. If no entity has that
            // id, no text is made and the string is left unread.
            if ((entity = Enginex.getWorld().getEntity((int) entityId)) != null) {
                final WorldDamageText text = new WorldDamageText(data.readString());
                // Scatters the text randomly within ±0.3 on X and Z, so repeated hits don't stack
                // on one spot.
                double x = entity.getX() + (Math.random() * 0.6) - 0.3;
                double y = entity.getY();
                double z = entity.getZ() + (Math.random() * 0.6) - 0.3;
                AxisAlignedBB axisAlignedBB;
                double dY = (axisAlignedBB = entity.getEntityBoundingBox()).getMaxY() - axisAlignedBB.getMinY();
                // Places the text between 70% and 100% of the entity's height. For a box 1.8 tall,
                // it lands 1.26 to 1.8 above its feet.
                y += dY * 0.7 + (dY * 0.3) * Math.random();

                text.setPos(new V3(x, y, z));
                WorldPostContext.add(text);
            }
        });

        ModTransfer.registerChannel("npc:change_world", data -> NpcManager.get().changeWorld(data));
        ModTransfer.registerChannel("npc:add", data -> NpcManager.get().addNpc(data));
        ModTransfer.registerChannel("npc:remove", data -> NpcManager.get().removeNpc(data));
        ModTransfer.registerChannel("npc:hide", data -> NpcManager.get().hideNpc(data));
        ModTransfer.registerChannel("npc:show", data -> NpcManager.get().showNpc(data));
        ModTransfer.registerChannel("npc:pos", data -> NpcManager.get().setPos(data));
        ModTransfer.registerChannel("npc:name", data -> NpcManager.get().setDisplayName(data));
        ModTransfer.registerChannel("npc:equipment", data -> NpcManager.get().setEquipment(data));
        ModTransfer.registerChannel("npc:state", data -> NpcManager.get().setState(data));
        ModTransfer.registerChannel("npc:view_distance", data -> NpcManager.get().setViewDistance(data));

        // double
        ModTransfer.registerChannel("wada:skill_pos_y", data -> SkillsOverlay.get().setPosY(data));
        // uuid, texture, key
        ModTransfer.registerChannel("wada:skill_show", data -> SkillsOverlay.get().show(data));
        // uuid
        ModTransfer.registerChannel("wada:skill_remove", data -> SkillsOverlay.get().remove(data));
        // uuid, seconds
        ModTransfer.registerChannel("wada:skill_activate", data -> SkillsOverlay.get().activate(data));

        ModTransfer.registerChannel("wada:boutline_add", data -> BlocksOutline.get().add(data));
        ModTransfer.registerChannel("wada:boutline_remove", data -> BlocksOutline.get().remove(data));
        ModTransfer.registerChannel("wada:boutline_removea", data -> BlocksOutline.get().removeAll());

        ModTransfer.registerChannel("wada:banner_make", data -> BannerManager.get().make(data));
        ModTransfer.registerChannel("wada:banner_remove", data -> BannerManager.get().remove(data));

        ModTransfer.registerChannel("wada:crb", data -> ChunksReloadBrightness.get().setEnabled(data));

        ModTransfer.registerChannel("wada:board_init", data -> BoardManager.get().make(data));
        ModTransfer.registerChannel("wada:board_upd", data -> BoardManager.get().update(data));
        ModTransfer.registerChannel("wada:board_title", data -> BoardManager.get().updateTitle(data));
        ModTransfer.registerChannel("wada:board_remove", data -> BoardManager.get().remove(data));

        // string key; int type; string message; int countTo
        ModTransfer.registerChannel("wada:target_add", data -> {
            final TargetManager manager = TargetManager.get();
            final String key = data.readString();
            final int type = data.readInt();
            final String message = data.readString();
            final int countTo = data.readInt();
            // Type 0, 1 or 2 chooses the target class. Any other type adds nothing.
            if (type == 0) {
                manager.addTarget(key, new BaseTarget(manager, message, countTo));
            } else if (type == 1) {
                manager.addTarget(key, new ProgressBarTarget(manager, message, countTo));
            } else if (type == 2) {
                manager.addTarget(key, new FlagTarget(manager, message, countTo));
            }
        });
        // string key
        ModTransfer.registerChannel("wada:target_remove", data -> TargetManager.get().removeTarget(data.readString()));
        ModTransfer.registerChannel("wada:target_progress", data -> TargetManager.get().progress(data));
        ModTransfer.registerChannel("wada:target_view", data -> TargetManager.get().view(data));

        ModTransfer.registerChannel("wada:arrows", data -> PathArrows.get().show(data));
        ModTransfer.registerChannel("wada:arrows_clear", data -> PathArrows.get().clear());
        ModTransfer.registerChannel("wada:arrows_remove", data -> PathArrows.get().remove(data));
        ModTransfer.registerChannel("wada:arrows_color", data -> PathArrows.get().color(data));

        ModTransfer.registerChannel("wada:wtext_init", data -> WorldTextManager.get().initNewText(data));
        ModTransfer.registerChannel("wada:wtext_update", data -> WorldTextManager.get().updateText(data));
        ModTransfer.registerChannel("wada:wtext_remove", data -> WorldTextManager.get().removeText(data));

        ModTransfer.registerChannel("tree:scheme_init", data -> TreeManager.get().initScheme(data));
        ModTransfer.registerChannel("tree:scheme_update", data -> TreeManager.get().schemeUpdate(data));
        ModTransfer.registerChannel("tree:update_elements", data -> TreeManager.get().updateElements(data));
        ModTransfer.registerChannel("tree:upgrade", data -> TreeManager.get().upgrade(data));
        ModTransfer.registerChannel("tree:reset_status", data -> TreeManager.get().resetStatus(data));
        ModTransfer.registerChannel("tree:open_menu", data -> TreeManager.get().openMenu(data));

        ModTransfer.registerChannel("wada:aura_add", data -> AuraManager.get().addAura(data));
        // uuid uuid
        ModTransfer.registerChannel("wada:aura_remove", data -> AuraManager.get().removeAura(data.readUUID()));

        ModTransfer.registerChannel("wada:debug", data -> debug = data.readBoolean());
        // Registered for every plugin message. It stays silent until a "wada:debug" packet turns
        // debug on.
        Enginex.registerEvent(PluginMessage.class, event -> {
            if (!debug) return;

            final String channel = event.getChannel();
            final ByteBuf buffer = event.getData();
            // readableBytes does not move the reader index, so reporting the size leaves the
            // buffer's data untouched.
            Enginex.sendChatMessage("§a§lDEBUG§7 Server -> Client: §b" + channel + "§7 - §b" + buffer.readableBytes() + "§7 байт.");
        });

        new ModTransfer().send("wada:loaded");
    }

    public static Wada getInstance() {
        return instance;
    }

    /**
     * Gets the listener through the stored instance, so calling it before onLoad throws
     * NullPointerException.
     */
    public static Listener getListener() {
        return Wada.getInstance().listener;
    }
}
