/*
 * Starts the app by storing itself as a static instance and showing the Engine singleton, and
 * pauses that Engine when the system pauses the app while it is on screen.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Engine;

public class MainMIDlet extends MIDlet {

    private static MainMIDlet instance = null;

    /**
     * Returns null until startApp has run once.
     */
    public static final MainMIDlet getInstance() {
        return instance;
    }

    public final void startApp() throws MIDletStateChangeException {
        instance = this;
        setDisplayable(unnamed.Engine.getInstance());
    }

    public final Displayable getCurrentDisplayable() {
        return Display.getDisplay(this).getCurrent();
    }

    public final void setDisplayable(Displayable displayable) {
        Display.getDisplay(this).setCurrent(displayable);
    }

    /**
     * Only pauses; when startApp runs again it shows the Engine but never calls setPaused(false).
     */
    public final void pauseApp() {
        Displayable d;

        if ((d = getCurrentDisplayable()) instanceof Engine) {
            ((Engine) d).setPaused(true);
        }
    }

    public final void destroyApp(boolean flag)
            throws MIDletStateChangeException {
    }
}
