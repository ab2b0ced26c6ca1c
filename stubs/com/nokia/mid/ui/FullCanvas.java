/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves:
 * a Canvas that covers the whole screen, with only what NokiaShowLogoCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Commands are accepted here, unlike Nokia's FullCanvas, whose addCommand throws.
 */
public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
