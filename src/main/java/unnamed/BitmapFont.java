package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	public static String resourcePrefix = null;

	private static final String fontFiles[] = {
		"fonts.png", "fontsborder.png",
		"smallfonts.png", "smallfontsborder.png"
	};

	/**
	 * Order of fields: lineHeight; spaceAdvance; defaultGlyph; default kerning and kerning step count;
	 * glyph file size; border file size; borderLeft; borderRight; borderTop; borderBottom.
	 */
	private static short fontMetrics[][] = {
		{ 13, 8, 73, 1, -1, -1, 1, 1, 1, 1, },
		{ 10, 6, 73, 1, -1, -1, 1, 1, 1, 1, },
	};
	/**
	 * Characters of each font, in glyph order.
	 */
	private static final String charsets[] = {
		// Extended Latin
		"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZàèéìòù0123456789.,:;!?\"%&/()='+-*\\<>@[]$"
		+ "ÀÁÂÃáâãÇçÉÊêÍíÒÓÔÕóôõÚÜúüÈËëÎÏîïÛÙûŸÿÆŒæœÑñÄäÖöß",
		// Reduced Latin
		"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZàèéìòù0123456789.,:;!?\"%&/()='+-*\\<>@[]$ÄäÖöÜüß"
	};

	private static final byte advances[][] = {
		/* Default: SpaceWidth=8; LineHeight=13px. One advance per glyph, in charset order. */
		{
			0x05, 0x06, 0x05, 0x06, 0x06, 0x04, 0x06, 0x06, 0x03, 0x03, 0x06, 0x03, 0x08, 0x06, 0x06, 0x06, 0x06, 0x04, 0x04, 0x04, 0x06, 0x05, 0x09, 0x07, 0x07, 0x05, 0x07, 0x06, 0x06, 0x07, 0x05, 0x05, 0x07, 0x07, 0x02, 0x05, 0x07, 0x06, 0x09, 0x07, 0x07, 0x06, 0x09, 0x07, 0x05, 0x06, 0x07, 0x07, 0x0b, 0x07, 0x08, 0x07, 0x05, 0x06, 0x06, 0x03, 0x06, 0x06, 0x06, 0x04, 0x05, 0x06, 0x06, 0x05, 0x06, 0x06, 0x06, 0x06, 0x02, 0x02, 0x02, 0x02, 0x02, 0x04, 0x03, 0x08, 0x07, 0x05, 0x03, 0x03, 0x05, 0x01, 0x05, 0x03, 0x05, 0x04, 0x05, 0x05, 0x07, 0x04, 0x04, 0x06, 0x07, 0x07, 0x07, 0x07, 0x05, 0x05, 0x05, 0x06, 0x05, 0x05, 0x05, 0x06, 0x02, 0x03, 0x07, 0x07, 0x07, 0x07, 0x06, 0x06, 0x06, 0x07, 0x07, 0x06, 0x06, 0x05, 0x05, 0x06, 0x03, 0x04, 0x03, 0x04, 0x07, 0x07, 0x06, 0x08, 0x07, 0x09, 0x0a, 0x09, 0x0a, 0x07, 0x06, 0x07, 0x05, 0x07, 0x06, 0x08,
		},
		/* Small: SpaceWidth=6; LineHeight=10px */
		{
			0x03, 0x04, 0x03, 0x04, 0x03, 0x02, 0x04, 0x04, 0x02, 0x02, 0x04, 0x02, 0x05, 0x03, 0x04, 0x04, 0x04, 0x03, 0x04, 0x02, 0x04, 0x05, 0x08, 0x05, 0x05, 0x04, 0x05, 0x04, 0x05, 0x05, 0x04, 0x04, 0x05, 0x04, 0x01, 0x03, 0x04, 0x04, 0x05, 0x04, 0x05, 0x04, 0x06, 0x05, 0x04, 0x05, 0x04, 0x05, 0x07, 0x05, 0x05, 0x05, 0x03, 0x03, 0x03, 0x02, 0x04, 0x04, 0x04, 0x02, 0x03, 0x03, 0x04, 0x03, 0x04, 0x04, 0x04, 0x04, 0x01, 0x01, 0x01, 0x01, 0x01, 0x03, 0x03, 0x05, 0x05, 0x05, 0x02, 0x02, 0x03, 0x01, 0x03, 0x03, 0x03, 0x03, 0x03, 0x03, 0x07, 0x02, 0x02, 0x05, 0x05, 0x03, 0x05, 0x04, 0x04, 0x04, 0x05,
		}
	};

	private static final byte kerningPairs[][][] = {
		null, // Default
		null, // Small
	};

	private static short sharedShorts[][] = {
		null, null, null, null
	};

	private short[][] glyphOffsets;
	private short[][] borderOffsets;
	public short lineHeight;

	private long lastBorderKey = -1;
	private long lastGlyphKey = -1;
	private char[] charsetChars;
	private short[] charsetIndices;

	private short fontIndex;
	private boolean borderEnabled = false;
	private Image glyphsImage = null;
	private Image borderImage = null;

	/**
	 * Returns length in bytes of given resource, or -1 if it cannot be read.
	 */
	private static int resourceLength(String resource) {
		int rc = 0;
		InputStream asset;
		asset = Thread.currentThread().getClass().getResourceAsStream(resource);
		if (asset == null) {
			return -1;
		}
		try {
			while(asset.read() >= 0) {
				rc++;
			}
			asset.close();
		}
		catch(IOException e) {
			rc = -1;
		}
		return rc;
	}

	private static Image loadImage(String path) throws IOException {
		return ImageLoader.loadImage(path);
	}

	/**
	 * style indexes every per-font table and must be 0 (default) or 1 (small).
	 */
	public BitmapFont(int style) throws IOException {
		this.fontIndex = (short) style;
		byte advs[] = advances[fontIndex];
		loadGlyphImage(0, 256, 256);
		int imgWidth = glyphsImage.getWidth(), glyphRow, glyphX;
		int imgHeight = glyphsImage.getHeight(), borderRow, borderX, borderPadding, i;
		int borderWidth = imgWidth, borderHeight = imgHeight;
		glyphX = glyphRow = 0;
		borderX = borderRow = 0;
		glyphOffsets = new short[2][];
		glyphOffsets[0] = new short[advs.length];
		glyphOffsets[1] = new short[advs.length];
		loadBorderImage(0, 256, 256);
		if (borderImage != null) {
			borderWidth = borderImage.getWidth();
			borderHeight = borderImage.getHeight();
			borderPadding = fontMetrics[style][6] + fontMetrics[style][7];
			borderOffsets = new short[2][];
			borderOffsets[0] = new short[advs.length];
			borderOffsets[1] = new short[advs.length];
		}
		else {
			borderPadding = 0;
		}
		for(i = 0; i < advs.length; ++i) {
			if (glyphX + advs[i] > imgWidth) {
				glyphX = 0;
				++glyphRow;
			}
			glyphOffsets[0][i] = (short) glyphX;
			glyphOffsets[1][i] = (short) glyphRow;
			glyphX += advs[i];
			if (borderImage != null) {
				// Each border cell is wider than its glyph by borderLeft + borderRight, so the
				// border image wraps on its own width and keeps its own offsets.
				if (borderX + advs[i] + borderPadding > borderWidth) {
					borderX = 0;
					++borderRow;
				}
				borderOffsets[0][i] = (short) borderX;
				borderOffsets[1][i] = (short) borderRow;
				borderX += advs[i] + borderPadding;
			}
		}
		// glyphRow counts from zero, so one is added to get the row count; the image height must
		// divide evenly into rows or lineHeight rounds down.
		++glyphRow;
		imgHeight /= glyphRow;
		lineHeight = (short) imgHeight;
		if (borderImage != null) {
			++borderRow;
			borderHeight /= borderRow;
		}
		for(i = 0; i < advs.length; ++i) {
			glyphOffsets[1][i] *= imgHeight; // Row index to pixel offset.
			if (borderImage != null) {
				borderOffsets[1][i] *= borderHeight;
			}
		}
		imgWidth = charsets[fontIndex].length();
		charsetChars = new char[imgWidth];
		charsetIndices = new short[imgWidth];
		for(i = 0; i < imgWidth; ++i) {
			charsetChars[i] = charsets[fontIndex].charAt(i);
			charsetIndices[i] = (short) i;
		}
		// findCharIndex needs charsetChars in ascending order; charsetIndices keeps each
		// character's glyph index through the sort.
		quickSort(0, imgWidth - 1);
	}

	private void swap(int a, int b) {
		if (a == b)
			return;
		short tempIndex = charsetIndices[a];
		char tempChar = charsetChars[a];
		charsetIndices[a] = charsetIndices[b];
		charsetChars[a] = charsetChars[b];
		charsetIndices[b] = tempIndex;
		charsetChars[b] = tempChar;
	}

	/**
	 * Sorts charsetChars ascending, keeping charsetIndices in step.
	 */
	private void quickSort(int left, int right) {
		if (left >= right) {
			return;
		}
		// The pivot is held as a value because swaps can move the middle element.
		int i = left, j = right, pivotChar = charsetChars[(left + right) / 2];
		while (i <= j) {
			while (charsetChars[i] < pivotChar)
				i++;
			while (charsetChars[j] > pivotChar)
				j--;
			if (i <= j) {
				swap(i++, j--);
			}
		}
		quickSort(left, j);
		quickSort(i, right);
	}

	/**
	 * Enables drawing of the border layer, if the font has a border file. Normal mode if false.
	 */
	public final void setBorderEnabled(boolean enabled) {
		// Both border file names are set, so this test never blocks; with a null name the border
		// stays off.
		if (fontFiles[2 * fontIndex + 1] != null) {
			borderEnabled = enabled;
		}
	}

	/**
	 * Returns the spacing between two glyphs: the font's default unless a kerning row
	 * for charIndex lists a range containing previous.
	 */
	private int getKerning(short previous, short charIndex) {
		int rc = fontMetrics[fontIndex][3];
		byte pairs[][] = kerningPairs[fontIndex];
		int rows = pairs == null ? 0 : pairs.length;
		int p = 0, p_x, len;
		byte row[] = null;
		for(; p < rows; p ++) {
			row = pairs[p];
			len = row.length;
			for(p_x = 1; p_x < len && row[p_x] != charIndex; ++p_x) {} /* empty loop */
			if (p_x < len) {
				break;
			}
			// A row that does not list charIndex is followed by (default kerning - row[0]) range
			// rows, which this skips; pairs must keep that layout or the scan goes out of step.
			p += rc - row[0]; 
		}
		if (p < rows) {
			for(p_x = row[0]; p_x < rc; ++p_x) {
				if (pairs[++p] != null) {
					row = pairs[p];
					len = row.length;
					for(int q = 0; q < len; ++q) {
						byte start = row[q];
						byte end = row[q];
						// A negative entry starts a range: -start - 1 is its first index and the
						// next entry its last, so -4 followed by 9 means 3..9. A non-negative
						// entry is a single index.
						if (row[q] < 0) {
							start = (byte)(-start - 1);
							q++;
							end = row[q];
						}
						if (previous >= start && previous <= end) {
							// The spacing is the position of the matching range row after the
							// header, counted up from row[0]; a later match overwrites an earlier
							// one.
							rc = p_x;
							break;
						}
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Similar to java.util.Arrays.binarySearch we assume array is in ascending order.
	 * Returns -1 if key is not found.
	 */
	private int findCharIndex(char key) {
		int start = 0, middle, end = charsetChars.length;
		while(start < end) {
			middle = (start + end)/2;
			if (charsetChars[middle] < key) {
				start = middle + 1;
			}
			else {
				end = middle;
			}
		}
		// start is the first slot not below key; when the key is absent it points past the end or
		// to a different character.
		if (start >= charsetChars.length || charsetChars[start] != key) {
			start = -1;
		}
		return start;
	}

	/**
	 * Returns width in pixels for given text.
	 */
	public final int getTextWidth(String text) {
		int i, c, length = text.length();
		int cumulativeWidth = 0;
		short prev = -1;
		for(i = 0; i < length; ++i) {
			c = text.charAt(i);
			// A space adds spaceAdvance and resets prev, as drawText does, so no kerning applies
			// across it.
			if (c == ' ') {
				cumulativeWidth += fontMetrics[fontIndex][1];
				prev = -1;
			}
			else {
				c = findCharIndex((char) c);
				if (c < 0) {
					// Characters outside the charset are drawn and measured as the defaultGlyph
					// index.
					c = fontMetrics[fontIndex][2];
				}
				else {
					c = charsetIndices[c];
				}
				if (prev >= 0) {
					cumulativeWidth += getKerning(prev, (short) c);
				}
				cumulativeWidth += advances[fontIndex][c];
				prev = (short) c;
			}
		}
		return cumulativeWidth;
	}

	/**
	 * Return height of font.
	 */
	public final int getFontHeight() {
		return fontMetrics[fontIndex][0];
	}

	/**
	 * Draws text at given co-ords, within the current clip. The border layer is drawn first when enabled.
	 */
	public final void drawText(Graphics g, String text, int x, int y) {
		short metrics[] = fontMetrics[fontIndex];
		int clip_x = g.getClipX(), clip_y = g.getClipY(), clip_width = g.getClipWidth(), clip_height = g.getClipHeight();
		int length = text.length();
		int offX, offY, c;
		short index;
		short prev = -1;
		if (borderEnabled) {
			offX = x - metrics[6];
			offY = y - metrics[8];
			int drawWidth = metrics[6] + metrics[7];
			int drawHeight = metrics[8] + metrics[9];
			for(int i = 0; i < length; ++i) {
				c = text.charAt(i);
				if (c == ' ') {
					offX += metrics[1];
					prev = -1;
				}
				else {
					index = (short) findCharIndex((char) c);
					if (index < 0) {
						index = metrics[2];
					}
					else {
						index = charsetIndices[index];
					}
					if (prev >= 0) {
						offX += getKerning(prev, index);
					}
					// The original clip is restored before each glyph, because clipRect only
					// narrows the clip and would otherwise keep shrinking.
					g.setClip(clip_x, clip_y, clip_width, clip_height);
					g.clipRect(offX, offY, drawWidth + advances[fontIndex][index], drawHeight + lineHeight);
					// Shifting the whole image by the glyph's offset puts that glyph's cell at
					// offX, offY.
					g.drawImage(borderImage, offX - borderOffsets[0][index], offY - borderOffsets[1][index], Graphics.TOP | Graphics.LEFT);
					offX += advances[fontIndex][index];
					prev = index;
				}
			}
			// Gives the glyph pass the same y as before, since offY was y - borderTop.
			y = offY + metrics[8];
		}
		prev = -1;
		for(int i = 0; i < length; ++i) {
			c = text.charAt(i);
			if (c == ' ') {
				x += metrics[1];
				prev = -1;
			}
			else {
				index = (short) findCharIndex((char) c);
				if (index < 0) {
					index = metrics[2];
				}
				else {
					index = charsetIndices[index];
				}
				if (prev >= 0) {
					x += getKerning(prev, index);
				}
				g.setClip(clip_x, clip_y, clip_width, clip_height);
				g.clipRect(x, y, advances[fontIndex][index], lineHeight);
				g.drawImage(glyphsImage, x - glyphOffsets[0][index], y - glyphOffsets[1][index], Graphics.TOP | Graphics.LEFT);
				x += advances[fontIndex][index];
				prev = index;
			}
		}
		// Leaves the caller's clip as it was on entry.
		g.setClip(clip_x, clip_y, clip_width, clip_height);
	}

	/**
	 * Loads the glyph image unless the same key was loaded last; records the file size on first load.
	 */
	private void loadGlyphImage(int symbol, int maxWidth, int advance) throws IOException {
		int symbolByte = symbol % 256;
		if (symbolByte < 0) {
			symbolByte += 256;
		}
		// Packs the three arguments into one key, 16 bits each; with the constructor's (0, 256,
		// 256) the key is (0 << 32) | (256 << 16) | 256 = 16777472. A repeat call with the same
		// key reuses the loaded image.
		long imageKey = ((((long) (symbolByte & 0xffff) << 16) | (maxWidth & 0xffff)) << 16) | (advance & 0xffff);
		if (imageKey != lastGlyphKey) {
			// Load font.
			lastGlyphKey = imageKey;
			String path = resourcePrefix + fontFiles[2 * fontIndex];
			// A negative size means not yet measured. The value is stored in the shared static
			// table, so it is measured once per style.
			if (fontMetrics[fontIndex][4] < 0) {
				fontMetrics[fontIndex][4] = (short) resourceLength(path);
			}
			glyphsImage = loadImage(path);
		}
	}

	/**
	 * Loads the border image unless the font has none or the same key was loaded last;
	 * records the file size on first load.
	 */
	private void loadBorderImage(int symbol, int maxWidth, int advance) throws IOException {
		if (fontFiles[2 * fontIndex + 1] == null) {
			// No border for such font file.
			return;
		}
		int symbolByte = symbol % 256;
		if (symbolByte < 0) {
			symbolByte += 256;
		}
		long imageKey = ((((long) (symbolByte & 0xffff) << 16) | (maxWidth & 0xffff)) << 16) | (advance & 0xffff);
		if (imageKey != lastBorderKey) {
			// Load border data.
			lastBorderKey = imageKey;
			String path = resourcePrefix + fontFiles[2 * fontIndex + 1];
			if (fontMetrics[fontIndex][5] < 0) {
				fontMetrics[fontIndex][5] = (short) resourceLength(path);
			}
			borderImage = loadImage(path);
		}
	}
}
