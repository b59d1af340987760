package scare;

import java.util.Random;

/** Makes puzzles: a random complete grid with all but 30 of its cells emptied. */
public class SudokuGenerator {
	private static final Random random = new Random();

	/** The cells row by row, 0 for an empty one. */
	public static byte[] newPuzzle() {
		byte[] grid = new byte[81];
		// Backtracking over an empty grid always finds a complete one, so the result goes
		// unchecked.
		fill(grid, 0);
		for (int removed = 0; removed < 51;) {
			int cell = random.nextInt(81);
			// Cells already emptied are skipped, so exactly 51 go and 30 remain.
			if (grid[cell] != 0) {
				grid[cell] = 0;
				removed++;
			}
		}
		return grid;
	}

	/** Fills the cells from this one on by backtracking, trying the digits from a random one on. */
	private static boolean fill(byte[] grid, int cell) {
		if (cell == 81) {
			return true;
		}
		int start = random.nextInt(9);
		for (int i = 0; i < 9; i++) {
			int number = (start + i) % 9 + 1;
			if (!SudokuView.conflicts(grid, cell, number)) {
				grid[cell] = (byte) number;
				if (fill(grid, cell + 1)) {
					return true;
				}
			}
		}
		// Reset so that earlier cells' conflict checks don't see a digit that was taken back.
		grid[cell] = 0;
		return false;
	}
}
