import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Breaks text into lines that fit a width, and draws them.
 */
public final class TextUtil {
	/**
	 * Breaks at each '\n'. A line wider than width is wrapped after the last of breakChars that
	 * fits, or else before the first character that does not fit.
	 */
	public static Vector splitLines(String text, Font font, int width, String breakChars) {
		Vector lines = new Vector();
		int start = 0;
		int lastBreak = -1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
				lastBreak = -1;
			} else if ((i > start) && (font.substringWidth(text, start, i - start + 1) > width)) {
				int end = (lastBreak > start ? lastBreak : i);
				lines.addElement(text.substring(start, end));
				start = end;
				lastBreak = -1;
				// The characters after the break are read again for the new line.
				i = end - 1;
			} else if (breakChars.indexOf(c) >= 0) {
				lastBreak = i + 1;
			}
		}
		lines.addElement(text.substring(start));
		return lines;
	}

	/**
	 * Draws the lines of splitLines from y down, one font height apart, with the same breaks
	 * that scrollHelpText counts.
	 */
	public static void drawText(Graphics g, String text, int x, int y, int width, int anchor, int color, Font font) {
		Vector lines = splitLines(text, font, width, " ,?!");
		g.setFont(font);
		g.setColor(color);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight(), anchor);
		}
	}
}
