/*
 * Renders a world-space leaderboard: a title bar, a header row, ten visible data rows with a
 * scroll bar and a disabled player row, stacked in one vertical layout. Data comes in through
 * setData, and the per-tick mouse-wheel handler picks a scroll index through setIndex. Both end in
 * update, which refills the ten fixed rows from the window starting at index and moves the scroll
 * handle. The tick handler also hides the board when the player is more than 100 units away.
 */
package ru.oblavan.wada.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import ru.oblavan.enginex.Enginex;
import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.Context;
import ru.oblavan.enginex.element.HorizontalLayout;
import ru.oblavan.enginex.element.Rectangle;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.element.VerticalLayout;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public final class Board extends Context {

    private final VerticalLayout layout;
    private final HorizontalLayout contentLayout;
    /**
     * A fixed pool of ten rows reused for whatever window of data is visible; update never creates
     * rows.
     */
    private final BoardRow[] rows;
    private final BoardRow playerRow;
    private final Rectangle handle, handleBar;
    /**
     * Number of columns in each data row, taken from the header titles; BoardManager uses it to
     * split incoming strings into rows.
     */
    private final int dataSize;

    @Getter
    private Text titleText;

    private List<String[]> data;
    private int index = 0;

    public Board(V3 offset, String title, String[] titles, Double[] sizes) {
        double sizeX = Arrays.stream(sizes).mapToDouble(Double::doubleValue).sum();
        // Rows use spacing 1 and have sizes.length + 1 cells, so this adds one unit per gap plus
        // the 10-unit number column, making the title bar as wide as a row. Example: sizes {20,
        // 30} gives 50 + 2 + 10 = 62.
        sizeX += sizes.length + 10;

        dataSize = titles.length;

        setPos(offset);

        data = new ArrayList<>();

        layout = new VerticalLayout(3)
                .setOrigin(new V3(0.5D, 1D, 0.5D))
                .setAlign(new V3(0.5D, 1D, 0.5D));
        addChild(layout);

        VerticalLayout titleLayout = new VerticalLayout(1);
        layout.addChild(titleLayout);

        titleText = new Text()
                .setAutoSkip(sizeX * 16)
                .setLineHeight(24D)
                .setValue(title)
                .setOrigin(Relative.CENTER)
                .setAlign(new V3(0.5, 0.5, 0))
                .setPos(new V3(0, 0, -0.1D))
                .setScale(new V3(0.25, 0.25, 0.25));
        CarvedRectangle titleRect = new CarvedRectangle(0.5D);
        titleRect
                .addChild(titleText)
                .setSize(new V3(sizeX, 4 + titleText.getSize().getY() / 4D, 1))
                .setColor(Palette.WORLD_GREY);
        titleLayout.addChild(titleRect);

        BoardRow titleRow = new BoardRow(sizes);
        titleRow.setColumns(titles);
        // setColumns fills cells from index 1 onward, so the number cell gets its header
        // separately.
        titleRow.setColumn(0, "#");
        titleLayout.addChild(titleRow);

        contentLayout = new HorizontalLayout(1).setPos(new V3(1, 0));
        layout.addChild(contentLayout);

        VerticalLayout rowsLayout = new VerticalLayout(1);
        contentLayout.addChild(rowsLayout);

        rows = new BoardRow[10];
        for (int i = 0; i < rows.length; i++) {
            BoardRow row = new BoardRow(sizes).setNum(i + 1);
            rowsLayout.addChild(row);
            rows[i] = row;
        }

        playerRow = new BoardRow(sizes);
        playerRow.setColumns(titles);
        playerRow.setEnabled(false);
        layout.addChild(playerRow);

        handleBar = new Rectangle()
                .setOrigin(new V3(1, 1, 0.01D))
                .setSize(new V3(1, 46 + 3, 1))
                .setColor(Palette.WORLD_GREY);
        // The bar is 46 + 3 tall and the handle is 6 tall, which leaves the 43 units of travel
        // used in update.
        contentLayout.addChild(handleBar);

        handle = new Rectangle()
                .setOrigin(Relative.TOP)
                .setAlign(Relative.TOP)
                .setSize(new V3(1, 6, 1))
                .setColor(Palette.BLUE.getColor());
        handle.getOrigin().setZ(0.01D);
        handleBar.addChild(handle);

        rowsLayout.rescale();
        contentLayout.rescale();
        layout.rescale();

        V3 layoutSize = layout.getSize();
        setOrigin(new V3(0.5, 0, 0.5));
        setRenderSize(new V3(layoutSize.getX(), layoutSize.getY(), layoutSize.getX()));

        onPreTick(element -> {
            // 10000 is a squared distance, so the board is shown only within 100 units of the
            // player.
            setEnabled(getPos().squaredDistance(V3.playerPos) <= 10000D);

            if (isEnabled() && layout.getHover3d() && Enginex.getMinecraft().currentScreen() == null) {
                int dWheel;
                // Drains all queued mouse events but acts only on wheel events, and only while the
                // board is hovered and no screen is open.
                while (Mouse.next()) {
                    if ((dWheel = Mouse.getEventDWheel()) != 0) {
                        int multiply = Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) ? 5 : 1;
                        int index = this.index;
                        if (dWheel < 0) {
                            // Wheel down (negative delta) raises the index and wheel up lowers it.
                            // One notch is 120, and min/max forces at least one step for smaller
                            // deltas. Example: -240 gives +2, or +10 with left Control held, and a
                            // delta of 60 still moves one row up.
                            index -= Math.min(dWheel / 120, -1) * multiply;
                        } else {
                            index -= Math.max(dWheel / 120, 1) * multiply;
                        }

                        if (data.size() <= 10) {
                            setIndex(0);
                        } else {
                            // With 25 entries the index is clamped to 0..15, so the last ten
                            // entries are the furthest the view goes.
                            setIndex(Math.min(Math.max(index, 0), data.size() - 10));
                        }
                    }
                }
            }
        });
    }

    /**
     * Redraws immediately; index is not reset, so update shows '-' rows if the index now points
     * past the end of the data.
     */
    public final void setData(ArrayList data) {
        this.data = data;
        update();
    }

    public final int getDataSize() {
        return dataSize;
    }

    private void setIndex(int index) {
        if (this.index == index) return;
        this.index = index;
        update();
    }

    private void update() {
        for (int i = 0; i < 10; i++) {
            BoardRow row = rows[i];
            if (index + i >= data.size()) {
                row.clearColumns();
            } else {
                row.setColumns(data.get(index + i));
            }
            // Runs after clearColumns so blanked rows still show their rank, which follows the
            // scroll position.
            row.setNum(index + i + 1);
        }

        // Show the scroll bar only when there are more than 10 rows
        if (handleBar.isEnabled() && data.size() <= 10) {
            handleBar.setEnabled(false);
            // The bar is toggled only on a change of state. The content shifts 1 unit to make room
            // for it, matching its initial x of 1.
            contentLayout.getPos().setX(0D);
        } else if (!handleBar.isEnabled() && data.size() > 10) {
            handleBar.setEnabled(true);
            contentLayout.getPos().setX(1D);
        }

        // Move the handle along the scroll bar
        if (handleBar.isEnabled()) {
            // By this point data.size() is above 10, so the divisor is positive. Example: 25
            // entries at index 6 gives 6/15 = 0.4, which puts the handle 17.2 units down.
            double percent = Math.max(Math.min(index / (data.size() - 10D), 1D), 0D);
            handle.getPos().setY(percent * 43D);
        }
    }

}
