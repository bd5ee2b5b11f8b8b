package ru.oblavan.wada.npc;

import dev.xdark.clientapi.entity.EntityLivingBase;
import dev.xdark.clientapi.entity.EntityPlayerSP;
import dev.xdark.clientapi.event.lifecycle.GameTickPre;
import dev.xdark.clientapi.inventory.EntityEquipmentSlot;
import dev.xdark.clientapi.item.ItemStack;

import java.util.HashMap;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;

/**
 * Singleton that keeps the server's NPCs by entity id. Every message starts with what its handler
 * needs and is read in full; one for an unknown id is then ignored.
 */
public final class NpcManager {

    /**
     * Slots in wire order 0-5.
     */
    private static final EntityEquipmentSlot[] SLOTS = {
            EntityEquipmentSlot.MAINHAND, EntityEquipmentSlot.OFFHAND, EntityEquipmentSlot.FEET,
            EntityEquipmentSlot.LEGS, EntityEquipmentSlot.CHEST, EntityEquipmentSlot.HEAD
    };

    /**
     * Created on the first get(); construction registers the tick listener.
     */
    private static NpcManager instance;

    private final HashMap<Integer, NpcData> npcs = new HashMap<>();

    /**
     * The world the player is in, as the server names it; null until the first npc:change_world.
     */
    private String worldName;

    private NpcManager() {
        Enginex.registerEvent(GameTickPre.class, event -> tick());
    }

    public static NpcManager get() {
        if (instance == null) instance = new NpcManager();
        return instance;
    }

    public static EntityEquipmentSlot getEquipmentSlotByIndex(int index) {
        return SLOTS[index];
    }

    /**
     * string worldName. Every NPC loses its entity first, so those of this world spawn afresh (unless
     * hidden) even when the client has rebuilt the world.
     */
    public void changeWorld(ModTransfer data) {
        worldName = data.readString();

        for (NpcData npc : npcs.values()) {
            despawn(npc);
            spawn(npc);
        }
    }

    /**
     * int entityId, string worldName, double x, y, z, yaw, pitch, bodyYaw (-1: none), string
     * displayName, skinUrl, skinDigest, skinType, boolean headRotation. An NPC with an existing id
     * is replaced.
     */
    public void addNpc(ModTransfer data) {
        final int entityId = data.readInt();
        final String npcWorldName = data.readString();
        final V3 pos = new V3(data.readDouble(), data.readDouble(), data.readDouble());
        final double yaw = data.readDouble();
        final double pitch = data.readDouble();
        final double bodyYaw = data.readDouble();
        final String displayName = data.readString();
        final String skinUrl = data.readString();
        final String skinDigest = data.readString();
        final String skinType = data.readString();
        final boolean headRotation = data.readBoolean();

        final NpcData npc = new NpcData(entityId, npcWorldName, pos, yaw, pitch, bodyYaw, displayName, skinUrl, skinDigest, skinType, headRotation);
        final NpcData old = npcs.put(entityId, npc);
        if (old != null) despawn(old);

        spawn(npc);
    }

    /**
     * int entityId; drops the data too.
     */
    public void removeNpc(ModTransfer data) {
        final NpcData npc = npcs.remove(data.readInt());
        if (npc != null) despawn(npc);
    }

    /**
     * int entityId
     */
    public void hideNpc(ModTransfer data) {
        final NpcData npc = npcs.get(data.readInt());
        if (npc != null) npc.setHide(true);
    }

    /**
     * int entityId
     */
    public void showNpc(ModTransfer data) {
        final NpcData npc = npcs.get(data.readInt());
        if (npc != null) npc.setHide(false);
    }

    /**
     * int entityId, double x, y, z, yaw, pitch, bodyYaw (-1: none)
     */
    public void setPos(ModTransfer data) {
        final int entityId = data.readInt();
        final V3 pos = new V3(data.readDouble(), data.readDouble(), data.readDouble());
        final double yaw = data.readDouble();
        final double pitch = data.readDouble();
        final double bodyYaw = data.readDouble();

        final NpcData npc = npcs.get(entityId);
        if (npc == null) return;

        npc.setPos(pos);
        npc.setYaw(yaw);
        npc.setPitch(pitch);
        npc.setBodyYaw(bodyYaw);
    }

    /**
     * int entityId, string name
     */
    public void setDisplayName(ModTransfer data) {
        final int entityId = data.readInt();
        final String name = data.readString();

        final NpcData npc = npcs.get(entityId);
        if (npc != null) npc.setDisplayName(name);
    }

    /**
     * int entityId, then six items in slot order 0-5 (see getEquipmentSlotByIndex).
     */
    public void setEquipment(ModTransfer data) {
        final int entityId = data.readInt();
        final ItemStack[] equipment = new ItemStack[SLOTS.length];
        for (int i = 0; i < equipment.length; i++) {
            equipment[i] = data.readItem();
        }

        final NpcData npc = npcs.get(entityId);
        if (npc != null) npc.setEquipment(equipment);
    }

    /**
     * int entityId, int state (the NpcState ordinal); an unknown state is ignored too.
     */
    public void setState(ModTransfer data) {
        final int entityId = data.readInt();
        final int state = data.readInt();

        final NpcData npc = npcs.get(entityId);
        if (npc == null || state < 0 || state >= NpcState.values().length) return;

        npc.setState(NpcState.values()[state]);
    }

    /**
     * int entityId, double distance (0 or less: always seen). The next tick applies it.
     */
    public void setViewDistance(ModTransfer data) {
        final int entityId = data.readInt();
        final double distance = data.readDouble();

        final NpcData npc = npcs.get(entityId);
        if (npc != null) npc.setViewDistance(distance);
    }

    /**
     * Spawns only an NPC without an entity that is shown, of the current world and within its
     * view distance; then applies everything the data kept while it had no entity.
     */
    public void spawn(NpcData npc) {
        final EntityPlayerSP player = Enginex.getPlayer();
        if (player == null || npc.getEntity() != null || !isSeen(npc, player)) return;

        final EntityLivingBase entity = player.getWorld().spawnPlayer(npc.getEntityId(), npc.getDisplayName(),
                npc.getSkinUrl(), npc.getSkinDigest(), npc.getSkinType());
        npc.setEntity(entity);

        // The position comes before the state, since sleeping reads the entity's position.
        npc.setDisplayName(npc.getDisplayName());
        npc.updatePos();
        npc.updateYaw();
        npc.updatePitch();
        npc.updateEquipment();
        npc.updateState();
    }

    private void despawn(NpcData npc) {
        if (npc.getEntity() == null) return;

        Enginex.getWorld().removeEntity(npc.getEntity());
        npc.setEntity(null);
    }

    /**
     * Shown, of the current world, and within the view distance when that is above 0.
     */
    private boolean isSeen(NpcData npc, EntityPlayerSP player) {
        if (npc.isHide() || !npc.getWorldName().equals(worldName)) return false;

        final double distance = npc.getViewDistance();
        if (distance <= 0) return true;

        return new V3(player.getX(), player.getY(), player.getZ()).squaredDistance(npc.getPos()) <= distance * distance;
    }

    /**
     * Keeps each NPC's entity in step with isSeen, and turns the heads of those with
     * headRotation toward the player.
     */
    private void tick() {
        final EntityPlayerSP player = Enginex.getPlayer();
        if (player == null) return;

        for (NpcData npc : npcs.values()) {
            if (isSeen(npc, player)) {
                spawn(npc);
            } else {
                despawn(npc);
            }

            final EntityLivingBase entity = npc.getEntity();
            if (entity == null || !npc.isHeadRotation()) continue;

            // Yaw 0 faces +Z and grows toward -X; pitch grows downward. Both eyes are taken at
            // the same height above the feet, so the feet give the vertical offset.
            final double dx = player.getX() - entity.getX();
            final double dy = player.getY() - entity.getY();
            final double dz = player.getZ() - entity.getZ();
            final double yaw = -Math.toDegrees(Math.atan2(dx, dz));
            final double pitch = -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
            entity.setRotationYawHead((float) yaw);
            entity.setPitch((float) pitch);
        }
    }
}
