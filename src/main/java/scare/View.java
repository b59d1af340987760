package scare;

import javax.microedition.lcdui.Graphics;

/**
 * The base of every view: a rectangle of the screen that draws itself. The canvas reads the edges
 * and the size directly; the setters keep them consistent.
 */
public abstract class View {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int width;
	public int height;
	/** Set by invalidate and gathered by Layout.update, so that the next frame is drawn. */
	boolean invalidated;
	/** The item under the pointer press, until the release; views that take keys highlight it. */
	protected int pressedItem = -1;
	private boolean visible = true;

	public void setLeft(int left) {
		this.left = left;
		// right and bottom always follow from left, top and the size, since every setter goes
		// through setLeft or setTop.
		right = left + width;
	}

	public void setTop(int top) {
		this.top = top;
		bottom = top + height;
	}

	public void setRight(int right) {
		// Keeps the width and moves the left edge.
		setLeft(right - width);
	}

	public void setBottom(int bottom) {
		setTop(bottom - height);
	}

	public void setWidth(int width) {
		this.width = width;
		// Keeps the left edge and moves the right.
		setLeft(left);
	}

	public void setHeight(int height) {
		this.height = height;
		setTop(top);
	}

	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		// Hiding also needs a redraw, to clear where the view was.
		invalidate();
	}

	public boolean isVisible() {
		return visible;
	}

	public void invalidate() {
		invalidated = true;
	}

	/**
	 * Event codes: 0 press, 1 drag, 2 release. Answers whether the event landed on the visible
	 * view. An item is clicked only by a release on the same item as the press, since the press
	 * that opened this view went to another one.
	 */
	public boolean handlePointerEvent(int event, int x, int y) {
		// right and bottom are exclusive.
		boolean inside = visible && x >= left && x < right && y >= top && y < bottom;
		// Outside or hidden gives -1, so a press there clears the highlight.
		int item = inside ? itemAt(x - left, y - top) : -1;
		if (event == 0) {
			pressedItem = item;
			invalidate();
		} else if (event == 2) {
			// A drag (1) changes nothing. Only the release compares with the press.
			int pressed = pressedItem;
			pressedItem = -1;
			invalidate();
			if (item >= 0 && item == pressed) {
				click(item);
			}
		}
		return inside;
	}

	/** The item at a point relative to the view; a plain view is one item. */
	protected int itemAt(int x, int y) {
		return 0;
	}

	protected void click(int item) {
	}

	public abstract void render(Graphics graphics);

	/** Draws text centred on y, since text can't be anchored with VCENTER. */
	protected static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
		// Moves the top up by half the font's height, so the middle of the text lies on y.
		graphics.drawString(text, x, y - graphics.getFont().getHeight() / 2, anchor | Graphics.TOP);
	}
}
