/*
 * Plays a positioned sound fetched from an http URL, decoding every parameter from a ModTransfer
 * message and handing them to the client sound handler as one SoundRequest.
 */
package ru.oblavan.wada.sound;

import dev.xdark.clientapi.resource.ResourceLocation;
import dev.xdark.clientapi.sound.SoundCategory;
import dev.xdark.clientapi.sound.SoundRequest;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.wada.AbstractModule;

public class SoundModule extends AbstractModule {

    /**
     * Nothing to release, since play is static and keeps no state.
     */
    @Override
    public final void unload() {
    }

    public static void play(ModTransfer data) {
        // Fields are read in a fixed order (URL, x, y, z, volume, pitch, category id, attenuation
        // id), so the sender must write them identically.
        String url = data.readString();
        V3 pos = new V3(
                data.readDouble(),
                data.readDouble(),
                data.readDouble()
        );

        float volume = data.readFloat();
        float pitch = data.readFloat();

        SoundCategory category = SoundCategoryEnum.getById(data.readInt());
        SoundRequest.AttenuationType attenuationType = AttenuationTypeEnum.getById(data.readInt());
        // The URL is placed under the http namespace, and coordinates are narrowed from double to
        // float, losing precision at large positions.
        SoundRequest request = SoundRequest.Builder.builder()
                .category(category)
                .location(ResourceLocation.of("http", url))
                .pitch(pitch)
                .volume(volume)
                .posX((float) pos.getX())
                .posY((float) pos.getY())
                .posZ((float) pos.getZ())
                .attenuationType(attenuationType)
                .build();

        Enginex.getClientApi().soundHandler().playSound(request);
    }

}
