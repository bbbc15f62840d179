/**
 * A computer player's play, as CardLogic.findResponse chooses it.
 */
public final class PlayChoice {
	public CardPattern pattern;

	public PlayChoice (CardPattern pattern) {
		this.pattern = pattern;
	}
}
