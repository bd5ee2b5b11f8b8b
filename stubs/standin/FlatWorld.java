// Stand-in for the game client: a flat world, solid below y = 64 and air above, with its entities.
package standin;

import dev.xdark.clientapi.block.Block;
import dev.xdark.clientapi.block.Blocks;
import dev.xdark.clientapi.block.state.BlockState;
import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.entity.EntityLivingBase;
import dev.xdark.clientapi.event.entity.EntitySpawn;
import dev.xdark.clientapi.math.AxisAlignedBB;
import dev.xdark.clientapi.math.BlockPos;
import dev.xdark.clientapi.math.RayTraceResult;
import dev.xdark.clientapi.math.Vec3d;
import dev.xdark.clientapi.util.EnumFacing;
import dev.xdark.clientapi.world.World;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The world: blocks by height alone, entities by id. Adding an entity fires EntitySpawn.
 */
public final class FlatWorld implements World {

    /** The top face of the ground. */
    public static final int GROUND = 64;

    private static final AxisAlignedBB CUBE = new AxisAlignedBB(0, 0, 0, 1, 1, 1);
    private static final Block STONE = (state, world, x, y, z) -> CUBE;
    private static final BlockState SOLID = state(STONE);
    private static final BlockState AIR = state(Blocks.AIR);

    private final Map<Integer, Entity> entities = new LinkedHashMap<>();

    private static BlockState state(Block block) {
        return new BlockState() {
            @Override
            public Block getBlock() {
                return block;
            }

            @Override
            public AxisAlignedBB getBoundingBox(World world, int x, int y, int z) {
                return CUBE;
            }
        };
    }

    private void add(Entity entity) {
        put(entity);
        EntitySpawn.BUS.post(new EntitySpawn(entity));
    }

    /** Adds without an event: the world as it is before the mod joins it. */
    void put(Entity entity) {
        entities.put(entity.getEntityId(), entity);
    }

    /** Adds a mob (a living entity that is no player) and returns it. */
    public Living addMob(int id, String name, double x, double y, double z, float health, float maxHealth) {
        final Living mob = new Living(id, name, x, y, z, health, maxHealth);
        add(mob);
        return mob;
    }

    public void remove(int id) {
        entities.remove(id);
    }

    /** Every living entity, in the order they were added. */
    public List<Living> living() {
        final List<Living> list = new ArrayList<>();
        for (Entity entity : entities.values())
            if (entity instanceof Living) list.add((Living) entity);
        return list;
    }

    @Override
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    @Override
    public List<Entity> getLoadedEntityList() {
        return new ArrayList<>(entities.values());
    }

    @Override
    public BlockState getBlockState(double x, double y, double z) {
        // The state depends on y alone and x and z are ignored, so every column is the same: solid
        // below GROUND and air from GROUND up, unlike a game world, which keeps its own block at
        // each position.
        return Math.floor(y) < GROUND ? SOLID : AIR;
    }

    @Override
    public EntityLivingBase spawnPlayer(int entityId, String name, String skinUrl, String skinDigest, String skinType) {
        final Living.Player player = new Living.Player(entityId, name, 0, GROUND, 0);
        add(player);
        return player;
    }

    @Override
    public void removeEntity(Entity entity) {
        entities.remove(entity.getEntityId(), entity);
    }

    /** The nearest entity (other than the viewer) or ground block along the ray, within the distance. */
    RayTraceResult rayTrace(Entity viewer, double x, double y, double z, Vec3d dir, double distance) {
        double best = distance;
        Entity hitEntity = null;
        for (Entity entity : entities.values()) {
            if (entity == viewer) continue;
            final double t = intersect(entity.getEntityBoundingBox(), x, y, z, dir);
            if (t >= 0 && t <= best) {
                best = t;
                hitEntity = entity;
            }
        }

        double ground = -1;
        if (y < GROUND) ground = 0;
        else if (dir.getY() < 0) ground = (GROUND - y) / dir.getY();

        if (ground >= 0 && ground <= best) {
            final double hx = x + dir.getX() * ground, hz = z + dir.getZ() * ground;
            final int by = y < GROUND ? (int) Math.floor(y) : GROUND - 1;
            return new Hit(RayTraceResult.Type.BLOCK, BlockPos.of((int) Math.floor(hx), by, (int) Math.floor(hz)), EnumFacing.UP, null);
        }
        if (hitEntity != null) return new Hit(RayTraceResult.Type.ENTITY, null, null, hitEntity);
        return new Hit(RayTraceResult.Type.MISS, null, null, null);
    }

    /** Distance along the ray to the box (slab test), or -1 when it misses. */
    private static double intersect(AxisAlignedBB box, double x, double y, double z, Vec3d dir) {
        final double[] origin = {x, y, z}, d = {dir.getX(), dir.getY(), dir.getZ()};
        final double[] min = {box.getMinX(), box.getMinY(), box.getMinZ()};
        final double[] max = {box.getMaxX(), box.getMaxY(), box.getMaxZ()};
        double near = 0, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) {
                if (origin[i] < min[i] || origin[i] > max[i]) return -1;
                continue;
            }
            double t1 = (min[i] - origin[i]) / d[i], t2 = (max[i] - origin[i]) / d[i];
            if (t1 > t2) {
                final double s = t1;
                t1 = t2;
                t2 = s;
            }
            near = Math.max(near, t1);
            far = Math.min(far, t2);
            if (near > far) return -1;
        }
        return near;
    }

    /** A ray trace result. */
    private static final class Hit implements RayTraceResult {
        private final Type type;
        private final BlockPos pos;
        private final EnumFacing side;
        private final Entity entity;

        Hit(Type type, BlockPos pos, EnumFacing side, Entity entity) {
            this.type = type;
            this.pos = pos;
            this.side = side;
            this.entity = entity;
        }

        @Override public Type getType() { return type; }
        @Override public BlockPos getPos() { return pos; }
        @Override public EnumFacing getHitSide() { return side; }
        @Override public Entity getEntity() { return entity; }

        @Override
        public String toString() {
            return type + (pos != null ? " " + pos + " " + side : "") + (entity != null ? " " + entity : "");
        }
    }
}
