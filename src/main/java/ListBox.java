/*
 * Scrollable list of rows whose cell texts live in a static pool shared by every ListBox. addText
 * stores a string, works out where it must be cut to fit a column with "...", and returns its pool
 * index, which each Row keeps per column. init must run before addRow, because it sets the column
 * widths and the row array. clear resets the list counters and drops the whole shared pool.
 * moveSelection keeps the scroll window following the selection, and drawText renders a pooled
 * text, optionally scrolling truncated ones as a marquee.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ListBox {
	public Row[] rows;
	public int itemHeight;
	public int itemWidth;
	public int listWidth;

	public int visibleCount;
	public int selectedIndex;
	public int scrollOffset;
	public int itemTotal;
	public int itemSpacing;
	/**
	 * Static, so every list and drawText measure with the font from the latest constructor or init
	 * call.
	 */
	private static Font font;
	public int columnCount;
	public int[] columnWidths;

	private int areaHeight;
	/**
	 * Parallel pool arrays indexed by text index. truncateAt is the prefix length drawn before
	 * "..." (0 means the text fits), and scrollPixels is the marquee offset, which is 0 or
	 * negative.
	 */
	private static String[] texts;
	private static int[] truncateAt;
	private static int[] scrollPixels;

	public ListBox() {
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	public final void init(int listWidth, int areaHeight, Font f, int itemWidth, int itemHeight,
						   int itemSpacing, int[] columnWidths) {
		ListBox.font = f;

		this.selectedIndex = 0;
		this.scrollOffset = 0;

		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.itemSpacing = itemSpacing;

		this.itemTotal = 0;

		this.columnCount = columnWidths.length;
		this.columnWidths = columnWidths;
		this.rows = new Row[10];

		this.listWidth = listWidth;
		this.areaHeight = areaHeight;

		// Counts the rows that fit when spacing sits between rows; e.g. area 100, rows 20 high and
		// spacing 5 give 105 / 25 = 4.
		this.visibleCount = (this.areaHeight + this.itemSpacing) / (this.itemHeight + this.itemSpacing);
	}

	public final void clear() {
		this.selectedIndex = 0;
		this.scrollOffset = 0;

		this.itemTotal = 0;

		// Because the pool is static, this invalidates the text indexes held by every other
		// ListBox too.
		scrollPixels = null;
		truncateAt = null;
		texts = null;
	}

	public final void addRow(int rowId, String[] cells) {
		if (this.itemTotal == this.rows.length) {
			Row[] newRows = new Row[this.rows.length + 10];
			System.arraycopy(this.rows, 0, newRows, 0, this.rows.length);
			this.rows = newRows;
		}

		int[] cellIndex = new int[this.columnCount];

		for (int c = this.columnCount - 1; c >= 0; c--) {
			cellIndex[c] = addText(cells[c], this.columnWidths[c]);
		}

		this.rows[this.itemTotal++] = new Row(this, rowId, cellIndex);

		// If the selection sat on the previous last row and the rows now overflow the window,
		// scroll one row to keep the one-row margin. E.g. with 4 visible, offset 0 and selection
		// 3, adding a fifth row moves the offset to 1.
		if (this.selectedIndex == this.itemTotal - 2
				&& this.scrollOffset + this.visibleCount < this.itemTotal) {
			this.scrollOffset++;
		}
	}

	public static int addText(String text, int maxWidth) {
		int newIndex;

		if (scrollPixels != null) {
			int freeIndex = -1;

			// Scans from the end for a null slot. After the first text lands at 0, the next ones
			// take 9, 8, … 1; then growing by 10 yields 10, and the scan restarts from 19.
			for (int i = texts.length - 1; i >= 0; i--) {
				if (texts[i] == null) {
					freeIndex = i;

					break;
				}
			}

			if (freeIndex == -1) {
				freeIndex = texts.length;
				String[] newTexts = new String[freeIndex + 10];
				System.arraycopy(texts, 0, newTexts, 0, freeIndex);
				texts = newTexts;
				int[] newTruncate = new int[freeIndex + 10];
				System.arraycopy(truncateAt, 0, newTruncate, 0, freeIndex);
				truncateAt = newTruncate;
				int[] newScroll = new int[freeIndex + 10];
				System.arraycopy(scrollPixels, 0, newScroll, 0, freeIndex);
				scrollPixels = newScroll;
			}

			newIndex = freeIndex;
		} else {
			// First text since clear, or ever: allocate all three arrays at 10 slots.
			texts = new String[10];
			truncateAt = new int[10];
			scrollPixels = new int[10];
			newIndex = 0;
		}

		texts[newIndex] = text;
		scrollPixels[newIndex] = 0;

		if (font.stringWidth(texts[newIndex]) > maxWidth) {
			// left and right bound the prefix length, and the search starts from the midpoint. The
			// loop stops on an exact width match or when a bound stops moving, leaving truncateAt
			// at the last probe.
			int right = texts[newIndex].length() - 1;
			int left = 1;
			truncateAt[newIndex] = right + 1 >> 1;

			// Binary search for the longest prefix that fits together with "..."
			for (int truncatedWidth = font.stringWidth(
					texts[newIndex].substring(0, truncateAt[newIndex]).concat("..."));
				 truncatedWidth != maxWidth; truncatedWidth = font.stringWidth(
					texts[newIndex].substring(0, truncateAt[newIndex]).concat("..."))
			) {
				if (truncatedWidth > maxWidth) {
					if (right == truncateAt[newIndex]) {
						break;
					}

					right = truncateAt[newIndex];
				} else {
					if (left == truncateAt[newIndex]) {
						break;
					}

					left = truncateAt[newIndex];
				}

				truncateAt[newIndex] = left + right >> 1;
			}
		} else {
			// 0 marks a text that fits whole, which drawText checks to choose between plain and
			// truncated drawing.
			truncateAt[newIndex] = 0;
		}

		return newIndex;
	}

	public static String getText(int index) {
		return texts[index];
	}

	/**
	 * Direction 2 moves up and 8 moves down, matching CodeMapper's results; other values do
	 * nothing. Moving up onto the top visible row scrolls up when possible, and moving down onto
	 * the bottom visible row scrolls down while rows remain below.
	 */
	public final void moveSelection(int direction) {
		if (direction == 2) {
			if (this.selectedIndex > 0) {
				this.selectedIndex--;

				if (this.scrollOffset > 0 && this.selectedIndex == this.scrollOffset) {
					this.scrollOffset--;

					return;
				}
			}
		} else if (direction == 8 && this.selectedIndex < this.itemTotal - 1) {
			this.selectedIndex++;

			if (this.scrollOffset + this.visibleCount < this.itemTotal
					&& this.selectedIndex == this.scrollOffset + this.visibleCount - 1) {
				this.scrollOffset++;
			}
		}
	}

	public static void drawText(Graphics g, int textIndex, int x, int y, int width, int height,
								int anchor, boolean animate) {
		g.setFont(font);
		g.setClip(x, y, width, height);

		boolean isTruncated;

		// Alignment anchors apply only to untruncated text; truncated or scrolling text is always
		// drawn left-aligned from x.
		if (truncateAt[textIndex] == 0) {
			isTruncated = false;

			if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
				x += width;
				anchor = Graphics.TOP | Graphics.RIGHT;
			} else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
				x += width >> 1;
				anchor = Graphics.TOP | Graphics.HCENTER;
			}
		} else {
			isTruncated = true;
		}

		if (!animate) {
			// Drawing without animation restarts the marquee from the left.
			scrollPixels[textIndex] = 0;

			if (isTruncated) {
				String truncatedText =
						texts[textIndex].substring(0, truncateAt[textIndex]).concat("...");
				g.drawString(truncatedText, x, y, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(texts[textIndex], x, y, anchor);
			}
		} else if (!isTruncated) {
			g.drawString(texts[textIndex], x, y, anchor);
		} else {
			// One marquee cycle is the text plus four spaces; at 2 px per call, a 100 px cycle
			// resets to 0 after 50 calls.
			int textWidth = font.stringWidth(new StringBuffer(String.valueOf(texts[textIndex])).append("    ")
					.toString());

			scrollPixels[textIndex] -= 2;

			if (textWidth + scrollPixels[textIndex] <= 0) {
				scrollPixels[textIndex] = 0;
			}

			g.drawString(new StringBuffer(String.valueOf(texts[textIndex])).append("    ").toString(), x +
					scrollPixels[textIndex], y, Graphics.TOP | Graphics.LEFT);

			// Once the trailing gap enters the clip, a second copy follows so the loop looks
			// continuous.
			if (textWidth + scrollPixels[textIndex] < width) {
				g.drawString(texts[textIndex], x + scrollPixels[textIndex] + textWidth,
						y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
