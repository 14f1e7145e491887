/*
 * Static helpers for a fixed 240x320 screen: random numbers drawn from GameCanvas.random,
 * big-endian packing of ints and shorts into byte arrays, a binary search over ActionEntry arrays,
 * array growth, and a set of drawing routines. Most drawing methods first reset the clip to the
 * full screen, but drawImageNumber, drawBox and drawTiledFrame leave it narrowed, so later drawing
 * must set its own clip. drawNumber builds seven-segment digits from drawRoundedBlock.
 * drawScrollBar reads digit strips from ImageCache.images through drawImageNumber.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Drawing 
{
	public static byte arrowBounce;
	/**
	 * Returns 0 when the length is 0, otherwise the remainder's absolute value, which lies in
	 * 0..arrayLength-1 for a positive length.
	 */
	public static int randomIndex(int arrayLength)
	{
		return arrayLength == 0? 0: Math.abs((GameCanvas.random.nextInt() % arrayLength)); 
	}
	public static int randomInRange(int min, int max)
	{
		// The unsigned shift clears the sign bit, so the remainder is never negative and the
		// result covers min..max inclusive; e.g. min 3, max 5 takes the value mod 3 and adds 3,
		// giving 3, 4 or 5.
		return ((GameCanvas.random.nextInt() >>> 1) % (max - min + 1) + min);
	}
	/**
	 * Returns the index of an entry that compareById reports equal to value, or -1. The array must
	 * be ordered so that a negative comparison means the match lies before middle and a positive
	 * one means it lies after.
	 */
	public static int binarySearch(final ActionEntry[] array, ActionEntry value)
	{
		int middle = (array.length >> 1), first = 0, last = array.length - 1;
		byte returnCode;

		// An empty array has last = -1 and would index out of bounds in the loop.
		if (last < 0)
		{
		    return (-1);
		}

		do 
		{
		    if ((returnCode = (ActionEntry.compareById(array[middle], value))) == 0)
			{
			    return middle;
			}

		    if (returnCode < 0)
			{
			    last = middle - 1;
			    // Middle is recomputed from first and the old middle, which keeps it inside the
			    // narrowed range first..last.
			    middle = (first + middle) >> 1;
			}
		    else
			{
			    middle = ((first = middle + 1) + (last)) >> 1;
			}
		} while (first <= last);

		return (-1);
    }
	/**
	 * Writes the value big-endian into array[index..index+3]; e.g. 0x12345678 becomes 0x12, 0x34,
	 * 0x56, 0x78.
	 */
	public static void writeInt(int value, byte[] array, int index)
    {
	for (int i = 3; i >= 0; i--)
	{
	    array[index++] = (byte) (value >>> (i << 3));
	}
    }
    public static void writeShort(short value, byte[] array, int index)
    {
	// High byte first, matching the order readShort expects.
	array[index++] = (byte) (value >>> 8);
	array[index] = (byte) (value);
    }
    public static int readInt(byte[] array, int index)
    {
		int result;
		// Only the top byte keeps its sign, so a 0x80 lead byte yields a negative int as writeInt
		// would have stored it.
		result = array[index++] << 24;
	
		for (int i = 2; i >= 0; i--)
		{
		    // Adding 256 and masking with 255 turns each signed byte into 0..255, so lower bytes
		    // cannot sign-extend over the bits already set.
		    result |= (((array[index++] + 256) & 255) << (i << 3));
		}
	
		return result;
    }
    public static short readShort(byte[] data, int offset)
    {
		int value;
		value = data[offset++] << 8;
		// Same masking as readInt; bytes 0xFF, 0xFE read back as the short -2.
		return (short) (value |= (data[offset] + 256) & 255);
    }
    /**
     * Always allocates a new array one longer, so callers must store the returned reference; a
     * null array is treated as empty.
     */
    public static short[] appendShort(short[] array, short obj)
    {
		if (array == null)
		{
		    array = new short[1];
		    array[0] = obj;
		}
		else
		{
		    short[] newArray = new short[array.length + 1];
		    System.arraycopy(array, 0, newArray, 0, array.length);
		    array = newArray;
		    array[array.length - 1] = obj;
		}
	
		return array;
    }
    public static void drawBackdrop(Graphics g, String text, Image background)
    { 
	g.setClip(0,0,240,320);
	g.setColor(0x332211);
	g.fillRect(0,0,240,320);
	// Tile count is 240 / width + 1 so the last tile covers any remainder; e.g. a 64-pixel-wide
	// image is drawn 4 times, covering 256 pixels.
	for (int i = 240 / background.getWidth() + 1; i-- > 0; )
	{  
	    g.drawImage(background, i * background.getWidth(), 0, 0);
	    // Second copy sits flush with the bottom edge, giving matching top and bottom borders.
	    g.drawImage(background, i * background.getWidth(), 320 - background.getHeight(), 0);
	}
	g.setColor(0xFFFFFF);
	// BOTTOM anchor puts the text's baseline area just above the vertical centre.
	g.drawString(text, 120, 160, Graphics.HCENTER | Graphics.BOTTOM);
    }
    public static void drawArrow(Graphics g, int x, int y, int length, int height, int direction, int fill, int outline)
    {
	// Direction 0 to 3 picks up, right, down or left; any other value draws nothing. The arrow
	// head is always 8 pixels across, and length sets the other dimension.
	switch (direction)
	{
	    case 0: // up
		g.setColor(fill);
		g.fillTriangle(x + (length >> 1), y, x, y + 8, x + length, y + 8);
		g.setColor(outline);
		g.drawLine(x + (length >> 1), y, x, y + 8);
		g.drawLine(x + (length >> 1), y, x + length, y + 8);
		// A 1-pixel rectangle closes the base of the triangle.
		g.fillRect(x, y + 8, length, 1);
		break;

	    case 1: //right
		g.setColor(fill);
		g.fillTriangle(x, y, x, y + 8, x + length, y + 4);
		g.setColor(outline);
		g.drawLine(x, y, x + length, y + 4);
		g.drawLine(x, y + 8, x + length, y + 4);
		g.fillRect(x, y, 1, 8);
		break;

	    case 2: //down
		g.setColor(fill);
		g.fillTriangle(x + (length >> 1), y + 8, x, y, x + length, y);
		g.setColor(outline);
		g.drawLine(x + (length >> 1), y + 8, x, y);
		g.drawLine(x + (length >> 1), y + 8, x + length, y);
		g.fillRect(x, y, length, 1);
		break;

	    case 3: //left
		g.setColor(fill);
		g.fillTriangle(x + length, y, x + length, y + 8, x, y + 4);
		g.setColor(outline);
		g.drawLine(x + length, y, x, y + 4);
		g.drawLine(x + length, y + 8, x, y + 4);
		g.fillRect(x + length, y, 1, 8);
		break;
	}
    }
    public static void drawOutlinedString(Graphics g, String text, int x, int y, int alignment, int textcolor, int outlinecolor)
    { 
	// Four copies shifted one pixel each way form the outline; the text colour is drawn last so it
	// lies on top.
	g.setColor(outlinecolor);
	g.drawString(text, x - 1, y, alignment);
	g.drawString(text, x + 1, y, alignment);
	g.drawString(text, x, y - 1, alignment);
	g.drawString(text, x, y + 1, alignment);
	g.setColor(textcolor);
	g.drawString(text, x, y, alignment);
    }
    public static void drawStripes(Graphics g, int color, int x, int y, int width, int length)
    { 
	g.setClip(0,0,240,320);
	g.setColor(color);
	// Each of length rows is 3 pixels tall, so length 4 covers 12 pixels; odd rows are inset 3
	// pixels on each side, giving a notched edge.
	for (int i = 0; i < length; i++)
	{  
	    if ((i ) % 2 == 0)
	    {
		g.fillRect(x, y + i * 3, width, 3);
	    }
	    else
	    {
		g.fillRect(x + 3, y + i * 3, width - 3 * 2, 3);
	    }
	}
    }
    public static void drawFade(Graphics g, int x, int y, int width, int height, int color, int round)
     {
        g.setClip(0,0,240,320);
        
        // A full-screen ARGB buffer of 76800 pixels; the fade always covers the whole screen.
        int frame[] = new int[240 * 320];
        if ((round > 0) && (round < 8)) 
        {
            for (int i = frame.length - 1; i >= 0; i--) 
            {
                // Alpha is 0x24 * (8 - round), so round 1 gives 0xFC (nearly opaque) and round 7
                // gives 0x24. Color's top byte must be zero, since it is ORed with the alpha.
                frame[i] = color | (0x24 * (8 - round) << 24);
            }
            g.drawRGB(frame, 0, 240, 0, 0, 240, 320, true);
        }
        else if (round == 0) 
        {
            // Round 0 fills solid, with no alpha buffer; rounds of 8 or more draw nothing.
            g.setColor(color);
            g.fillRect(0 , 0, 240, 320);
        } 
        else if (round < 0) 
        {
            for (int i = frame.length - 1; i >= 0; i--) 
            {
                // Negative rounds run the other way: -1 gives alpha 0x24 and -7 gives 0xFC.
                frame[i] = color | (0x24 * -round << 24);
            }
            g.drawRGB(frame, 0, 240, 0, 0, 240, 320, true);
        }
    }
    /**
     * Img is a horizontal strip of digit glyphs 0 to 9, each digitWidth wide. Every digit is drawn
     * by clipping to one cell and shifting the strip left so the wanted glyph falls inside it.
     */
    public static void drawImageNumber(Graphics g, Image img, int number, int x, int y, int digitWidth, int imagenumber, int anchor)
    {
		// digitGap is the gap between two digits
		int n = number, digitCount = 1, numberWidth, digitX, digitGap = 0;
	
		// Counts digits; a negative number stays at 1, because n / 10 is never above 0.
		while (n / 10 > 0)
		{
		    digitCount++;
		    n = n / 10;
		}
	
		n = number;
		if (digitCount > 1)
		{
		    // E.g. 305 with digitWidth 8 gives 3 digits and width 24.
		    numberWidth = digitCount * (digitWidth + digitGap) - digitGap;
		}
		else if (n != 0)
		{
		    // Reached for a single nonzero digit; a negative number makes no loop pass, leaving
		    // width 0.
		    numberWidth = 0;
		    for (int t = n; t > 0; t = t / 10)
		    {
			numberWidth += digitWidth + digitGap;
		    }
		    numberWidth -= digitGap;
		}
		else
		{
		    numberWidth = digitWidth;
		}
	
		// Anchors are resolved by hand into a top-left position, because the glyphs are drawn with
		// TOP | LEFT.
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
		{
		    x -= numberWidth;
		}
		else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
		{
		    x -= (numberWidth >> 1);
		}
		if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
		{
		    y -= img.getHeight();
		}
		else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
		{
		    y -= img.getHeight() >> 1;
		}
	
		if ((digitCount < 2) && (n == 0))
		{
		    g.setClip(x, y, digitWidth, img.getHeight());
		    g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
		{
		    // Digits are drawn right to left, starting from the last cell; for 305 at x, the 5
		    // goes at x + 16.
		    digitX = x + numberWidth - digitWidth;
	
		    if (digitCount > 1)
		    {
				while (digitCount-- > 0)
				{
				    g.setClip(digitX, y, digitWidth, img.getHeight());
				    // Shifting the strip left by digit * digitWidth aligns that glyph with the
				    // clip; digit 5 with width 8 shifts it 40 pixels.
				    g.drawImage(img, digitX - ((n % 10) * (digitWidth)), y, Graphics.TOP | Graphics.LEFT);
				    digitX -= digitWidth + digitGap;
				    n = n / 10;
				}
		    }
		    else
		    {
				// A negative number never enters this loop, so nothing is drawn for it.
				while ((n) > 0)
				{
				    g.setClip(digitX, y, digitWidth, img.getHeight());
				    g.drawImage(img, digitX - ((n % 10) * (digitWidth)), y, Graphics.TOP | Graphics.LEFT);
				    digitX -= digitWidth + digitGap;
				    n = n / 10;
				}
		    }
		}
    }
    public static void drawBox(Graphics g, int x, int y, int sx, int sy, int bg, int outline)
    {
	g.setClip(x,y,sx,sy);
	g.setColor(bg);
	g.fillRect(x, y, sx, sy);
	g.setColor(outline);
	// The outline is one pixel smaller so it stays inside the sx by sy clip.
	g.drawRect(x, y, sx - 1, sy - 1);
    }
    /**
     * Draws one seven-segment digit chosen by block (0 to 9): four rounded vertical bars (upper
     * and lower, left and right) and three horizontal bars (top, middle, bottom). Each condition
     * lists the digits that leave out that segment, so 8 draws all seven and 1 draws only the two
     * right bars.
     */
    private static void drawRoundedBlock(Graphics g, int color, int x, int y, int size_x, int size_y, int minblock_y, int minblock_x, int block)
    {
		// S is the step between horizontal bars; with size_y 22 and minblock_y 5, s is 8, so the
		// bars start at y, y + 8 and y + 16 and end at row 21.
		int s = ((size_y - minblock_y) >> 1);
		g.setColor(color);
	
		if (!(block == 1 || block == 2 || block == 3 || block == 7))
		{
		    g.fillRoundRect(x, y, minblock_x, (minblock_y >> 1) + s, minblock_x >> 1, ((minblock_y >> 1) + s) >> 1);
		}
		if (!(block == 1 || block == 3 || block == 4 || block == 5 || block == 7 || block == 9))
		{
		    g.fillRoundRect(x, y + (minblock_y >> 1) + s, minblock_x, (minblock_y >> 1) + s, minblock_x >> 1, ((minblock_y >> 1) + s) >> 1);
		}
		if (!(block == 5 || block == 6))
		{
		    g.fillRoundRect(x + (size_x - minblock_x), y, minblock_x, (minblock_y >> 1) + s, minblock_x >> 1, ((minblock_y >> 1) + s) >> 1);
		}
		if (!(block == 2))
		{
		    // Height is kept at least 1 + s when minblock_y is below 2.
		    g.fillRoundRect(x + (size_x - minblock_x), y + (minblock_y >> 1) + s, minblock_x, ((minblock_y >> 1) > 0 ? minblock_y >> 1 : 1) + s, minblock_x >> 1, ((((minblock_y >> 1) > 0 ? minblock_y >> 1 : 1) + s) >> 1));
		}
		if (!(block == 1 || block == 4))
		{
		    g.fillRoundRect(x, y, size_x, minblock_y, size_x >> 1, minblock_y >> 1);
		}
		if (!(block == 0 || block == 1 || block == 7))
		{
		    g.fillRoundRect(x, y + s, size_x, minblock_y, size_x >> 1, minblock_y >> 1);
		}
		if (!(block == 1 || block == 4 || block == 7))
		{
	    	g.fillRoundRect(x, y + (s << 1), size_x, minblock_y, size_x >> 1, minblock_y >> 1);
		}
    }
    public static void drawNumber(Graphics g, int color_in, int x, int y, int size_x, int size_y, int minblock_y, int minblock_x, int value, int backcolor, boolean bold, int color_out)
    {
        g.setClip(0,0,240,320);
        String s = new StringBuffer(String.valueOf(value)).toString();
        // digits use a fixed 18x22 cell; the size parameters are not used
        int start_x = x - (s.length() * 18 >> 1);

        for (int i = 1; i < s.length() + 1; i++) 
        {
            // Each digit is drawn twice: a larger block in color_out, then a smaller color_in
            // block offset one pixel, leaving a one-pixel border of color_out.
            drawRoundedBlock(g, color_out, start_x + 18 * (s.length() - i), y, 18, 22, 5, 8, value % 10);
            drawRoundedBlock(g, color_in, start_x + 1 + 18 * (s.length() - i), y + 1, 16, 20, 3, 6, value % 10);
            value = value / 10;
        }
    }
    /**
     * Lightline is a 3x3 grid of tiles, each one third of its width: corners, edges and centre.
     * The first column and row use the image's first tile column and row, middle ones use the
     * second, and the last ones the third, chosen by shifting the image left or up by 0, 1 or 2
     * tiles.
     */
    public static void drawTiledFrame(Graphics g, Image lightline, int x, int y, int width, int height)
     {
        g.setClip(0,0,240,320);
        int frame_count_x, tileSize=lightline.getWidth() / 3, overhangX;
        frame_count_x = width / tileSize;
        
        // A partial tile adds one column. E.g. tileSize 8, width 20: 2 full tiles, overhangX 4, 3
        // columns; the second column is clipped to 4 pixels and the last is pulled back 4, so it
        // spans x + 12 to x + 20.
        if ((overhangX = (tileSize - (width % tileSize))) != tileSize) 
        {
                frame_count_x++;
        } 
        else 
        {
                overhangX = 0;
        }
        
        int frame_count_y, overhangY;
        frame_count_y = height / tileSize;
        
        if ((overhangY = (tileSize - (height % tileSize))) != tileSize) 
        {
                frame_count_y++;
        } 
        else 
        {
                overhangY = 0;
        }
        
        for (int i = 0; i < frame_count_x; i++) 
        {
            for (int j = 0; j < frame_count_y; j++) 
            {
                // The first column and first row win over the overhang cases, so a frame only 1 or
                // 2 tiles wide gets no narrowed column.
                if (i == 0) {
                    if (j == 0) {
                        g.setClip(x, y, tileSize, tileSize);
                        g.drawImage(lightline, x, y, 0);
                    } else if (j == (frame_count_y - 2)) {
                        g.setClip(x, y + j*(tileSize), tileSize, tileSize -
                                overhangY);
                        g.drawImage(lightline, x, y + j*(tileSize) - tileSize,
                                0);
                    } else if (j == (frame_count_y - 1)) {
                        g.setClip(x, y + j*(tileSize) - overhangY, tileSize,
                                tileSize);
                        g.drawImage(lightline, x, y + j*(tileSize) - overhangY
                                - 2 * tileSize, 0);
                    } else {
                        g.setClip(x, y + j*(tileSize), tileSize, tileSize);
                        g.drawImage(lightline, x, y + j*(tileSize) - tileSize ,
                                0);
                    }
                } else {
                    if (i < (frame_count_x - 2)) {
                        if (j == 0) {
                            g.setClip(x + i*(tileSize), y, tileSize,
                                    tileSize);
                            g.drawImage(lightline, x + i*(tileSize)
                                       - tileSize, y, 0);
                        } else if (j == (frame_count_y - 1)) {
                            g.setClip(x + i*(tileSize), y + j*(tileSize),
                                    tileSize, tileSize);
                            g.drawImage(lightline, x + i*(tileSize) - tileSize,
                                    y + j*(tileSize) - overhangY - 2 *
                                    tileSize, 0);
                        } else {
                            g.setClip(x + i*(tileSize), y + j*(tileSize),
                                    tileSize, tileSize);
                            g.drawImage(lightline, x + i*(tileSize) - tileSize,
                                    y + j*(tileSize) - tileSize, 0);
                        }
                    } else {
                        // The second-to-last column is clipped to tileSize - overhangX so it does
                        // not reach into the last column.
                        if (i == (frame_count_x - 2)) {
                            if (j == 0) {
                                g.setClip(x + i*(tileSize), y,
                                        tileSize - overhangX, tileSize);
                                g.drawImage(lightline, x + i*(tileSize) -
                                           tileSize,
                                        y, 0);
                            } else if (j == (frame_count_y - 1)) {
                                g.setClip(x + i*(tileSize), y + j*(tileSize),
                                        tileSize - overhangX, tileSize);
                                g.drawImage(lightline, x + i*(tileSize) -
                                  tileSize,
                                        y + j*(tileSize) - overhangY - 2 *
                                          tileSize, 0);
                            } else {
                                g.setClip(x + i*(tileSize), y + j*(tileSize),
                                      tileSize - overhangX, tileSize);
                                g.drawImage(lightline, x + i*(tileSize) -
                               tileSize,
                                        y + j*(tileSize) - tileSize,
                                        0);
                            }
                        } else {
                            // The last column is moved left by overhangX so its right edge lands
                            // exactly on x + width.
                            if (i == (frame_count_x - 1)) {
                                if (j == 0) {
                                    g.setClip(x + i*(tileSize) - overhangX, y,
                                            tileSize, tileSize);
                                    g.drawImage(lightline, x + i*(tileSize) -
                                                               overhangX - 2 *
                                                                   tileSize,
                                            y, 0);
                                } else if (j == (frame_count_y - 2)) {
                                    g.setClip(x + i*(tileSize) - overhangX,
                                            y + j*(tileSize), tileSize,
                                              tileSize - overhangY);
                                    g.drawImage(lightline, x + i*(tileSize) -
                                              overhangX - 2 * tileSize,
                                                     y + j*(tileSize) - tileSize,
                                        0);
                                } else if (j == (frame_count_y - 1)) {
                                    g.setClip(x + i*(tileSize) - overhangX,
                                              y + j*(tileSize) - overhangY,
                                           tileSize, tileSize);
                                    g.drawImage(lightline, x + i*(tileSize) -
                                                 overhangX - 2 * tileSize,
                                              y + j*(tileSize) - overhangY -
                                                 2 * tileSize,
                                                  0);
                                } else {
                                    g.setClip(x + i*(tileSize) - overhangX,
                                         y + j*(tileSize), tileSize, tileSize);
                                    g.drawImage(lightline, x + i*(tileSize) -
                                                 overhangX - 2 * tileSize,
                                        y + j*(tileSize) - tileSize, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    public static void drawScrollBar(Graphics g, int imageIndex, int x, int y, int position, int total, boolean drawNumbers)
    { 
	int thumbOffset = 0;
	// The thumb travels 0 to 86 pixels down the 95-pixel track; e.g. position 2 of total 5 gives 2
	// * 86 / 4 = 43. With total 1 or less it stays at the top.
	if (total > 1)
	{
		thumbOffset = position * 86 / (total - 1);
		if (86 / (total - 1) == 0)
		{
			thumbOffset = position * 86 / (total - 1);
		}
		// The last position is pinned to the bottom of the travel, and any larger offset is capped
		// there.
		if (position + 1 == total || thumbOffset > 86)
		{
			thumbOffset = 86;
		}
	}
  	g.setClip(0,0,240,320);
  	g.setColor(0);
	g.fillRect(x,y,8,95);
	g.setColor(0x6D5200);
	g.fillRect(x+1,y+1,6,93);
    
	g.setColor(0xE6C115);
	g.fillRect(x+2,y+2,4,91);

	g.setColor(0);
	// Dark thumb first, then a lighter inner bar one pixel in.
	g.fillRect(x-1,y+2+thumbOffset,10,5);
	g.setColor(0xE6C115);
	g.fillRect(x,y+3+thumbOffset,8,3);
	if (drawNumbers)
	{
		// The image strip holds 13 glyphs, each width / 13 wide; the 1-based position is drawn
		// below the bar.
		drawImageNumber(g, ImageCache.images[imageIndex], position+1, x-2, y+97, ImageCache.images[imageIndex].getWidth()/13,0, Graphics.TOP | Graphics.HCENTER);
    	// Draws glyph index 10 of the strip one glyph-height below the position, before the total.
    	g.setClip(x+4-3,y+97+ImageCache.images[imageIndex].getHeight(),ImageCache.images[imageIndex].getWidth()/13,ImageCache.images[imageIndex].getHeight());
        g.drawImage(ImageCache.images[imageIndex],x+4-3-(ImageCache.images[imageIndex].getWidth()/13*10),y+97+ImageCache.images[imageIndex].getHeight(), 0);
		drawImageNumber(g, ImageCache.images[imageIndex], total, x+9, y+96+2*ImageCache.images[imageIndex].getHeight(), ImageCache.images[imageIndex].getWidth()/13,0, Graphics.TOP | Graphics.HCENTER);
	}
    }    
}
