/*
 * Runs the slot game as a MIDlet: startApp creates and starts one SlotCanvas on its first call and
 * shows that canvas on every call, destroyApp stops it, and the static quitApp ends the app
 * through the instance that startApp stored.
 */
package games.vegas.slot;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SlotCanvas;

public class Slot extends MIDlet {

    
    public void startApp() {
        instance = this;
        if (canvas == null) {
            try {
                canvas = new SlotCanvas();
                canvas.startGame();
            } catch (IOException e) {
                System.out.println(e);
            }
        }
        Display.getDisplay(this).setCurrent(canvas);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
        if (canvas != null) canvas.stop();
    }
    
    private SlotCanvas canvas;
    private static Slot instance;
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
    
}
