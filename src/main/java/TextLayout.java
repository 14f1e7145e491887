/*
 * Wraps a string into lines and pages that fit a box of a given size and paints it, with inline
 * color changes and an optional character-by-character reveal. setText strips %c color markers
 * into a table of color/offset runs, then runs layoutLines. layoutLines fills lineBounds with each
 * line's start and end offsets and pageStarts with the first line of each page, obeying %n% and
 * %p% markers. setSize and setFont recompute the usable width and the lines per page, then lay out
 * any current text again. drawPage walks the lines of one page, or those inside the clip,
 * splitting each line at run offsets and switching the Graphics color as it goes.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
    private Font font;

    /**
     * Box height in pixels; together with the font height it fixes how many lines fit on a page.
     */
    public int height;

    private String text;

    /**
     * The substring painted last; its width moves drawX to the start of the next span.
     */
    private String fragment;

    private int textLength;

    private int width;

    private int linesPerPage;

    private int maxLineWidth;

    private int pageCount;

    private int lineCount;

    /**
     * First line index of each page, followed by a final entry equal to lineCount, so page p
     * covers lines pageStarts[p] up to but not including pageStarts[p + 1].
     */
    private int[] pageStarts;

    /**
     * Two ints per line, the start and the exclusive end offset into text; break markers and a
     * dropped leading space lie outside these ranges.
     */
    private int[] lineBounds;

    /**
     * Reveal position in text: with showAll false, only characters before this offset are painted.
     */
    private int paintOffset;

    /**
     * Page drawn last; when drawPage gets a different page the reveal restarts at that page's
     * first character.
     */
    private int lastPage;

    /**
     * Colors selected by %c<n>% markers, indexed by n.
     */
    private int[] palette;

    private int styleCount;

    private int styleIndex;

    /**
     * The color of each run, where -1 means defaultColor; only the first styleCount entries are in
     * use.
     */
    private int[] styleColors;

    /**
     * Offset in the stripped text where each run begins, in ascending order; entry 0 is 0 after
     * setText.
     */
    private int[] styleOffsets;

    private int defaultColor;

    /**
     * drawX, lineStart, lineEnd and spanLength are scratch state shared by layoutLines and
     * drawPage, with no meaning between calls.
     */
    private int drawX;

    private int lineStart;

    private int lineEnd;

    private int spanLength;

    public TextLayout()
    {
        // The font must be set before setSize, because setSize calls recalculate, which reads the
        // font height; width and height start at 0, so setSize(24, 22) always triggers it.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int[] colors = new int[3];
        colors[0] = 65280;
        colors[1] = 16711680;
        colors[2] = 255;
        this.palette = null;
        this.palette = colors;
        setSize(24, 22);
        this.defaultColor = 16777215;
    }

    public final void clearText()
    {
        // drawPage reads the layout arrays, so setText has to run again before the next draw.
        this.text = null;
        this.pageStarts = null;
        this.lineBounds = null;
    }

    private void recalculate()
    {
        // Leaves a 2-pixel margin on each side, matching the x of 2 or width - 2 that drawPage
        // uses.
        this.maxLineWidth = (this.width - 4);
        // Each line takes the font height plus a 2-pixel gap, except the last, hence height + 2;
        // height 22 with font height 12 gives 24 / 14 = 1 line per page.
        this.linesPerPage = ((this.height + 2) / (this.font.getHeight() + 2));
        if (this.text != null)
            layoutLines();
    }

    public final void setText(String value)
    {
        this.text = null;
        // With a null values array the string comes back unchanged, so no %k markers are replaced
        // here.
        this.text = replacePlaceholders(value, null);
        StringBuffer buffer = new StringBuffer(this.text);
        // Run 0 starts at offset 0 with color -1, the default color; the other slots stay blank
        // until addStyle fills them.
        this.styleCount = 1;
        this.styleColors = new int[5];
        this.styleOffsets = new int[5];
        for (int i = 4; i >= 0; i--)
            if (i == 0)
            {
                this.styleColors[i] = -1;
                this.styleOffsets[i] = 0;
            }
            else
            {
                this.styleColors[i] = -1;
                this.styleOffsets[i] = -1;
            }
        this.styleIndex = 0;
        // "%c<n>%" switches to palette color n, "%c%" back to the default color
        if (this.palette != null)
        {
            // A recognised marker is deleted from both buffer and text and i is not advanced, so
            // the next search starts at the same index, where the text after the marker now sits.
            // Offsets passed to addStyle are therefore positions in the stripped text; for
            // example, "ab%c1%cd" becomes "abcd" with palette[1] from offset 2.
            int i = this.text.indexOf("%c");
            while (i >= 0)
            {
                int j;
                if ((j = this.text.indexOf("%", i + 1)) < 0)
                    break;
                // A closing % right after "%c" is the "%c%" form, which returns to the default
                // color.
                if (j == i + 2)
                {
                    addStyle(-1, i);
                    buffer.delete(i, j + 1);
                    this.text = null;
                    this.text = buffer.toString();
                }
                else
                    try
                    {
                        int k;
                        if ((k = Integer.parseInt(this.text.substring(i + 2, j))) < this.palette.length)
                        {
                            addStyle(this.palette[k], i);
                            buffer.delete(i, j + 1);
                            this.text = null;
                            this.text = buffer.toString();
                        }
                        else
                        {
                            // A number past the palette, or one that fails to parse, leaves the
                            // marker in the text, and the search resumes after its closing %.
                            i = j + 1;
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        i = j + 1;
                    }
                // Stops once i has reached the end of the text.
                if (i < this.text.length())
                    i = this.text.indexOf("%c", i);
                else
                    i = -1;
            }
        }
        // layoutLines reads textLength, so it is set first; lastPage -2 and paintOffset 0 make the
        // next drawPage start any reveal from the beginning.
        this.textLength = this.text.length();
        layoutLines();
        this.lastPage = -2;
        this.paintOffset = 0;
    }

    public final void setDefaultColor(int color)
    {
        this.defaultColor = color;
    }

    // replaces each "%k<n>%" with values[n]
    private static String replacePlaceholders(String source, String[] values)
    {
        // A null source or a null values array returns source unchanged.
        if ((source != null) && (values != null))
        {
            StringBuffer buffer = new StringBuffer(source);
            // A replaced marker is not skipped: values[k] takes the place of "%k<n>%" and the
            // search continues from i in the new string, so "x%k0%y" with values {"7"} becomes
            // "x7y". A number past the array, or one that does not parse, leaves the marker and
            // moves i past its closing %.
            int i = source.indexOf("%k");
            while (i >= 0)
            {
                int j;
                if ((j = source.indexOf("%", i + 1)) < 0)
                    break;
                try
                {
                    int k;
                    if ((k = Integer.parseInt(source.substring(i + 2, j))) < values.length)
                    {
                        buffer.delete(i, j + 1);
                        buffer.insert(i, values[k]);
                        source = null;
                        source = buffer.toString();
                    }
                    else
                    {
                        i = j + 1;
                    }
                }
                catch (NumberFormatException e)
                {
                    i = j + 1;
                }
                if (i < source.length())
                    i = source.indexOf("%k", i);
                else
                    i = -1;
            }
        }
        return source;
    }

    private void addStyle(int color, int offset)
    {
        // Skips a run whose color equals the last run's color, so back-to-back markers of one
        // color collapse into one run.
        if ((this.styleCount <= 0) || (this.styleColors[(this.styleCount - 1)] != color))
        {
            // When full, both arrays grow by 5 slots filled with -1, for example from 5 to 10
            // entries.
            if (this.styleCount == this.styleColors.length)
            {
                int[] oldColors = this.styleColors;
                this.styleColors = new int[oldColors.length + 5];
                for (int j = this.styleColors.length - 1; j >= 0; j--)
                    if (j >= oldColors.length)
                        this.styleColors[j] = -1;
                    else
                        this.styleColors[j] = oldColors[j];
                int[] oldOffsets = this.styleOffsets;
                this.styleOffsets = new int[oldOffsets.length + 5];
                for (int j = this.styleOffsets.length - 1; j >= 0; j--)
                    if (j >= oldOffsets.length)
                        this.styleOffsets[j] = -1;
                    else
                        this.styleOffsets[j] = oldOffsets[j];
            }
            this.styleColors[this.styleCount] = color;
            this.styleOffsets[this.styleCount] = offset;
            this.styleCount += 1;
        }
    }

    /**
     * Needs text and textLength already set; produces trimmed lineBounds and pageStarts along with
     * lineCount and pageCount.
     */
    private void layoutLines()
    {
        // an empty text is one empty line on one page
        if (this.textLength == 0)
        {
            this.lineBounds = new int[2];
            this.pageStarts = new int[] { 0, 1 };
            this.lineCount = 1;
            this.pageCount = 1;
            return;
        }
        int nextLineBreak = this.text.indexOf("%n%");
        int nextPageBreak = this.text.indexOf("%p%");
        // A first guess at the characters per line, taken from the width of the first character
        // and refined line by line; maxLineWidth 20 with a 6-pixel first character guesses 3.
        int charsPerLine = this.maxLineWidth / this.font.charWidth(this.text.charAt(0));
        this.pageStarts = null;
        this.lineBounds = null;
        // Upper-bound sizes of one page start and two bounds per character plus a closing entry;
        // both arrays are trimmed at the end.
        this.pageStarts = new int[this.textLength + 1];
        this.lineBounds = new int[this.textLength << 1];
        this.pageCount = 0;
        this.lineCount = 0;
        this.pageStarts[this.pageCount] = 0;
        this.lineBounds[this.lineCount] = 0;
        this.lineStart = (this.lineEnd = 0);
        // nearest marker: breakType 1 for "%p%" (new page), 0 for "%n%" (new line)
        int nextBreak;
        int breakType;
        // A page marker wins when it comes first or when there is no line marker.
        if ((nextPageBreak < 0) && (nextLineBreak < 0))
        {
            nextBreak = -1;
            breakType = -1;
        }
        else if ((nextPageBreak >= 0) && ((nextPageBreak <= nextLineBreak) || (nextLineBreak < 0)))
        {
            nextBreak = nextPageBreak;
            breakType = 1;
        }
        else
        {
            nextBreak = nextLineBreak;
            breakType = 0;
        }
        // Each pass produces one line: the guess is widened one character at a time while the
        // width stays strictly below maxLineWidth, or narrowed until it fits.
        while (this.lineEnd < this.textLength)
        {
            this.lineEnd = Math.min(this.lineStart + charsPerLine, this.textLength);
            int lineWidth;
            if ((lineWidth = this.font.stringWidth(this.text.substring(this.lineStart, this.lineEnd))) <= this.maxLineWidth)
            {
                if ((this.lineEnd < this.textLength) && (lineWidth < this.maxLineWidth))
                {
                    do
                    {
                        if ((lineWidth = this.font.stringWidth(this.text.substring(this.lineStart, this.lineEnd + 1))) < this.maxLineWidth)
                            this.lineEnd += 1;
                        else
                            break;
                    }
                    while (this.lineEnd != this.textLength);
                    charsPerLine = this.lineEnd - this.lineStart;
                }
            }
            else
            {
                // With maxLineWidth 20, a 4-character guess 24 pixels wide is cut back one
                // character at a time until its width is at most 20.
                do
                    this.lineEnd -= 1;
                while ((lineWidth = this.font.stringWidth(this.text.substring(this.lineStart, this.lineEnd))) > this.maxLineWidth);
                charsPerLine = this.lineEnd - this.lineStart;
            }
            // A line reaching the nearest marker is cut there and recorded at once, and lineStart
            // jumps past the marker's three characters; lineEnd then lies below lineStart, so the
            // wrapping step further down is skipped for this line.
            if ((nextBreak > -1) && (this.lineEnd >= nextBreak))
            {
                this.lineEnd = nextBreak;
                if (this.lineEnd == this.lineStart)
                    lineWidth = 0;
                else if (this.lineEnd > this.lineStart)
                    lineWidth = this.font.stringWidth(this.text.substring(this.lineStart, this.lineEnd));
                if (lineWidth <= this.maxLineWidth)
                {
                    this.lineBounds[(this.lineCount << 1)] = this.lineStart;
                    this.lineBounds[((this.lineCount << 1) + 1)] = this.lineEnd;
                    this.lineStart = (this.lineEnd + 3);
                    if (this.lineCount - this.pageStarts[this.pageCount] >= this.linesPerPage)
                        this.pageStarts[(++this.pageCount)] = this.lineCount;
                    this.lineCount += 1;
                    // After a %p% marker the next line always opens a new page, even when the
                    // current page is not full.
                    if (breakType == 1)
                        this.pageStarts[(++this.pageCount)] = this.lineCount;
                    // Only the marker just consumed is searched for again; the other one found
                    // earlier still lies ahead.
                    if (breakType == 0)
                        nextLineBreak = this.text.indexOf("%n%", this.lineStart);
                    else
                        nextPageBreak = this.text.indexOf("%p%", this.lineStart);
                    if ((nextPageBreak < 0) && (nextLineBreak < 0))
                    {
                        nextBreak = -1;
                        breakType = -1;
                    }
                    else if ((nextPageBreak >= 0) && ((nextPageBreak <= nextLineBreak) || (nextLineBreak < 0)))
                    {
                        nextBreak = nextPageBreak;
                        breakType = 1;
                    }
                    else
                    {
                        nextBreak = nextLineBreak;
                        breakType = 0;
                    }
                }
            }
            // Before an ordinary line is recorded, lineEnd is moved back so that punctuation,
            // words and numbers are not split badly; savedEnd restores the fitted end whenever
            // backing off would leave the line empty.
            if ((this.lineEnd > this.lineStart) && (this.lineEnd <= this.textLength))
            {
                int savedEnd = this.lineEnd;
                if (this.lineEnd < this.textLength)
                {
                    // keep closing punctuation off the start of a line and avoid splitting words and numbers
                    char c;
                    for (c = Character.toLowerCase(this.text.charAt(this.lineEnd)); (this.lineEnd > this.lineStart) && (".,)]}:;'\"!?。，）：；’”！？".indexOf(new StringBuffer().append(c).toString()) >= 0); c = Character.toLowerCase(this.text.charAt(this.lineEnd)))
                        this.lineEnd -= 1;
                    // If the next line would begin inside a run of ASCII letters (or, below,
                    // digits), this line ends before that run instead; a run filling the whole
                    // line is split at savedEnd.
                    if ((c >= 'a') && (c <= 'z'))
                    {
                        if (this.lineEnd > this.lineStart)
                            for (char prev = Character.toLowerCase(this.text.charAt(this.lineEnd - 1)); (prev >= 'a') && (prev <= 'z'); prev = Character.toLowerCase(this.text.charAt(this.lineEnd - 1)))
                            {
                                this.lineEnd -= 1;
                                if (this.lineEnd <= this.lineStart)
                                {
                                    this.lineEnd = savedEnd;
                                    break;
                                }
                            }
                        else
                            this.lineEnd = savedEnd;
                    }
                    else if ((c >= '0') && (c <= '9'))
                        if (this.lineEnd > this.lineStart)
                            for (char prev = this.text.charAt(this.lineEnd - 1); (prev >= '0') && (prev <= '9'); prev = this.text.charAt(this.lineEnd - 1))
                            {
                                this.lineEnd -= 1;
                                if (this.lineEnd <= this.lineStart)
                                {
                                    this.lineEnd = savedEnd;
                                    break;
                                }
                            }
                        else
                            this.lineEnd = savedEnd;
                }
                // keep opening punctuation off the end of a line
                if (this.lineEnd > this.lineStart)
                    for (char c = this.text.charAt(this.lineEnd - 1); (this.lineEnd > this.lineStart) && ("([{'\"（‘“".indexOf(new StringBuffer().append(c).toString()) >= 0); c = this.text.charAt(this.lineEnd - 1))
                    {
                        this.lineEnd -= 1;
                        if (this.lineEnd <= this.lineStart)
                            break;
                    }
                // If everything was backed off, the fitted break is kept; otherwise one leading
                // space is dropped from the line, but not when a second space follows it.
                if (this.lineEnd == this.lineStart)
                {
                    this.lineEnd = savedEnd;
                }
                else
                {
                    char c;
                    if ((c = this.text.charAt(this.lineStart)) == ' ')
                        if ((this.lineStart < this.textLength - 1) && ((c = this.text.charAt(this.lineStart + 1)) != ' '))
                            this.lineStart += 1;
                }
                this.lineBounds[(this.lineCount << 1)] = this.lineStart;
                this.lineBounds[((this.lineCount << 1) + 1)] = this.lineEnd;
                // The next line begins exactly where this one ended, so a dropped leading space is
                // never drawn.
                this.lineStart = this.lineEnd;
                if (this.lineCount - this.pageStarts[this.pageCount] >= this.linesPerPage)
                    this.pageStarts[(++this.pageCount)] = this.lineCount;
                this.lineCount += 1;
            }
        }
        // Trims both arrays and closes the last page with lineCount, so pageCount ends as the
        // number of pages.
        int[] bounds = new int[this.lineCount << 1];
        System.arraycopy(this.lineBounds, 0, bounds, 0, bounds.length);
        this.lineBounds = bounds;
        this.pageStarts[(++this.pageCount)] = this.lineCount;
        int[] starts = new int[this.pageCount + 1];
        System.arraycopy(this.pageStarts, 0, starts, 0, starts.length);
        this.pageStarts = starts;
    }

    /**
     * Passing the same Font object does nothing; otherwise the metrics are recomputed and any
     * current text is laid out again.
     */
    public final void setFont(Font font)
    {
        if (this.font == font)
            return;
        this.font = font;
        recalculate();
    }

    /**
     * Only a real change of width or height recomputes the metrics and the layout.
     */
    public final void setSize(int width, int height)
    {
        if ((this.width != width) || (this.height != height))
        {
            this.width = width;
            this.height = height;
            recalculate();
        }
    }

    public final int getPageCount()
    {
        // At least 1, since pageCount is 0 until text has been laid out.
        return Math.max(1, this.pageCount);
    }

    public final void drawText(Graphics g, int x, int y)
    {
        // Page -1 draws every line inside the current clip, fully shown.
        drawPage(g, x, y, Graphics.TOP | Graphics.LEFT, -1, true);
    }

    public final void drawText(Graphics g, int x, int y, int page)
    {
        drawPage(g, x, y, Graphics.TOP | Graphics.LEFT, page, true);
    }

    // returns false while the page is still being revealed one character per call (showAll == false)
    public final boolean drawPage(Graphics g, int x, int y, int anchor, int page, boolean showAll)
    {
        boolean finished = true;
        g.setFont(this.font);
        int firstLine;
        int endLine;
        int offsetY;
        // A page is centered vertically at (height - block) / 2, where block = lines * (fontHeight
        // + 2) - 2; height 60 with two lines of font height 12 gives block 26 and offsetY 17.
        if (page >= 0)
        {
            firstLine = this.pageStarts[page];
            endLine = this.pageStarts[(page + 1)];
            offsetY = this.height - ((endLine - firstLine) * (this.font.getHeight() + 2) - 2) >> 1;
        }
        else
        {
            // With page below 0, only lines meeting the clip rectangle are drawn; a firstLine at
            // or past lineCount means nothing is visible.
            if ((firstLine = Math.max(0, (g.getClipY() - y + 2) / (this.font.getHeight() + 2))) >= this.lineCount)
                return finished;
            if ((endLine = Math.min(this.lineCount, (g.getClipY() + g.getClipHeight() - y + this.font.getHeight() + 1) / (this.font.getHeight() + 2))) < 0)
                return finished;
            offsetY = 0;
        }
        // A new page restarts the reveal at its first character.
        if (page != this.lastPage)
        {
            this.paintOffset = this.lineBounds[(firstLine << 1)];
            this.lastPage = page;
        }
        // Finds the run in force at the first drawn character, the last run whose offset does not
        // exceed it; run 0 has offset 0, so the search stops there at the latest.
        this.styleIndex = (this.styleCount - 1);
        while ((this.styleIndex >= 0) && (this.styleOffsets[this.styleIndex] > this.lineBounds[(firstLine << 1)]))
            this.styleIndex -= 1;
        int color;
        if (this.styleColors[this.styleIndex] != -1)
            color = this.styleColors[this.styleIndex];
        else
            color = this.defaultColor;
        g.setColor(color);
        for (int line = firstLine; line < endLine; line++)
        {
            this.lineStart = this.lineBounds[(line << 1)];
            this.lineEnd = this.lineBounds[((line << 1) + 1)];
            if (this.lineStart < this.lineEnd)
            {
                // Right alignment keeps a 2-pixel margin, centering uses the full width, and any
                // other anchor uses the left margin of 2.
                if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
                    this.drawX = (this.width - 2 - this.font.stringWidth(this.text.substring(this.lineStart, this.lineEnd)));
                else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                    this.drawX = (this.width - this.font.stringWidth(this.text.substring(this.lineStart, this.lineEnd)) >> 1);
                else
                    this.drawX = 2;
                if ((this.styleIndex + 1 < this.styleCount) && (this.styleOffsets[(this.styleIndex + 1)] - 1 < this.lineStart))
                    this.styleIndex += 1;
                if ((this.styleIndex + 1 < this.styleCount) && (this.styleOffsets[(this.styleIndex + 1)] < this.lineEnd))
                    this.spanLength = (this.styleOffsets[(this.styleIndex + 1)] - this.lineStart);
                else
                    this.spanLength = (this.lineEnd - this.lineStart);
                while (true)
                {
                    // Color -1 means defaultColor, and setColor is called only when the color
                    // actually changes.
                    if (this.styleColors[this.styleIndex] != -1)
                    {
                        if (color != this.styleColors[this.styleIndex])
                        {
                            color = this.styleColors[this.styleIndex];
                            g.setColor(color);
                        }
                    }
                    else if (color != this.defaultColor)
                    {
                        color = this.defaultColor;
                        g.setColor(color);
                    }
                    // With showAll false, spans ending before paintOffset are drawn whole, while
                    // the span holding it is drawn up to paintOffset. paintOffset then moves one
                    // character on and the call returns false, so each call reveals one more
                    // character.
                    if ((showAll) || (this.paintOffset > this.lineStart + this.spanLength))
                    {
                        this.fragment = this.text.substring(this.lineStart, this.lineStart + this.spanLength);
                    }
                    else
                    {
                        // the reveal skips the markers between lines
                        if (this.paintOffset < this.lineStart)
                            this.paintOffset = this.lineStart;
                        this.fragment = this.text.substring(this.lineStart, this.paintOffset);
                        this.paintOffset += 1;
                        finished = false;
                    }
                    // Page mode places lines relative to the page's first line plus the centering
                    // offset; clip mode uses the absolute line number.
                    if (page >= 0)
                        g.drawString(this.fragment, x + this.drawX, y + offsetY + (line - firstLine) * (this.font.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                    else
                        g.drawString(this.fragment, x + this.drawX, y + line * (this.font.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                    if (!finished)
                        return finished;
                    // Stops when the line has no characters left; otherwise drawing continues with
                    // the next span to the right of the one just drawn.
                    if (this.lineEnd - this.lineStart - this.spanLength <= 0)
                        break;
                    this.drawX += this.font.stringWidth(this.fragment);
                    this.lineStart += this.spanLength;
                    if ((this.styleIndex + 1 < this.styleCount) && (this.styleOffsets[(this.styleIndex + 1)] - 1 < this.lineStart))
                        this.styleIndex += 1;
                    if ((this.styleIndex + 1 < this.styleCount) && (this.styleOffsets[(this.styleIndex + 1)] < this.lineEnd))
                        this.spanLength = (this.styleOffsets[(this.styleIndex + 1)] - this.lineStart);
                    else
                        this.spanLength = (this.lineEnd - this.lineStart);
                }
            }
        }
        return finished;
    }

    public final int getTextHeight()
    {
        // Total height of all lines with 2-pixel gaps between them; 3 lines of font height 12 give
        // 3 * 14 - 2 = 40.
        return this.lineCount * (this.font.getHeight() + 2) - 2;
    }
}
