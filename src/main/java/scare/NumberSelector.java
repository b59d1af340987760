package scare;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The digits 1 to 9 in three rows of three dial cells, and under them the control row with the
 * clear key, which selects 0. Both images hold the key up and the key pressed side by side.
 */
public class NumberSelector extends View {
	public interface Listener {
		void numberSelected(int number);
	}

	private Image dialImage;
	private Image controlImage;
	private Listener listener;

	public NumberSelector(int width, int height, Image dialImage, Image controlImage, Listener listener) {
		setSize(width, height);
		this.dialImage = dialImage;
		this.controlImage = controlImage;
		this.listener = listener;
	}

	/** Highlights key n: 1 to 9 a digit, 0 the clear key. */
	public void setKeyPressed(int number) {
		pressedItem = number;
		invalidate();
	}

	/**
	 * Key codes as SudokuCanvas.getViewKey gives them. Arrows move the highlight, stopping at the
	 * edges; with nothing highlighted they highlight 5. Fire selects the highlighted key.
	 */
	public void keyEvent(int type, int key) {
		// Fire with nothing highlighted (-1) does nothing. A release (type 2) moves nothing.
		if (type == 0 && key == 4 && pressedItem >= 0) {
			listener.numberSelected(pressedItem);
		} else if (type != 2 && key >= 0 && key < 4) {
			// Positions 0 to 8 hold the digits 1 to 9 row by row, 9 is the clear key under them.
			int position = (pressedItem + 9) % 10;
			if (pressedItem < 0) {
				position = 4;
			} else if (key == 0) {
				// Up from clear goes to 8. Elsewhere up stays in the top row: position 1 (digit 2)
				// gives max(-2, 1) = 1.
				position = position == 9 ? 7 : Math.max(position - 3, position % 3);
			} else if (key == 1) {
				// Down from the bottom digit row, or from clear, lands on clear.
				position = Math.min(position + 3, 9);
			} else if (position < 9 && position % 3 != (key == 2 ? 0 : 2)) {
				position += key == 2 ? -1 : 1;
			}
			// Back from position to key: position 9 gives 0, the clear key.
			setKeyPressed((position + 1) % 10);
		}
	}

	protected int itemAt(int x, int y) {
		int cell = dialImage.getHeight();
		// Below the three dial rows lies the clear key, and x past the third column counts as the
		// third. With 38-pixel cells, (50, 40) is row 1, column 1: key 5.
		return y >= cell * 3 ? 0 : y / cell * 3 + Math.min(x / cell, 2) + 1;
	}

	protected void click(int item) {
		listener.numberSelected(item);
	}

	public void render(Graphics graphics) {
		int cell = dialImage.getHeight();
		graphics.setColor(0x000000);
		for (int number = 1; number <= 9; number++) {
			int x = left + (number - 1) % 3 * cell;
			int y = top + (number - 1) / 3 * cell;
			// The pressed look is the image's right half, one cell in.
			graphics.drawRegion(dialImage, number == pressedItem ? cell : 0, 0, cell, cell, Sprite.TRANS_NONE, x, y,
					Graphics.TOP | Graphics.LEFT);
			drawText(graphics, String.valueOf(number), x + cell / 2, y + cell / 2, Graphics.HCENTER);
		}
		int controlWidth = controlImage.getWidth() / 2;
		graphics.drawRegion(controlImage, pressedItem == 0 ? controlWidth : 0, 0, controlWidth,
				controlImage.getHeight(), Sprite.TRANS_NONE, left, top + cell * 3, Graphics.TOP | Graphics.LEFT);
		drawText(graphics, "Clear", left + width / 2, top + cell * 3 + controlImage.getHeight() / 2, Graphics.HCENTER);
	}
}
