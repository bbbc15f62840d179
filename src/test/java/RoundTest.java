/*
 * Drives a round at the card table through simulated key presses on the Phone helper and checks
 * the static game state in CardGame after each step. Each test reaches its stage from the menu
 * with Phone.toMenu, toBidding and toLandlordTurn, then fixes hands with Phone.hand so the outcome
 * is known in advance. Stages are read as Phone.sub codes, private fields are read or set by name
 * through Phone.get and Phone.set, and steps that happen in the background are awaited with
 * Phone.waitFor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

/**
 * A round at the card table, played through the keys as the MIDlet runs it.
 */
public class RoundTest {
	/**
	 * Encodes every card held by every player as suit * 100 + rank, so suit 2 with rank 9 becomes
	 * 209; the set drops repeats, so its size counts distinct cards, and two equal sets show that
	 * no card was created or lost.
	 */
	private static Set<Integer> packedCards() {
		Set<Integer> cards = new HashSet<>();
		for (CardPlayer p : CardGame.players) {
			for (int i = 0; i < p.cards.size(); i++) {
				cards.add(CardLogic.intAt(p.suits, i) * 100 + CardLogic.intAt(p.cards, i));
			}
		}
		return cards;
	}

	private static void moveCursorTo(int cursor) {
		// Steps left one position per press until the cursor lands on the target; the loop relies
		// on LEFT eventually reaching it and does not stop otherwise.
		while (CardGame.players[0].cursor != cursor) {
			Phone.press(Phone.LEFT);
		}
	}

	@Test
	public void newGameShowsHelpThenShufflesDealsAndBids() {
		Phone.toMenu();
		Phone.press(Phone.FIRE);
		assertEquals(19, Phone.sub());
		int y = (Integer) Phone.get("helpTextY");
		Phone.sleep(300);
		assertTrue((Integer) Phone.get("helpTextY") < y);
		Phone.press('1');
		Phone.waitFor(() -> Phone.sub() == 2);
		// Waits for one stage and then the next, so dealing has finished before the cards are
		// counted.
		Phone.waitFor(() -> Phone.sub() == 16);
		Set<Integer> cards = packedCards();
		for (int card : CardGame.dealtCards) {
			cards.add(card);
		}
		// The hands plus the cards set aside must give 54 distinct codes, a full pack with nothing
		// duplicated.
		assertEquals(54, cards.size());
		assertEquals(17, CardGame.players[1].cards.size());
	}

	@Test
	public void biddingCountsTheComputersBidsAndGivesTheBottomCards() {
		Phone.toMenu();
		Phone.toBidding();
		// Presets both computer bids so that the result is known: player 2, bidding 2, becomes
		// landlord with a base score of 2.
		CardGame.players[1].bid = -1;
		CardGame.players[2].bid = 2;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(12, Phone.sub());
		assertEquals(2, CardGame.instance.turnIndex);
		assertEquals(2, Phone.get("baseScore"));
		assertTrue((Boolean) Phone.get("cardsShown"));
		CardPlayer landlord = CardGame.players[2];
		assertEquals(20, landlord.cards.size());
		// The 17 dealt cards plus the three bottom cards make 20, and each neighbouring pair must
		// be in non-increasing rank, so the hand is sorted again after the bottom cards join it.
		for (int i = 1; i < 20; i++) {
			assertTrue(CardLogic.intAt(landlord.cards, i - 1) >= CardLogic.intAt(landlord.cards, i));
		}
		Phone.waitFor(() -> Phone.sub() == 0);
	}

	@Test
	public void personMovesSelectsAndPlaysOnlyPatternsThatBeat() {
		Phone.toMenu();
		Phone.toBidding();
		Phone.toLandlordTurn();
		// The person holds four 9s coded with different suits (9, 109, 209, 309) plus a 5 and a 3,
		// as the later checks on cards and playedCards show.
		Phone.hand(0, 9, 109, 209, 309, 5, 3);
		Phone.hand(1, 4, 8);
		Phone.hand(2, 6, 7);
		CardPlayer person = CardGame.players[0];
		Phone.press(Phone.RIGHT);
		assertEquals(1, person.cursor);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		// selected holds cursor positions, not card values.
		assertEquals(Phone.values(4, 5), person.selected);
		Phone.press(Phone.DOWN);
		assertEquals(Phone.values(5), person.selected);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// The 5 and 3 together are refused: all six cards stay, the selection is cleared and the
		// stage stays at 1.
		assertEquals(6, person.cards.size());
		assertEquals(0, person.selected.size());
		assertEquals(1, Phone.sub());

		// Selects four cards by moving the cursor down from position 4; playing them removes the
		// four 9s and leaves 5 and 3, and four of a kind raises the multiplier to 2.
		for (int i = 4; i >= 1; i--) {
			moveCursorTo(i);
			Phone.press(Phone.UP);
		}
		Phone.press(Phone.FIRE);
		assertEquals(Phone.values(5, 3), person.cards);
		assertEquals(Phone.values(9, 9, 9, 9), person.playedCards);
		assertEquals(2, Phone.get("multiplier"));
	}

	@Test
	public void computersFollowPassAndLead() {
		Phone.toMenu();
		Phone.toBidding();
		Phone.toLandlordTurn();
		Phone.hand(0, 12, 3);
		Phone.hand(1, 4, 8);
		Phone.hand(2, 6, 7);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// Player 1 beats the 3 with its lowest single; player 2, a farmer too, lets it stand.
		Phone.waitFor(() -> Phone.sub() == 1);
		assertEquals(Phone.values(4), CardGame.players[1].playedCards);
		assertEquals(0, CardGame.players[2].playedCards.size());
		assertEquals(1, Phone.get("lastPlayer"));
		// Left with only the 12, the person presses FIRE again; player 1 then leads its last card,
		// the 8, empties its hand and is recorded as winner.
		Phone.press(Phone.FIRE);
		assertEquals(10, Phone.sub());
		Phone.waitFor(() -> Phone.sub() == 13);
		assertEquals(Phone.values(8), CardGame.players[1].playedCards);
		assertEquals(1, Phone.get("winnerIndex"));
	}

	@Test
	public void toolsStealSwapAndClearTheTable() {
		Phone.toMenu();
		Phone.toBidding();
		Phone.toLandlordTurn();
		Phone.hand(0, 14, 13, 4, 3);
		Phone.hand(1, 15, 10, 5);
		Phone.hand(2, 416, 11, 6);
		// Snapshot of every suit-and-rank code, compared after all the tool uses to show that the
		// tools only move cards between hands.
		Set<Integer> cards = packedCards();
		String[] messages = { "使用<偷牌>道具", "无法<偷牌>", "使用<换牌>道具", "无法<换牌>", "无法使用<炸弹>" };
		char[] keys = { '*', '*', '0', '0', '#' };
		// '*' and '0' each succeed on the first press and fail on the second; '#' fails while no
		// other player's play is on the table.
		for (int i = 0; i < keys.length; i++) {
			Phone.press(keys[i]);
			assertEquals(17, Phone.sub());
			assertEquals(messages[i], Phone.get("message"));
			if (i == 0) {
				// The first steal gives the person the 16 and the 15 and moves its 4 and 3 to the
				// computers, keeping each hand sorted from high to low.
				assertEquals(Phone.values(16, 15, 14, 13), CardGame.players[0].cards);
				assertEquals(Phone.values(10, 5, 3), CardGame.players[1].cards);
				assertEquals(Phone.values(11, 6, 4), CardGame.players[2].cards);
			}
			Phone.waitFor(() -> Phone.sub() == 1);
		}
		assertEquals(cards, packedCards());
		assertEquals(3, CardGame.players[2].cards.size());

		// Following player 1's play, the bomb tool clears the table and the person leads.
		CardGame.players[1].playedCards.addElement(new Integer(8));
		CardGame.players[1].playedSuits.addElement(new Integer(0));
		Phone.set("lastPlayer", 1);
		Phone.press('#');
		assertEquals("使用<炸弹>道具", Phone.get("message"));
		assertEquals(0, Phone.get("lastPlayer"));
		assertEquals(0, CardGame.players[1].playedCards.size());
	}

	@Test
	public void roundEndsWithScoresCoinsAndTheNextRound() {
		Phone.toMenu();
		Phone.toBidding();
		Phone.toLandlordTurn();
		Phone.hand(0, 3);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(13, Phone.sub());
		// Bid 3, and neither farmer played a card: 3 * 2 for the landlord, doubled.
		int[] scores = { 12, -6, -6 };
		for (int i = 0; i < 3; i++) {
			assertEquals(scores[i], CardGame.players[i].score);
		}
		Phone.press(Phone.FIRE);
		assertEquals(11, Phone.sub());
		assertEquals(1, Phone.get("viewState"));
		// The landlord's 12 points are credited as coins and stored through CoinStore, which a new
		// store reads back.
		assertEquals(12, Phone.get("coins"));
		CoinStore store = new CoinStore();
		assertEquals(12, store.load());
		store.close();
		// '9' starts the next round at once with a fresh deal of 17 cards.
		Phone.press('9');
		assertEquals(17, CardGame.players[0].cards.size());
		Phone.waitFor(() -> Phone.sub() == 16);
	}
}
