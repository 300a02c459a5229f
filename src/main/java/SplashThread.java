/**
 * After 1.5 seconds, dismisses the canvas splash and repaints, unless a key press already
 * dismissed it.
 */
final class SplashThread extends Thread {

	private BimpReader midlet = null;
	
	SplashThread(BimpReader canvas, BimpReader midlet) {
		this.midlet = midlet;
	}
	
	public final void run() {
		try {
			sleep(1500);
		} catch (InterruptedException e) {}
		if (midlet.canvas.showSplash) {
			midlet.canvas.dismissSplash();
			midlet.canvas.repaint();
		}
	}
}
