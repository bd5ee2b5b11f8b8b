/*
 * Keeps each board the client has created, keyed by UUID, and applies incoming messages to them.
 * make builds a board from a message and adds it to the world context. update and updateTitle
 * change an existing board, and remove takes a board out of both the map and the world. Messages
 * for an unknown UUID are ignored.
 */
package ru.oblavan.wada.board;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ru.oblavan.enginex.renderer.contexts.WorldContext;
import ru.oblavan.enginex.util.ModTransfer;
import ru.oblavan.enginex.util.V3;

public final class BoardManager {

    private final static BoardManager INSTANCE = new BoardManager();

    private final HashMap<UUID, Board> boards = new HashMap<>();

    public static BoardManager get() {
        return INSTANCE;
    }

    public final void make(ModTransfer data) {
        UUID uuid = UUID.fromString(data.readString());
        String title = data.readString();
        double x = data.readDouble();
        double y = data.readDouble();
        double z = data.readDouble();
        double yaw = data.readDouble();

        List<String> columnNames = new ArrayList<>();
        List<Double> columnSizes = new ArrayList<>();
        // The rest of the message is name/size pairs, one per column, read until the buffer is
        // empty.
        while (data.isReadable()) {
            columnNames.add(data.readString());
            columnSizes.add(data.readDouble());
        }

        Board board = new Board(new V3(x, y, z), title, columnNames.toArray(new String[0]), columnSizes.toArray(new Double[0]));
        board.getRotation().setY(yaw);
        boards.put(uuid, board);
        WorldContext.add(board);
    }

    public final void update(ModTransfer data) {
        UUID uuid = UUID.fromString(data.readString());
        if (!boards.containsKey(uuid)) return;

        Board board = boards.get(uuid);
        int dataSize = board.getDataSize();

        List<String[]> rowsData = new ArrayList<>();
        // Each row takes exactly getDataSize() strings in header order, and rows repeat until the
        // buffer is empty, so three columns and nine strings make three rows.
        while (data.isReadable()) {
            String[] row = new String[dataSize];

            for (int i = 0; i < dataSize; i++) {
                row[i] = data.readString();
            }

            rowsData.add(row);
        }

        board.setData((ArrayList) rowsData);
    }

    public final void updateTitle(ModTransfer data) {
        UUID uuid = UUID.fromString(data.readString());
        Board board = boards.getOrDefault(uuid, null);
        if (board == null) return;
        board.getTitleText().setValue(data.readString());
    }

    public final void remove(ModTransfer data) {
        UUID uuid = UUID.fromString(data.readString());
        if (!boards.containsKey(uuid)) return;
        WorldContext.remove(boards.remove(uuid));
    }

}
