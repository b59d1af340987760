package scare;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The options menu: items 0 "Restart", 1 "New game", 2 "Exit", each on a tile of the strip, which
 * holds the normal and the highlighted tile side by side.
 */
public class OptionsDialog extends View {
	public interface Listener {
		void onItemClick(int itemIndex);
	}

	private static final String[] ITEMS = { "Restart", "New game", "Exit" };
	private Image tiles;
	private Listener listener;

	public OptionsDialog(Image tiles, Listener listener) {
		this.tiles = tiles;
		this.listener = listener;
		// One tile wide, three tiles high.
		setSize(tiles.getWidth() / 2, tiles.getHeight() * ITEMS.length);
	}

	public void highlightItem(int itemIndex) {
		pressedItem = itemIndex;
		invalidate();
	}

	/** Key codes as SudokuCanvas.getViewKey gives them: up and down move the highlight, fire clicks it. */
	public void keyEvent(int type, int key) {
		if (type != 2 && (key == 0 || key == 1)) {
			// Clamped to 0 to 2. With nothing highlighted (-1), both up and down highlight
			// Restart.
			highlightItem(Math.min(ITEMS.length - 1, Math.max(0, pressedItem + (key == 1 ? 1 : -1))));
		} else if (type == 0 && key == 4 && pressedItem >= 0) {
			click(pressedItem);
		}
	}

	protected int itemAt(int x, int y) {
		// y is relative and inside the bounds, so the item is 0 to 2.
		return y / tiles.getHeight();
	}

	protected void click(int item) {
		listener.onItemClick(item);
	}

	public void render(Graphics graphics) {
		int tileHeight = tiles.getHeight();
		for (int i = 0; i < ITEMS.length; i++) {
			int y = top + i * tileHeight;
			// The highlighted tile is the strip's right half, one tile width in.
			graphics.drawRegion(tiles, i == pressedItem ? width : 0, 0, width, tileHeight, Sprite.TRANS_NONE, left, y,
					Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0x000000);
			drawText(graphics, ITEMS[i], left + width / 2, y + tileHeight / 2, Graphics.HCENTER);
		}
	}
}
