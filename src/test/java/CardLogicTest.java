/*
 * Checks CardLogic's rules on the running phone. Hands are dealt through Phone.hand, which goes
 * through addCard, so they keep the game's sorted order. Each pattern is compared as a "type value
 * length extra" string. findResponse takes the landlord from CardGame's turnIndex, which the tests
 * set themselves.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules: the kinds that analyze reads, the plays that findResponse and chooseLead make, and
 * the order of the hand.
 */
public class CardLogicTest {
	@BeforeClass
	public static void startPhone() {
		// findResponse reads the landlord from the running game.
		Phone.start();
	}

	/**
	 * A null pattern reads "none", so each assertion compares plain strings.
	 */
	private static String read(CardPattern pattern) {
		return (pattern == null ? "none" : pattern.type + " " + pattern.value + " " + pattern.length + " " + pattern.extra);
	}

	/**
	 * Gives player 1 the cards and asks what it plays over current after lastPlayer's play; a null
	 * choice reads "pass".
	 */
	private static String play(CardPattern current, int lastPlayer, int... cards) {
		Phone.hand(1, cards);
		PlayChoice choice = CardLogic.findResponse(current, CardGame.players[1], lastPlayer);
		return (choice == null ? "pass" : read(choice.pattern));
	}

	private static CardPattern pattern(int type, int value, int length, int extra) {
		CardPattern pattern = new CardPattern(type, value, length);
		pattern.extra = extra;
		return pattern;
	}

	@Test
	public void analyzeReadsEachKind() {
		int[][] plays = { { 17 }, { 7, 3, 5, 4, 6 }, { 10, 11, 12, 13, 14 }, { 9, 9 }, { 3, 3, 4, 4, 5, 5 }, { 15, 15, 15 },
				{ 8, 8, 8, 3 }, { 8, 8, 8, 15, 15 }, { 5, 5, 5, 6, 6, 6 }, { 5, 5, 5, 6, 6, 6, 9, 17 }, { 5, 5, 5, 6, 6, 6, 3, 3, 9, 9 },
				{ 7, 7, 7, 7, 3, 9 }, { 7, 7, 7, 7, 3, 3, 9, 9 }, { 15, 15, 15, 15 }, { 17, 16 } };
		// For example, { 8, 8, 8, 3 } reads "3 8 1 1", a triple of 8 carrying one single, and {
		// 17, 16 } reads as the rocket whatever the order of its cards.
		String[] kinds = { "1 17 1 0", "1 3 5 0", "1 10 5 0", "2 9 1 0", "2 3 3 0", "3 15 1 0", "3 8 1 1", "3 8 1 2", "3 5 2 0", "3 5 2 1",
				"3 5 2 2", "4 7 1 1", "4 7 1 2", "5 15 1 0", "6 16 2 0" };
		for (int i = 0; i < plays.length; i++) {
			assertEquals(kinds[i], read(CardLogic.analyze(Phone.values(plays[i]))));
		}
	}

	@Test
	public void analyzeRefusesWhatIsNoKind() {
		// { 3, 4, 5, 6 } is a straight one value short of five; { 5, 5, 5, 7, 7, 7 } is two
		// triples that are not in a row, and neither carries the other's three cards.
		int[][] plays = { {}, { 3, 4 }, { 15, 16 }, { 3, 4, 5, 6 }, { 11, 12, 13, 14, 15 }, { 3, 3, 4, 4 }, { 14, 14, 15, 15, 16, 16 }, { 8, 8, 8, 3, 4 },
				{ 5, 5, 5, 7, 7, 7 }, { 8, 8, 8, 3, 3, 4 }, { 7, 7, 7, 7, 3 }, { 7, 7, 7, 7, 3, 3, 9 }, { 15, 15, 15, 16, 16, 16 } };
		for (int[] play : plays) {
			assertEquals("none", read(CardLogic.analyze(Phone.values(play))));
		}
	}

	@Test
	public void findResponseBeatsByTheRulesOrPasses() {
		// Player 1 is the landlord here, so it answers each of player 0's plays.
		CardGame.instance.turnIndex = 1;
		// The lowest single above, first one that breaks no pair.
		assertEquals("1 9 1 0", play(pattern(1, 6, 1, 0), 0, 9, 7, 7, 3));
		// No lone card above 6 is left, so the pass that allows groups of up to three breaks the
		// pair of 7.
		assertEquals("1 7 1 0", play(pattern(1, 6, 1, 0), 0, 7, 7, 3));
		assertEquals("1 4 5 0", play(pattern(1, 3, 5, 0), 0, 4, 5, 6, 7, 8, 14));
		// A straight above 10 would run past the ace, so none is tried, and with no bomb the
		// player passes.
		assertEquals("pass", play(pattern(1, 10, 5, 0), 0, 4, 5, 6, 7, 8, 14));
		assertEquals("3 9 1 1", play(pattern(3, 5, 1, 1), 0, 9, 9, 9, 3));
		// A triple carrying a pair needs a pair besides the 9s; the lone 3 cannot serve.
		assertEquals("pass", play(pattern(3, 5, 1, 2), 0, 9, 9, 9, 3));
		// A bomb beats any other kind and a lower bomb; the rocket beats bombs; nothing beats the rocket.
		assertEquals("5 4 1 0", play(pattern(2, 14, 1, 0), 0, 4, 4, 4, 4, 13, 13));
		assertEquals("5 6 1 0", play(pattern(5, 5, 1, 0), 0, 4, 4, 4, 4, 6, 6, 6, 6));
		assertEquals("6 16 2 0", play(pattern(5, 15, 1, 0), 0, 4, 4, 4, 4, 16, 17));
		assertEquals("pass", play(pattern(6, 16, 2, 0), 0, 4, 4, 4, 4, 16, 17));
		// A farmer lets the other farmer's play stand, and the landlord's stands for no one.
		CardGame.instance.turnIndex = 0;
		assertEquals("pass", play(pattern(1, 3, 1, 0), 2, 9));
		assertEquals("1 9 1 0", play(pattern(1, 3, 1, 0), 0, 9));
	}

	@Test
	public void chooseLeadAndRemovePatternTakeTheLowestGroupWithItsExtras() {
		int[][] hands = { { 3, 3, 3, 5, 9, 9 }, { 4, 5, 6, 7, 8, 13 }, { 7, 7, 7, 7, 9 }, { 4, 4, 4, 4, 16, 17 } };
		// The triple of 3 carries the lone 5. The straight comes out highest first, because
		// removePattern puts each run value at the front. The lone 9 leads before the bomb, and
		// the bomb before the rocket.
		int[][] played = { { 3, 3, 3, 5 }, { 8, 7, 6, 5, 4 }, { 9 }, { 4, 4, 4, 4 } };
		for (int i = 0; i < hands.length; i++) {
			Phone.hand(1, hands[i]);
			CardPlayer p = CardGame.players[1];
			CardLogic.removePattern(CardLogic.chooseLead(p), p);
			assertEquals(Phone.values(played[i]), p.playedCards);
			assertEquals(hands[i].length - played[i].length, p.cards.size());
		}
	}

	@Test
	public void handsKeepValueThenSuitOrder() {
		CardPlayer p = CardGame.players[2];
		p.cards = Phone.values(5, 15, 5, 16, 3);
		p.suits = Phone.values(3, 0, 1, 4, 2);
		CardLogic.sortHand(p);
		assertEquals(Phone.values(16, 15, 5, 5, 3), p.cards);
		assertEquals(Phone.values(4, 0, 1, 3, 2), p.suits);
		// 205 is a suit-2 five, so it goes between the suit-1 and suit-3 fives; 417 is the big
		// joker and goes first.
		CardLogic.addCard(p, 205);
		CardLogic.addCard(p, 417);
		assertEquals(Phone.values(17, 16, 15, 5, 5, 5, 3), p.cards);
		assertEquals(Phone.values(4, 4, 0, 1, 2, 3, 2), p.suits);
	}

	@Test
	public void computerBidsFollowTheHandsStrength() {
		int[][] hands = { { 16, 17, 15, 15, 3 }, { 17, 15, 15, 4 }, { 16, 15, 5 }, { 15, 3, 4 }, { 6, 106, 206, 306 } };
		// The first hand scores 2 for its two 2s, 2 for the small joker and 3 for the big one, 7
		// in all, so it bids 3. The four 6s of the last hand are a bomb worth 3, so it bids 1.
		int[] bids = { 3, 2, 1, -1, 1 };
		for (int i = 0; i < hands.length; i++) {
			Phone.hand(1, hands[i]);
			CardLogic.deal(1);
			assertEquals(bids[i], CardGame.players[1].bid);
		}
	}
}
