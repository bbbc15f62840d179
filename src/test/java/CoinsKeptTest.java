import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Coins are kept in the phone's record store from one start of the MIDlet to the next.
 */
public class CoinsKeptTest {
	@Test
	public void coinsOfAWonRoundAreThereAfterARestart() throws Exception {
		// The phone keeps record stores in files under its home, here a new folder.
		System.setProperty("user.home", Files.createTempDirectory("phone").toString());
		Phone.toMenu("--rms", "file");
		assertEquals(0, Phone.get("coins"));
		Phone.toBidding();
		Phone.toLandlordTurn();
		Phone.hand(0, 3);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(12, Phone.get("coins"));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.UP);
		CardGame.instance.keyPressed(Phone.FIRE);
		Phone.waitForExit();

		Phone.start("--rms", "file");
		assertEquals(12, Phone.get("coins"));
	}
}
