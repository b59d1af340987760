package scare;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the MIDlet as the phone starts it, headless on a 240x320 screen. There the board's tiles
 * are 25 pixels, from (7, 37); the selector's dial cells 38, from (63, 81).
 */
public class SudokuCanvasTest {
	/** A solved grid: each row is the one above shifted by three, or by one at a new band. */
	static final byte[] SOLUTION = new byte[81];
	static {
		for (int i = 0; i < 81; i++) {
			// Row r, column c holds (3r + r/3 + c) mod 9 + 1. Cell 10 (row 1, column 1) holds 5.
			SOLUTION[i] = (byte) ((i / 9 * 3 + i / 27 + i % 9) % 9 + 1);
		}
	}

	Midlet midlet;
	SudokuCanvas canvas;

	@Before
	public void start() throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "scare.Midlet" });
		midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
		Display display = Display.getDisplay(midlet);
		// Waits until the phone has shown the canvas.
		while ((canvas = (SudokuCanvas) display.getCurrent()) == null || !canvas.isShown()) {
			Thread.sleep(5);
		}
		// Runs after the showNotify that builds the views.
		final boolean[] shown = new boolean[1];
		display.callSerially(new Runnable() {
			public void run() {
				shown[0] = true;
			}
		});
		while (!shown[0]) {
			Thread.sleep(5);
		}
	}

	/** The solution as givens, but for the open cells. */
	static byte[] state(int... open) {
		byte[] state = new byte[89];
		for (int i = 0; i < 81; i++) {
			// Plus 10 marks a given. The last 8 bytes, moves and seconds, stay 0.
			state[i] = (byte) (SOLUTION[i] + 10);
		}
		for (int i = 0; i < open.length; i++) {
			// 0 is an open, empty cell.
			state[open[i]] = 0;
		}
		return state;
	}

	void load(byte[] state) throws Exception {
		// Saving first makes record 1 exist. The store is opened without creating it, and
		// setRecord needs the id.
		canvas.saveGameState();
		RecordStore.openRecordStore("GameState", false).setRecord(1, state, 0, state.length);
		canvas.loadGameState();
	}

	byte[] saved() throws Exception {
		canvas.saveGameState();
		return RecordStore.openRecordStore("GameState", false).getRecord(1);
	}

	static SudokuView board(byte[] state) {
		// No listener: setState and the queries never call it.
		SudokuView board = new SudokuView(null);
		board.setState(state);
		return board;
	}

	void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	void tapCell(int cell) {
		// The middle of the cell, 12 pixels into the 25-pixel tile: cell 10 is (44, 74).
		tap(19 + cell % 9 * 25, 49 + cell / 9 * 25);
	}

	void tapDigit(int number) {
		// The middle of a 38-pixel dial cell from (63, 81). 0 taps the clear row below the dial,
		// which starts at y 195.
		tap(number == 0 ? 120 : 82 + (number - 1) % 3 * 38, number == 0 ? 207 : 100 + (number - 1) / 3 * 38);
	}

	void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	void keys(int... actions) {
		for (int i = 0; i < actions.length; i++) {
			// Game actions are turned into this device's key codes.
			key(canvas.getKeyCode(actions[i]));
		}
	}

	@Test
	public void startsWithANewPuzzle() throws Exception {
		SudokuView board = board(saved());
		// 81 cells less the 30 the generator keeps.
		assertEquals(51, board.getEmpty());
		assertEquals(0, board.getMoves());
	}

	@Test
	public void fillsByPointer() throws Exception {
		load(state(0, 1));
		tapCell(0);
		tapDigit(SOLUTION[0]);
		assertEquals(SOLUTION[0], saved()[0]);
		assertEquals(1, board(saved()).getEmpty());
		tapCell(0);
		tapDigit(0);
		assertEquals(0, saved()[0]);
		// Back closes the selector: the tap where 5 was lands on a given cell.
		tapCell(1);
		key(-7);
		// (120, 138) is cell 40 of the board, a given.
		tapDigit(5);
		assertEquals(0, saved()[1]);
		// Filling cell 0 and clearing it; the later taps change nothing.
		assertEquals(2, board(saved()).getMoves());
		// A given cell opens nothing, so the right soft key is Exit.
		tapCell(2);
		key(-7);
		assertTrue(midlet.isClosed());
	}

	@Test
	public void fillsByKeysAndCountsOnlyChanges() throws Exception {
		load(state(0, 1));
		keys(Canvas.RIGHT);
		key(Canvas.KEY_NUM4);
		// The same digit again is no change and no move.
		key(Canvas.KEY_NUM4);
		assertEquals(4, saved()[1]);
		key(Canvas.KEY_NUM0);
		assertEquals(0, saved()[1]);
		// Fire opens the selector; the first arrow highlights 5.
		keys(Canvas.FIRE, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		// From 5, down goes to 8.
		assertEquals(8, saved()[1]);
		// 4, 0 and 8 into cell 1.
		assertEquals(3, board(saved()).getMoves());
		// Givens don't change.
		keys(Canvas.RIGHT);
		key(Canvas.KEY_NUM1);
		assertEquals(SOLUTION[2] + 10, saved()[2]);
		assertEquals(3, board(saved()).getMoves());
	}

	@Test
	public void solveShowsVictoryAndStopsTheClock() throws Exception {
		load(state(0));
		tapCell(0);
		tapDigit(SOLUTION[0]);
		SudokuView board = board(saved());
		assertTrue(board.isComplete());
		// Over a second, so a running clock would have moved on.
		Thread.sleep(1100);
		assertEquals(board.getElapsedSeconds(), board(saved()).getElapsedSeconds());
		// The victory dialog takes the input until Restart.
		key(Canvas.KEY_NUM0);
		assertEquals(SOLUTION[0], saved()[0]);
		// -6 opens the options, and (120, 118) is Restart.
		key(-6);
		tap(120, 118);
		// KEY_NUM0 + 2 is the key code of 2.
		key(Canvas.KEY_NUM0 + 2);
		assertEquals(2, saved()[0]);
	}

	@Test
	public void optionsMenu() throws Exception {
		load(state(0));
		key(Canvas.KEY_NUM5);
		key(-6);
		// A release on another item than the pressed one does nothing.
		canvas.pointerPressed(120, 118);
		// 118 lies on Restart's tile, 150 on New game's.
		canvas.pointerReleased(120, 150);
		tap(120, 118);
		assertEquals(0, board(saved()).getMoves());
		assertEquals(0, saved()[0]);
		// The close icon closes the menu, and digits go to the board again.
		key(-6);
		tap(180, 102);
		key(Canvas.KEY_NUM5);
		assertEquals(5, saved()[0]);
		key(-6);
		tap(120, 150);
		// New game replaces the whole board.
		assertFalse(Arrays.equals(state(0), saved()));
		assertEquals(51, board(saved()).getEmpty());
		// Down stops at Exit, the last item.
		key(-6);
		keys(Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
		assertTrue(midlet.isClosed());
	}

	@Test
	public void exitSavesTheGame() throws Exception {
		load(state(0));
		key(Canvas.KEY_NUM5);
		key(-7);
		assertTrue(midlet.isClosed());
		assertEquals(5, RecordStore.openRecordStore("GameState", false).getRecord(1)[0]);
	}

	@Test
	public void resumesWhenShownAgain() throws Exception {
		byte[] state = state(0, 1);
		// Low byte of the seconds: the saved game is 100 seconds in.
		state[85] = 100;
		load(state);
		key(Canvas.KEY_NUM5);
		// Hidden and shown again, the game goes on with its moves and clock.
		canvas.hideNotify();
		canvas.showNotify();
		keys(Canvas.RIGHT);
		key(Canvas.KEY_NUM6);
		byte[] saved = saved();
		assertEquals(5, saved[0]);
		assertEquals(6, saved[1]);
		assertEquals(2, board(saved).getMoves());
		assertTrue(board(saved).getElapsedSeconds() >= 100);
		// A solved game shows the victory dialog again, which keeps the entries.
		saved[1] = SOLUTION[1];
		saved[0] = SOLUTION[0];
		load(saved);
		// Ignored while the victory dialog is up.
		key(Canvas.KEY_NUM0);
		assertEquals(SOLUTION[1], saved()[1]);
	}

	@Test
	public void laysOutAgainInLandscape() throws Exception {
		load(state(80));
		// 21-pixel tiles from (33, 25); the selector's dial from (103, 51).
		canvas.sizeChanged(320, 240);
		// The middle of cell 80, the last.
		tap(33 + 8 * 21 + 10, 25 + 8 * 21 + 10);
		// The middle of the centre dial cell, digit 5.
		tap(103 + 38 + 19, 51 + 38 + 19);
		assertEquals(5, saved()[80]);
		// Turned back while hidden: shown again, it lays out for the portrait screen.
		canvas.hideNotify();
		canvas.sizeChanged(240, 320);
		canvas.showNotify();
		tapCell(80);
		tapDigit(6);
		assertEquals(6, saved()[80]);
	}

	@Test
	public void boardRules() {
		byte[] columns = state();
		// Swaps within a row. The row still holds each digit once, but the first two columns
		// don't.
		columns[0] = columns[1];
		columns[1] = state()[0];
		assertFalse(board(columns).isComplete());
		byte[] rows = state();
		// Swaps within a column, so the first two rows break.
		rows[0] = rows[9];
		rows[9] = state()[0];
		assertFalse(board(rows).isComplete());
		byte[] boxes = state();
		for (int i = 0; i < 81; i++) {
			// (r + c) mod 9 + 1 completes every row and column, but the top-left box holds 3 three
			// times.
			boxes[i] = (byte) ((i / 9 + i % 9) % 9 + 1);
		}
		assertFalse(board(boxes).isComplete());
		assertTrue(board(state()).isComplete());
		byte[] state = state(3, 4);
		// Under 10, so cell 3 is an open cell holding the entry 7.
		state[3] = 7;
		state[81] = 12;
		// Seconds 256 (1 in the second byte). Cell 4 stays empty, so the clock runs and reads 256
		// when read back at once.
		state[86] = 1;
		assertArrayEquals(state, board(state).getState());
	}

	@Test
	public void generatesSolvablePuzzles() {
		byte[] puzzle = SudokuGenerator.newPuzzle();
		// Two random puzzles are taken to differ.
		assertFalse(Arrays.equals(puzzle, SudokuGenerator.newPuzzle()));
		for (int i = 0; i < 81; i++) {
			assertFalse(puzzle[i] != 0 && SudokuView.conflicts(puzzle, i, puzzle[i]));
		}
		// Backtracking finds a completion of the givens.
		assertTrue(solve(puzzle, 0));
	}

	static boolean solve(byte[] grid, int cell) {
		if (cell == 81) {
			return true;
		}
		if (grid[cell] != 0) {
			return solve(grid, cell + 1);
		}
		for (int number = 1; number <= 9; number++) {
			if (!SudokuView.conflicts(grid, cell, number)) {
				grid[cell] = (byte) number;
				if (solve(grid, cell + 1)) {
					return true;
				}
			}
		}
		grid[cell] = 0;
		return false;
	}

	@Test
	public void selectorTakesReleaseOnPressedKeyAndStopsAtEdges() throws Exception {
		load(state(0));
		tapCell(0);
		canvas.pointerPressed(82, 100);
		// Pressed on 1, released on 2: no click.
		canvas.pointerReleased(120, 100);
		assertEquals(0, saved()[0]);
		// The first arrow highlights 5; right and up stop at the edges.
		keys(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.UP, Canvas.UP, Canvas.FIRE);
		assertEquals(3, saved()[0]);
	}

	@Test
	public void imageLoader() {
		// A missing resource gives null.
		assertNull(ImageLoader.getInstance().loadImage("/medium/none.png"));
		javax.microedition.lcdui.Image image = ImageLoader.scaleImage(
				ImageLoader.getInstance().loadImage("/medium/board_tiles.png"), 30, 10);
		assertEquals(30, image.getWidth());
		assertEquals(10, image.getHeight());
		// The last tile, the selected cell's, stays last.
		int[] pixel = new int[1];
		// At 30x10 the three tiles are 10 pixels wide, and x 25 lies in the third.
		image.getRGB(pixel, 0, 1, 25, 5, 1, 1);
		assertEquals(0xfffff096, pixel[0]);
	}
}
