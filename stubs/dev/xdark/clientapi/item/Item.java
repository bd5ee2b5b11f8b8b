// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.item;

/**
 * A kind of item by its numeric id (0 is air); compared by value.
 */
public final class Item {

    private final int id;

    private Item(int id) {
        this.id = id;
    }

    public static Item of(int id) {
        return new Item(id);
    }

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Item && ((Item) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Item(" + id + ")";
    }
}
