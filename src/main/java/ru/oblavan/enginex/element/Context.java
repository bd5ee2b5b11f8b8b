/*
 * Defines an element whose render is final and empty, so it draws nothing itself and only carries
 * the common AbstractElement state through copy and clone.
 */
package ru.oblavan.enginex.element;

public class Context extends AbstractElement {

    public Context() {

    }

    @Override
    public final void render(double delta, double mouseX, double mouseY) { }

    private Context copyInto(AbstractElement buffer) {
        super.copy(buffer);
        return (Context) buffer;
    }

    private Context createClone() {
        return copyInto(new Context());
    }

    @Override public AbstractElement clone() { return createClone(); };
    @Override public AbstractElement copy(AbstractElement buffer) { return copyInto(buffer); }
}
