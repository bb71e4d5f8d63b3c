import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's texts in one font and one colour. y is the top of the text; align is 0 left, 1
 * right or 2 centre, and any other value draws left-aligned.
 */
public final class TextRenderer
{
	private static final int ALIGN_RIGHT  = 1;
	private static final int ALIGN_CENTER = 2;

	/**
	 * One font serves drawing, measuring and wrapping, so widths from getWidth and wrap match what
	 * drawText draws.
	 */
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static void drawText(Graphics g, String text, int x, int y, int align)
	{
		int anchor = Graphics.LEFT;

		if (align == ALIGN_RIGHT) anchor = Graphics.RIGHT;
		else if (align == ALIGN_CENTER) anchor = Graphics.HCENTER;

		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString(text, x, y, anchor | Graphics.TOP);
	}

	public static int getLineHeight()
	{
		return font.getHeight();
	}

	public static int getWidth(String text)
	{
		return font.stringWidth(text);
	}

	/**
	 * Breaks text between words into lines no wider than width; a single word wider than width
	 * keeps a line of its own.
	 */
	public static String[] wrap(String text, int width)
	{
		Vector lines = new Vector();
		String line = "";
		int start = 0;

		while (start < text.length())
		{
			// Splits on single spaces: two spaces in a row give an empty word, which is appended
			// as an extra space.
			int end = text.indexOf(' ', start);
			if (end < 0) end = text.length();

			String word = text.substring(start, end);
			if (line.length() == 0)
			{
				line = word;
			}
			else if (font.stringWidth(line + " " + word) > width)
			{
				lines.addElement(line);
				line = word;
			}
			else
			{
				line += " " + word;
			}
			// Skips the space; after the last word start passes the length and the loop ends.
			start = end + 1;
		}

		// Empty text gives an empty array.
		if (line.length() > 0) lines.addElement(line);

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
