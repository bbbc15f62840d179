import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the game canvas and runs CardGame's loop on its own
 * thread.
 */
public final class SK_MIDlet extends MIDlet {
	private static SK_MIDlet midlet;
	private CardGame game;

	protected final void startApp() {
		// startApp runs again after a pause, so the canvas is made only once.
		if (game == null) {
			midlet = this;
			game = new CardGame();
			Display.getDisplay(this).setCurrent(game);
			CardGame.gameThread = new Thread(game);
			CardGame.gameThread.start();
		}
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/**
	 * Ends the MIDlet, from the main menu's or the pause menu's exit.
	 */
	public static void exit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
