/*
 * MIDlet entry point. The constructor links GameCanvas to this MIDlet and starts the canvas on its
 * own thread. startApp shows the canvas, and destroyApp clears the display and GameCanvas.running.
 */
package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public
class SiberianStrike
extends MIDlet {

	public static boolean initialized = false;

	GameCanvas canvas;

	public static Thread gameThread;

	long stamp;

	public
	SiberianStrike() {
		stamp = 21368504L;

		System.gc();

		GameCanvas.midlet = this;

		canvas = new GameCanvas();

		// The canvas thread starts in the constructor, before startApp shows it.
		gameThread = new Thread(canvas);
		gameThread.start();
	}

	protected
	void destroyApp( boolean unconditional ) {
		Display.getDisplay(this).setCurrent(null);

		GameCanvas.running = false;

		notifyDestroyed();
	}

	protected
	void pauseApp() {
		notifyPaused();
	}

	protected
	void startApp() {
		Display.getDisplay(this).setCurrent(canvas);
	}
}
