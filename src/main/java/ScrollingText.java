/**
 * A line of text that CardGame.drawShopMenu moves through a clip box.
 */
public final class ScrollingText {
	public String text;
	public int textX;
	public int textY;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public int direction;
	public int speed;
	public int textWidth;
	public int wrapOffset;
	private int startX;

	/**
	 * layout holds clipX, clipY, clipWidth, clipHeight, the start x, the y offset inside the
	 * clip, the direction and the speed.
	 */
	public ScrollingText (String text, int[] layout) {
		clipX = layout[0];
		clipY = layout[1];
		clipWidth = layout[2];
		clipHeight = layout[3];
		startX = layout[4];
		textY = clipY + layout[5];
		direction = layout[6];
		speed = layout[7];
		setText(text);
	}

	/**
	 * Puts in another text, from the start position.
	 */
	public final void setText(String text) {
		this.text = text;
		textX = startX;
		wrapOffset = 0;
	}
}
