package scare;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** The 9x9 board and its rules: the givens, the player's entries, the moves and the clock. */
public class SudokuView extends View {
	public interface Listener {
		void onCellSelected();

		void onSetNumber();
	}

	private Listener listener;
	/** Square tiles side by side: open cell, given cell, selected cell. */
	private Image tiles;
	/** The cells row by row, 0 for an empty one. */
	private byte[] cells = new byte[81];
	private boolean[] given = new boolean[81];
	private int selected;
	private int moves;
	/** The clock counts from startTime until the solve, then keeps the seconds it read then. */
	private long startTime;
	private long solvedSeconds;

	public SudokuView(Listener listener) {
		this.listener = listener;
	}

	/** Takes a puzzle as SudokuGenerator.newPuzzle gives it; its filled cells are the givens. */
	public void newGame(byte[] puzzle) {
		for (int i = 0; i < 81; i++) {
			// The filled cells become givens, and the array itself becomes the board.
			given[i] = puzzle[i] != 0;
		}
		cells = puzzle;
		restart();
	}

	public void restart() {
		for (int i = 0; i < 81; i++) {
			if (!given[i]) {
				cells[i] = 0;
			}
		}
		moves = 0;
		startClock(0);
	}

	private void startClock(long seconds) {
		// Backdates the start: resuming at 100 seconds sets startTime 100000 ms before now.
		startTime = System.currentTimeMillis() - seconds * 1000;
		// -1 marks a running clock. A complete board keeps the seconds it was given.
		solvedSeconds = isComplete() ? seconds : -1;
		invalidate();
	}

	public long getElapsedSeconds() {
		return solvedSeconds >= 0 ? solvedSeconds : (System.currentTimeMillis() - startTime) / 1000;
	}

	public int getMoves() {
		return moves;
	}

	public int getEmpty() {
		int empty = 0;
		for (int i = 0; i < 81; i++) {
			if (cells[i] == 0) {
				empty++;
			}
		}
		return empty;
	}

	/** Puts 1 to 9 into the selected open cell, or empties it with 0; a move counts only a change. */
	public void setNumber(int number) {
		// Givens take no number and don't notify the listener.
		if (given[selected]) {
			return;
		}
		if (cells[selected] != number) {
			cells[selected] = (byte) number;
			moves++;
			invalidate();
			if (isComplete()) {
				solvedSeconds = getElapsedSeconds();
			}
		}
		// Notified even when the cell already held the number.
		listener.onSetNumber();
	}

	/** True when every cell is filled and no row, column or 3x3 box holds a digit twice. */
	public boolean isComplete() {
		for (int i = 0; i < 81; i++) {
			// conflicts skips the cell itself, so only other cells count.
			if (cells[i] == 0 || conflicts(cells, i, cells[i])) {
				return false;
			}
		}
		return true;
	}

	/** Whether another cell in the row, column or 3x3 box of the cell holds the number. */
	static boolean conflicts(byte[] grid, int cell, int number) {
		for (int i = 0; i < 81; i++) {
			if (i != cell && grid[i] == number && (i / 9 == cell / 9 || i % 9 == cell % 9
					|| (i / 27 == cell / 27 && i % 9 / 3 == cell % 9 / 3))) {
				return true;
			}
		}
		return false;
	}

	/** The 81 cells, 10 added to a given, then the moves and the elapsed seconds in four bytes each. */
	public byte[] getState() {
		byte[] state = new byte[89];
		long seconds = getElapsedSeconds();
		for (int i = 0; i < 81; i++) {
			// Givens are stored as 11 to 19, entries as 0 to 9.
			state[i] = (byte) (given[i] ? cells[i] + 10 : cells[i]);
		}
		for (int i = 0; i < 4; i++) {
			// Low byte first: 300 moves are stored as 44, 1, 0, 0.
			state[81 + i] = (byte) (moves >> (i * 8));
			state[85 + i] = (byte) (seconds >> (i * 8));
		}
		return state;
	}

	/** Takes what getState gave; the clock goes on from the saved time. */
	public void setState(byte[] state) {
		int seconds = 0;
		moves = 0;
		for (int i = 0; i < 4; i++) {
			// The mask stops a byte of 128 or more from sign-extending over the higher bytes.
			moves |= (state[81 + i] & 0xff) << (i * 8);
			seconds |= (state[85 + i] & 0xff) << (i * 8);
		}
		for (int i = 0; i < 81; i++) {
			given[i] = state[i] > 9;
			// The remainder takes the 10 back off a given.
			cells[i] = (byte) (state[i] % 10);
		}
		// Last, because startClock checks isComplete on the restored cells.
		startClock(seconds);
	}

	/** Key codes as SudokuCanvas.getViewKey gives them: arrows move the selection, fire opens an open cell. */
	public void keyEvent(int type, int key) {
		if (type == 0 && key == 4) {
			// Any cell; click ignores givens.
			click(selected);
		} else if (type != 2 && key >= 0 && key < 4) {
			int row = selected / 9 + (key == 0 ? -1 : key == 1 ? 1 : 0);
			int column = selected % 9 + (key == 2 ? -1 : key == 3 ? 1 : 0);
			// Moves off the board are dropped, so the selection stops at the edges.
			if (row >= 0 && row < 9 && column >= 0 && column < 9) {
				selected = row * 9 + column;
				invalidate();
			}
		}
	}

	/** A press selects the cell under it; the release on the same cell opens it. */
	public boolean handlePointerEvent(int event, int x, int y) {
		boolean inside = super.handlePointerEvent(event, x, y);
		if (event == 0 && pressedItem >= 0) {
			// Only a press moves the selection. super has set pressedItem to the cell, or to -1
			// outside.
			selected = pressedItem;
		}
		return inside;
	}

	protected int itemAt(int x, int y) {
		int tile = tiles.getHeight();
		// Clamped to 8 for points inside the bounds but past the ninth tile.
		return Math.min(y / tile, 8) * 9 + Math.min(x / tile, 8);
	}

	protected void click(int cell) {
		if (!given[cell]) {
			listener.onCellSelected();
		}
	}

	public void setBoardSize(int size) {
		setSize(size, size);
	}

	public void setBoardImage(Image tiles) {
		this.tiles = tiles;
		invalidate();
	}

	public void render(Graphics graphics) {
		int tile = tiles.getHeight();
		for (int i = 0; i < 81; i++) {
			int x = left + i % 9 * tile;
			int y = top + i / 9 * tile;
			// Tile 2 marks the selected cell, even a given.
			graphics.drawRegion(tiles, (i == selected ? 2 : given[i] ? 1 : 0) * tile, 0, tile, tile, Sprite.TRANS_NONE,
					x, y, Graphics.TOP | Graphics.LEFT);
			if (cells[i] != 0) {
				graphics.setColor(given[i] ? 0x000000 : 0x2050c0);
				drawText(graphics, String.valueOf(cells[i]), x + tile / 2, y + tile / 2, Graphics.HCENTER);
			}
		}
		// The lines that bound the 3x3 boxes are darker.
		for (int i = 0; i < 10; i++) {
			graphics.setColor(i % 3 == 0 ? 0x000000 : 0xa0a0a0);
			// Ten lines each way bound nine tiles. The ends stop at bottom - 1 and right - 1,
			// inside the bounds.
			graphics.drawLine(left + i * tile, top, left + i * tile, bottom - 1);
			graphics.drawLine(left, top + i * tile, right - 1, top + i * tile);
		}
	}
}
