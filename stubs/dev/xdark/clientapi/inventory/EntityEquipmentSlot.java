// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.inventory;

/**
 * The six equipment slots of a living entity.
 */
public enum EntityEquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
