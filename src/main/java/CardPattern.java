/**
 * A kind of play. type: 0 the empty table, 1 single or straight, 2 pair or pairs in a row, 3
 * triple or triples in a row, 4 four with two, 5 bomb, 6 rocket. value is the lowest value of
 * the main cards, length the number of values in the run, extra 0 for none, 1 for singles and 2
 * for pairs carried along.
 */
public final class CardPattern {
	public int type;
	public int value;
	public int length;
	public int extra = 0;

	public CardPattern (int type, int value, int length) {
		this.type = type;
		this.value = value;
		this.length = length;
	}
}
