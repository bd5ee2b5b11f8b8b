// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.entity;

import dev.xdark.clientapi.inventory.EntityEquipmentSlot;
import dev.xdark.clientapi.item.ItemStack;
import dev.xdark.clientapi.math.BlockPos;
import dev.xdark.clientapi.util.EnumFacing;

/**
 * A living entity.
 */
public interface EntityLivingBase extends Entity {

    boolean isEntityAlive();

    float getHealth();

    float getMaxHealth();

    boolean isSneaking();

    void setSneaking(boolean sneaking);

    void teleport(double x, double y, double z);

    void setYaw(float yaw);

    void setPitch(float pitch);

    float getRotationYawHead();

    void setRotationYawHead(float yaw);

    float getRenderYawOffset();

    void setRenderYawOffset(float yaw);

    String getCustomNameTag();

    void setCustomNameTag(String name);

    ItemStack getItemInSlot(EntityEquipmentSlot slot);

    void setItemInSlot(EntityEquipmentSlot slot, ItemStack stack);

    boolean isRiding();

    void enableRidingAnimation();

    void disableRidingAnimation();

    boolean isSleeping();

    void enableSleepAnimation(BlockPos bed, EnumFacing facing);

    void disableSleepAnimation();
}
