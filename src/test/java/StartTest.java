/*
 * Checks the launch by pressing keys on the Phone helper: the answer to the sound prompt decides
 * whether music plays, and later stages are awaited through Phone.state codes before the menu's
 * images and its first index are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The start: splash, sound prompt, intro and the loading of the main menu.
 */
public class StartTest {
	@Test
	public void splashThenSoundPromptThenIntroThenMenu() {
		Phone.start();
		for (Image image : (Image[]) Phone.get("splashImages")) {
			assertNotNull(image);
		}
		// The left soft key answers yes, so music is playing once state 1 is reached.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> Phone.state() == 1);
		assertTrue((Boolean) Phone.get("musicPlaying"));
		int scroll = (Integer) Phone.get("helpScroll");
		Phone.sleep(300);
		assertTrue((Integer) Phone.get("helpScroll") > scroll);
		// '7' moves on from the scrolling text; state 20 must be seen before state 2, where the
		// menu images are loaded and the index starts at 0.
		Phone.press('7');
		Phone.waitFor(() -> Phone.state() == 20);
		Phone.waitFor(() -> Phone.state() == 2);
		assertNotNull(Phone.get("menuImages"));
		assertEquals(0, Phone.get("menuIndex"));
	}

	@Test
	public void centreAndRightSoftKeyAnswerNoToSound() {
		int[] keys = { Phone.FIRE, Phone.RIGHT_SOFT };
		// Each key gets a fresh start so that it answers a new prompt.
		for (int key : keys) {
			Phone.start();
			Phone.press(key);
			Phone.waitFor(() -> Phone.state() == 1);
			assertFalse((Boolean) Phone.get("musicPlaying"));
		}
	}
}
