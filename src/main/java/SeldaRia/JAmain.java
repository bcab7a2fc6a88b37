/*
 * Starts the game as a MIDlet: the first startApp publishes the instance and Display in static
 * fields, sets up ImageLoader, records the OUT.PAK size and shows a new GameMain built with the
 * graphics and resource paths, while destroyApp clears that static state.
 */
package SeldaRia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameMain;
import unnamed.ImageLoader;

public class JAmain extends MIDlet {

    public boolean started = false;

    static public JAmain me;
    static public Display display;
    static public boolean mmapienabled;
    public static final String RES = "/SeldaRia/";
    public static final String GFX = RES+"gfx/128H/";
    public static boolean cacheit = false;

    static public int COMPAK_SIZE = 0;
    static public int OUTPAK_SIZE = 0;



    public JAmain() {


    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    public void startApp() {
        // startApp can be called again after a pause, so this guard keeps setup from running
        // twice.
        if (started) {
            return;
        }

        started = true;

        me = this;

        JAmain.display = Display.getDisplay(this);

        ImageLoader.init(this.getClass());

        // OUTPAK_SIZE keeps the value fileLength returns, and that same value is then handed to
        // saveSize.
        OUTPAK_SIZE = ImageLoader.fileLength(GFX+"OUT.PAK");
        ImageLoader.saveSize(GFX+"OUT.PAK", OUTPAK_SIZE);

        display.setCurrent(new GameMain(this, GFX, RES));

    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    public void pauseApp() {
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public void destroyApp(boolean unconditional) {
    	// Resetting started and the statics allows a later startApp to run the full setup again.
    	started = false;
        if (display != null) {
            display.setCurrent(null);
            display = null;
        }

        me = null;
        notifyDestroyed();

    }

    public static void Systemgc()
    {
                System.gc();
        // The short sleep after System.gc gives the collector time to run; an interrupt is
        // ignored.
        try {
            Thread.sleep(50);
        } catch (Exception e) {
        }
    }
}
