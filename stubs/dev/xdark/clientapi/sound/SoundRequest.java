// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.sound;

import dev.xdark.clientapi.resource.ResourceLocation;

/**
 * A sound to play, made by {@link Builder}.
 */
public final class SoundRequest {

    private final SoundCategory category;
    private final ResourceLocation location;
    private final float pitch;
    private final float volume;
    private final boolean repeating;
    private final float posX;
    private final float posY;
    private final float posZ;
    private final AttenuationType attenuationType;

    private SoundRequest(Builder builder) {
        this.category = builder.category;
        this.location = builder.location;
        this.pitch = builder.pitch;
        this.volume = builder.volume;
        this.repeating = builder.repeating;
        this.posX = builder.posX;
        this.posY = builder.posY;
        this.posZ = builder.posZ;
        this.attenuationType = builder.attenuationType;
    }

    public SoundCategory getCategory() {
        return category;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public float getPitch() {
        return pitch;
    }

    public float getVolume() {
        return volume;
    }

    public AttenuationType getAttenuationType() {
        return attenuationType;
    }

    @Override
    public String toString() {
        return "sound " + location + " category=" + category + " volume=" + volume + " pitch=" + pitch
                + " repeating=" + repeating + " pos=" + posX + "," + posY + "," + posZ + " attenuation=" + attenuationType;
    }

    /**
     * How a sound fades with distance; NONE is not positional.
     */
    public enum AttenuationType {
        /**
         * Minecraft's sounds also have LINEAR attenuation, which fades with distance; with only
         * NONE here, every request the builder makes is non-positional, whatever its position
         * fields hold.
         */
        NONE
    }

    /**
     * Makes a sound request; unset fields are MASTER, volume and pitch 1, position 0 and NONE.
     */
    public static final class Builder {

        private SoundCategory category = SoundCategory.MASTER;
        private ResourceLocation location;
        private float pitch = 1F;
        private float volume = 1F;
        private boolean repeating;
        private float posX;
        private float posY;
        private float posZ;
        private AttenuationType attenuationType = AttenuationType.NONE;

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder category(SoundCategory category) {
            this.category = category;
            return this;
        }

        public Builder location(ResourceLocation location) {
            this.location = location;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder volume(float volume) {
            this.volume = volume;
            return this;
        }

        public Builder repeating(boolean repeating) {
            this.repeating = repeating;
            return this;
        }

        public Builder posX(float posX) {
            this.posX = posX;
            return this;
        }

        public Builder posY(float posY) {
            this.posY = posY;
            return this;
        }

        public Builder posZ(float posZ) {
            this.posZ = posZ;
            return this;
        }

        public Builder attenuationType(AttenuationType attenuationType) {
            this.attenuationType = attenuationType;
            return this;
        }

        public SoundRequest build() {
            return new SoundRequest(this);
        }
    }
}
