/*
 * Shows a floating health bar above living entities in the world, using settings that a server
 * packet sets. readPacket stores the flags and then either builds bars for the loaded living
 * entities or removes every bar. While enabled, a spawn listener adds a bar for each new living
 * entity, and each render pass drops bars whose entity is no longer alive. A bar sits both in the
 * static map and in WorldContext, and removeBar takes it out of both. For each bar, the pre-tick
 * callback sets its progress, text, colour and width from the entity's health, and the
 * pre-transform callback places it above the entity facing the camera.
 */
package ru.oblavan.wada;

import dev.xdark.clientapi.entity.Entity;
import dev.xdark.clientapi.entity.EntityLivingBase;
import dev.xdark.clientapi.entity.EntityPlayer;
import dev.xdark.clientapi.event.entity.EntitySpawn;
import dev.xdark.clientapi.event.render.RenderPass;
import dev.xdark.clientapi.math.AxisAlignedBB;

import java.util.ArrayList;
import java.util.HashMap;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.ProgressBar;
import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.V3;
import ru.oblavan.wada.util.NumberFormatter;

public final class EntityHealthManager {
    private static final EntityHealthManager INSTANCE = new EntityHealthManager();

    /**
     * Extra height added only when the entity is an EntityPlayer; it comes from the packet.
     */
    private double playerHealthYOffset;
    /**
     * Checked only by the spawn listener. The render-pass cleanup runs whether or not this is set.
     */
    private boolean isEnabled;
    private boolean showHealth;
    private boolean showMaxHealth;
    private boolean changeColorByHealth;
    private boolean disableAnimation;
    private boolean showOnlyMobsHealth;

    /**
     * One bar per entity. An entry leaves the map when its entity is no longer alive, or when
     * addEntity builds a new bar for the same entity, or when a packet disables the bars.
     */
    private static final HashMap<EntityLivingBase, ProgressBar> bars = new HashMap<>();

    private EntityHealthManager() {
        EntitySpawn.BUS.register(Wada.getListener(),
                entitySpawn -> {
                    if (!isEnabled) return;
                    Entity e;
                    // Skips entities that are not living and the local player, who never gets a
                    // bar.
                    if (!((e = entitySpawn.getEntity()) instanceof EntityLivingBase) || e == Enginex.getPlayer()) return;

                    addEntity((EntityLivingBase) e);
                },
                1);

        Enginex.registerEvent(RenderPass.class,
                renderPass -> {
                    // Iterates over a copy of the keys because removeBar deletes from the map.
                    // Removing while iterating the live key set would throw
                    // ConcurrentModificationException.
                    for (EntityLivingBase entity : new ArrayList<>(bars.keySet())) {
                        if (!entity.isEntityAlive())
                            removeBar(entity);
                    }
                });
    }

    private void addEntity(EntityLivingBase entityLiving) {
        // Runs before the mobs-only check, so turning on showOnlyMobsHealth also clears a bar a
        // player already had, instead of leaving it behind.
        removeBar(entityLiving);

        if (showOnlyMobsHealth && entityLiving instanceof EntityPlayer) return;

        final ProgressBar progressBar = new ProgressBar(1, 0, Palette.RED.getColor());
        progressBar.setChangeSpeed(1).setCarveSize(0.5).setOrigin(new V3(0.5, 0.5, 0.5)).setSize(new V3(30, 3, 0)).setColor(Palette.WORLD_GREY);
        // Pushes the fill and then the text slightly forward in Z (-0.01, then -0.015), so the
        // three layers never share the background's depth.
        progressBar.getBar().getPos().setZ(-0.01);
        progressBar.getText().setScale(new V3(0.15, 0.15, 0.15)).getPos().setZ(-0.015);
        progressBar.onPreTransform(pr -> {
            updateBarPos(progressBar, entityLiving);
            final Entity renderViewEntity = Enginex.getMinecraft().getRenderViewEntity();
            // Copies the view entity's previous yaw and negated pitch so the bar turns to face the
            // camera.
            pr.getRotation().setY(renderViewEntity.getPrevRotationYaw()).setX(-renderViewEntity.getPrevRotationPitch());

            // When this option reads 2, the rotation is turned a further 180 degrees in yaw and
            // its X is negated.
            final boolean isThirdPersonBack = ((int) Enginex.getClientApi().settingsManager().getOptionValue("thirdPersonView")) == 2;
            if (isThirdPersonBack) {
                pr.getRotation().add(0, 180, 0).multiply(new V3(-1, 1, 1));
            }
        });
        progressBar.onPreTick(pr -> {
            final double health = entityLiving.getHealth();
            final double maxHealth = entityLiving.getMaxHealth();

            // The bar stays visible while the entity is hurt, or while its progress has not yet
            // reached 1. For example, at health 20 of 20 with progress still animating at 0.8, it
            // stays on until the fill reaches full.
            progressBar.setEnabled(health != maxHealth || progressBar.getProgress() != 1);

            if (!progressBar.isEnabled())
                return;

            if (disableAnimation) {
                progressBar.setProgressInstant(health / maxHealth);
            } else {
                progressBar.setProgress(health / maxHealth);
            }

            if (showHealth) {
                // Rounds up, so a mob at 12.3 of 20 shows "13", or "13/20" with showMaxHealth. A
                // sliver of 0.2 health still reads "1" rather than "0".
                String text = NumberFormatter.formatLargeNumber(Math.ceil(health));
                if (showMaxHealth) {
                    text += '/' + NumberFormatter.formatLargeNumber(Math.ceil(maxHealth));
                }
                progressBar.getText().setValue(text);
            }

            if (changeColorByHealth) {
                // Uses the animated render progress, so the colour slides from red when empty to
                // green when full along with the fill, with alpha kept at 1.
                progressBar.getBar().setColor(Palette.RED.getColor().progressTo(Palette.GREEN.getColor(), progressBar.getRenderProgress()).setA(1));
            }

            // Width grows with max health up to 20. Max 10 gives 0.5 × 30 = 15, and max 40 is
            // capped at the full 30.
            double sizeMul = Math.min(maxHealth / 20, 1);
            V3 size = progressBar.getSize();
            size.setX(sizeMul * 30);

            progressBar.setRenderSize(new V3(size.getX(), size.getY(), size.getX()));
            updateBarPos(progressBar, entityLiving);
        });
        // Sets the bar's first visibility before its first tick, so only entities that are already
        // hurt show at once.
        progressBar.setEnabled(entityLiving.getHealth() != entityLiving.getMaxHealth());

        bars.put(entityLiving, progressBar);
        WorldContext.add(progressBar);
    }

    public static EntityHealthManager get() {
        return INSTANCE;
    }

    /**
     * Interpolates between the last and current position by the partial tick. With lastY 64, Y 65
     * and partialTicks 0.25, y is 64.25. It then lifts the bar to the top of the bounding box plus
     * 0.75, adds the player offset, and lowers it by 0.25 while sneaking.
     */
    private void updateBarPos(ProgressBar element, EntityLivingBase entity) {
        final double partialTicks = Enginex.getRenderPartialTicks();
        final boolean isPlayer = entity instanceof EntityPlayer;

        double x = entity.getLastX() + ((entity.getX() - entity.getLastX()) * partialTicks),
                y = entity.getLastY() + ((entity.getY() - entity.getLastY()) * partialTicks),
                z = entity.getLastZ() + ((entity.getZ() - entity.getLastZ()) * partialTicks);

        final AxisAlignedBB box = entity.getEntityBoundingBox();
        double entityHeight = box.getMaxY() - box.getMinY();
        y = y + entityHeight + 0.75;

        y += isPlayer ? playerHealthYOffset : 0;

        if (entity.isSneaking()) y -= 0.25;

        element.setPos(new V3(x, y, z));
    }

    /**
     * Static so that the method reference in readPacket can use it. It does nothing for an entity
     * with no bar.
     */
    private static void removeBar(EntityLivingBase entity) {
        final ProgressBar bar = bars.getOrDefault(entity, null);

        if (bar == null) return;

        bars.remove(entity);
        WorldContext.remove(bar);
    }

    // bool enabled, double playerYOffset, loop[opcode]
    //   0 - showHealth
    //   1 - showMaxHealth
    //   2 - changeColorByHealth
    //   3 - disableAnimation
    //   4 - showOnlyMobsHealth
    public final void readPacket(ModTransfer data) {
        // Layout is a boolean, a double, then ints until the buffer is empty.
        isEnabled = data.readBoolean();
        playerHealthYOffset = data.readDouble();

        // Every flag is cleared first, so each packet fully replaces the last one: an opcode it
        // leaves out means that option is off.
        showHealth = false;
        showMaxHealth = false;
        changeColorByHealth = false;
        disableAnimation = false;
        showOnlyMobsHealth = false;
        while (data.isReadable()) {
            // An unknown opcode matches no case and is skipped.
            switch (data.readInt()) {
                case 0:
                    showHealth = true;
                    break;

                case 1:
                    showMaxHealth = true;
                    break;

                case 2:
                    changeColorByHealth = true;
                    break;

                case 3:
                    disableAnimation = true;
                    break;

                case 4:
                    showOnlyMobsHealth = true;
                    break;
            }
        }

        // Builds bars for entities that are already loaded, except the local player. addEntity
        // replaces any bar an entity already has. Disabled, every bar is removed.
        if (isEnabled) {
            Enginex.getWorld().getLoadedEntityList().forEach(e -> {
                if (!(e instanceof EntityLivingBase) || e == Enginex.getPlayer()) return;

                addEntity((EntityLivingBase) e);
            });
        } else {
            // Iterates over a copy for the same reason as the render-pass cleanup.
            new ArrayList<>(bars.keySet()).forEach(EntityHealthManager::removeBar);
        }
    }
}
