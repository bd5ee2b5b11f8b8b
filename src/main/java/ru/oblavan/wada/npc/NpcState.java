package ru.oblavan.wada.npc;

/**
 * The pose of an NPC. The server sends the ordinal, so the order is part of the wire form.
 */
public enum NpcState {
    STAND,
    SIT,
    SLEEP,
    SNEAKING
}
