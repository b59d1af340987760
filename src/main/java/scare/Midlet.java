package scare;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The class the phone starts: it shows the one SudokuCanvas and saves the game on the way out. */
public class Midlet extends MIDlet {
	private SudokuCanvas canvas;
	private boolean closed;

	protected void startApp() {
		// startApp can run again after a pause. The canvas is made once, so the game in it
		// survives.
		if (canvas == null) {
			canvas = new SudokuCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Also saves here, for when the phone ends the MIDlet without close.
		canvas.saveGameState();
	}

	/** Saves the game and ends the MIDlet; the hideNotify that follows sees isClosed and saves nothing. */
	public void close() {
		canvas.saveGameState();
		closed = true;
		notifyDestroyed();
	}

	public boolean isClosed() {
		return closed;
	}
}
