/*
 * Draws an icon 2 pixels from its left edge and a text after it, both centred on the view's middle
 * height; setText makes the next frame redraw.
 */
package scare;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An icon with a text beside it. */
public class StatusView extends View {
	private Image icon;
	private String text = "";

	public StatusView(Image icon) {
		this.icon = icon;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void render(Graphics graphics) {
		int middle = top + height / 2;
		graphics.drawImage(icon, left + 2, middle, Graphics.LEFT | Graphics.VCENTER);
		graphics.setColor(0x000000);
		// The text starts 5 pixels past the icon's width from the left edge, which leaves it 3
		// pixels clear of the icon.
		drawText(graphics, text, left + icon.getWidth() + 5, middle, Graphics.LEFT);
	}
}
