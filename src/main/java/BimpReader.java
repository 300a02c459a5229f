/*
 * Runs the reader as a MIDlet. The constructor builds a single BookCanvas, and startApp shows it
 * and starts a SplashThread that later dismisses the splash. Both destroyApp and exitApp clear the
 * display before the MIDlet ends.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class BimpReader extends MIDlet implements CommandListener{

	public BookCanvas canvas = null;
	
	public BimpReader() {
		super();
		canvas = new BookCanvas(this);
	}

	protected void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
	}

	protected void pauseApp() {
		
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
		/* program splash thread */
		try{
			// The thread holds the MIDlet and reads its public canvas field, so canvas must
			// already be assigned by the constructor.
			Thread splashThread = new SplashThread (this, this);
			splashThread.start();
		} catch (Error e) {
			this.destroyApp(false);
			this.notifyDestroyed();
		}
		
	}

	public void commandAction(Command cmd, Displayable s) {
		
	}
	
	/**
	 * The canvas calls this when key 0 is pressed. The display is cleared first, then
	 * notifyDestroyed ends the MIDlet.
	 */
	public final void exitApp() {
		this.destroyApp(false);
		this.notifyDestroyed();
	}

}
