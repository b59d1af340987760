package scare;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Draws its image centred in its bounds; it takes the image's size until it is given another. */
public class ImageView extends View {
	public interface Listener {
		void onClick();
	}

	private Image image;
	private Listener listener;

	public ImageView(Image image) {
		this(image, null);
	}

	public ImageView(Image image, Listener listener) {
		this.image = image;
		this.listener = listener;
		// The image must not be null, since the size comes from it.
		setSize(image.getWidth(), image.getHeight());
	}

	protected void click(int item) {
		// A view made without a listener ignores clicks.
		if (listener != null) {
			listener.onClick();
		}
	}

	public void render(Graphics graphics) {
		graphics.drawImage(image, left + width / 2, top + height / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
}
