// Stand-in for the game client's mod API: only what the mod calls.
package dev.xdark.clientapi.render;

/**
 * The GUI size: display pixels divided by the scale factor.
 */
public interface ScaledResolution {

    int getScaledWidth();

    int getScaledHeight();

    double getScaledWidth_double();

    double getScaledHeight_double();

    int getScaleFactor();
}
