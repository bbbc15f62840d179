/*
 * Drives the main menu with key presses on the emulated phone and reads menuIndex, menuImages,
 * musicPlaying and gameState by reflection; each test starts from a freshly started menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The main menu: moving, sound, help, about and exit.
 */
public class MenuTest {
	@Before
	public void openMenu() {
		Phone.toMenu();
	}

	/**
	 * Each press moves one entry on, and menuIndex is read again after it.
	 */
	private static void moveTo(int index) {
		while ((Integer) Phone.get("menuIndex") != index) {
			Phone.press(Phone.DOWN);
		}
	}

	@Test
	public void upAndDownMoveAndWrapAndLeftSoftPicks() {
		// Odd steps press right and even ones down, so both keys move forward, and the fifth press
		// wraps from 4 back to 0.
		for (int i = 1; i <= 5; i++) {
			Phone.press(i % 2 == 0 ? Phone.DOWN : Phone.RIGHT);
			assertEquals(i % 5, Phone.get("menuIndex"));
		}
		Phone.press(Phone.UP);
		assertEquals(4, Phone.get("menuIndex"));
		// Left steps back from 4 to 3 and up to 2; left soft then picks that entry, opening state
		// 5 as help does.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(5, Phone.state());
	}

	@Test
	public void soundEntrySwitchesMusicAndItsPicture() {
		moveTo(1);
		// The picture shown while sound is on is kept, to check that the same one shows once music
		// plays.
		Image on = ((Image[]) Phone.get("menuImages"))[1];
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("musicPlaying"));
		assertSame(on, ((Image[]) Phone.get("menuImages"))[1]);
		Phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.get("musicPlaying"));
		assertSame(Phone.get("soundOffImage"), ((Image[]) Phone.get("menuImages"))[1]);
	}

	@Test
	public void helpAndAboutOpenAndRightSoftComesBack() {
		moveTo(2);
		Phone.press(Phone.FIRE);
		assertEquals(5, Phone.state());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, Phone.state());
		moveTo(3);
		Phone.press(Phone.FIRE);
		assertEquals(44, Phone.state());
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, Phone.state());
	}

	@Test
	public void exitEndsTheMidlet() {
		moveTo(4);
		// The loop stays in serviceRepaints once the phone has put its launcher up.
		CardGame.instance.keyPressed(Phone.FIRE);
		Phone.waitForExit();
	}
}
