import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One of the three players: the hand, the selection, the last play and how they are drawn.
 * Player 0 is the person at the bottom, player 1 sits on the right and player 2 on the left.
 */
public final class CardPlayer {
	public int index;
	// 手牌的点数与花色, 同一位置为同一张牌
	public Vector cards = new Vector();
	public Vector suits = new Vector();
	// 选中的手牌索引, 从0开始, 升序
	public Vector selected = new Vector();
	// 最后一手出的牌
	public Vector playedCards = new Vector();
	public Vector playedSuits = new Vector();
	/**
	 * CardLogic's reading of the hand, as CardPatterns: index 0 holds the lone groups and index 1
	 * the runs, or for bombGroups the rocket.
	 */
	public Vector[] singleGroups = new Vector[2];
	public Vector[] pairGroups = new Vector[2];
	public Vector[] tripleGroups = new Vector[2];
	public Vector[] bombGroups = new Vector[2];
	public Vector candidates = new Vector();
	public int bid = -1;
	// 光标所在的牌, 从1开始
	public int cursor = 17;
	public int score = 0;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static String[] ranks = { "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2", "小", "大" };
	private static String[] suitNames = { "♠", "♥", "♣", "♦", "王" };
	// Rows of the face-up hand and of the last play, by player.
	private static int[] handY = { 176, 96, 56 };
	private static int[] playedY = { 136, 90, 90 };

	public CardPlayer (int index) {
		this.index = index;
	}

	/**
	 * Draws one card: the image with the value and the suit written on it, red for hearts,
	 * diamonds and the big joker.
	 */
	public static void drawCard(Graphics g, int x, int y, int value, int suit, Image image) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		g.setColor(((suit == 1) || (suit == 3) || (value == 17)) ? 0xff0000 : 0);
		g.drawString(ranks[value - 3], x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(suitNames[suit], x + 2, y + 1 + font.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the first count cards of values and suits in a row from x, step px apart, lifting the
	 * selected ones when lift is set.
	 */
	private void drawRow(Graphics g, Vector values, Vector suitsOf, int count, int x, int y, int step, boolean lift) {
		g.setClip(0, 0, CardGame.screenWidth, CardGame.screenHeight);
		for (int i = 0; i < count; i++) {
			boolean up = lift && selected.contains(new Integer(i));
			CardPlayer.drawCard(g, x + i * step, up ? y - 8 : y, CardLogic.intAt(values, i), CardLogic.intAt(suitsOf, i),
					up ? CardGame.selectedCardImage : CardGame.cardImage);
			if (lift && (index == 0) && (i == cursor - 1)) {
				g.drawImage(CardGame.markImage, x + i * step + 2, (up ? y - 8 : y) - CardGame.markImage.getHeight(), 20);
			}
		}
	}

	/**
	 * The step between cards so that count of them fit in width px, at most max.
	 */
	private static int step(int count, int width, int max) {
		return Math.min(max, (width - CardGame.cardImage.getWidth()) / Math.max(1, count - 1));
	}

	public final void drawHand(Graphics g) {
		drawHandRow(g, cards.size(), true);
	}

	public final void drawDealt(Graphics g, int count) {
		drawHandRow(g, count, false);
	}

	/**
	 * Draws the first count cards of the hand, centred in the player's row.
	 */
	private void drawHandRow(Graphics g, int count, boolean lift) {
		int step = step(count, CardGame.screenWidth - 8, 16);
		int width = step * (count - 1) + CardGame.cardImage.getWidth();
		drawRow(g, cards, suits, count, (CardGame.screenWidth - width) / 2, handY[index], step, lift);
	}

	/**
	 * Draws the last play in front of the player: centred for the person, towards the middle
	 * from the right or the left for the others.
	 */
	public final void drawPlayed(Graphics g) {
		int count = playedCards.size();
		int step = step(count, 120, 12);
		int width = step * (count - 1) + CardGame.cardImage.getWidth();
		int x = (index == 0 ? (CardGame.screenWidth - width) / 2 : index == 1 ? CardGame.screenWidth - 26 - width : 26);
		drawRow(g, playedCards, playedSuits, count, x, playedY[index], step, false);
	}

	public final void drawNextHand(Graphics g) {
		drawBacks(g, CardGame.screenWidth - 22);
	}

	public final void drawPrevHand(Graphics g) {
		drawBacks(g, 2);
	}

	/**
	 * Draws the hidden hand as a column of card backs with the number of cards under it.
	 */
	private void drawBacks(Graphics g, int x) {
		g.setClip(0, 0, CardGame.screenWidth, CardGame.screenHeight);
		for (int i = 0; i < cards.size(); i++) {
			g.setColor(0x2050a0);
			g.fillRect(x, 50 + i * 3, 20, 28);
			g.setColor(0xffffff);
			g.drawRect(x, 50 + i * 3, 20, 28);
		}
		g.setFont(font);
		g.setColor(0xffff00);
		g.drawString(String.valueOf(cards.size()), x + 10, 80 + cards.size() * 3, Graphics.TOP | Graphics.HCENTER);
	}
}
