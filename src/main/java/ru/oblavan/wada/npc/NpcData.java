/*
 * Holds one NPC's description and, while it is spawned, its live entity. Each setter stores its
 * value and then calls the matching update method, which pushes the stored value to the entity or
 * does nothing while the entity is null. Hiding removes the entity from the world and clears the
 * reference; showing an NPC that has no entity hands it to the NpcManager to spawn.
 */
package ru.oblavan.wada.npc;

import dev.xdark.clientapi.entity.EntityLivingBase;
import dev.xdark.clientapi.item.Item;
import dev.xdark.clientapi.item.ItemStack;
import dev.xdark.clientapi.math.BlockPos;
import dev.xdark.clientapi.util.EnumFacing;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.V3;

public final class NpcData {
    private final int entityId;
    private String worldName;
    private V3 pos;
    private double yaw;
    private double pitch;
    /**
     * Defaults to -1, the value the yaw update treats as not set.
     */
    private double bodyYaw = -1.0D;
    private String displayName;
    private final String skinUrl;
    private final String skinDigest;
    private final String skinType;
    private final boolean headRotation;
    /**
     * Six slots; updateEquipment reads indices 0 to 5, so an array shorter than six throws
     * ArrayIndexOutOfBoundsException there.
     */
    private ItemStack[] equipment = new ItemStack[6];
    private NpcState state = NpcState.STAND;
    private EntityLivingBase entity;
    private boolean isHide = false;
    /**
     * Only stored and returned here.
     */
    private double viewDistance = -1.0D;

    public NpcData(final int entityId, final String worldName, final V3 pos, final double yaw, final double pitch, final double bodyYaw, final String displayName, final String skinUrl, final String skinDigest, final String skinType, final boolean headRotation) {
        this.entityId = entityId;
        this.worldName = worldName;
        this.pos = pos;
        this.yaw = yaw;
        this.pitch = pitch;
        this.bodyYaw = bodyYaw;
        this.displayName = displayName;
        this.skinUrl = skinUrl;
        this.skinDigest = skinDigest;
        this.skinType = skinType;
        this.headRotation = headRotation;
    }

    public final int getEntityId() {
        return this.entityId;
    }

    public final EntityLivingBase getEntity() {
        return this.entity;
    }
    public final void setEntity(final EntityLivingBase entity) {
        this.entity = entity;
    }

    public final String getWorldName() {
        return this.worldName;
    }

    public final V3 getPos() {
        return this.pos;
    }
    public final void setPos(final V3 pos) {
        this.pos = pos;
        updatePos();
    }
    public final void updatePos() {
        if (this.entity == null) return;
        // Teleports to the stored position; calling this after a new entity is set is what applies
        // a position stored earlier.
        this.entity.teleport(this.pos.getX(), this.pos.getY(), this.pos.getZ());
    }

    public final void setYaw(final double yaw) {
        this.yaw = yaw;
        updateYaw();
    }
    public final void setBodyYaw(final double bodyYaw) {
        this.bodyYaw = bodyYaw;
        updateYaw();
    }
    public final void updateYaw() {
        if (this.entity == null) return;
        this.entity.setYaw((float) this.yaw);
        // The head copies the main yaw, so the head and facing always match.
        this.entity.setRotationYawHead((float) this.yaw);
        // -1 means no explicit body yaw
        if (this.bodyYaw != -1.0D) this.entity.setRenderYawOffset((float) this.bodyYaw);
    }

    public final void setPitch(final double pitch) {
        this.pitch = pitch;
        updatePitch();
    }
    public final void updatePitch() {
        if (this.entity == null) return;
        this.entity.setPitch((float) this.pitch);
    }

    public final String getDisplayName() {
        return this.displayName;
    }
    public final void setDisplayName(final String displayName) {
        this.displayName = displayName;
        if (this.entity != null) this.entity.setCustomNameTag(this.displayName);
    }

    public final String getSkinUrl() {
        return this.skinUrl;
    }

    public final String getSkinDigest() {
        return this.skinDigest;
    }

    public final String getSkinType() {
        return this.skinType;
    }

    public final boolean isHeadRotation() {
        return this.headRotation;
    }

    public final boolean isHide() {
        return this.isHide;
    }
    public final void setHide(final boolean hide) {
        this.isHide = hide;
        // Repeating the current value is harmless: hiding an NPC with no entity and showing one
        // that still has an entity both do nothing.
        if (this.isHide && this.entity != null) {
            Enginex.getWorld().removeEntity(this.entity);
            this.entity = null;
        } else if (!this.isHide && this.entity == null) {
            NpcManager.get().spawn(this);
        }
    }

    public final void setEquipment(ItemStack[] equipment) {
        this.equipment = equipment;
        updateEquipment();
    }
    public final void updateEquipment() {
        if (this.entity == null) return;
        for (int i = 0; i < 6; i++) {
            // An empty slot gets a one-item stack of Item.of(0) rather than null, so slots emptied
            // since the last update are overwritten too.
            final ItemStack item = (this.equipment[i] == null) ? ItemStack.of(Item.of(0), 1, 0) : this.equipment[i];
            this.entity.setItemInSlot(NpcManager.getEquipmentSlotByIndex(i), item);
        }
    }

    public final void setState(NpcState state) {
        this.state = state;
        updateState();
    }
    public final void updateState() {
        if (this.entity == null) return;
        // All three poses are cleared first, so only the current state's pose is applied, and
        // STAND leaves every one of them off.
        this.entity.disableSleepAnimation();
        this.entity.disableRidingAnimation();
        this.entity.setSneaking(false);
        if (this.state == NpcState.SIT) {
            this.entity.enableRidingAnimation();
        } else if (this.state == NpcState.SLEEP) {
            // Floored, so a coordinate such as -0.5 becomes -1, the block the NPC stands in.
            final BlockPos pos = BlockPos.of((int) Math.floor(this.entity.getX()), (int) Math.floor(this.entity.getY()), (int) Math.floor(this.entity.getZ()));
            // Bed facing is derived from the body yaw quadrant
            EnumFacing facing = EnumFacing.SOUTH;
            // Uses bodyYaw, not yaw, so an unset body yaw of -1 falls in the first range and gives
            // SOUTH.
            final double yaw = this.bodyYaw;
            if (yaw >= -45.0D && yaw < 45.0D) {
                facing = EnumFacing.SOUTH;
            } else if (yaw >= 45.0D && yaw < 135.0D) {
                facing = EnumFacing.WEST;
            } else if (yaw >= 135.0D || yaw < -135.0D) {
                facing = EnumFacing.NORTH;
            } else if (yaw >= -135.0D && yaw < -45.0D) {
                facing = EnumFacing.EAST;
            }
            this.entity.enableSleepAnimation(pos, facing);
        } else if (this.state == NpcState.SNEAKING) {
            this.entity.setSneaking(true);
        }
    }

    public final double getViewDistance() {
        return this.viewDistance;
    }
    public final void setViewDistance(final double viewDistance) {
        this.viewDistance = viewDistance;
    }
}
