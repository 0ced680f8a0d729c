// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
// members this game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {

    public static final DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
