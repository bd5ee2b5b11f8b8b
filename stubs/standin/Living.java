// Stand-in for the game client: the living entities of the flat world (mobs, other players, the local player).
package standin;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.entity.EntityLivingBase;
import dev.xdark.clientapi.entity.EntityPlayer;
import dev.xdark.clientapi.entity.EntityPlayerSP;
import dev.xdark.clientapi.inventory.EntityEquipmentSlot;
import dev.xdark.clientapi.item.ItemStack;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.math.BlockPos;
import dev.xdark.clientapi.math.RayTraceResult;
import dev.xdark.clientapi.math.Vec3d;
import dev.xdark.clientapi.util.EnumFacing;
import dev.xdark.clientapi.world.World;

import java.util.EnumMap;
import java.util.Map;

/**
 * A living entity: position of this tick and of the last one, look, health and the state the mod sets.
 */
public class Living implements EntityLivingBase {

    public static final double WIDTH = 0.6, HEIGHT = 1.8, EYE_HEIGHT = 1.62;

    private final int id;
    private final String name;
    private double x, y, z, prevX, prevY, prevZ;
    private float yaw, pitch, prevYaw, prevPitch, yawHead, renderYawOffset;
    private float health, maxHealth;
    private String customNameTag;
    private boolean sneaking, riding, sleeping;
    private BlockPos bed;
    private EnumFacing bedFacing;
    private final Map<EntityEquipmentSlot, ItemStack> equipment = new EnumMap<>(EntityEquipmentSlot.class);

    public Living(int id, String name, double x, double y, double z, float health, float maxHealth) {
        this.id = id;
        this.name = name;
        this.x = prevX = x;
        this.y = prevY = y;
        this.z = prevZ = z;
        this.health = health;
        this.maxHealth = maxHealth;
    }

    /** Called at the start of each game tick: this tick's position becomes the previous one. */
    public void startTick() {
        prevX = x;
        prevY = y;
        prevZ = z;
        prevYaw = yaw;
        prevPitch = pitch;
    }

    public String getName() {
        return name;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    /** Moves without touching the previous position, so the move is drawn smoothly. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Sets yaw and pitch in degrees, both of this tick and of the last one. */
    public void setLook(float yaw, float pitch) {
        this.yaw = prevYaw = yaw;
        this.pitch = prevPitch = Math.max(-90, Math.min(90, pitch));
    }

    /** The position between the last tick's and this tick's, at the fraction of a tick. */
    public Vec3d positionAt(float partialTicks) {
        return Vec3d.of(prevX + (x - prevX) * partialTicks, prevY + (y - prevY) * partialTicks,
                prevZ + (z - prevZ) * partialTicks);
    }

    public BlockPos getBed() {
        return bed;
    }

    public EnumFacing getBedFacing() {
        return bedFacing;
    }

    @Override public int getEntityId() { return id; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public double getPrevX() { return prevX; }
    @Override public double getPrevY() { return prevY; }
    @Override public double getPrevZ() { return prevZ; }
    @Override public double getLastX() { return prevX; }
    @Override public double getLastY() { return prevY; }
    @Override public double getLastZ() { return prevZ; }
    @Override public float getRotationYaw() { return yaw; }
    @Override public float getRotationPitch() { return pitch; }
    @Override public float getPrevRotationYaw() { return prevYaw; }
    @Override public float getPrevRotationPitch() { return prevPitch; }
    @Override public Entity getRenderingEntity() { return this; }

    @Override
    public AxisAlignedBB getEntityBoundingBox() {
        final double h = sleeping ? 0.2 : sneaking ? 1.5 : HEIGHT;
        return new AxisAlignedBB(x - WIDTH / 2, y, z - WIDTH / 2, x + WIDTH / 2, y + h, z + WIDTH / 2);
    }

    @Override
    public Vec3d getLookVec() {
        final double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return Vec3d.of(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    /**
     * Only health decides here; the game's living entities also count as dead once they are
     * removed from the world.
     */
    @Override public boolean isEntityAlive() { return health > 0; }
    @Override public float getHealth() { return health; }
    @Override public float getMaxHealth() { return maxHealth; }
    @Override public boolean isSneaking() { return sneaking; }
    @Override public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    @Override
    public void teleport(double x, double y, double z) {
        setPosition(x, y, z);
    }

    @Override public void setYaw(float yaw) { this.yaw = yaw; }
    @Override public void setPitch(float pitch) { this.pitch = pitch; }
    @Override public float getRotationYawHead() { return yawHead; }
    @Override public void setRotationYawHead(float yaw) { this.yawHead = yaw; }
    @Override public float getRenderYawOffset() { return renderYawOffset; }
    @Override public void setRenderYawOffset(float yaw) { this.renderYawOffset = yaw; }
    @Override public String getCustomNameTag() { return customNameTag; }
    @Override public void setCustomNameTag(String name) { this.customNameTag = name; }
    /**
     * A slot that was never set gives null here, while the game gives its empty stack and never
     * null.
     */
    @Override public ItemStack getItemInSlot(EntityEquipmentSlot slot) { return equipment.get(slot); }
    @Override public void setItemInSlot(EntityEquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    @Override public boolean isRiding() { return riding; }
    @Override public void enableRidingAnimation() { riding = true; }
    @Override public void disableRidingAnimation() { riding = false; }
    @Override public boolean isSleeping() { return sleeping; }

    @Override
    public void enableSleepAnimation(BlockPos bed, EnumFacing facing) {
        sleeping = true;
        this.bed = bed;
        this.bedFacing = facing;
    }

    @Override
    public void disableSleepAnimation() {
        sleeping = false;
        bed = null;
        bedFacing = null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + " " + name + " at " + x + ", " + y + ", " + z;
    }

    /** Another player (the server's NPCs are players too). */
    public static class Player extends Living implements EntityPlayer {
        public Player(int id, String name, double x, double y, double z) {
            super(id, name, x, y, z, 20, 20);
        }
    }

    /** The local player, who looks at the world through {@link #rayTrace}. */
    public static final class Local extends Player implements EntityPlayerSP {
        private final FlatWorld world;

        public Local(FlatWorld world, double x, double y, double z) {
            // The local player's entity id and name are fixed here; in the game the server assigns
            // the id and the name is the logged-in account's.
            super(1, "Player", x, y, z);
            this.world = world;
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public RayTraceResult rayTrace(double distance, float partialTicks) {
            final Vec3d at = positionAt(partialTicks);
            return world.rayTrace(this, at.getX(), at.getY() + EYE_HEIGHT, at.getZ(), getLookVec(), distance);
        }
    }
}
