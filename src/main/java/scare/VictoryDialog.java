/*
 * Draws the dialog image through ImageView, then three lines centred over it at a quarter, a half
 * and three quarters of its height, reading the public moves and seconds at each render.
 */
package scare;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Shows the moves and the time of the solve on the dialog image. */
public class VictoryDialog extends ImageView {
	public int moves;
	public long seconds;

	public VictoryDialog(Image image) {
		super(image);
	}

	public void render(Graphics graphics) {
		super.render(graphics);
		long minutes = seconds / 60;
		int x = left + width / 2;
		graphics.setColor(0x000000);
		drawText(graphics, "Solved!", x, top + height / 4, Graphics.HCENTER);
		drawText(graphics, "Moves: " + moves, x, top + height / 2, Graphics.HCENTER);
		// Pads minutes and seconds to two digits: 605 seconds is 10 minutes and 5 seconds, shown
		// as 10:05.
		drawText(graphics, "Time: " + (minutes < 10 ? "0" : "") + minutes + (seconds % 60 < 10 ? ":0" : ":")
				+ seconds % 60, x, top + height * 3 / 4, Graphics.HCENTER);
	}
}
