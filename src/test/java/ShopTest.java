import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The shop that the left soft key opens on the result screen of a lost round.
 */
public class ShopTest {
	private static void buy(String expected) {
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(expected, Phone.get("purchaseMessage"));
	}

	@Test
	public void scrollChooseAndBuyTools() {
		Phone.toMenu();
		Phone.toBidding();
		Phone.toLandlordTurn();
		// The steal tool is used up, then the person leads a 3 that player 1 beats with its last card.
		Phone.press('*');
		Phone.waitFor(() -> Phone.sub() == 1);
		Phone.hand(0, 5, 3);
		Phone.hand(1, 417);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> Phone.sub() == 13);
		Phone.press(Phone.FIRE);
		assertEquals(11, Phone.sub());
		assertEquals(0, Phone.get("viewState"));
		assertEquals(-6, Phone.get("coins"));

		Phone.press(Phone.LEFT_SOFT);
		assertEquals(14, Phone.sub());
		ScrollingText text = (ScrollingText) Phone.get("dialog");
		int x = text.textX;
		Phone.sleep(300);
		assertTrue(text.textX < x);
		Phone.press(Phone.DOWN);
		assertEquals(1, Phone.get("shopIndex"));
		assertEquals(((String[]) Phone.get("helpTexts"))[1], text.text);
		Phone.press(Phone.UP);
		assertEquals(((String[]) Phone.get("helpTexts"))[0], text.text);

		buy("金币不够");
		Phone.press(Phone.FIRE);
		Phone.set("coins", 20);
		buy("购买成功");
		assertEquals(5, Phone.get("coins"));
		assertEquals(1, ((int[]) Phone.get("toolCounts"))[0]);
		CoinStore store = new CoinStore();
		assertEquals(5, store.load());
		store.close();
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("dialogVisible"));
		Phone.press(Phone.DOWN);
		buy("已存在,无法购买");

		// Left with the message up, the shop opens again on the chosen tool's text.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(11, Phone.sub());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(((String[]) Phone.get("helpTexts"))[1], ((ScrollingText) Phone.get("dialog")).text);
		Phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.get("purchaseDone"));
	}
}
