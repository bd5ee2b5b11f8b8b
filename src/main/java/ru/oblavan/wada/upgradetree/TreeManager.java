/*
 * Keeps a static map from tree UUID to TreeData and routes incoming ModTransfer messages to it.
 * Each handler reads the tree UUID first. initScheme builds a TreeData from the rest of the
 * payload and stores it, replacing any entry under the same UUID. Every other handler silently
 * drops messages for a UUID it does not hold, so initScheme must run for a tree before its
 * updates, upgrades, reset status or menu opening take effect.
 */
package ru.oblavan.wada.upgradetree;

import java.util.HashMap;
import java.util.UUID;

import ru.oblavan.enginex.util.ModTransfer;

public final class TreeManager {

    private TreeManager() {
    }

    private static final TreeManager INSTANCE = new TreeManager();

    public static TreeManager get() {
        return INSTANCE;
    }

    /**
     * Shared by all static handlers; entries are only added or replaced, never removed here.
     */
    private static final HashMap<UUID, TreeData> treesData = new HashMap<>();

    public static void initScheme(ModTransfer data) {
        try {
            UUID uuid = data.readUUID();
            TreeData treeData = new TreeData(uuid, data);
            treesData.put(uuid, treeData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void schemeUpdate(ModTransfer data) {
        UUID uuid = data.readUUID();
        if (!treesData.containsKey(uuid)) return;
        TreeData treeData = treesData.get(uuid);
        treeData.update(data);
    }

    public static void updateElements(ModTransfer data) {
        UUID uuid = data.readUUID();
        if (!treesData.containsKey(uuid)) return;
        TreeData treeData = treesData.get(uuid);
        treeData.updateElementUpgraded(data);
    }

    public static void upgrade(ModTransfer data) {
        UUID uuid = data.readUUID();
        if (!treesData.containsKey(uuid)) return;
        TreeData treeData = treesData.get(uuid);
        treeData.upgradeElement(data);
    }

    public static void resetStatus(ModTransfer data) {
        UUID uuid = data.readUUID();
        if (!treesData.containsKey(uuid)) return;
        TreeData treeData = treesData.get(uuid);
        treeData.updateResetButtonStatus(data);
    }

    public static void openMenu(ModTransfer data) {
        UUID uuid = data.readUUID();
        if (!treesData.containsKey(uuid)) return;
        TreeData treeData = treesData.get(uuid);
        new TreeMenu(treeData).open();
    }

}
