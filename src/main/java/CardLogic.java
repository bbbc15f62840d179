import java.util.Random;
import java.util.Vector;

/**
 * The rules of the game and the computer players. A card is packed as suit * 100 + value:
 * values 3 to 10, J 11, Q 12, K 13, A 14, 2 15, and the jokers 16 and 17 with suit 4.
 */
public final class CardLogic {
	private static Random randomizer = new Random();

	public static int intAt(Vector vector, int i) {
		return ((Integer) vector.elementAt(i)).intValue();
	}

	/**
	 * A random number from lo to hi, both included.
	 */
	public static int random(int lo, int hi) {
		return lo + randomizer.nextInt(hi - lo + 1);
	}

	/**
	 * Shuffles the 54 cards, deals 17 to each player and keeps the last 3 as the bottom cards.
	 */
	public static void shuffle() {
		int[] deck = new int[54];
		for (int i = 0; i < 54; i++) {
			deck[i] = (i < 52 ? (i / 13) * 100 + i % 13 + 3 : 416 + i - 52);
		}
		for (int i = 53; i > 0; i--) {
			int k = random(0, i);
			int card = deck[i];
			deck[i] = deck[k];
			deck[k] = card;
		}
		for (int i = 0; i < 51; i++) {
			addCard(CardGame.players[i % 3], deck[i]);
		}
		for (int i = 0; i < 3; i++) {
			CardGame.dealtCards[i] = deck[51 + i];
		}
	}

	/**
	 * Readies a computer player's hand: sorts it and bids from its strength, where each 2 counts
	 * 1, the small joker 2, the big joker 3 and each bomb 3.
	 */
	public static void deal(int p) {
		CardPlayer player = CardGame.players[p];
		sortHand(player);
		int[] count = countValues(player.cards);
		int strength = count[15] + count[16] * 2 + count[17] * 3;
		for (int v = 3; v <= 15; v++) {
			if (count[v] == 4) {
				strength += 3;
			}
		}
		player.bid = (strength >= 7 ? 3 : strength >= 5 ? 2 : strength >= 3 ? 1 : -1);
	}

	/**
	 * Orders the hand by value, highest first, and by suit within a value.
	 */
	public static void sortHand(CardPlayer p) {
		Vector packed = new Vector();
		for (int i = 0; i < p.cards.size(); i++) {
			packed.addElement(new Integer(intAt(p.suits, i) * 100 + intAt(p.cards, i)));
		}
		p.cards.removeAllElements();
		p.suits.removeAllElements();
		for (int i = 0; i < packed.size(); i++) {
			addCard(p, intAt(packed, i));
		}
	}

	/**
	 * Puts a packed card into the hand at its place in sortHand's order.
	 */
	public static void addCard(CardPlayer p, int card) {
		int value = card % 100;
		int suit = card / 100;
		int k = 0;
		while ((k < p.cards.size()) && ((intAt(p.cards, k) > value) || ((intAt(p.cards, k) == value) && (intAt(p.suits, k) < suit)))) {
			k++;
		}
		p.cards.insertElementAt(new Integer(value), k);
		p.suits.insertElementAt(new Integer(suit), k);
	}

	private static int[] countValues(Vector values) {
		int[] count = new int[18];
		for (int i = 0; i < values.size(); i++) {
			count[intAt(values, i)]++;
		}
		return count;
	}

	/**
	 * Whether each of the length values from value holds min to max cards.
	 */
	private static boolean run(int[] count, int value, int length, int min, int max) {
		for (int v = value; v < value + length; v++) {
			if ((v > 17) || (count[v] < min) || (count[v] > max)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The pattern that these card values make, or null when they make none.
	 */
	public static CardPattern analyze(Vector values) {
		int n = values.size();
		int[] count = countValues(values);
		if (n == 0) {
			return null;
		}
		if ((n == 2) && (count[16] == 1) && (count[17] == 1)) {
			return new CardPattern(6, 16, 2);
		}
		// Bare kinds: every value in one run holds the same number of cards. Straights need five
		// values, pairs in a row three, triples in a row two, and no run goes past the ace; four
		// of a kind stands alone.
		int[] shortest = { 0, 5, 3, 2 };
		int low = 3;
		while (count[low] == 0) {
			low++;
		}
		int width = count[low];
		int length = n / width;
		if (run(count, low, length, width, width) && (width * length == n)) {
			if (length == 1) {
				return new CardPattern(width == 4 ? 5 : width, low, 1);
			}
			if ((width < 4) && (length >= shortest[width]) && (low + length - 1 <= 14)) {
				return new CardPattern(width, low, length);
			}
		}
		// Triples, the longest run first, then four of a kind, with what they carry.
		for (length = n / 3; length >= 1; length--) {
			for (int v = 3; v + length - 1 <= (length > 1 ? 14 : 15); v++) {
				CardPattern pattern = (run(count, v, length, 3, 4) ? withExtra(3, v, length, count, n) : null);
				if (pattern != null) {
					return pattern;
				}
			}
		}
		for (int v = 3; v <= 15; v++) {
			CardPattern pattern = (count[v] == 4 ? withExtra(4, v, 1, count, n) : null);
			if (pattern != null) {
				return pattern;
			}
		}
		return null;
	}

	/**
	 * The pattern of a triple run or four of a kind with the rest of the n cards: nothing, one
	 * single for each triple (two for four), or as many pairs. Null when the rest is none of
	 * these.
	 */
	private static CardPattern withExtra(int type, int value, int length, int[] count, int n) {
		int width = (type == 3 ? 3 : 4);
		int carried = (type == 3 ? length : 2);
		int rest = n - width * length;
		boolean pairs = true;
		for (int v = 3; v < 18; v++) {
			if ((count[v] - ((v >= value) && (v < value + length) ? width : 0)) % 2 != 0) {
				pairs = false;
			}
		}
		CardPattern pattern = new CardPattern(type, value, length);
		if (rest == carried) {
			pattern.extra = 1;
		} else if ((rest == 2 * carried) && pairs) {
			pattern.extra = 2;
		} else if ((rest != 0) || (type == 4)) {
			return null;
		}
		return pattern;
	}

	/**
	 * The values that a pattern carries: a single or a pair for each triple, two for four of a
	 * kind, lowest first from values outside its run, first from groups of just that size, then
	 * from larger ones, never from a bomb. Null when the hand has too few.
	 */
	private static Vector extras(int[] count, CardPattern pattern) {
		Vector picked = new Vector();
		int wanted = (pattern.type == 4 ? 2 : pattern.length) * pattern.extra;
		for (int size = Math.max(1, pattern.extra); size <= 3; size++) {
			for (int v = 3; v <= 17; v++) {
				if ((count[v] == size) && ((v < pattern.value) || (v >= pattern.value + pattern.length)) && (picked.size() < wanted)) {
					for (int i = 0; i < pattern.extra; i++) {
						picked.addElement(new Integer(v));
					}
				}
			}
		}
		return (picked.size() < wanted ? null : picked);
	}

	/**
	 * Reads the hand into the player's groups: the rocket and the bombs, triples in a row,
	 * straights, pairs in a row, then what is left as lone triples, pairs and singles.
	 */
	private static void readHand(CardPlayer p) {
		int[] count = countValues(p.cards);
		Vector[][] groups = { p.singleGroups, p.pairGroups, p.tripleGroups, p.bombGroups };
		for (int i = 0; i < groups.length; i++) {
			groups[i][0] = new Vector();
			groups[i][1] = new Vector();
		}
		if (count[16] + count[17] == 2) {
			p.bombGroups[1].addElement(new CardPattern(6, 16, 2));
			count[16] = count[17] = 0;
		}
		for (int v = 3; v <= 15; v++) {
			if (count[v] == 4) {
				p.bombGroups[0].addElement(new CardPattern(5, v, 1));
				count[v] = 0;
			}
		}
		takeRuns(count, 3, 2, p.tripleGroups[1]);
		takeRuns(count, 1, 5, p.singleGroups[1]);
		takeRuns(count, 2, 3, p.pairGroups[1]);
		for (int v = 3; v <= 17; v++) {
			if (count[v] > 0) {
				groups[count[v] - 1][0].addElement(new CardPattern(count[v], v, 1));
			}
		}
	}

	/**
	 * Takes runs of at least shortest values up to the ace, width cards of each, lowest first.
	 */
	private static void takeRuns(int[] count, int width, int shortest, Vector runs) {
		for (int v = 3; v + shortest - 1 <= 14; v++) {
			int length = 0;
			while ((v + length <= 14) && (count[v + length] >= width)) {
				length++;
			}
			if (length >= shortest) {
				runs.addElement(new CardPattern(width, v, length));
				for (int i = v; i < v + length; i++) {
					count[i] -= width;
				}
				// Another run may start at the same value.
				v--;
			}
		}
	}

	/**
	 * A computer player's free lead: the group with the lowest value, runs before lone groups,
	 * a triple carrying a lone single or pair where there is one; bombs and the rocket last.
	 */
	public static CardPattern chooseLead(CardPlayer p) {
		readHand(p);
		Vector[] order = { p.tripleGroups[1], p.singleGroups[1], p.pairGroups[1], p.tripleGroups[0], p.pairGroups[0], p.singleGroups[0],
				p.bombGroups[0], p.bombGroups[1] };
		CardPattern lead = null;
		for (int i = 0; i < order.length; i++) {
			if (order[i].size() > 0) {
				CardPattern pattern = (CardPattern) order[i].elementAt(0);
				if ((lead == null) || ((i < 6) && (pattern.value < lead.value))) {
					lead = pattern;
				}
			}
		}
		if (lead.type == 3) {
			lead.extra = (p.singleGroups[0].size() >= lead.length ? 1 : p.pairGroups[0].size() >= lead.length ? 2 : 0);
		}
		return lead;
	}

	/**
	 * A play that beats current, or null to pass: the same kind with the lowest higher value,
	 * first without breaking a group, then breaking one short of a bomb; else the lowest bomb
	 * that beats it, else the rocket. A farmer lets the other farmer's play stand.
	 */
	public static PlayChoice findResponse(CardPattern current, CardPlayer p, int lastPlayer) {
		int landlord = CardGame.instance.turnIndex;
		if ((p.index != landlord) && (lastPlayer != landlord)) {
			return null;
		}
		int[] count = countValues(p.cards);
		p.candidates.removeAllElements();
		if ((current.type >= 1) && (current.type <= 4)) {
			for (int most = current.type; most <= Math.max(current.type, 3); most++) {
				for (int v = current.value + 1; v + current.length - 1 <= (current.length > 1 ? 14 : 17); v++) {
					CardPattern pattern = new CardPattern(current.type, v, current.length);
					pattern.extra = current.extra;
					if (run(count, v, current.length, current.type, most) && (extras(count, pattern) != null)) {
						p.candidates.addElement(pattern);
					}
				}
			}
		}
		if (current.type < 6) {
			for (int v = (current.type == 5 ? current.value + 1 : 3); v <= 15; v++) {
				if (count[v] == 4) {
					p.candidates.addElement(new CardPattern(5, v, 1));
				}
			}
			if (count[16] + count[17] == 2) {
				p.candidates.addElement(new CardPattern(6, 16, 2));
			}
		}
		return (p.candidates.size() == 0 ? null : new PlayChoice((CardPattern) p.candidates.elementAt(0)));
	}

	/**
	 * Moves the pattern's cards, with the extras it carries, from the hand to the player's last
	 * play.
	 */
	public static void removePattern(CardPattern pattern, CardPlayer p) {
		Vector values = extras(countValues(p.cards), pattern);
		int width = (pattern.type == 5 ? 4 : pattern.type == 6 ? 1 : pattern.type);
		for (int v = pattern.value; v < pattern.value + pattern.length; v++) {
			for (int i = 0; i < width; i++) {
				values.insertElementAt(new Integer(v), 0);
			}
		}
		p.playedCards.removeAllElements();
		p.playedSuits.removeAllElements();
		for (int i = 0; i < values.size(); i++) {
			int k = p.cards.indexOf(values.elementAt(i));
			p.playedCards.addElement(p.cards.elementAt(k));
			p.playedSuits.addElement(p.suits.elementAt(k));
			p.cards.removeElementAt(k);
			p.suits.removeElementAt(k);
		}
	}
}
