/*
 * Checks the pause menu that right soft opens as substate 7 during the bidding; each test starts
 * there from a freshly started game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The pause menu that the right soft key opens during a round.
 */
public class PauseMenuTest {
	@Before
	public void openPauseMenu() {
		Phone.toMenu();
		Phone.toBidding();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(7, Phone.sub());
	}

	@Test
	public void continueSoundAndHelp() {
		// Fire on the first entry resumes the bidding in substate 16; right soft pauses again, and
		// down moves to sound, whose fire switches the music.
		Phone.press(Phone.FIRE);
		assertEquals(16, Phone.sub());
		Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("musicPlaying"));
		Phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.get("musicPlaying"));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Help opens as state 4, and right soft returns to the round with the pause menu still up.
		assertEquals(4, Phone.state());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(3, Phone.state());
		assertEquals(7, Phone.sub());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(16, Phone.sub());
	}

	@Test
	public void backToMainMenuLoadsItAgain() {
		// Up from the first entry reaches exit, so a second up selects going back to the main
		// menu.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// The round's background is dropped at once, and the menu images are there again once
		// state 2 is reached.
		assertNull(Phone.get("backgroundImage"));
		Phone.waitFor(() -> Phone.state() == 2);
		assertNotNull(Phone.get("menuImages"));
		Phone.press(Phone.FIRE);
		assertEquals(3, Phone.state());
		assertTrue((Phone.sub() == 8) || (Phone.sub() == 9));
	}

	@Test
	public void exitEndsTheMidlet() {
		Phone.press(Phone.UP);
		// The loop stays in serviceRepaints once the phone has put its launcher up.
		CardGame.instance.keyPressed(Phone.FIRE);
		Phone.waitForExit();
	}
}
