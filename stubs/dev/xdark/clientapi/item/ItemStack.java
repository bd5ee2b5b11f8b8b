// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.item;

import dev.xdark.clientapi.entity.EntityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * An item with a count and a meta (damage) value; compared by value.
 */
public final class ItemStack {

    private final Item item;
    private final int count;
    private final int meta;

    private ItemStack(Item item, int count, int meta) {
        this.item = item;
        this.count = count;
        this.meta = meta;
    }

    public static ItemStack of(Item item, int count, int meta) {
        return new ItemStack(item, count, meta);
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public int getMeta() {
        return meta;
    }

    public ItemStack copy() {
        return new ItemStack(item, count, meta);
    }

    /** The tooltip lines: the item's name. */
    public List<String> getTooltip(EntityPlayer player, TooltipFlag flag) {
        final List<String> lines = new ArrayList<>();
        lines.add("Item #" + item.getId() + (meta != 0 ? ":" + meta : ""));
        return lines;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemStack)) return false;
        final ItemStack other = (ItemStack) o;
        return item.equals(other.item) && count == other.count && meta == other.meta;
    }

    @Override
    public int hashCode() {
        return (item.hashCode() * 31 + count) * 31 + meta;
    }

    @Override
    public String toString() {
        return count + "x" + item.getId() + ":" + meta;
    }
}
