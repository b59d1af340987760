/*
 * Runs a full-screen Sudoku game screen: it builds its views once on first show, sizes them to the
 * screen, sends pointer and key input to whichever overlay is visible, and saves and restores the
 * board in a record store. Each showNotify loads the saved game, refreshes the status texts and
 * starts a timer that redraws every 20 ms and updates the clock every second. hideNotify stops
 * that timer and saves the game unless the midlet has been closed. Whether the number selector,
 * options dialog or victory dialog is visible decides where input goes and whether Exit or Back
 * takes the right soft-key slot.
 */
package scare;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SudokuCanvas extends GameCanvas {
	private Midlet midlet;
	private Timer timer;
	private Layout layout;
	private ImageView titleView;
	private Button exitButton;
	private Button backButton;
	private Button optionsButton;
	private ImageView closeView;
	private SudokuView board;
	private StatusView emptyView;
	private StatusView movesView;
	private StatusView timeView;
	private NumberSelector numberSelector;
	private VictoryDialog victoryDialog;
	private OptionsDialog optionsDialog;

	public SudokuCanvas(Midlet midlet) {
		// Passing false keeps key events flowing to keyPressed, keyRepeated and keyReleased
		// instead of having GameCanvas suppress them.
		super(false);
		setFullScreenMode(true);
		this.midlet = midlet;
	}

	protected void showNotify() {
		// showNotify runs on every show, so the views are built only while board is still null;
		// later shows reuse them.
		if (board == null) {
			int screenWidth = getWidth();
			int screenHeight = getHeight();
			
			layout = new Layout(screenWidth, screenHeight);
			
			titleView = new ImageView(loadImage("/title.png", screenWidth, screenHeight));
			layout.addView(titleView);
			
			// A single listener serves all three buttons and tells them apart by identity.
			Button.Listener buttonListener = new Button.Listener() {
				public void onClick(Button button) {
					if (button == exitButton) {
						midlet.close();
					} else if (button == backButton) {
						onBackPressed();
					} else if (button == optionsButton) {
						showOptions();
					}
				}
			};
			
			exitButton = new Button("Exit", buttonListener);
			layout.addView(exitButton);

			backButton = new Button("Back", buttonListener);
			// Exit and Back occupy the same corner, and updateButtons swaps which one is visible.
			backButton.setVisible(false);
			layout.addView(backButton);

			optionsButton = new Button("Options", buttonListener);
			layout.addView(optionsButton);
			
			board = new SudokuView(new SudokuView.Listener() {
				public void onCellSelected() {
					showNumberSelector();
				}
				public void onSetNumber() {
					// Digit keys can set a number while the selector is hidden, so the selector is
					// closed only if it is open.
					if (numberSelector.isVisible()) {
						hideNumberSelector();
					}
					updateStatus();
					if (board.isComplete()) {
						showVictory();
					}
				}
			});
			layout.addView(board);
			
			emptyView = new StatusView(loadImage("/empty.png", screenWidth, screenHeight));
			layout.addView(emptyView);

			movesView = new StatusView(loadImage("/moves.png", screenWidth, screenHeight));
			layout.addView(movesView);

			timeView = new StatusView(loadImage("/time.png", screenWidth, screenHeight));
			layout.addView(timeView);
			
			Image numberSelectorImage = loadImage("/dial.png", screenWidth, screenHeight);
			Image controlImage = loadImage("/dial_c.png", screenWidth, screenHeight);

			// Integer division comes first: a 61x20 dial with a 16-pixel control image gives 30*3
			// = 90 wide and 20*3+16 = 76 high.
			int selectorWidth = numberSelectorImage.getWidth() / 2 * 3;
			int selectorHeight = (numberSelectorImage.getHeight() * 3) + controlImage.getHeight();
			numberSelector = new NumberSelector(selectorWidth, selectorHeight, numberSelectorImage, controlImage,
									 new NumberSelector.Listener() {
				public void numberSelected(int number) {
					board.setNumber(number);
				}
			});
			numberSelector.setVisible(false);
			layout.addView(numberSelector);
			
			victoryDialog = new VictoryDialog(loadImage("/victory.png", screenWidth, screenHeight));
			victoryDialog.setVisible(false);
			layout.addView(victoryDialog);
			
			Image optionsDialogTiles = loadImage("/panel.png", screenWidth, screenHeight);
			optionsDialog = new OptionsDialog(optionsDialogTiles,
					new OptionsDialog.Listener() {
				public void onItemClick(int itemIndex) {
					hideOptions();
					
					// Item 0 restarts, item 1 starts a new puzzle and item 2 closes the midlet.
					// Both game cases clear any victory dialog and refresh the counters and clock
					// at once rather than waiting for the next tick.
					switch (itemIndex) {
					case 0:
						board.restart();
						victoryDialog.setVisible(false);
						updateStatus();
						updateTimeText();
						break;
					case 1:
						board.newGame(SudokuGenerator.newPuzzle());
						victoryDialog.setVisible(false);
						updateStatus();
						updateTimeText();
						break;
					case 2:
						midlet.close();
						break;
					}
				}
			});
			optionsDialog.setVisible(false);
			layout.addView(optionsDialog);

			closeView = new ImageView(loadImage("/close.png", screenWidth, screenHeight),
					new ImageView.Listener() {
				public void onClick() {
					onBackPressed();
				}
			});
			closeView.setVisible(false);
			layout.addView(closeView);

			// Layout happens here only at creation; later size changes come through sizeChanged.
			layoutViews(screenWidth, screenHeight);
		}
		
		// Loading runs on every show, so the board is restored from the store even when the views
		// already existed.
		loadGameState();
		updateStatus();
		startTimers();
	}

	protected void hideNotify() {
		stopTimers();
		
		if (!midlet.isClosed()) {
			saveGameState();
		}
	}

	protected void sizeChanged(int width, int height) {
		// The timers only run while shown. Hidden, timer is null but the views still get the new
		// size; before the first showNotify the views don't exist yet and board is null.
		if (timer != null) {
			stopTimers();
			layoutViews(width, height);
			startTimers();
		} else if (board != null) {
			layoutViews(width, height);
		}
	}

	private void startTimers() {
		// The Graphics object is fetched once and captured by the render task, so the small font
		// set here lasts for the whole run of this timer.
		final Graphics graphics = this.getGraphics();
		if (isSmallScreen(getWidth(), getHeight())) {
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		}

		timer = new Timer();
		// Both tasks share the single thread of one Timer, so a slow frame also delays the clock
		// update. Redraws use fixed delay, while the clock uses fixed rate.
		timer.schedule(new TimerTask() {
			public void run() {
				renderFrame(graphics);
			}
		}, 0, 20);
        
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				updateTimeText();
			}
		}, 0, 1000);
	}

	private void stopTimers() {
		// The timer is dropped after cancelling, and sizeChanged tests it for null to tell whether
		// the screen is shown.
		timer.cancel();
		timer = null;
	}

	public void saveGameState() {
		if (board == null) {
			return;
		}
		
		try {
			RecordStore gameStateStore = RecordStore.openRecordStore("GameState", true);
			// Record ids start at 1, so an empty placeholder record is added first to give
			// setRecord(1) a target.
			if (gameStateStore.getNumRecords() == 0) {
				gameStateStore.addRecord(null, 0, 0);
			}
			
			byte[] gameState = board.getState();
			gameStateStore.setRecord(1, gameState, 0, gameState.length);
			// Each open counts, so each save and load closes the store again.
			gameStateStore.closeRecordStore();
			
		} catch (RecordStoreException e) {
		}
	}

	public void loadGameState() {
		if (board == null) {
			return;
		}
		
		try {
			RecordStore gameStateStore = RecordStore.openRecordStore("GameState", true);
			// An empty store means no saved game, so a fresh puzzle is generated. Otherwise the
			// saved board is restored, and a puzzle saved already complete shows the victory
			// dialog again.
			if (gameStateStore.getNumRecords() == 0) {
				board.newGame(SudokuGenerator.newPuzzle());
			} else {
				byte[] gameState = gameStateStore.getRecord(1);

				board.setState(gameState);
				
				if (board.isComplete()) {
					showVictory();
				}
			}
			gameStateStore.closeRecordStore();

		} catch (RecordStoreException e) {
		}
	}

	private void updateStatus() {
		emptyView.setText(String.valueOf(board.getEmpty()));
		movesView.setText(String.valueOf(board.getMoves()));
	}

	protected void pointerPressed(int x, int y) {
		dispatchPointer(0, x, y);
	}

	protected void pointerDragged(int x, int y) {
		dispatchPointer(1, x, y);
	}

	protected void pointerReleased(int x, int y) {
		dispatchPointer(2, x, y);
	}

	/**
	 * Codes are 0 pressed, 1 dragged and 2 released. The three buttons always see the event, and
	 * then only one overlay or the board does. While options are open, the close view gets first
	 * chance and the dialog only receives events the close view did not consume.
	 */
	private void dispatchPointer(int event, int x, int y) {
		optionsButton.handlePointerEvent(event, x, y);
		exitButton.handlePointerEvent(event, x, y);
		backButton.handlePointerEvent(event, x, y);
		
		if (optionsDialog.isVisible()) {
			if (!closeView.handlePointerEvent(event, x, y)) {
				optionsDialog.handlePointerEvent(event, x, y);
			}
		} else if (victoryDialog.isVisible()) {
			// The victory dialog swallows pointer input.
		} else if (numberSelector.isVisible()) {
			numberSelector.handlePointerEvent(event, x, y);
		} else {
			board.handlePointerEvent(event, x, y);
		}
	}

	protected void keyPressed(int keyCode) {
		dispatchKey(0, keyCode);
	}

	protected void keyRepeated(int keyCode) {
		dispatchKey(1, keyCode);
	}

	protected void keyReleased(int keyCode) {
		dispatchKey(2, keyCode);
	}

	/**
	 * keyType is 0 pressed, 1 repeated and 2 released. Digits are ignored while options are open.
	 * Elsewhere a digit sets a number only on press, so a repeat or release does not enter it
	 * again.
	 */
	private void dispatchKey(int keyType, int keyCode) {
		// -6 and -7 are the left and right soft keys.
		if (keyCode == -6) {
			optionsButton.keyEvent(keyType);
		} else if (keyCode == -7) {
			if (exitButton.isVisible()) {
				exitButton.keyEvent(keyType);
			} else if (backButton.isVisible()) {
				backButton.keyEvent(keyType);
			}
		} else if (optionsDialog.isVisible()) {
			int number = getNumber(keyCode);
			if (number < 0) {
				optionsDialog.keyEvent(keyType, getViewKey(keyCode));
			}
		} else if (victoryDialog.isVisible()) {
			// The victory dialog swallows key input.
		} else {
			int number = getNumber(keyCode);
			if (number >= 0) {
				if (keyType == 0) {
					board.setNumber(number);
				}
			} else if (numberSelector.isVisible()) {
				numberSelector.keyEvent(keyType, getViewKey(keyCode));
			} else {
				board.keyEvent(keyType, getViewKey(keyCode));
			}
		}
	}

	public int getNumber(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM0: return 0;
		case Canvas.KEY_NUM1: return 1;
		case Canvas.KEY_NUM2: return 2;
		case Canvas.KEY_NUM3: return 3;
		case Canvas.KEY_NUM4: return 4;
		case Canvas.KEY_NUM5: return 5;
		case Canvas.KEY_NUM6: return 6;
		case Canvas.KEY_NUM7: return 7;
		case Canvas.KEY_NUM8: return 8;
		case Canvas.KEY_NUM9: return 9;
		}
		
		return -1;
	}

	public int getViewKey(int keyCode) {
		// Maps game actions to view keys: up 0, down 1, left 2, right 3 and fire 4; any other
		// action gives -1.
		int action = getGameAction(keyCode);
		switch (action) {
		case Canvas.FIRE: return 4;
		case Canvas.UP: return 0;
		case Canvas.LEFT: return 2;
		case Canvas.RIGHT: return 3;
		case Canvas.DOWN: return 1;
		}
		
		return -1;
	}

	private static boolean isNarrow(int width, int height) {
		return width < height;
	}

	private static boolean isSmallScreen(int width, int height) {
		int min = Math.min(width, height);
		int max = Math.max(width, height);
		// The screen counts as small if its shorter side is under 240 or its longer side is under
		// 320: 240x320 is not small, but 240x300 is.
		return min < 240 || max < 320;
	}

	private synchronized void layoutViews(int width, int height) {
		// Portrait screens give each button a third of the width, and landscape screens a quarter.
		int buttonWidth = isNarrow(width, height) ? width / 3 : width / 4;
		int buttonHeight = buttonHeight(width, height);
		
		exitButton.setSize(buttonWidth, buttonHeight);
		exitButton.setRight(width);
		exitButton.setBottom(height);
		exitButton.invalidate();

		backButton.setSize(buttonWidth, buttonHeight);
		backButton.setRight(width);
		backButton.setBottom(height);
		backButton.invalidate();
		
		optionsButton.setSize(buttonWidth, buttonHeight);
		optionsButton.setLeft(0);
		optionsButton.setBottom(height);
		optionsButton.invalidate();
		
		Image tilesImage = loadImage("/board_tiles.png", width, height);
		// In landscape a quarter of the width, less 4 pixels, is kept for the status column.
		// maxHeight removes the title band (height/10), the button row, and in portrait also the
		// status row (height/10 - 4).
		int maxWidth = isNarrow(width, height) ? width : width * 3 / 4 - 4;  
		int maxHeight = height - height / 10 - buttonHeight(width, height) - (isNarrow(width, height) ? height / 10 - 4 : 0);
		int min = Math.min(maxWidth, maxHeight);
		// The board is nine tiles plus a 1-pixel edge. With 30-pixel tiles and min 200: 30*200/271
		// = 22, made odd to 21, so boardSize becomes 9*21+1 = 190. Tile height is always forced
		// odd.
		int boardSize = 9 * tilesImage.getHeight() + 1;
		if (boardSize != min) {
			int newHeight = tilesImage.getHeight() * min / boardSize;
			if (newHeight % 2 == 0) {
				newHeight--;
			}
			
			if (newHeight != tilesImage.getHeight()) {
				// The ratio is taken in integers first: a 300x30 strip gives a ratio of 10, so
				// 21-pixel tiles give a 210-pixel-wide image.
				int newWidth = tilesImage.getWidth() / tilesImage.getHeight() * newHeight;
				tilesImage = ImageLoader.scaleImage(tilesImage, newWidth, newHeight);
				boardSize = 9 * tilesImage.getHeight() + 1;
			}
		}

		// In landscape the board plus a third of its width, which is room for the status column,
		// is centred as one block.
		board.setLeft(isNarrow(width, height) ?
				(width - boardSize) / 2 :
				(width - boardSize * 4 / 3) / 2);
		// The board sits below the title band, centred in the height left over. Everything after
		// this reads board.top, left, right, bottom or height, so the board must be placed first.
		board.setTop(height / 10 + ((maxHeight - boardSize) / 2));
		board.setBoardSize(boardSize);
		board.setBoardImage(tilesImage);
		
		titleView.setLeft(0);
		titleView.setTop(0);
		titleView.setWidth(width);
		// The title fills the whole strip above the board.
		titleView.setHeight(board.top);
		titleView.invalidate();
		
		// Each status view is a third of the board width. In portrait they sit in a row under the
		// board; in landscape they are stacked to its right, centred on its middle.
		int statusWidth = board.width / 3;
		int statusHeight = height / 10 - 4;
		
		emptyView.setSize(statusWidth, statusHeight);
		movesView.setSize(statusWidth, statusHeight);
		timeView.setSize(statusWidth, statusHeight);
		
		if (isNarrow(width, height)) {
			emptyView.setLeft(board.left);
			movesView.setLeft(emptyView.right);
			timeView.setLeft(movesView.right);

			emptyView.setTop(board.bottom);
			movesView.setTop(board.bottom);
			timeView.setTop(board.bottom);
		} else {
			int left = board.right + 2;
			int top = board.top + board.height / 2 - statusHeight * 3 / 2;
			
			emptyView.setLeft(left);
			movesView.setLeft(left);
			timeView.setLeft(left);

			emptyView.setTop(top);
			movesView.setTop(emptyView.bottom);
			timeView.setTop(movesView.bottom);
		}
		
		emptyView.invalidate();
		movesView.invalidate();
		timeView.invalidate();
		
		// The overlays are centred on the screen horizontally and on the board vertically.
		numberSelector.setLeft((width - numberSelector.width) / 2);
		numberSelector.setTop(board.top + (board.height - numberSelector.height) / 2);
		numberSelector.invalidate();
		
		victoryDialog.setLeft((width - victoryDialog.width) / 2);
		victoryDialog.setTop(board.top + (board.height - victoryDialog.height) / 2);
		victoryDialog.invalidate();

		optionsDialog.setLeft((width - optionsDialog.width) / 2);
		optionsDialog.setTop(board.top + (board.height - optionsDialog.height) / 2);
		optionsDialog.invalidate();

		// The close view is centred on the options dialog's top-right corner.
		closeView.setLeft(optionsDialog.right - closeView.width / 2);
		closeView.setTop(optionsDialog.top - closeView.height / 2);
		closeView.invalidate();
		
		layout.setSize(width, height);
		layout.invalidate();
	}

	private int buttonHeight(int width, int height) {
		return isNarrow(width, height) ? height / 13 : height / 10;
	}

	private void updateButtons() {
		// Back replaces Exit whenever an overlay it can dismiss is open.
		if (numberSelector.isVisible() || optionsDialog.isVisible()) {
			exitButton.setVisible(false);
			backButton.setVisible(true);
		} else {
			backButton.setVisible(false);
			exitButton.setVisible(true);
		}
	}

	private void hideNumberSelector() {
		numberSelector.setVisible(false);
		updateButtons();
	}

	private void showVictory() {
		if (numberSelector.isVisible()) {
			hideNumberSelector();
		}
		victoryDialog.setVisible(true);
		// Moves and elapsed time are captured at the moment of victory for the dialog to show.
		victoryDialog.moves = board.getMoves();
		victoryDialog.seconds = board.getElapsedSeconds();
	}

	private void hideOptions() {
		optionsDialog.setVisible(false);
		closeView.setVisible(false);
		updateButtons();
	}

	private Image loadImage(String fileName, int width, int height) {
		Image image = null;
		// Small screens try the small asset first and fall back to the medium one when loading
		// returns null.
		if (isSmallScreen(width, height)) {
			image = ImageLoader.getInstance().loadImage("/small" + fileName);
		}
		if (image == null) {
			image = ImageLoader.getInstance().loadImage("/medium" + fileName);
		}
		return image;
	}
	
	private void renderFrame(Graphics graphics) {
		// The frame is drawn and flushed only when the layout reports a change, but update runs on
		// every tick.
		if (layout.needsRendering()) {
			layout.render(graphics);
			flushGraphics();
		}
		
		layout.update();
	}

	private void updateTimeText() {
		long seconds = board.getElapsedSeconds();
		
		// 125 seconds gives minutes 2 and seconds 5, shown as "02:05". Past 99 minutes the text
		// simply grows beyond five characters.
		long minutes = seconds / 60;
		seconds %= 60;

		StringBuffer timeText = new StringBuffer(5);
		if (minutes < 10) {
			timeText.append('0');
		}
		timeText.append(minutes);
		timeText.append(':');
		if (seconds < 10) {
			timeText.append('0');
		}
		timeText.append(seconds);
		
		timeView.setText(timeText.toString());
		
	}

	private void onBackPressed() {
		// Back closes the options first; otherwise it closes the number selector.
		if (optionsDialog.isVisible()) {
			hideOptions();
		} else {
			hideNumberSelector();
		}
	}

	private void showOptions() {
		if (numberSelector.isVisible()) {
			hideNumberSelector();
		}
		optionsDialog.setVisible(true);
		// Without a pointer, the first item is highlighted for keypad navigation. With one, the
		// close view is shown instead.
		if (!hasPointerEvents()) {
			optionsDialog.highlightItem(0);
		} else {
			closeView.setVisible(true);
		}
		updateButtons();
	}

	private void showNumberSelector() {
		numberSelector.setVisible(true);
		if (!hasPointerEvents()) {
			// Without a pointer, key 5 is preset as pressed on the selector.
			numberSelector.setKeyPressed(5);
		}
		updateButtons();
	}
}
