// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.entity;

/**
 * A player.
 */
public interface EntityPlayer extends EntityLivingBase {
}
