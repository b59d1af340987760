package scare;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The whole screen: draws its views in the order they were added, so later views lie on top, and
 * only when one of them changed.
 */
public class Layout extends View {
	private Vector views = new Vector();

	public Layout(int width, int height) {
		setSize(width, height);
	}

	public void addView(View view) {
		views.addElement(view);
	}

	public boolean needsRendering() {
		return invalidated;
	}

	public void render(Graphics graphics) {
		// Cleared first. A view invalidated during this frame is gathered by update and draws the
		// next one.
		invalidated = false;
		graphics.setColor(0xffffff);
		// The whole screen is cleared, so every visible view draws again each frame.
		graphics.fillRect(0, 0, width, height);
		for (int i = 0; i < views.size(); i++) {
			View view = (View) views.elementAt(i);
			// Hidden views keep their place in the order but draw nothing.
			if (view.isVisible()) {
				view.render(graphics);
			}
		}
	}

	/** Called after every frame: a view invalidated since makes the next frame render. */
	public void update() {
		for (int i = 0; i < views.size(); i++) {
			View view = (View) views.elementAt(i);
			if (view.invalidated) {
				view.invalidated = false;
				invalidated = true;
			}
		}
	}
}
