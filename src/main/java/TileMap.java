/*
 * Loads a binary .sce scene resource into tile layers, a collision grid and a list of placed
 * extras with typed attributes, then draws layers scrolled to a pixel position. load reads the
 * whole resource into a byte array, parses it with little-endian helpers that advance readPos, and
 * then drops the array; header flag bits decide which sections follow. Tile images are registered
 * with ImageCache by name and referenced through spriteIds. drawLayer either draws visible tiles
 * straight to the screen or keeps a per-layer off-screen buffer, used as a ring of tiles, that is
 * patched only along its edges as the view scrolls.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	// 全局变量
	private InputStream m_is;
	private int m_iDataLen; // 文件长度
	private byte[] m_byData; // 数据存储
	private int readPos; // 读字节指针

	private byte lastByte;
	private short lastShort;
	private int lastInt;
	private String lastString;

	// 地图数据
	private short m_sFlags; // 状态
	public int mapCols; // 宽度
	public int mapRows; // 高度
	public byte tileW; // pixels/col
	public byte tileH; // pixels/row

	private int[] layerCols; // layers' width
	private int[] layerRows; // layers' height
	/**
	 * Defaults only; the constructor replaces both, and they set visibleCols and visibleRows in
	 * load.
	 */
	private int m_iScreenWidth = 240;
	private int m_iScreenHeight = 320;
	private int visibleCols; // 当前显示的瓦片数
	private int visibleRows;
	private byte[][] cells; // 碰撞表
	private int spriteCount; // 精灵数
	private String[] spriteNames; // 资源名
	private int[] spriteIds; // 资源编号

	private String[] previousSpriteNames; // 上次加载的资源名

	/**
	 * When set, a layer repeats on that axis and tileAt folds indices back into range; readLayers
	 * starts them false.
	 */
	private boolean[] wrapX;
	private boolean[] wrapY;
	public int layerTotal;

	/**
	 * Points at the shared tileResult array returned by tileAt.
	 */
	private int[] tileInfo;

	/**
	 * Map column or row of the strip redrawn during a one-tile scroll of a cached layer.
	 */
	private int edgeTile;
	/**
	 * Ring row offset the column strip uses, matching where layerOffsetY ends after the same draw.
	 */
	private int nextRowOffset;

	private boolean[] layerCached;
	private Graphics[] layerGraphics;
	private Image[] layerImages;
	/**
	 * firstCol and firstRow from the previous drawLayer call for each layer; the cached path
	 * compares them to decide how much to repaint.
	 */
	private int[] layerLastX;
	private int[] layerLastY;
	/**
	 * Buffer tile that holds the view's top-left tile; the buffer wraps around at this point.
	 */
	private int[] layerOffsetX;
	private int[] layerOffsetY;

	private int drawX, drawY;

	private int firstCol, firstRow;

	/**
	 * Reused by every tileAt call: ImageCache slot or -1, source column, source row; read it
	 * before the next call.
	 */
	private int[] tileResult;

	// tiles
	private short[][][] tileSprites;
	/**
	 * Column and row of the tile inside its sprite sheet, in tile units.
	 */
	private byte[][][] tileSrcCols;
	private byte[][][] tileSrcRows;

	private boolean dirty;

	private byte m_bAlignUnit;
	private int m_iLastSize;

	private int m_iLoadCount;
	// Extra info
	public int extraCount;
	/**
	 * Parallel arrays indexed by extra, then by attribute; only the array matching an attribute's
	 * type holds its value.
	 */
	public short[] extraKinds;
	public int[] extraX, extraY;
	public int[] extraAttrCounts;

	public short[][] extraAttrTypes;
	public short[][] extraAttrIds;

	public byte[][] extraBytes;
	public short[][] extraShorts;
	public int[][] extraInts;
	public String[][] extraStrings;

	public TileMap(int width, int height) {
		dirty = false;
		m_bAlignUnit = 2;
		m_iScreenWidth = width;
		m_iScreenHeight = height;
		tileResult = new int[3];
		m_iLoadCount = 0;
	}

	public final void load(String fileName) {
		// The old names are kept so readSpriteNames can delete their images from ImageCache before
		// adding the new ones.
		previousSpriteNames = spriteNames;
		spriteNames = null;
		spriteIds = null;
		tileResult = new int[3];
		try {
			m_is = getClass().getResourceAsStream(fileName + ".sce");
			if (m_is == null)
				throw new IOException();
			// The length is found by reading the stream once byte by byte; the resource is then
			// reopened and read in full into an array of that exact size.
			m_iDataLen = 0;
			while (m_is.read() != -1) {
				++m_iDataLen;
			}
			m_is.close();
			m_is = null;
			m_is = getClass().getResourceAsStream(fileName + ".sce");
			m_byData = new byte[m_iDataLen];
			new DataInputStream(m_is).readFully(m_byData, 0, m_iDataLen);
			m_is.close();
			m_is = null;
		} catch (IOException e) {
			// A missing resource only logs and returns, leaving earlier map arrays in place while
			// spriteNames is null.
			System.out.println(fileName + ".sce not exist!");
			return;
		}

		readPos = 0;
		// Header: width and height as 32-bit little-endian ints, then tile width and height as
		// single bytes.
		mapCols = readInt();
		mapRows = readInt();
		tileW = readByte();
		tileH = readByte();
		// Tiles needed to cover the screen plus one for a partly scrolled edge: screen 240 with
		// 16-pixel tiles gives (240 + 15) / 16 = 15, then 16.
		visibleCols = ((m_iScreenWidth + tileW) - 1) / tileW + 1;
		visibleRows = ((m_iScreenHeight + tileH) - 1) / tileH + 1;

		// Divided by 16 after the tile counts above were taken, e.g. 640 becomes 40; these reduced
		// values size the collision grid and bound cellAt.
		mapCols >>= 4;
		mapRows >>= 4;
		// 层标记
		m_sFlags = readShort();
		layerTotal = 0;
		// Bits 0 to 3 each mark one tile layer and layerTotal counts them, so flags 0x0B give 3
		// layers.
		if ((m_sFlags & 1) == 1) {
			++layerTotal;
		}
		if ((m_sFlags & 2) == 2) {
			++layerTotal;
		}
		if ((m_sFlags & 4) == 4) {
			++layerTotal;
		}
		if ((m_sFlags & 8) == 8) {
			++layerTotal;
		}

		// 读Sprite名称
		readSpriteNames();

		// Sections follow in fixed order: sprite names always, then layers, collision and extras
		// when their bits are set, each reader continuing from readPos where the last stopped.
		if ((m_sFlags & 0xf) != 0) {
			readLayers();
		}
		// 读取碰撞信息
		if ((m_sFlags & 0x20) == 32) {
			readCells();
		}
		// 读取实体信息
		if ((m_sFlags & 0x10) == 16)
			readExtras();

		// Once parsed the raw bytes are dropped; later code uses only the decoded arrays.
		m_byData = null;
	}

	public final void unload() {
		// 删除资源
		int i = ((spriteCount - 1) + 1) - 1;
		while (i >= 0) {
			// After unload cells is null, so cellAt reports 0 everywhere until the next load.
			ImageCache.releaseImage(spriteIds[i]);
			spriteIds[i] = -1;
			i--;
		}
		ImageCache.flushUnloadQueue();

		layerCols = null;
		layerRows = null;
		cells = null;
		spriteNames = null;
		previousSpriteNames = null;
		tileResult = null;
		tileInfo = null;
		tileSprites = null;
		tileSrcCols = null;
		tileSrcRows = null;
		wrapX = null;
		wrapY = null;
		// Extras
		extraKinds = null;
		extraX = null;
		extraY = null;
		extraAttrCounts = null;
		extraAttrTypes = null;
		extraAttrIds = null;
		extraBytes = null;
		extraShorts = null;
		extraInts = null;
		extraStrings = null;
	}

	/**
	 *  读取图片
	 */
	public final void reloadImages() {
		// 加载Sprite
		int i = ((spriteCount - 1) + 1) - 1;
		// Re-registers every sprite by name, refilling spriteIds, then rebuilds the buffer of each
		// cached layer that releaseImages dropped.
		while (i >= 0) {
			spriteIds[i] = ImageCache.addImage(spriteNames[i]);
			i--;
		}
		// 显示层
		i = ((layerTotal - 1) + 1) - 1;
		while (i >= 0) {
			if (layerCached[i])
				setLayerCached(i, true);
			i--;
		}
		if (dirty) {
			int iSize_ = m_iLastSize;
			int iModifyValue_ = 1;
			dirty = true;
			System.gc();
			Image.createImage(
					((iSize_ / m_bAlignUnit) + iModifyValue_) * m_bAlignUnit,
					((iSize_ / m_bAlignUnit) + iModifyValue_) * m_bAlignUnit);
			m_iLastSize = iSize_;
		}
	}

	public final void releaseImages() {
		int i = ((spriteCount - 1) + 1) - 1;
		// Frees sprites and cached-layer buffers but keeps layerCached set, which is how
		// reloadImages knows what to rebuild.
		while (i >= 0) {
			ImageCache.releaseImage(spriteIds[i]);
			spriteIds[i] = -1;
			i--;
		}
		i = ((layerTotal - 1) + 1) - 1;
		while (i >= 0) {
			if (layerCached[i]) {
				layerImages[i] = null;
				layerGraphics[i] = null;
			}
			i--;
		}
		System.gc();
	}

	private byte readByte() {
		lastByte = m_byData[readPos++];
		return lastByte;
	}

	private short readShort() {
		// Little-endian: the first byte is the low one, and + 256 & 255 turns each signed byte
		// into 0..255, so bytes 0x34, 0x12 give 0x1234.
		lastShort = (short) (((m_byData[readPos++] + 256 & 255) + ((m_byData[readPos++] + 256 & 255) << 8)));
		return lastShort;
	}

	private int readInt() {
		// Same order over four bytes; the fourth byte shifts into the sign bit, so FF FF FF FF
		// gives -1.
		lastInt = (m_byData[readPos++] + 256 & 255)
				+ ((m_byData[readPos++] + 256 & 255) << 8)
				+ ((m_byData[readPos++] + 256 & 255) << 16)
				+ ((m_byData[readPos++] + 256 & 255) << 24);
		return lastInt;
	}

	private String readString(int length) {
		// Reads a fixed-width field of length bytes, ending the text at the first zero byte and
		// skipping the rest of the field, so readPos always moves by exactly length: with 32 and
		// "ab" then zero it returns "ab" and advances 32.
		byte[] bytes = new byte[length];
		int i = 0;
		for (i = 0; i < length; i++) {
			bytes[i] = readByte();
			if (bytes[i] == 0) {
				readPos += (length - 1) - i;
				break;
			}
		}
		lastString = new String(bytes, 0, i);
		return lastString;
	}

	private void readSpriteNames() {
		spriteCount = readInt();
		spriteNames = new String[spriteCount];
		spriteIds = new int[spriteCount];
		// Images named by the previous map are deleted from ImageCache before the new names are
		// added.
		if (previousSpriteNames != null) {
			int i = ((previousSpriteNames.length - 1) + 1) - 1;
			while (i >= 0) {
				ImageCache.deleteImage(previousSpriteNames[i]);
				i--;
			}
		}
		int i = 0;
		while (i < spriteCount) {
			spriteNames[i] = readString(32);
			spriteIds[i] = ImageCache.addImage(spriteNames[i]);
			i++;
		}
		// Two bytes after the name table are skipped unread.
		readPos += 2;
	}

	private void readLayers() {
		wrapX = new boolean[layerTotal];
		wrapY = new boolean[layerTotal];
		layerCols = new int[layerTotal];
		layerRows = new int[layerTotal];
		tileSprites = new short[layerTotal][][];
		tileSrcCols = new byte[layerTotal][][];
		tileSrcRows = new byte[layerTotal][][];
		for (int i = 0; i < layerTotal; i++) {
			wrapX[i] = false;
			wrapY[i] = false;
			// Each layer gives its own size, then cols * rows 16-bit tiles stored row by row but
			// kept as [x][y].
			layerCols[i] = readInt();
			layerRows[i] = readInt();
			tileSprites[i] = new short[layerCols[i]][layerRows[i]];
			tileSrcCols[i] = new byte[layerCols[i]][layerRows[i]];
			tileSrcRows[i] = new byte[layerCols[i]][layerRows[i]];
			for (int y = 0; y < layerRows[i]; y++) {
				for (int x = 0; x < layerCols[i]; x++) {
					short tile = readShort();
					// A value with every bit of mask 62463 set marks an empty cell.
					if ((tile & 62463) == 62463) {
						tileSprites[i][x][y] = -1;
					} else {
						tile = (short) (tile | 0xffff0c00);
						// Bits 12 to 15 pick the sheet, the low bits the source column and bits
						// above them the row. With 16-pixel tiles, 0x2123 gives sheet 2, column
						// 0x123 & 15 = 3 and row (0x123 * 16) >> 8 = 18.
						tileSprites[i][x][y] = (short) ((tile + 256 * 256) >> 12 & 15);
						tileSrcCols[i][x][y] = (byte) (tile & (256 / tileW) - 1);
						tileSrcRows[i][x][y] = (byte) (((tile & 1023) * tileW) >> 8);
					}
				}
			}
		}
		layerCached = new boolean[layerTotal];
		int i = ((layerTotal - 1) + 1) - 1;
		while (i >= 0) {
			layerCached[i] = false;
			i--;
		}
		layerGraphics = new Graphics[layerTotal];
		layerImages = new Image[layerTotal];
		layerLastX = new int[layerTotal];
		layerLastY = new int[layerTotal];
		layerOffsetX = new int[layerTotal];
		layerOffsetY = new int[layerTotal];
	}

	private void readCells() {
		// Uses the reduced map size; one byte per cell, row by row, indexed [x][y].
		cells = new byte[mapCols][mapRows];
		for (int y = 0; y < mapRows; y++) {
			for (int x = 0; x < mapCols; x++) {
				cells[x][y] = readByte();
			}
		}
	}

	private void readExtras() {
		extraCount = readInt();
		// With zero extras the arrays are not reallocated; extraCount of 0 is what tells callers
		// there are none.
		if (extraCount == 0) {
			return;
		}
		extraKinds = new short[extraCount];
		extraX = new int[extraCount];
		extraY = new int[extraCount];
		extraAttrCounts = new int[extraCount];
		extraAttrTypes = new short[extraCount][];
		extraAttrIds = new short[extraCount][];
		extraBytes = new byte[extraCount][];
		extraShorts = new short[extraCount][];
		extraInts = new int[extraCount][];
		extraStrings = new String[extraCount][];

		for (int s = 0; s < extraCount; s++) {
			extraKinds[s] = readShort();
			extraX[s] = readInt();
			extraY[s] = readInt();
			// 36 bytes of each record are skipped unread.
			readPos += 36;
			extraAttrCounts[s] = readInt();
			extraAttrTypes[s] = new short[extraAttrCounts[s]];
			extraAttrIds[s] = new short[extraAttrCounts[s]];
			extraBytes[s] = new byte[extraAttrCounts[s]];
			extraShorts[s] = new short[extraAttrCounts[s]];
			extraInts[s] = new int[extraAttrCounts[s]];
			extraStrings[s] = new String[extraAttrCounts[s]];
			for (int d = 0; d < extraAttrCounts[s]; d++) {
				extraAttrTypes[s][d] = readShort();
				extraAttrIds[s][d] = readShort();
				switch (extraAttrTypes[s][d]) {
				case 0: // Byte
					extraBytes[s][d] = readByte();
					break;
				case 1: // Short
					extraShorts[s][d] = readShort();
					break;
				case 2: // Integer
					extraInts[s][d] = readInt();
					break;
				default: // String, its length the type less 3
					extraStrings[s][d] = readString(extraAttrTypes[s][d] - 3);
					break;
				}
			}
		}
	}

	/** *****Tiled Layers**** */
	private int[] tileAt(int layer, int x, int y) {
		// Folds indices back into the layer: with 10 columns, x 23 becomes 3 and x -3 becomes 7.
		if (x >= layerCols[layer]) {
			x %= layerCols[layer];
		} else if (x < 0) {
			x = layerCols[layer] + (x % layerCols[layer]);
		}
		if (y >= layerRows[layer]) {
			y %= layerRows[layer];
		} else if (y < 0) {
			y = layerRows[layer] + (y % layerRows[layer]);
		}
		if (tileSprites[layer][x][y] == -1) {
			tileResult[0] = -1;
		} else {
			tileResult[0] = spriteIds[tileSprites[layer][x][y]];
		}
		tileResult[1] = tileSrcCols[layer][x][y];
		tileResult[2] = tileSrcRows[layer][x][y];
		return tileResult;
	}

	/** *****Collision**** */
	public final byte cellAt(int x, int y) {

		// Without a collision section every cell reads 0; with one, positions outside the grid
		// read 1.
		if (cells == null) {
			return 0;
		}
		if ((x < mapCols) && (y < mapRows) && (x >= 0) && (y >= 0)) {
			return cells[x][y];
		}
		return 1;
	}

	/**
	 *  开关层缓存图像
	 */
	public final void setLayerCached(int layer, boolean cached) {
		layerCached[layer] = cached;
		// Enabling always creates a fresh buffer of visibleCols by visibleRows tiles, with the
		// ring start at its middle; layerGraphics stays null, so the next drawLayer repaints the
		// whole buffer.
		if (cached) {
			layerImages[layer] = null;
			layerGraphics[layer] = null;
			System.gc();
			layerImages[layer] = Image.createImage(visibleCols * tileW,
					visibleRows * tileH);
			layerOffsetX[layer] = visibleCols >> 1;
			layerOffsetY[layer] = visibleRows >> 1;
		} else {
			layerImages[layer] = null;
			layerGraphics[layer] = null;
		}
	}

	public final void drawLayer(Graphics g, int layer, int scrollX, int scrollY) {
		g.setClip(0, 0, m_iScreenWidth, m_iScreenHeight);
		// scrollX and scrollY are the pixel position of the screen's top-left in the layer;
		// firstCol and firstRow are the tiles under it, and the remainder is the sub-tile shift.
		firstCol = scrollX / tileW;
		firstRow = scrollY / tileH;
		// Without a buffer every visible tile is drawn straight to g.
		if (layerImages[layer] == null) {
			drawX = -(scrollX % tileW);

			for (int x = firstCol; x < visibleCols + firstCol; x++) {
				if (wrapX[layer] || (x >= 0 && x < layerCols[layer])) {
					drawY = -(scrollY % tileH);
					for (int y = firstRow; y < visibleRows + firstRow; y++) {
						if (wrapY[layer] || (y >= 0 && y < layerRows[layer])) {
							tileInfo = tileAt(layer, x, y);
							if (tileInfo[0] > -1) {
								// Clip to one cell, then shift the whole sheet by the source cell
								// so only that tile shows: source column 3 with 16-pixel tiles
								// moves it 48 pixels left.
								g.setClip(drawX, drawY, tileW, tileH);

								g.drawImage(ImageCache.images[tileInfo[0]],
										drawX - tileInfo[1] * tileW,
										drawY - tileInfo[2] * tileH, Graphics.TOP | Graphics.LEFT);
							}
						}
						// Advanced for skipped and empty cells too, keeping later tiles on their
						// grid.
						drawY += tileH;
					}
				}
				drawX += tileW;
			}
		} else {
			// Full repaint when there is no Graphics yet or the view moved more than one tile on
			// an axis, since the edge patching below only handles one-tile steps.
			if (layerGraphics[layer] == null
					|| Math.abs(firstCol - layerLastX[layer]) > 1
					|| Math.abs(firstRow - layerLastY[layer]) > 1) {
				layerGraphics[layer] = layerImages[layer].getGraphics();
				layerGraphics[layer].setColor(0x0);
				layerGraphics[layer].fillRect(0, 0, visibleCols * tileW,
						visibleRows * tileH);
				for (int x = 0; x < visibleCols; x++) {
					if (wrapX[layer]
							|| (firstCol + x >= 0 && firstCol + x < layerCols[layer])) {
						for (int y = 0; y < visibleRows; y++) {
							if (wrapY[layer]
									|| (firstRow + y >= 0 && firstRow + y < layerRows[layer])) {
								tileInfo = tileAt(layer, (firstCol + x)
										% layerCols[layer], (firstRow + y)
										% layerRows[layer]);
								if (tileInfo[0] > -1) {
									// View column x lives in buffer column (offset + x) mod
									// visibleCols: with 16 columns and offset 8, view column 10
									// goes to buffer column 2.
									if (x < visibleCols - layerOffsetX[layer]) {
										drawX = (layerOffsetX[layer] + x)
												* tileW;
									} else {
										drawX = (x - (visibleCols - layerOffsetX[layer]))
												* tileW;
									}
									if (y < visibleRows - layerOffsetY[layer]) {
										drawY = (layerOffsetY[layer] + y)
												* tileH;
									} else {
										drawY = (y - (visibleRows - layerOffsetY[layer]))
												* tileH;
									}
									layerGraphics[layer].setClip(drawX,
											drawY, tileW, tileH);
									layerGraphics[layer].clipRect(drawX,
											drawY, tileW, tileH);
									// Clearing the cell to black first stops transparent sprite
									// pixels from showing the tile that was there before.
									layerGraphics[layer].fillRect(drawX,
											drawY, tileW, tileH);
									layerGraphics[layer]
											.drawImage(
													ImageCache.images[tileInfo[0]],
													drawX
															- tileInfo[1] * tileW,
													drawY
															- tileInfo[2] * tileH,
													Graphics.TOP | Graphics.LEFT);
								}
							}
						}
					}
				}
			} else if (firstCol != layerLastX[layer]
					|| firstRow != layerLastY[layer]) {
				// A one-tile step on one or both axes: only the newly exposed column and row are
				// redrawn into the ring, then the offsets move.
				layerGraphics[layer].setColor(0x0);
				if (firstCol != layerLastX[layer]) {
					// Scrolling left moves the ring start back before drawing, so the new column
					// overwrites the old rightmost and becomes leftmost; scrolling right draws
					// into the current start slot, which held the column just scrolled off, and
					// advances the start afterwards.
					if (firstCol < layerLastX[layer]) {
						layerOffsetX[layer] = (layerOffsetX[layer]
								+ visibleCols - 1)
								% visibleCols;
						edgeTile = firstCol;
					} else {
						edgeTile = firstCol + visibleCols - 1;
					}
					// If the row also changed, the column is placed with the row offset it will
					// have after the row step, so its cells line up with the rows drawn next.
					if (firstRow < layerLastY[layer]) {
						nextRowOffset = (layerOffsetY[layer] + visibleRows - 1)
								% visibleRows;
					} else if (firstRow > layerLastY[layer]) {
						nextRowOffset = (layerOffsetY[layer] + 1) % visibleRows;
					} else {
						nextRowOffset = layerOffsetY[layer];
					}

					if (wrapX[layer]
							|| (edgeTile >= 0 && edgeTile < layerCols[layer])) {
						for (int y = 0; y < visibleRows; y++) {
							if (wrapY[layer]
									|| (firstRow + y >= 0 && firstRow + y < layerRows[layer])) {
								tileInfo = tileAt(layer, edgeTile
										% layerCols[layer], (firstRow + y)
										% layerRows[layer]);
								drawX = layerOffsetX[layer] * tileW;
								if (y < visibleRows - nextRowOffset) {
									drawY = (y + nextRowOffset) * tileH;
								} else {
									drawY = (y - (visibleRows - nextRowOffset))
											* tileH;
								}
								// Empty cells are filled black too, so the strip never keeps a
								// stale tile.
								if (tileInfo[0] > -1) {
									layerGraphics[layer].setClip(drawX,
											drawY, tileW, tileH);

									layerGraphics[layer].clipRect(drawX,
											drawY, tileW, tileH);
									layerGraphics[layer].fillRect(drawX,
											drawY, tileW, tileH);

									layerGraphics[layer]
											.drawImage(
													ImageCache.images[tileInfo[0]],
													drawX
															- tileInfo[1] * tileW,
													drawY
															- tileInfo[2] * tileH,
													Graphics.TOP | Graphics.LEFT);
								} else {
									// Fill
									layerGraphics[layer].setClip(drawX,
											drawY, tileW, tileH);

									layerGraphics[layer].clipRect(drawX,
											drawY, tileW, tileH);
									layerGraphics[layer].fillRect(drawX,
											drawY, tileW, tileH);
								}
							}
						}
					}
					// Only reached when the column changed, so this is a rightward step.
					if (firstCol >= layerLastX[layer]) {
						layerOffsetX[layer] = (layerOffsetX[layer] + 1)
								% visibleCols;
					}
				}
				if (firstRow != layerLastY[layer]) {
					// The row step mirrors the column step and uses layerOffsetX as already
					// updated above.
					if (firstRow < layerLastY[layer]) {
						layerOffsetY[layer] = (layerOffsetY[layer]
								+ visibleRows - 1)
								% visibleRows;
						edgeTile = firstRow;
					} else {
						edgeTile = firstRow + visibleRows - 1;
					}

					if (wrapY[layer]
							|| (edgeTile >= 0 && edgeTile < layerRows[layer])) {
						for (int x = 0; x < visibleCols; x++) {
							if (wrapX[layer]
									|| (firstCol + x >= 0 && firstCol + x < layerCols[layer])) {
								tileInfo = tileAt(layer, (firstCol + x)
										% layerCols[layer], edgeTile
										% layerRows[layer]);
								drawY = layerOffsetY[layer] * tileH;
								if (x < visibleCols - layerOffsetX[layer]) {
									drawX = (x + layerOffsetX[layer])
											* tileW;
								} else {
									drawX = (x - (visibleCols - layerOffsetX[layer]))
											* tileW;
								}
								if (tileInfo[0] > -1) {
									layerGraphics[layer].setClip(drawX,
											drawY, tileW, tileH);

									layerGraphics[layer].clipRect(drawX,
											drawY, tileW, tileH);
									layerGraphics[layer].fillRect(drawX,
											drawY, tileW, tileH);

									layerGraphics[layer]
											.drawImage(
													ImageCache.images[tileInfo[0]],
													drawX
															- tileInfo[1] * tileW,
													drawY
															- tileInfo[2] * tileH,
													Graphics.TOP | Graphics.LEFT);

								} else {
									layerGraphics[layer].setClip(drawX,
											drawY, tileW, tileH);

									layerGraphics[layer].clipRect(drawX,
											drawY, tileW, tileH);
									layerGraphics[layer].fillRect(drawX,
											drawY, tileW, tileH);
								}
							}
						}
					}
					if (firstRow >= layerLastY[layer]) {
						layerOffsetY[layer] = (layerOffsetY[layer] + 1)
								% visibleRows;
					}
				}
			}
			// The buffer is split at the ring offsets into four quadrants; four shifted draws put
			// each in place, e.g. buffer columns left of layerOffsetX appear visibleCols -
			// layerOffsetX tiles to the right.
			g.drawImage(layerImages[layer], -(scrollX % tileW)
					- layerOffsetX[layer] * tileW, -(scrollY % tileH)
					- layerOffsetY[layer] * tileH, Graphics.TOP | Graphics.LEFT);

			g.drawImage(layerImages[layer], -(scrollX % tileW)
					+ (visibleCols - layerOffsetX[layer]) * tileW, -(scrollY
					% tileH)
					- layerOffsetY[layer] * tileH, Graphics.TOP | Graphics.LEFT);

			g.drawImage(layerImages[layer], -(scrollX % tileW)
					- layerOffsetX[layer] * tileW, -(scrollY % tileH)
					+ (visibleRows - layerOffsetY[layer]) * tileH, Graphics.TOP | Graphics.LEFT);

			g.drawImage(layerImages[layer], -(scrollX % tileW)
					+ (visibleCols - layerOffsetX[layer]) * tileW, -(scrollY
					% tileH)
					+ (visibleRows - layerOffsetY[layer]) * tileH, Graphics.TOP | Graphics.LEFT);

		}
		// The direct path leaves the clip on its last tile, so the full screen clip is restored.
		g.setClip(0, 0, m_iScreenWidth, m_iScreenHeight);
		// Update our last position for optimization
		layerLastX[layer] = firstCol;
		layerLastY[layer] = firstRow;
	}
}
