/*
 * Holds one aura per player UUID and drives them from ModTransfer messages. addAura replaces any
 * aura for the UUID, reads url, hash, animation index and placement, picks an Aura constructor and
 * adds the result to WorldContext. removeAura takes it out of both the map and WorldContext.
 * Aura.render reads getCount to limit per-pixel animation.
 */
package ru.oblavan.wada.aura;

import java.util.HashMap;
import java.util.UUID;

import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;

public final class AuraManager {
    private static final AuraManager INSTANCE;
    private final HashMap<UUID, Aura> auraMap;

    static {
        INSTANCE = new AuraManager();
    }

    private AuraManager() {
        this.auraMap = new HashMap<>();
    }

    public static AuraManager get() {
        return AuraManager.INSTANCE;
    }

    public final void addAura(final ModTransfer modTransfer) {
        final UUID playerUuid = modTransfer.readUUID();
        // The old aura is removed before the rest is read, so it is gone even if a later read
        // fails.
        this.removeAura(playerUuid);
        final String url = modTransfer.readString();
        final String hash = modTransfer.readString();
        // The int is an index into values(), so constant order is part of the message format; an
        // out-of-range index throws ArrayIndexOutOfBoundsException.
        final AuraAnimation animation = AuraAnimation.values()[modTransfer.readInt()];
        Aura aura;
        // true means an entity id follows, then an optional boolean that, if true, follows the
        // local player and ignores the id. false means three position doubles follow.
        if (modTransfer.readBoolean()) {
            final int entityId = modTransfer.readInt();
            if (modTransfer.isReadable() && modTransfer.readBoolean()) {
                aura = new Aura(url, hash, animation.getConsumer());
            } else {
                aura = new Aura(url, hash, animation.getConsumer(), entityId);
            }
        } else {
            final V3 pos = new V3(modTransfer.readDouble(), modTransfer.readDouble(), modTransfer.readDouble());
            aura = new Aura(url, hash, animation.getConsumer(), pos);
        }
        this.auraMap.put(playerUuid, aura);
        WorldContext.add(aura);
    }

    public final void removeAura(final UUID playerUuid) {
        if (!this.auraMap.containsKey(playerUuid)) {
            return;
        }
        final Aura aura = this.auraMap.remove(playerUuid);
        WorldContext.remove(aura);
    }

    public final int getCount() {
        return this.auraMap.size();
    }
}
