/*
 * Wraps a message into lines that fit the box width and shows them either page by page or as a
 * scrolling window, drawing an optional shadowed or rounded frame, a scroll bar or animated dots,
 * and an optional icon frame with a label. The constructor runs wrapText and derives pageCount
 * from lineCount and linesPerPage; draw is then called each frame and returns true once the box is
 * finished, while handleKey moves pageIndex or finishes the box. The fields paged, transparent,
 * timeoutMillis and lastTickTime are static, so building a new box resets them for every existing
 * box too.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * message box
 */
public final class TextBox
{
	public int x, y;
	public int width, height;
	private int padding;
	private int topMargin;
	private int bottomMargin;
	private Vector lines = new Vector();
	private String labels[] = null;
	private Image icon = null;
	private int frameCount = 0;
	private int frameIndex = 0;
	private int lineCount;
	private int pageCount;
	private int pageIndex = 0;
	private int dotPhase = 0;
	private boolean finished;

	private BitmapFont font;
	private int roundWidth;
	private int roundHeight;
	private boolean showShadow;
	private boolean rounded;
	private int shadowWidth;

	private int linesPerPage;
	private static boolean paged;

	/**
	 * While timeoutMillis is positive, checkTimeout finishes the box once that many milliseconds
	 * have passed since lastTickTime, and handleKey ignores all keys.
	 */
	private static long lastTickTime, timeoutMillis;

	private static boolean transparent;


	/** creates text box with given parameters */
	public TextBox(String text, int x, int y, int width, int height, int padding, int topMargin, int bottomMargin, int style)
	{
		this(text, x, y, width, height, padding, topMargin, bottomMargin, style, null, 0, 0, null);
	}

	/**
	 * creates a textBox with the given parameters. The optional icon is a
	 * horizontal strip of frameCount frames, of which the frame at frameIndex is
	 * shown in an info bar at the bottom, together with label[frameIndex] when
	 * labels are given.
	 */
	public TextBox(String text, int x, int y, int width, int height, int padding, int topMargin, int bottomMargin, int style, String filename, int frameIndex, int frameCount, String label[])
	{
		font = GameMain.defaultFont;

		font.setBorderEnabled(true);

		shadowWidth = 4;

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// The padding and both margins are 3 pixels larger than the values passed in.
		this.padding = padding + 3;
		this.topMargin = topMargin + 3;
		this.bottomMargin = bottomMargin + 3;

		pageIndex = 0;
		roundWidth = 14;
		roundHeight = 10;

		transparent = false;
		paged = false;
		showShadow = false;
		rounded = false;

		if ((style & TEXTBOX_ROUNDED) > 0)
		{
			rounded = true;
		}

		if ((style & TEXTBOX_SHADOW) > 0)
		{
			showShadow = true;
		}

		if ((style & TEXTBOX_MULTIPAGE) > 0)
		{
			paged = true;
		}

		if ((style & TEXTBOX_TRANSPARENT) > 0)
		{
			transparent = true;
		}

		// For example, height 60 with both margins passed as 0 (3 after the adjustment) and
		// lineHeight 9 gives (60 - 6) / 9 = 6 lines. The clamp to 1 keeps the page arithmetic
		// below from dividing by zero.
		linesPerPage = (this.height - (this.topMargin + this.bottomMargin)) / font.lineHeight;

		if (linesPerPage == 0)
		{
			linesPerPage++;
		}

		lines.setSize(0);

		wrapText(text);

		if (paged)
		{
			// This rounds up to whole pages, so 13 lines at 6 per page give 2 full pages plus 1
			// for the leftover line, 3 in all.
			pageCount = lineCount / linesPerPage;

			if (lineCount % linesPerPage > 0)
			{
				pageCount++;
			}
		}
		else
		{
			// In scroll mode each page is a window start, one line apart: 13 lines with 6 visible
			// give 8 positions, offsets 0 to 7. The minimum is 1.
			pageCount = lineCount + 1 - linesPerPage;

			if (pageCount <= 0)
			{
				pageCount = 1;
			}
		}

		finished = false;
		timeoutMillis = 0;
		lastTickTime = 0;

		if ((filename != null) && (filename != ""))
		{
			icon = ImageLoader.loadImage(filename);
			this.frameIndex = frameIndex;
			this.frameCount = frameCount;
			labels = label;
		}

	}

	/**
	 * Stays on the last page; in paged mode, stepping past the last page finishes the box, while a
	 * scrolling box just stops.
	 */
	private void nextPage()
	{
		pageIndex++;

		if (pageIndex >= pageCount)
		{
			pageIndex = pageCount - 1;

			if (paged)
			{
				finish();
			}
		}

	}

	private void previousPage()
	{
		pageIndex--;

		if (pageIndex <= 0)
		{
			pageIndex = 0;
		}

	}

	/**
	 * Removes every '|' line-break marker, so the markers are neither measured nor drawn.
	 */
	private static String stripBars(String line)
	{
		StringBuffer sb = new StringBuffer();
		int i;

		for (i = 0; i < line.length(); i++)
		{
			if (line.charAt(i) != '|')
			{
				sb.append(line.charAt(i));
			}
		}

		return sb.toString();
	}

	private Vector words = new Vector ();

	/**
	 * First splits the text after each space, keeping the space on the word, then splits each
	 * piece after every '|', so "ab|cd " becomes "ab|" and "cd ". It then fills lines greedily and
	 * closes a line after any piece that held a '|'. Each line is trimmed.
	 */
	private void wrapText(String text)
	{
		words.setSize(0);
		int index = 0;
		int lastIndex = 0;

		while (index != -1)
		{
			String word;

			index = text.indexOf(" ", lastIndex);

			if (index != -1)
			{
				word = text.substring(lastIndex, index + 1);
			}
			else
			{
				word = text.substring(lastIndex);
			}

			int index2 = 0;
			int lastIndex2 = 0;

			while (index2 != -1)
			{
				index2 = word.indexOf("|", lastIndex2);

				if (index2 != -1)
				{
					words.addElement(word.substring(lastIndex2, index2 + 1));
				}
				else
				{
					words.addElement(word.substring(lastIndex2));
				}

				lastIndex2 = index2 + 1;
			}

			lastIndex = index + 1;
		}

		StringBuffer lineBuffer = new StringBuffer();
		StringBuffer wordBuffer = new StringBuffer();
		int maxWidth = width - (padding * 2);

		for (int i = 0; i < words.size(); i++)
		{
			wordBuffer.setLength(0);

			String word = (String) words.elementAt(i);
			wordBuffer.append(stripBars(word));

			// A line must stay narrower than maxWidth. A word that would reach or pass it first
			// flushes the current line, which is an empty line if the word is the first on it.
			if (font.getTextWidth(lineBuffer.toString()) + font.getTextWidth(wordBuffer.toString()) >= maxWidth)
			{
				lines.addElement(lineBuffer.toString().trim());
				lineBuffer.setLength(0);
			}

			lineBuffer.append(stripBars(word));

			// a '|' forces a line break after the word
			if (word.indexOf("|", 0) != -1)
			{
				lines.addElement(lineBuffer.toString().trim());
				lineBuffer.setLength(0);
			}
		}

		if (lineBuffer.length() > 0)
		{
			lines.addElement(lineBuffer.toString().trim());
		}

		lineCount = lines.size();
	}

	/**
	 * These style bits are ORed together into the constructor's style argument.
	 */
	public static final int TEXTBOX_ROUNDED = 0x00001000;
	public static final int TEXTBOX_MULTIPAGE = 0x00000200;
	public static final int TEXTBOX_SHADOW = 0x00000100;
	public static final int TEXTBOX_TRANSPARENT = 0x00000800;

	private void checkTimeout()
	{
		if (timeoutMillis <= 0)
		{
			return;
		}

		long dt = System.currentTimeMillis() - lastTickTime;

		if (dt >= timeoutMillis)
		{
			timeoutMillis = 0;
			finish();
		}
	}

	/**
	 * Returns true without drawing once the box has finished, and false after drawing a frame.
	 */
	public final boolean draw(Graphics g)
	{
		if (finished)
		{
			return true;
		}

		checkTimeout();
		int w = width;
		int h = height;
		int rectColor = 0x440000;
		final int BORDER_COLOR = 0xffaa00;

		if (!transparent)
		{
			// The shadow is the same rectangle offset by shadowWidth and is drawn first, so the
			// box covers all of it except the lower right edge.
			if (showShadow)
			{
				g.setColor(rectColor);

				if (rounded)
				{
					g.fillRoundRect(x + shadowWidth, y + shadowWidth, w, h, roundWidth, roundHeight);
				}
				else
				{
					g.fillRect(x + shadowWidth, y + shadowWidth, w, h);
				}
			}

			g.setColor(0xcc);

			if (rounded)
			{
				g.fillRoundRect(x, y, w, h, roundWidth, roundHeight);
			}
			else
			{
				g.fillRect(x, y, w, h);
			}

			g.setColor(BORDER_COLOR);

			if (rounded)
			{
				// drawRect and drawRoundRect outline width + 1 pixels, so 1 is subtracted to keep
				// the border inside the filled area.
				g.drawRoundRect(x, y, w - 1, h - 1, roundWidth, roundHeight);
			}
			else
			{
				g.drawRect(x, y, w - 1, h - 1);
			}
		}

		int maxLineCount = lineCount;

		if (maxLineCount > linesPerPage)
		{
			maxLineCount = linesPerPage;
		}

		int textHeight = font.lineHeight;
		int pageOffset = 0;
		int lastLineIndex = 0;
		int lastLineWidth = 0;
		int i;

		// A paged box moves linesPerPage lines per page, while a scrolling box moves one line per
		// step.
		if (paged)
		{
			pageOffset = pageIndex * linesPerPage;
		}
		else
		{
			pageOffset = pageIndex;
		}

		// show text
		int linesCount = lines.size();

		for (i = 0; i < maxLineCount; i++)
		{

			// Skips the empty slots on a last page that is only partly filled.
			if (pageOffset + i < linesCount)
			{
			lastLineIndex = i;
			font.drawText(g, (String) lines.elementAt(pageOffset + i), x + padding, y + topMargin + i * textHeight);
			lastLineWidth = font.getTextWidth((String) lines.elementAt(pageOffset + i));
			}
		}

		// scroll bars
		if (pageCount > 1)
		{
			if (!paged)
			{
				g.setColor(0x99);
				g.fillRect(x + width - padding, y + topMargin, padding / 2, height - (topMargin + bottomMargin));
				g.setColor(0);
				g.drawRect(x + width - padding, y + topMargin, (padding / 2) - 1, height - (topMargin + bottomMargin) - 1);

				// The thumb height uses 10-bit fixed point: a 54-pixel track with 8 positions
				// gives 54 << 10 / 8 = 6912, a thumb of 6 pixels, and position 3 places it at (3 *
				// 6912) >> 10 = 20.
				int barheight = ((height - (topMargin + bottomMargin)) << 10) / pageCount;

				g.setColor(0xffffff);
				g.fillRect(x + width - padding, y + topMargin + ((pageIndex * barheight) >> 10), padding / 2, barheight >> 10);
			}
			else if (pageOffset + maxLineCount < lineCount)
			{
				// show animated dots
				int dotWidth = font.getTextWidth(".");

				for (int j = 0; j < dotPhase; j++)
				{
					font.drawText(g,
						".",
						x + padding + lastLineWidth + j * (dotWidth + 1) + 1,
						y + topMargin + textHeight * lastLineIndex);
				}

				dotPhase++;

				if (dotPhase > 3)
				{
					dotPhase = 0;
				}
			}
		}

		if (icon != null)
		{
			// The icon is a horizontal strip of frameCount frames of equal width.
			final int FRAME_WIDTH = (icon.getWidth() / frameCount);
			final int FRAME_HEIGHT = (icon.getHeight());

			// draw option
			int posx = x;
			int posy = y + height - bottomMargin;

			g.setColor(0xcc);
			g.fillRoundRect(posx, posy + (FRAME_HEIGHT / 2), width, (FRAME_HEIGHT / 2) + 1, roundWidth, roundHeight);

			g.setColor(BORDER_COLOR);
			g.drawRoundRect(posx, posy + (FRAME_HEIGHT / 2), width - 1, (FRAME_HEIGHT / 2) + 1 - 1, roundWidth, roundHeight);

			// draw option label
			if (labels != null)
			{
				font.drawText(g, labels[frameIndex], posx + FRAME_WIDTH + (FRAME_WIDTH / 2), posy + (FRAME_HEIGHT / 2) + (((FRAME_HEIGHT / 2) - font.lineHeight) / 2) + 1);
			}

			// Clipping to one frame and shifting the strip left by frameIndex frame widths makes
			// only the selected frame visible. This clip remains set on g after draw returns.
			g.setClip(posx + padding, posy, FRAME_WIDTH, FRAME_HEIGHT);
			g.drawImage(icon, posx - (FRAME_WIDTH * frameIndex) + padding, posy - 1, Graphics.TOP | Graphics.LEFT);
		}

		return false;
	}

	public final void handleKey(int pressedKeyMapping)
	{
		if (timeoutMillis > 0)
		{
			return;
		}

		// Bits 0x100 and 0x200 advance a paged box or close a scrolling one. Only a scrolling box
		// reacts to bits 2 and 0x40, which move the window back and forward.
		if (((pressedKeyMapping & 0x100) > 0) || ((pressedKeyMapping & 0x200) > 0))
		{
			if (paged)
			{
				nextPage();
			}
			else
			{
				finish();
			}
		}
		else
		{
			if (!paged)
			{
				if ((pressedKeyMapping & 2) != 0)
				{
					previousPage();
				}
				else if ((pressedKeyMapping & 0x40) != 0)
				{
					nextPage();
				}
			}
		}

	}

	private void finish()
	{
		finished = true;
	}


}
