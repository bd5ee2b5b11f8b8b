/*
 * Opens an upgrade-tree menu with tree:scheme_init and tree:open_menu and checks traffic in both
 * directions. NODES gives four nodes with positions, labels, icons and parent links. A click on an
 * open node sends tree:upgrade with the tree UUID and node id, the reset button sends tree:reset,
 * and a locked node only plays a refusal sound. Server messages change the menu at once, although
 * children open only after the root's pop animation. Messages for another tree UUID are ignored,
 * and each test uses its own UUID.
 */
package ru.oblavan.wada.upgradetree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.AbstractElement;
import ru.oblavan.enginex.element.Button;
import ru.oblavan.enginex.element.Text;
import standin.StandInClient;

class TreeTest {

    /** Four nodes: 1 the root, 2 and 3 under it, 4 under both. */
    private static final String NODES = " i:4"
            + " i:1 d:80 d:0 d:-120 i:3842303 s:Корень i:1 item:276,1,0 i:0"
            + " i:2 d:70 d:-120 d:40 i:16744448 s:Левая i:0 s:wada:x.png i:1 i:1"
            + " i:3 d:70 d:120 d:40 i:65408 s:Правая i:1 item:1,5,0 i:1 i:1"
            + " i:4 d:70 d:0 d:180 i:16711935 s:Нижняя i:2 i:2 i:2 i:3";

    private static StandInClient client;

    @BeforeAll
    static void load() {
        client = StandInClient.headless();
        client.loadMod();
    }

    /**
     * Registers the scheme with a title, three flags and NODES, then opens it. It checks that the
     * Enginex screen is the one the client shows.
     */
    private static TreeMenu open(String tree) {
        client.server("tree:scheme_init " + tree + " s:Дерево\\sулучшений b:true b:true b:true" + NODES);
        client.server("tree:open_menu " + tree);
        final TreeMenu menu = (TreeMenu) Enginex.getCurrentScreen();
        assertSame(menu.getScreen(), client.currentScreen());
        // The opening fade ends before anything else.
        client.tick(10);
        return menu;
    }

    /**
     * Unlike a children-only search, this includes element itself and then goes depth first
     * through its descendants.
     */
    private static <T> List<T> all(AbstractElement element, Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(element)) found.add(type.cast(element));
        for (AbstractElement child : element.getChilds()) found.addAll(all(child, type));
        return found;
    }

    /**
     * Only enabled Texts count, so hidden text such as an empty description drops out.
     */
    private static List<String> texts(TreeMenu menu) {
        return all(menu, Text.class).stream().filter(AbstractElement::isEnabled).map(Text::getText)
                .collect(Collectors.toList());
    }

    /** The mouse over the element and a left click. */
    private static void click(AbstractElement element) {
        // Hover, then press and release button 0. The hover is cleared afterwards so the next
        // click reaches only its own element.
        element.setHoverState(true);
        client.mousePress(0, true);
        client.mousePress(0, false);
        element.setHoverState(false);
    }

    /**
     * Payloads on the channel in send order, each wrapped in a ByteBuffer with the default
     * big-endian order.
     */
    private static List<ByteBuffer> sent(String channel) {
        return client.payloads().stream().filter(it -> it.channel.equals(channel))
                .map(it -> ByteBuffer.wrap(it.data)).collect(Collectors.toList());
    }

    /**
     * Location of the last sound played; it fails if no sound has been played.
     */
    private static String lastSound() {
        return client.sounds().get(client.sounds().size() - 1).getLocation().toString();
    }

    @Test
    void menuShowsTheTreeAndSendsClicks() {
        final TreeMenu menu = open("u:00000000-0000-0000-0000-0000000000b1");
        // getElements() is looked up by node id: get(4) works although the size is 4. So get(2) is
        // node 2, placed at the -120 and 40 given in NODES.
        final UpgradeElement left = menu.getData().getElements().get(2);
        assertEquals(4, menu.getData().getElements().size());
        assertEquals(-120, left.getPos().getX());
        assertEquals(40, left.getPos().getY());
        assertTrue(texts(menu).contains("Дерево улучшений"));
        assertTrue(texts(menu).contains("Открыто 0 из 4"));

        // Clearing outputs keeps payloads and sounds from the opening out of the checks.
        client.clearOutputs();
        click(menu.getData().getElements().get(1));
        // The payload is the UUID's high then low long, which are 0 and 0xb1 for a UUID ending in
        // b1. Then come the node id 1 and an int 0.
        final ByteBuffer upgrade = sent("tree:upgrade").get(0);
        assertEquals(0, upgrade.getLong());
        assertEquals(0xb1, upgrade.getLong());
        assertEquals(1, upgrade.getInt());
        assertEquals(0, upgrade.getInt());

        click(all(menu, Button.class).get(0));
        // 16 bytes means only the UUID is sent; its low half, at offset 8, is 0xb1.
        final ByteBuffer reset = sent("tree:reset").get(0);
        assertEquals(16, reset.remaining());
        assertEquals(0xb1, reset.getLong(8));

        // Esc fades the menu out, then closes it.
        client.keyPress(1);
        // The menu is still shown while it fades and is closed after 10 ticks.
        assertSame(menu.getScreen(), client.currentScreen());
        client.tick(10);
        assertNull(client.currentScreen());
        assertNull(Enginex.getCurrentScreen());
    }

    @Test
    void serverMessagesShowAtOnce() {
        final String tree = "u:00000000-0000-0000-0000-0000000000b2";
        final TreeMenu menu = open(tree);
        final UpgradeElement root = menu.getData().getElements().get(1);
        final UpgradeElement left = menu.getData().getElements().get(2);
        final UpgradeElement bottom = menu.getData().getElements().get(4);
        client.clearOutputs();

        // A locked node only refuses.
        click(left);
        assertTrue(lastSound().endsWith("mob/villager/no1.ogg"));
        assertTrue(client.payloads().isEmpty());
        // Alpha 0.28 marks a locked node and 0.62 an open one, as the later asserts show.
        assertEquals(0.28, left.getColor().getA(), 1e-9);

        // The root pops: upgraded at once, its children open when the pop ends.
        client.server("tree:upgrade " + tree + " i:1");
        assertTrue(lastSound().endsWith("random/successful_hit.ogg"));
        assertTrue(texts(menu).contains("Открыто 1 из 4"));
        // The root is already upgraded, and left stays locked until the pop ends, so neither click
        // sends anything.
        click(root);
        click(left);
        assertTrue(client.payloads().isEmpty());
        // Eight ticks finish the pop, and left opens.
        client.tick(8);
        assertEquals(0.62, left.getColor().getA(), 1e-9);
        click(left);
        // Offset 16 is just past the two UUID longs, where the node id 2 sits.
        assertEquals(2, sent("tree:upgrade").get(0).getInt(16));

        // Pairs to the end, an unknown id skipped; the bottom node opens with both parents.
        client.server("tree:update_elements " + tree + " i:2 b:true i:99 b:true i:3 b:true");
        assertTrue(texts(menu).contains("Открыто 3 из 4"));
        // Nodes 1, 2 and 3 make 3 of 4. After 3 ticks node 4, whose parents are 2 and 3, is open;
        // setting 3 false locks it again.
        client.tick(3);
        assertEquals(0.62, bottom.getColor().getA(), 1e-9);
        client.server("tree:update_elements " + tree + " i:3 b:false");
        client.tick(3);
        assertEquals(0.28, bottom.getColor().getA(), 1e-9);

        // scheme_update sets the description text and the coloured-lines flag.
        client.server("tree:scheme_update " + tree + " s:Другое b:false");
        final Text description = all(menu, Text.class).stream().filter(it -> it.getText().equals("Другое"))
                .findFirst().orElseThrow(AssertionError::new);
        assertFalse(menu.getData().isColoredLines());
        // An empty description hides its text.
        client.server("tree:scheme_update " + tree + " s: b:true");
        assertFalse(description.isEnabled());

        // The reset button: hidden, shown, and inactive for a second after a click.
        final Button reset = all(menu, Button.class).get(0);
        // reset_status takes two flags; here the second one decides whether the button is enabled.
        client.server("tree:reset_status " + tree + " b:true b:false");
        assertFalse(reset.isEnabled());
        client.server("tree:reset_status " + tree + " b:true b:true");
        assertTrue(reset.isEnabled());
        // The second click, within the one second the button stays inactive, sends nothing. After
        // 21 ticks, more than 20, a click sends again.
        click(reset);
        click(reset);
        assertEquals(1, sent("tree:reset").size());
        client.tick(21);
        click(reset);
        assertEquals(2, sent("tree:reset").size());

        // Another tree's messages leave this one alone.
        client.server("tree:upgrade u:00000000-0000-0000-0000-0000000000ff i:4");
        client.server("tree:update_elements u:00000000-0000-0000-0000-0000000000ff i:4 b:true");
        assertTrue(texts(menu).contains("Открыто 2 из 4"));
    }
}
