/*
 * MIDlet entry point that implements the CL callbacks. The no-argument constructor passes itself
 * to Cs.cg. onGS creates the GameCanvas, starts its thread and shows it, while onEx ends the app.
 * startApp is empty, so the canvas appears only through cgappstart.
 */
import app.pay.CL;
import app.pay.Cs;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CL {
	private Display display;
	private GameCanvas canvas;
	private Thread thread;

	/**
	 * Starts the canvas thread but leaves the display unchanged until cgappstart.
	 */
	public Main(int type) {

		display = Display.getDisplay(this);
		canvas = new GameCanvas(this, display);
		thread = new Thread(canvas);
		thread.start();
	}

	protected void cgappstart() {
		display.setCurrent(canvas);
	}

	protected void cgdes(boolean flag) {
		notifyDestroyed();
	}

	protected void cgpau() {
	}

	public void cgconstart() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this, display);
		thread = new Thread(canvas);
		thread.start();
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean flag) {
		notifyDestroyed();
	}

	public void onGS() {
		cgconstart();
		cgappstart();
	}

	public void onEx() {
		destroyApp(false);
		notifyDestroyed();
	}

	public Main() {
		Cs.cg(this, this, 8, "shadow", true);
	}
}
