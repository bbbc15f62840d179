import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs SK_MIDlet on MicroEmulator's headless phone in this JVM, presses keys on the game canvas
 * as the phone does, and reads CardGame's fields.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/**
	 * Starts the MIDlet, stopping the loop of one that still runs, and waits past the splash for
	 * the sound prompt.
	 */
	static void start(String... options) {
		CardGame before = CardGame.instance;
		if (before != null) {
			set("gameRunning", 0);
			sleep(300);
		}
		String[] args = new String[options.length + 2];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--usesystemclassloader";
		args[options.length + 1] = "SK_MIDlet";
		Headless.main(args);
		waitFor(() -> (CardGame.instance != before) && (state() == 24));
	}

	/**
	 * Starts the MIDlet, answers no to sound and waits for the main menu.
	 */
	static void toMenu(String... options) {
		start(options);
		press(FIRE);
		waitFor(() -> state() == 1);
		press(FIRE);
		waitFor(() -> state() == 2);
	}

	/**
	 * From the main menu, starts a game, passes the help text and waits for the bidding.
	 */
	static void toBidding() {
		press(FIRE);
		waitFor(() -> (sub() == 19) || (sub() == 8));
		if (sub() == 19) {
			press(FIRE);
		}
		waitFor(() -> sub() == 16);
	}

	/**
	 * From the bidding, bids 3 points and waits for the person's first turn as landlord.
	 */
	static void toLandlordTurn() {
		press(FIRE);
		waitFor(() -> sub() == 1);
	}

	/**
	 * Waits for the phone to end SK_MIDlet, as notifyDestroyed does, and checks that the game
	 * loop stopped.
	 */
	static void waitForExit() {
		waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof SK_MIDlet));
		if ((Integer) get("gameRunning") != 0) {
			throw new AssertionError("the game loop still runs");
		}
	}

	/**
	 * Presses a key between two frames, as a press made while a frame is handled is cleared with
	 * that frame's keys, and waits for the next frame to handle it.
	 */
	static void press(int key) {
		waitFor(Phone::betweenFrames);
		CardGame.instance.keyPressed(key);
		sleep(100);
		waitFor(Phone::betweenFrames);
	}

	/**
	 * Whether the game loop sleeps out the rest of a frame: Thread.sleep called from CardGame.run.
	 */
	private static boolean betweenFrames() {
		StackTraceElement[] stack = CardGame.gameThread.getStackTrace();
		int i = 0;
		while ((i < stack.length) && stack[i].getClassName().equals("java.lang.Thread")) {
			i++;
		}
		return (i > 0) && (i < stack.length) && stack[i].getClassName().equals("CardGame");
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ex) {
			throw new AssertionError(ex);
		}
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out in state " + get("gameState") + "/" + get("gameSubState"));
			}
			sleep(20);
		}
	}

	static int state() {
		return (Integer) get("gameState");
	}

	static int sub() {
		return (Integer) get("gameSubState");
	}

	static Object get(String name) {
		try {
			return field(name).get(CardGame.instance);
		} catch (IllegalAccessException ex) {
			throw new AssertionError(ex);
		}
	}

	static void set(String name, Object value) {
		try {
			field(name).set(CardGame.instance, value);
		} catch (IllegalAccessException ex) {
			throw new AssertionError(ex);
		}
	}

	private static Field field(String name) {
		try {
			Field field = CardGame.class.getDeclaredField(name);
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException ex) {
			throw new AssertionError(ex);
		}
	}

	/**
	 * Gives a player these packed cards (suit * 100 + value), in the order the game keeps.
	 */
	static void hand(int player, int... cards) {
		CardPlayer p = CardGame.players[player];
		p.cards.removeAllElements();
		p.suits.removeAllElements();
		for (int card : cards) {
			CardLogic.addCard(p, card);
		}
		p.cursor = p.cards.size();
	}

	static Vector values(int... values) {
		Vector vector = new Vector();
		for (int value : values) {
			vector.addElement(new Integer(value));
		}
		return vector;
	}
}
