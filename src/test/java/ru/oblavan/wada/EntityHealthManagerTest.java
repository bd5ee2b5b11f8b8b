/*
 * Checks the health bars the mod places in the world context over living entities, driven by
 * wada:entity_health packets and client ticks. One headless client is loaded for the class and
 * shared by both tests, so world entities 101 to 103 and whatever the last packet set carry over
 * from one test to the next. Each check sends a packet, runs a tick so the bars are rebuilt, finds
 * a bar by matching its x and z to an entity's, and reads its text, progress, width and height.
 */
package ru.oblavan.wada;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.xdark.clientapi.entity.EntityLivingBase;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import standin.Living;
import standin.StandInClient;

class EntityHealthManagerTest {

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /** The bar over the entity: the one the last tick placed at its x and z. */
    private static ProgressBar bar(EntityLivingBase entity) {
        // Keeps the last match rather than the first, so when two bars share the entity's column
        // the one added later is returned; null means no bar stands there.
        ProgressBar found = null;
        for (AbstractElement child : WorldContext.get().getChilds())
            if (child instanceof ProgressBar && child.getPos().getX() == entity.getX() && child.getPos().getZ() == entity.getZ())
                found = (ProgressBar) child;
        return found;
    }

    @Test
    void barsShowHealthAboveLivingEntities() {
        final EntityLivingBase zombie = (EntityLivingBase) client.world().getEntity(101);
        final EntityLivingBase skeleton = (EntityLivingBase) client.world().getEntity(102);
        final EntityLivingBase pig = (EntityLivingBase) client.world().getEntity(103);
        // With flags 0 and 1 the text is expected to show current over max health; later packets
        // show flag 0 alone gives only current health and flag 7 gives no text.
        client.server("wada:entity_health b:true d:0.5 i:0 i:1");
        // 1500 of 2000 health checks the shortened form used for thousands.
        final Living golem = client.world().addMob(104, "Golem", 4.5, 64, 10.5, 1500, 2000);
        client.tick();

        // Full health hides the bar; the width follows max health up to 20.
        assertTrue(bar(zombie) == null);
        assertEquals("14/20", bar(skeleton).getText().getText());
        // The skeleton has 14 of 20 health, so progress is 14 / 20 = 0.7.
        assertEquals(0.7, bar(skeleton).getProgress(), 1e-6);
        assertEquals(30, bar(skeleton).getSize().getX());
        // Width is 1.5 per point of max health: 20 gives 30 and the pig's 10 gives 15.
        assertEquals("6/10", bar(pig).getText().getText());
        assertEquals(15, bar(pig).getSize().getX());
        assertEquals("1.5К/2К", bar(golem).getText().getText());
        // 0.75 above the 1.8 high box; the player offset is for players only.
        assertEquals(64 + 1.8 + 0.75, bar(pig).getPos().getY(), 1e-9);
        ((Living) zombie).setHealth(15);
        // The zombie is now below its max, so this tick is expected to give it a bar.
        client.tick();
        assertEquals("15/20", bar(zombie).getText().getText());

        // Each packet resets the flags: health alone, then no text at all.
        client.server("wada:entity_health b:true d:0.5 i:0");
        client.tick();
        assertEquals("14", bar(skeleton).getText().getText());
        // Flag 7 without flag 1 leaves the text empty.
        client.server("wada:entity_health b:true d:0.5 i:7");
        client.tick();
        assertEquals("", bar(skeleton).getText().getText());
    }

    @Test
    void playersGetTheOffsetUnlessOnlyMobsAreShown() {
        // No flag 4 here, so the player is expected to get the packet's 0.5 as extra height.
        client.server("wada:entity_health b:true d:0.5 i:0");
        final EntityLivingBase steve = client.world().spawnPlayer(201, "Steve", "", "", "");
        ((Living) steve).setHealth(10);
        client.tick();
        final ProgressBar steveBar = bar(steve);
        // 64 + 1.8 + 0.75 gives 66.55 for any mob; the player offset adds 0.5, giving 67.05.
        assertEquals(64 + 1.8 + 0.75 + 0.5, steveBar.getPos().getY(), 1e-9);

        // Adding flag 4 is expected to limit bars to mobs.
        client.server("wada:entity_health b:true d:0.5 i:0 i:4");
        final EntityLivingBase alex = client.world().spawnPlayer(202, "Alex", "", "", "");
        ((Living) alex).setPosition(3, 64, 3);
        ((Living) alex).setHealth(10);
        // Alex stands at (3, 64, 3), apart from Steve, so a bar found at its column could only be
        // its own.
        client.tick(2);
        assertTrue(bar(alex) == null);
        // The bar Steve got before flag 4 must be removed as well, not just left unupdated.
        assertFalse(WorldContext.get().getChilds().contains(steveBar), "the bar a player had goes too");

        final EntityLivingBase skeleton = (EntityLivingBase) client.world().getEntity(102);
        assertTrue(bar(skeleton) != null);
        // Disabled with no flags; the skeleton's bar existed just before, so its absence after the
        // tick shows removal.
        client.server("wada:entity_health b:false d:0.5");
        client.tick();
        assertTrue(bar(skeleton) == null, "disabling removes the bars shown");
    }
}
