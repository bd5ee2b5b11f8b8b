/*
 * Exercises the npc: messages end to end. add stores an NPC with its world, position, yaw, pitch,
 * body yaw, name, skin and a head-rotation flag. A Living entity with that id exists only while
 * the current world matches, the NPC is not hidden and the player is within its view distance.
 * pos, name, equipment and state change the kept NPC, so hide then show rebuilds the entity with
 * all of them applied, while remove forgets the NPC entirely. Each test first calls change_world
 * for its own world.
 */
package ru.oblavan.wada.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xdark.clientapi.inventory.EntityEquipmentSlot;
import dev.xdark.clientapi.math.BlockPos;
import dev.xdark.clientapi.util.EnumFacing;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Living;
import standin.StandInClient;

class NpcManagerTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /**
     * Looks the NPC up in the client world by the id used in the messages; null means no entity is
     * spawned right now.
     */
    private static Living npc(int id) {
        return (Living) client.world().getEntity(id);
    }

    /**
     * xyz and yaws are already typed d: tokens and are spliced in unchanged; the name becomes Npc
     * plus the id, and the final boolean is the headRotation flag.
     */
    private static void add(int id, String world, String xyz, String yaws, boolean headRotation) {
        client.server("npc:add i:" + id + " s:" + world + " " + xyz + " " + yaws + " s:Npc" + id
                + " s:http://127.0.0.1/skin.png s:digest s:default b:" + headRotation);
    }

    @Test
    void serverPlacesChangesAndRemovesAnNpc() {
        client.server("npc:change_world s:lobby");
        // The three yaws set rotation yaw 90, pitch 10 and render body yaw 45, as the asserts
        // below check.
        add(500, "lobby", "d:1.5 d:64 d:5.5", "d:90 d:10 d:45", false);
        Living guard = npc(500);
        assertTrue(guard instanceof Living.Player);
        assertEquals("Npc500", guard.getCustomNameTag());
        assertEquals(1.5, guard.getX());
        assertEquals(5.5, guard.getZ());
        assertEquals(90, guard.getRotationYaw());
        assertEquals(10, guard.getRotationPitch());
        assertEquals(45, guard.getRenderYawOffset());

        // pos takes x, y, z, head yaw, pitch and body yaw; a body yaw of -1 keeps the earlier 45.
        client.server("npc:pos i:500 d:-3 d:65 d:7 d:180 d:0 d:-1");
        client.server("npc:name i:500 s:Captain");
        // The first, fifth and sixth items land in MAINHAND, CHEST and HEAD. An item's third
        // number is its meta, so 298,2,3 gives meta 3.
        client.server("npc:equipment i:500 item:276,1,0 item:0,1,0 item:301,1,0 item:300,1,0 item:299,1,0 item:298,2,3");
        assertEquals(-3, guard.getX());
        assertEquals(65, guard.getY());
        assertEquals(180, guard.getRotationYawHead());
        assertEquals(45, guard.getRenderYawOffset(), "-1 leaves the body yaw");
        assertEquals("Captain", guard.getCustomNameTag());
        assertEquals(276, guard.getItemInSlot(EntityEquipmentSlot.MAINHAND).getItem().getId());
        assertEquals(299, guard.getItemInSlot(EntityEquipmentSlot.CHEST).getItem().getId());
        assertEquals(3, guard.getItemInSlot(EntityEquipmentSlot.HEAD).getMeta());

        // State 1 makes the NPC ride. State 3 ends riding and sets sneaking, so a new state
        // replaces the old one instead of adding to it.
        client.server("npc:state i:500 i:1");
        assertTrue(guard.isRiding());
        client.server("npc:state i:500 i:3");
        assertFalse(guard.isRiding());
        assertTrue(guard.isSneaking());

        // hide despawns the entity but keeps the NPC, so show builds a new Living; that is why
        // guard is fetched again.
        client.server("npc:hide i:500");
        assertNull(npc(500));
        client.server("npc:show i:500");
        guard = npc(500);
        assertEquals("Captain", guard.getCustomNameTag());
        assertEquals(-3, guard.getX());
        assertTrue(guard.isSneaking(), "the kept state comes back with the entity");
        assertEquals(298, guard.getItemInSlot(EntityEquipmentSlot.HEAD).getItem().getId());

        // remove is checked after a tick, and a later show finds nothing to rebuild.
        client.server("npc:remove i:500");
        client.tick();
        assertNull(npc(500));
        client.server("npc:show i:500");
        assertNull(npc(500), "a removed NPC is forgotten");
    }

    @Test
    void worldsHidingAndViewDistanceDecideWhetherTheEntityExists() {
        client.server("npc:change_world s:lobby");
        // 510, 512 and 513 are in arena and 511 is in lobby. The current world is lobby, so only
        // 511 spawns.
        add(510, "arena", "d:0.5 d:64 d:3", "d:0 d:0 d:-1", false);
        add(511, "lobby", "d:0.5 d:64 d:4", "d:0 d:0 d:-1", false);
        add(512, "arena", "d:0.5 d:64 d:20.5", "d:0 d:0 d:-1", false);
        add(513, "arena", "d:2.5 d:64 d:3", "d:0 d:0 d:-1", false);
        assertNull(npc(510));
        assertTrue(npc(511) != null);

        // 513 is hidden before the switch to arena, so it does not appear there.
        client.server("npc:hide i:513");
        client.server("npc:change_world s:arena");
        assertTrue(npc(510) != null);
        assertNull(npc(511));
        assertNull(npc(513), "hidden stays hidden in its world");

        // With a view distance of 10, NPC 512 at z 20.5 appears when the player stands at z 12,
        // which is 8.5 away. It goes again at z 0.5, which is 20 away. Each check follows a tick.
        client.server("npc:view_distance i:512 d:10");
        client.tick();
        assertNull(npc(512));
        client.player().setPosition(0.5, 64, 12);
        client.tick();
        assertTrue(npc(512) != null);
        client.player().setPosition(0.5, 64, 0.5);
        client.tick();
        assertNull(npc(512));
        client.server("npc:view_distance i:512 d:0");
        client.tick();
        assertTrue(npc(512) != null, "0 means always seen");
    }

    @Test
    void headTurnsToThePlayerAndTheBedFacesTheBodyYaw() {
        client.server("npc:change_world s:yard");
        // Only 520 has headRotation on; 521 starts with yaw 30.
        add(520, "yard", "d:5.5 d:64 d:0.5", "d:0 d:0 d:-1", true);
        add(521, "yard", "d:-5.5 d:64 d:0.5", "d:30 d:0 d:-1", false);
        client.tick();
        // After one tick, 520's head yaw has turned to 90, while 521's head keeps its body
        // setting.
        assertEquals(90, npc(520).getRotationYawHead(), 1e-4);
        assertEquals(30, npc(521).getRotationYawHead(), "without headRotation the head keeps the yaw");

        // State 2 puts 522 to bed. Body yaw 100 gives a WEST bed facing and -100 gives EAST. The
        // bed block is the floor of each coordinate: (-0.5, 64, 3.7) gives (-1, 64, 3).
        add(522, "yard", "d:-0.5 d:64 d:3.7", "d:0 d:0 d:100", false);
        client.server("npc:state i:522 i:2");
        assertTrue(npc(522).isSleeping());
        assertEquals(EnumFacing.WEST, npc(522).getBedFacing());
        assertEquals(BlockPos.of(-1, 64, 3), npc(522).getBed());
        // The new body yaw of -100 shows in the bed facing once state 2 is sent again.
        client.server("npc:pos i:522 d:-0.5 d:64 d:3.7 d:0 d:0 d:-100");
        client.server("npc:state i:522 i:2");
        assertEquals(EnumFacing.EAST, npc(522).getBedFacing());
        // State 0 wakes the NPC.
        client.server("npc:state i:522 i:0");
        assertFalse(npc(522).isSleeping());
    }
}
