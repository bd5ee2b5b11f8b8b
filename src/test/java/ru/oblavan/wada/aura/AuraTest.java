/*
 * Checks auras the server adds by id into the world context, either at fixed coordinates or
 * following an entity, and their removal by id. Each add carries an id, a texture URL and name, an
 * int, a follow flag, then coordinates or an entity id, and optionally a last flag that puts the
 * aura on the player. The texture is neither cached nor reachable, so these checks are about
 * placement, not looks. The client is shared, so the entity test removes its aura at the end.
 */
package ru.oblavan.wada.aura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.V3;
import standin.StandInClient;

class AuraTest {

    /** A texture that is neither cached nor to be had: the aura is placed all the same. */
    private static final String TEXTURE = " s:http://127.0.0.1:1/aura.png s:test-aura-none.png";

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    private static List<Aura> auras() {
        return WorldContext.get().getChilds().stream().filter(it -> it instanceof Aura)
                .map(it -> (Aura) it).collect(Collectors.toList());
    }

    private static String xyz(V3 v) {
        return v.getX() + " " + v.getY() + " " + v.getZ();
    }

    @Test
    void aurasArePlacedAndRemoved() {
        // TEXTURE starts with a space, so it slots in between the id and the rest.
        client.server("wada:aura_add u:00000000-0000-0000-0000-0000000000c1" + TEXTURE + " i:0 b:false d:0.5 d:64.05 d:4.5");
        client.server("wada:aura_add u:00000000-0000-0000-0000-0000000000c2" + TEXTURE + " i:2 b:true i:101");
        client.tick();
        final List<Aura> shown = auras();
        assertEquals(2, shown.size());
        assertEquals("0.5 64.05 4.5", xyz(shown.get(0).getPos()));
        // The second aura follows entity 101, so it stands at that entity's position, 2.5 64.0
        // 6.5.
        assertEquals("2.5 64.0 6.5", xyz(shown.get(1).getPos()));

        client.server("wada:aura_remove u:00000000-0000-0000-0000-0000000000c1");
        // An unknown id removes nothing.
        client.server("wada:aura_remove u:00000000-0000-0000-0000-0000000000ff");
        assertEquals(1, auras().size());
        assertEquals(shown.get(1), auras().get(0));
        client.server("wada:aura_remove u:00000000-0000-0000-0000-0000000000c2");
        assertTrue(auras().isEmpty());
    }

    @Test
    void auraFollowsItsEntityOrThePlayer() {
        final String id = "u:00000000-0000-0000-0000-0000000000d1";
        client.world().addMob(201, "Cow", 5, 64, 5, 10, 10);
        client.server("wada:aura_add " + id + TEXTURE + " i:1 b:true i:201");
        // The newest aura is the last child of the context.
        final Aura first = auras().get(auras().size() - 1);
        client.server("wada:aura_add " + id + TEXTURE + " i:3 b:true i:201");
        // The same player's aura replaces the old one.
        assertEquals(1, AuraManager.get().getCount());
        assertFalse(auras().contains(first));
        final Aura aura = auras().get(auras().size() - 1);
        assertNotSame(first, aura);

        ((standin.Living) client.world().getEntity(201)).setPosition(6, 64, 7);
        // A tick moves the aura to the entity's new position.
        client.tick();
        assertEquals("6.0 64.0 7.0", xyz(aura.getPos()));
        assertTrue(aura.isEnabled());

        // Gone from the world: hidden until it comes back.
        client.world().remove(201);
        // With entity 201 gone, the tick hides the aura instead of removing it.
        client.tick();
        assertFalse(aura.isEnabled());
        client.world().addMob(201, "Cow", 8, 64, 8, 10, 10);
        client.tick();
        assertTrue(aura.isEnabled());
        assertEquals("8.0 64.0 8.0", xyz(aura.getPos()));

        // The last flag set: the aura is the player's own, whatever the entity id.
        client.server("wada:aura_add " + id + TEXTURE + " i:0 b:true i:201 b:true");
        // The trailing flag puts the aura at the player's position, not at entity 201.
        client.tick();
        assertEquals(xyz(V3.playerPos), xyz(auras().get(auras().size() - 1).getPos()));
        // Removed so the shared client carries no aura into other tests.
        client.server("wada:aura_remove " + id);
    }
}
