package scare;

import javax.microedition.lcdui.Graphics;

/** A plain button with its label, clicked by the pointer or by its soft key. */
public class Button extends View {
	public interface Listener {
		void onClick(Button button);
	}

	private String label;
	private Listener listener;

	public Button(String label, Listener listener) {
		this.label = label;
		this.listener = listener;
	}

	/** The soft key: 0 press shows it pressed, 2 release clicks it. */
	public void keyEvent(int type) {
		if (type == 0) {
			pressedItem = 0;
			invalidate();
		} else if (type == 2 && pressedItem == 0) {
			pressedItem = -1;
			invalidate();
			click(0);
		}
	}

	protected void click(int item) {
		listener.onClick(this);
	}

	public void render(Graphics graphics) {
		graphics.setColor(pressedItem == 0 ? 0x8090c0 : 0xd0d8f0);
		graphics.fillRect(left, top, width, height);
		graphics.setColor(0x000000);
		// One less than the size, so the border's right and bottom lines stay inside the bounds.
		graphics.drawRect(left, top, width - 1, height - 1);
		drawText(graphics, label, left + width / 2, top + height / 2, Graphics.HCENTER);
	}
}
