/*
 * Keeps the most recently constructed MIDlet and its canvas in static fields, which stay null
 * until a constructor runs, so other code can reach them. The platform's start, pause and destroy
 * calls are forwarded to that canvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMidlet extends MIDlet {

    private static BaseMidlet instance;
    private static BaseCanvas screen;

    public static BaseCanvas getScreen() {
        return screen;
    }

    public static BaseMidlet getInstance() {
        return instance;
    }

    public BaseMidlet(BaseCanvas canvas) {
        instance = this;
        screen = canvas;
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void destroyApp(boolean unconditional) {
        // The canvas gets onDestroy before notifyDestroyed tells the platform the MIDlet has
        // ended.
        screen.onDestroy();
        notifyDestroyed();
    }

    public void pauseApp() {
        screen.onPause();
    }

    public void startApp() {
        screen.onStart();
    }
}
