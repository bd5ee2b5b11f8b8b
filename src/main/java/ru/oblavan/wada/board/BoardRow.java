/*
 * Builds one horizontal row of carved cells, each holding centred text: cell 0 is a fixed 10-unit
 * number column and the other cells follow the given sizes. Hovering over the row fades every cell
 * between grey and blue over 0.1.
 */
package ru.oblavan.wada.board;

import ru.oblavan.enginex.element.CarvedRectangle;
import ru.oblavan.enginex.element.HorizontalLayout;
import ru.oblavan.enginex.element.Text;
import ru.oblavan.enginex.util.Color;
import ru.oblavan.enginex.util.Palette;
import ru.oblavan.enginex.util.Relative;
import ru.oblavan.enginex.util.V3;

public final class BoardRow extends HorizontalLayout {

    private final Color normalColor = Palette.WORLD_GREY.getColor();
    private final Color hoverColor = Palette.BLUE.getColor();

    private final Text[] columns;

    public BoardRow(Double... sizes) {
        setSpacing(1);
        setOrigin(Relative.CENTER);

        // One extra slot for the number column, so columns is offset by one from the data arrays
        // passed in.
        columns = new Text[sizes.length + 1];
        columns[0] = makeElement(10D);
        for (int i = 0; i < sizes.length; i++) {
            columns[i + 1] = makeElement(sizes[i]);
        }

        onHover((element, isHover) -> {
            final Color changeColor = isHover ? hoverColor : normalColor;
            // The cast holds because makeElement is the only place that adds children to the row.
            getChilds().forEach(child -> ((CarvedRectangle) child).smoothChangeColor(changeColor, 0.1D));
        });
    }

    private Text makeElement(double sizeX) {
        CarvedRectangle rect = new CarvedRectangle()
                .setCarveSize(0.5)
                .setSize(new V3(sizeX, 4, 0))
                .setColor(normalColor.clone());
        addChild(rect);

        Text text = new Text()
                .setOrigin(Relative.CENTER)
                .setAlign(Relative.CENTER)
                .setScale(new V3(0.125, 0.125, 0.125))
                .setPos(new V3(0, 0, -0.15D));
        rect.addChild(text);

        return text;
    }

    public final void setColumns(String... columns) {
        for (int i = 0; i < this.columns.length - 1; i++) {
            // Copies up to the shorter of the two lengths; extra values are dropped and cells
            // without a value keep their old text.
            if (i >= columns.length) break;
            this.columns[i + 1].setValue(columns[i]);
        }
    }

    public final void clearColumns() {
        // Also blanks the number cell; Board.update calls setNum afterwards to restore it.
        for (Text column : columns) column.setValue("-");
    }

    public final void setColumn(int i, String column) {
        columns[i].setValue(column);
    }

    public final BoardRow setNum(int num) {
        // Ranks 1 to 3 get a special character before the number.
        columns[0].setValue((num == 1 ? "\uE126 " : num == 2 ? "\uE127 " : num == 3 ? "\uE128 " : "") + num);
        return this;
    }

}
