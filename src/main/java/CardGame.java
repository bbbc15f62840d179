/*
 * Runs a three-player card game on a MIDP canvas: a dedicated thread loops over a state machine
 * that reads key flags, advances the current screen, repaints and sleeps to a fixed frame time.
 * keyPressed only records presses into a shared flag array, run consumes and clears them each
 * pass, and paint draws whatever gameState and gameSubState select, so the three meet only through
 * fields. gameState picks the screen (splash, loading, sound prompt, intro, menu, help, about,
 * table), and gameSubState steps one hand from shuffling and dealing through bidding, alternating
 * turns, the result and the shop. Images are loaded and dropped in phases as screens change, and
 * the coin balance is read from and written back to CoinStore.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CardGame extends Canvas implements Runnable {
	private Image coverImage = null;
	private Image logoImage = null;
	private Image introImage = null;
	private Image[] menuImages = null;
	private Image soundOnImage = null;
	private Image[] playerImages = null;
	private Image backgroundImage = null;
	private Image soundOffImage = null;
	private Image soundSideImage = null;
	private String[] imageFileNames = { "logo0.png", "logo1.png", "logo2.png", "about.png", "help.png" };
	private Image[] splashImages;
	public static Image markImage = null;
	private Image panelImage = null;
	private Image winImage = null;
	private Image failImage = null;
	private Image resultBackgroundImage = null;
	private Image passImage = null;
	public static Image cardImage = null;
	public static Image selectedCardImage = null;
	private static Image cardBackImage = null;
	private static int boardX;
	// 玩家区域的Y坐标
	private static int boardY;
	// 显示基本信息文本的画笔
	private static Graphics screenGraphics;
	/**
	 * One flag per logical key slot, set to 1 by keyPressed and zeroed by clearKeys. Slot numbers
	 * come from the keyPressed mapping; for example, slot 4 is filled by KEY_NUM5 or code -5, and
	 * slots 15 and 16 by the soft keys. The 19 slots cover the highest index used, 18.
	 */
	private static byte[] keyState = new byte[19];
	private static byte[] previousKeyState = new byte[19];
	// 菜单初始选项索引
	private int menuIndex = 0;
	/**
	 * The dealing animation shows one more card every framesPerStep frames, so with 2 a 17-card
	 * hand takes 34 frames.
	 */
	private int framesPerStep = 2;
	private int frameCounter = 0;
	private int stepCounter = 0;
	/**
	 * Substate 0 waits until stepCounter exceeds this, so an AI move happens on the fourth frame
	 * after stepCounter was reset.
	 */
	private int stepLimit = 3;
	private int timer = 0;
	/**
	 * Substates 3, 4, 6 and 10 advance once timer passes this, that is after 7 frames; substate 17
	 * waits for twice this plus one, 13 frames.
	 */
	private int timerLimit = 6;
	/**
	 * The shuffle, deal and landlord-announcement substates wait until tickCounter passes this: 17
	 * frames, about 1.2 s at the 70 ms frame time.
	 */
	private int delayLimit = 16;
	private int tickCounter = 0;
	// 当前出牌家的索引
	private int currentPlayer = -1;
	/**
	 * Index of the player whose play currentHand holds. When it equals the player to move, that
	 * player leads a fresh pattern instead of answering one.
	 */
	private int lastPlayer = -1;
	// 叫分状态
	private int bidIndex = 0;
	// 主屏主类
	public static CardGame instance;
	// 屏幕默认宽度
	public static int screenWidth = 176;
	// 屏幕默认高度
	public static int screenHeight = 208;
	// 玩家组
	public static CardPlayer[] players = { new CardPlayer(0),
			new CardPlayer(1),
			new CardPlayer(2) };
	private String[] playerNames = { "玩 家",
			"下 家",
			"上家" };
	private int savedState = 0;
	// 赢家索引, 主屏显示结果用
	private int winnerIndex = -1;
	// 判断赢与输显示结果用
	private int viewState = 0;
	/**
	 * Index of the landlord chosen in bidding, or -1 before bidding ends. updateRound scores
	 * relative to it, and the three dealtCards go to this hand.
	 */
	public int turnIndex = -1;
	/**
	 * The three bottom cards, each encoded as suit * 100 + value; for example, 314 gives value 14
	 * through % 100 and suit 3 through / 100.
	 */
	public static int[] dealtCards = new int[3];
	/**
	 * Pattern on the table that the next play must beat. Type 0 stands for an empty table, which
	 * any valid play beats.
	 */
	private CardPattern currentHand = new CardPattern(0, 0, 0);
	/**
	 * Score per hand is multiplier * baseScore. baseScore comes from the winning bid, and
	 * multiplier doubles for each play of type 5 or higher.
	 */
	private int baseScore = 0;
	private int multiplier = 1;
	private Image[] toolImages = null;
	private Image handImage = null;
	private Image[] buyImages = null;
	private int coins = 0;
	/**
	 * Price in coins of each of the three tools, indexed the same way as toolCounts, helpTexts and
	 * buyImages.
	 */
	private int[] itemPrices = new int[] { 15, 15, 10 };
	/**
	 * How many of each tool the player holds: index 0 for the star-key steal, 1 for the 0-key
	 * reshuffle and 2 for the #-key bomb. The shop refuses to sell a tool while its count is above
	 * zero.
	 */
	private int[] toolCounts = new int[] { 1, 1, 1 };
	private int shopIndex = 0;
	private ScrollingText dialog;
	private boolean dialogVisible = false;
	private int choiceIndex = 0;
	private boolean purchaseDone = false;
	private String message = "";
	private int pauseChoice = 0;
	private int idleCounter = 0;
	private boolean firstRun = true;
	private String helpText =
			"偷牌:(按*键使用)\n" +
					"将其他两家最大的一张手牌和你手中最小的手牌交换;\n" +
					"换牌:(按0键使用)\n" +
					"三家手牌混到一起重新洗牌后再按照原先各家手牌数量发给各家;\n" +
					"炸弹:(按#键使用)\n" +
					"能管所有牌型";
	// 背景音乐播放器
	private MusicPlayer musicPlayer;
	private boolean cardsShown = false;
	private boolean musicPlaying;
	/**
	 * Counted up in paint to 92 and never past it. Values below 90 select the splash logos, and
	 * run leaves the splash when it reads 91.
	 */
	private int splashFrame;
	private boolean exitRequested;
	private int shopThreshold = 86;
	/**
	 * Only ever assigned screenWidth, so with shopThreshold at 86 the idle test in the menu state
	 * holds.
	 */
	private int menuResetThreshold = screenWidth;
	/**
	 * Icon x positions for the three tools in the top bar; with screenWidth 176 these come to 90,
	 * 115 and 140.
	 */
	private int[] toolX = { (2 * screenWidth / 5) + 20, (3 * screenWidth / 5) + 10, (4 * screenWidth / 5) };
	private int[] toolY = { 5, 5, 5 };
	private int buttonX = 2;
	private int buttonY = 198;
	private int buttonWidth = screenWidth - (buttonX << 1);
	private int buttonHeight = 20;
	private String[] buttonLabels = new String[] { "继续游戏", "购买道具" };
	private static Font buttonFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private int buttonLabelWidth;
	private int buttonLabelHeight;
	private int buttonTextPadding;
	private String[] helpTexts = new String[] { "将其他两家最大的一张手牌和你手中最小的手牌交换,<右软键返回>",
			"三家手牌混到一起重新洗牌，之后再按照原先各家手牌数量发给各家,<右软键返回>",
			"这个炸弹道具可以在牌局进行中使用，牌形大小比普通四张牌组成的炸弹大，比大小王组成的炸弹小,道具炸弹不作分数翻倍计算,<右软键返回>" };
	private String purchaseMessage = "";
	private int backButtonPadding;
	private String backLabel; // 无引用
	private int backLabelWidth; // 无引用
	private int backLabelHeight; // 无引用
	private int helpBoxX;
	// y坐标
	private int helpTextY;
	private int helpBoxY;
	private int helpBoxWidth;
	private int helpBoxHeight;
	private int helpBoxGap;
	private int shopRowHeight;
	private int shopBoxWidth;
	private int shopBoxHeight;
	private int shopBoxX;
	private int shopBoxY;
	private int shopItemX;
	private int shopHandX;
	// 菜单X坐标
	private static int menuX = (screenWidth - 146) / 2;
	private int priceTextX;
	private int priceTextY;
	private int yesX;
	private int yesNoY;
	private int noX;
	private int cursorOffsetX;
	private int cursorY;
	private String[] pauseMenuLabels = new String[] { "继续游戏", "声音开关", "游戏帮助", "回主菜单", "退出游戏" };
	private int pauseBoxWidth;
	private int pauseBoxHeight;
	private int pauseBoxX;
	private int pauseBoxY;
	private int pauseCursorWidth;
	private int pauseLineHeight;
	private int pauseLineGap;
	private int pauseTextX;
	private int pauseTextY;
	private int helpScroll;
	private long frameStartTime;
	private long frameElapsed;
	/**
	 * Target length of one loop pass in milliseconds. run sleeps for whatever part of it the pass
	 * did not use.
	 */
	private long frameDuration;
	/**
	 * Nonzero keeps run looping; the pause menu's exit entry and paint's exit path set it to 0.
	 */
	private int gameRunning;
	public static Thread gameThread = null;
	/**
	 * Top-level screen selector read by run and paint: -1 splash, 0 and 20 loading, 24 sound
	 * prompt, 1 intro, 2 main menu, 5 help and 44 about from the menu, 3 table, and 4 help from
	 * the pause menu.
	 */
	private int gameState;
	/**
	 * Phase within the table screen. It only matters while gameState is 3, and savedState holds it
	 * while the pause menu (7) is open.
	 */
	private int gameSubState;
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	private int progressBarWidth;
	private int progressBarHeight;
	private int progressBarY;
	private int loadStep;

	/**
	 * Computes layout from the fonts and the static screen size, starts with gameState -1 for the
	 * splash, prepares the music player, loads the five images named in imageFileNames and reads
	 * the saved coin count.
	 */
	public CardGame () {
		String[] rankLabels = { "NO.1", "NO.2", "NO.3" };
		this.buttonLabelWidth = buttonFont.charsWidth(this.buttonLabels[0].toCharArray(), 0, this.buttonLabels[0].length());
		this.buttonLabelHeight = buttonFont.getHeight();
		this.buttonTextPadding = 3;
		this.backButtonPadding = 6;
		this.backLabel = "返回";
		this.backLabelWidth = menuFont.stringWidth(this.backLabel);
		this.backLabelHeight = menuFont.getHeight();
		this.helpBoxX = 23;
		this.helpTextY = 66;
		this.helpBoxY = 33;
		this.helpBoxWidth = screenWidth - (this.helpBoxX << 1);
		this.helpBoxHeight = screenHeight - (this.helpBoxY << 1);
		this.helpBoxGap = 42;
		this.shopRowHeight = 16;
		this.shopBoxWidth = 100;
		this.shopBoxHeight = this.shopRowHeight * 7;
		this.shopBoxX = (screenWidth - this.shopBoxWidth) / 2;
		this.shopBoxY = (screenHeight - this.shopBoxHeight) / 2;
		this.shopItemX = this.shopBoxX + 13;
		this.shopHandX = this.shopItemX + this.helpBoxGap + 13;
		this.priceTextX = menuX + 10;
		this.priceTextY = 170 + (30 - menuFont.getHeight()) / 2 - 3;
		this.yesX = this.priceTextX + 60;
		this.yesNoY = 170 + (30 - menuFont.getHeight()) / 2 + 6;
		this.noX = this.priceTextX + 100;
		this.cursorOffsetX = 13;
		this.cursorY = this.yesNoY + 3;
		this.pauseBoxWidth = 119;
		this.pauseBoxHeight = 146;
		this.pauseBoxX = (screenWidth - this.pauseBoxWidth) / 2;
		this.pauseBoxY = (screenHeight - this.pauseBoxHeight) / 2;
		this.pauseCursorWidth = menuFont.stringWidth(this.pauseMenuLabels[0]);
		this.pauseLineHeight = menuFont.getHeight();
		// The five pause lines share the box height with six equal gaps; for example, with a 20 px
		// font (146 - 100) / 6 = 7 px per gap.
		this.pauseLineGap = ((this.pauseBoxHeight - (this.pauseLineHeight * this.pauseMenuLabels.length)) / (this.pauseMenuLabels.length + 1));
		this.pauseTextX = ((screenWidth - this.pauseCursorWidth))
				/ 2;
		this.pauseTextY = (this.pauseBoxY + this.pauseLineGap);
		this.helpScroll = 0;
		this.frameDuration = 70L;
		this.gameRunning = 0;
		this.gameState = 0;
		this.gameSubState = 2;
		progressBarWidth = 145;
		progressBarHeight = 7;
		progressBarY = 150;
		loadStep = 0;
		instance = this;
		setFullScreenMode(true);
		// Assigning these statics through this changes them for the whole class. helpBoxHeight,
		// shopBoxY and pauseBoxY above were already computed from the earlier 208, for example
		// helpBoxHeight = 208 - 66 = 142 and pauseBoxY = (208 - 146) / 2 = 31.
		this.screenWidth = 176;
		this.screenHeight = 220;
		this.gameRunning = 1;
		this.gameState = -1;
		this.musicPlayer = new MusicPlayer("/l.mid");

		// 开机动画图片
		this.splashImages = new Image[this.imageFileNames.length];
		for (int i = 0; i < this.imageFileNames.length; i++) {
			try {
				// A failed load only prints the trace and leaves that slot null.
				this.splashImages[i] = Image.createImage("/" + this.imageFileNames[i]);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		// 加载本地金币
		CoinStore store = new CoinStore();
		// The balance is read here and again by each resetGame, so the coin bar at a new hand
		// shows the value last saved through CoinStore.
		this.coins = store.load();
		store.close();
	}

	/**
	 * Game loop, running until gameRunning becomes 0. Each pass handles the current gameState,
	 * clears all key flags, repaints synchronously through serviceRepaints and sleeps to fill
	 * frameDuration. Any exception escaping a pass ends the loop and the thread without a message.
	 */
	public final void run () {
		try {
			while (this.gameRunning != 0) {
				// splashFrame rests at 91 for exactly one pass, since the following paint raises
				// it to 92, so this moves into loading once.
				if ((this.splashFrame > 90) && (this.splashFrame <= 91)) {
					this.gameState = 0;
				}
				// Slides the intro image down one pixel per frame until it is vertically centred;
				// for example, a 120 px image on a 220 px screen stops at 50.
				if ((this.gameState == 1) && (this.helpScroll < (this.screenHeight - this.introImage.getHeight()) / 2)) {
					this.helpScroll += 1;
				}
				this.frameStartTime = System.currentTimeMillis();
				states: switch (this.gameState) {
				case 0:
					loadStep(24);
					break;
				case 1:
					// Any key leaves the intro for menu loading (state 20).
					for (int i = 0; i < keyState.length; i++) {
						if (keyState[i] == 1) {
							gameState = 20;
							break;
						}
					}
					clearKeys();
					break;
				case 2: {
					// idleCounter is reset to 0 by every menu key and wrapped well before
					// Integer.MAX_VALUE, so the increment cannot overflow.
					if (menuResetThreshold > shopThreshold) {
						idleCounter++;
						if (idleCounter > 2147483634) {
							idleCounter = 0;
						}
					}
					// Slots 0 and 2 move the highlight up and slots 1 and 3 move it down, wrapping
					// within the five menu images; for example, up from 0 gives 4.
					if ((keyState[0] < 1) && (keyState[2] < 1)) {
						if ((keyState[1] >= 1) || (keyState[3] >= 1)) {
							menuIndex += 1;
							clearKeys();
							idleCounter = 0;
							menuResetThreshold = screenWidth;
							menuIndex = (menuIndex > menuImages.length - 1 ? 0 : menuIndex);
						}
					} else {
						menuIndex -= 1;
						clearKeys();
						idleCounter = 0;
						menuResetThreshold = screenWidth;
						menuIndex = (menuIndex < 0 ? menuImages.length - 1 : menuIndex);
					}
					// Only slot 4 or the left soft key (16) activates the highlighted entry;
					// otherwise the pass ends here.
					if ((keyState[4] < 1) && (keyState[16] < 1)) {
						break;
					}
					System.out.println("menuIndex: " + menuIndex);
					switch (this.menuIndex) {
					case 0:
						// Starting a game frees the menu images first and requests collection, so
						// the table images can be loaded in their place.
						if (coverImage != null) coverImage = null;
						if (menuImages != null) menuImages = null;
						if (soundOnImage != null) soundOnImage = null;
						if (soundOffImage != null) soundOffImage = null;
						if (soundSideImage != null) soundSideImage = null;
						System.gc();
						loadGameImages();
						// Centres portrait 0 with a 10 px lift; drawMessageBox and
						// drawPlayerSummary draw their panels at boardX and boardY.
						boardX = (screenWidth - playerImages[0].getWidth()) / 2;
						boardY = (screenHeight - playerImages[0].getHeight() - 10) / 2;
						resetGame();
						break;
					case 1:
						// 声音开关
						musicPlaying = !musicPlaying;
						// Item 1 shows the image matching the new sound state. soundOnImage is the
						// original menu_1 image kept by loadStep, so it can be swapped back in.
						if (musicPlaying) {
							System.out.println("**************TTTTTTTTTTTTT");
							menuImages[1] = soundOnImage;
							musicPlayer.play();
						} else {
							System.out.println("**************FFFFFFFFFF");
							menuImages[1] = soundOffImage;
							musicPlayer.stop();
						}
						break;
					case 2:
						// 游戏帮助
						gameState = 5;
						break;
					case 3:
						// 关于切换
						gameState = 44;
						break;
					// exitRequested is acted on in paint, which shuts down only while menuIndex is
					// still 4.
					case 4:
						// 退出游戏
						exitRequested = true;
						break;
					default:
						break;
					}
					clearKeys();
					idleCounter = 0;
				}
					break;
				case 3:
					// 右软键暂停游戏
					if (keyState[15] == 1) {
						// The right soft key opens the pause menu from any substate except the
						// pause, shop and result screens, and remembers the substate so resuming
						// returns to it. The keys are cleared so the same press is not read as the
						// pause menu's resume key.
						if ((gameSubState != 7) && (gameSubState != 14) && (gameSubState != 11)) {
							savedState = gameSubState;
							gameSubState = 7;
							clearKeys();
						}
					}
					switch (gameSubState) {
					case 0:
						// AI turn. After the stepLimit wait, the player in currentPlayer leads,
						// answers or passes; player 0 does nothing here and is sent straight to
						// input substate 1.
						stepCounter += 1;
						if (stepCounter > stepLimit) {
							if (gameSubState != 11) {
								if (currentPlayer != 0) {
									// lastPlayer changes only when someone plays, so equality
									// means no one has played since this player did, or this is
									// the landlord's opening, and a free lead is chosen.
									if (lastPlayer == currentPlayer) {
										CardPattern lead = CardLogic.chooseLead(players[currentPlayer]);
										CardLogic.removePattern(lead, players[currentPlayer]);
										// Types 5 and above double the stake; for example, two
										// such plays in a hand turn multiplier 1 into 4.
										if (lead.type >= 5) {
											multiplier <<= 1;
										}
										currentHand = lead;
										lastPlayer = currentPlayer;
										// Only the first player to empty a hand becomes the
										// winner. updateRound then fixes the scores before the
										// result prompt (13).
										if ((players[currentPlayer].cards.size() == 0) && (winnerIndex == -1)) {
											winnerIndex = currentPlayer;
											updateRound();
											gameSubState = 13;
										}
									} else {
										PlayChoice choice = CardLogic.findResponse(currentHand, players[currentPlayer], lastPlayer);
										if (choice != null) {
											CardLogic.removePattern(choice.pattern, players[currentPlayer]);
											if (choice.pattern.type >= 5) {
												multiplier <<= 1;
											}
											currentHand = choice.pattern;
											lastPlayer = currentPlayer;
											if ((players[currentPlayer].cards.size() == 0) && (winnerIndex == -1)) {
												winnerIndex = currentPlayer;
												updateRound();
												gameSubState = 13;
											}
										} else {
											// A pass clears this player's shown played cards, so
											// the table shows nothing for it.
											players[currentPlayer].playedSuits.removeAllElements();
											players[currentPlayer].playedCards.removeAllElements();
										}
									}
								}
								// Turn order is 0, 1, 2. Player 1 goes to display substate 3,
								// which then hands the turn to 2; player 2 goes to substate 4,
								// which hands it to 0; player 0 goes to input substate 1.
								if (gameSubState != 13) {
									if (currentPlayer > 2) {
										currentPlayer = 0;
									}
									if (currentPlayer == 1) {
										gameSubState = 3;
									} else if (currentPlayer == 2) {
										gameSubState = 4;
									} else if (currentPlayer == 0) {
										gameSubState = 1;
									}
								}
							}
						}
						break;
					case 1: {
						// 出牌
						if (keyState[18] != 0) {
							// 使用<偷牌>道具
							if (toolCounts[0] > 0) {
								// The tool is used up even when the swap below is skipped because
								// player 0 holds fewer than two cards.
								toolCounts[0]--;
								message = "使用<偷牌>道具";

								// Swaps element 0 of each opponent's hand for the last two of
								// player 0's, re-encoding every card as suit * 100 + value for
								// addCard, then re-sorts all three hands. The last two cards are
								// read before removal, and removing the last element twice takes
								// exactly those two.
								if (players[0].cards.size() >= 2) {
									int stolenValue1 = CardLogic.intAt(players[1].cards, 0);
									int stolenCard1 = CardLogic.intAt(players[1].suits, 0) * 100 + stolenValue1;

									int stolenValue2 = CardLogic.intAt(players[2].cards, 0);
									int stolenCard2 = CardLogic.intAt(players[2].suits, 0) * 100 + stolenValue2;

									players[1].cards.removeElementAt(0);
									players[1].suits.removeElementAt(0);
									players[2].cards.removeElementAt(0);
									players[2].suits.removeElementAt(0);

									int givenValue1 = CardLogic.intAt(players[0].cards, players[0].cards.size() - 1);
									int givenCard1 = CardLogic.intAt(players[0].suits, players[0].suits.size() - 1) * 100 + givenValue1;

									int givenValue2 = CardLogic.intAt(players[0].cards, players[0].cards.size() - 2);
									int givenCard2 = CardLogic.intAt(players[0].suits, players[0].suits.size() - 2) * 100 + givenValue2;

									players[0].cards.removeElementAt(players[0].cards.size() - 1);
									players[0].suits.removeElementAt(players[0].suits.size() - 1);
									players[0].cards.removeElementAt(players[0].cards.size() - 1);
									players[0].suits.removeElementAt(players[0].suits.size() - 1);

									CardLogic.addCard(players[1], givenCard1);
									CardLogic.addCard(players[2], givenCard2);
									CardLogic.addCard(players[0], stolenCard1);
									CardLogic.addCard(players[0], stolenCard2);

									CardLogic.sortHand(players[0]);
									CardLogic.sortHand(players[1]);
									CardLogic.sortHand(players[2]);
								}
							} else {
								message = "无法<偷牌>";
							}

							clearKeys();
							gameSubState = 17;
						} else if (keyState[5] != 0) {
							// 使用<换牌>道具
							if (toolCounts[1] > 0) {
								toolCounts[1]--;
								message = "使用<换牌>道具";
								// Pools all cards and redeals each hand at its current size, so
								// hand sizes and turn state stay unchanged.
								shuffleHands();
							} else {
								message = "无法<换牌>";
							}

							clearKeys();
							gameSubState = 17;
						} else if (keyState[17] != 0) {
							// 使用<炸弹>道具
							if (toolCounts[2] > 0 && lastPlayer != 0) {
								// The bomb tool works only while another player holds the lead. It
								// clears every played pile and makes player 0 the last player, so
								// player 0's next play counts as a free lead against an empty
								// pattern.
								toolCounts[2]--;
								message = "使用<炸弹>道具";

								for (int i = 0; i < 3; i++) {
									if (players[i].playedCards.size() > 0) {
										players[i].playedCards.removeAllElements();
									}
									players[i].playedSuits.removeAllElements();
								}

								lastPlayer = 0;
							} else {
								message = "无法使用<炸弹>";
							}

							clearKeys();
							gameSubState = 17;
						}
						if ((keyState[0] == 1) || (keyState[0] == 3)) {
							// 选中光标所在的牌
							int found = 0;
							// cursor is 1-based, so cursor - 1 is the card index; a card already
							// in selected is not added twice.
							for (int i = 0; i < players[0].selected.size(); i++) {
								if (CardLogic.intAt(players[0].selected, i) == players[0].cursor - 1) {
									found = 1;
									break;
								}
							}
							if (found == 0) {
								// Finds the first stored index above the new one, which keeps
								// selected in ascending order; for example, inserting 4 into [1,
								// 3, 7] gives [1, 3, 4, 7].
								int k;
								for (k = 0; k < players[0].selected.size()
										&& players[0].cursor - 1 >= CardLogic.intAt(players[0].selected, k); k++) {
								}
								players[0].selected.insertElementAt(new Integer(players[0].cursor - 1), k);
							}
							clearKeys();
						} else if ((keyState[1] == 1) || (keyState[1] == 3)) {
							// 取消选中光标所在的牌
							for (int i = 0; i < players[0].selected.size(); i++) {
								if (players[0].cursor - 1 == CardLogic.intAt(players[0].selected, i)) {
									players[0].selected.removeElementAt(i);
									break;
								}
							}
							clearKeys();
						} else if ((keyState[2] != 1) && (keyState[2] != 3)) {
							// Slot 3 moves the cursor right, and slot 2 (the else branch below)
							// moves it left. The wrap into 1..size happens after this chain.
							if (((keyState[3] == 1) || (keyState[3] == 3)) && players[0].cards.size() > 0) {
								players[0].cursor += 1;
								clearKeys();
							}
						} else if (players[0].cards.size() > 0) {
							players[0].cursor -= 1;
							clearKeys();
						}
						int following = 0;
						// following is 1 only when answering another player's play. In that case the fire
						// key with nothing selected passes (substate 10); a leading player must
						// select cards.
						if (lastPlayer == 0) {
							// Both branches wrap the cursor the same way: below 1 it jumps to the
							// last card, and above the hand size it goes back to 1. For example,
							// 18 in a 17-card hand becomes 1.
							players[0].cursor = (players[0].cursor < 1 ? players[0].cards.size() : players[0].cursor);
							players[0].cursor = (players[0].cursor > players[0].cards.size() ? 1 : players[0].cursor);
							System.out.println("a");
						} else {
							players[0].cursor = (players[0].cursor < 1 ? players[0].cards.size() : players[0].cursor);
							players[0].cursor = (players[0].cursor > players[0].cards.size() ? 1 : players[0].cursor);
							System.out.println("b");
							following = 1;
						}
						if (keyState[4] == 1) {
							// Fire plays when cards are selected or when player 0 leads; a
							// following player with nothing selected passes instead.
							if ((players[0].selected.size() != 0) || (players[0].cards.size() <= 0) || (following == 0)) {
								Vector values = new Vector<>();

								// Collects the selected card values from the highest index down;
								// only values, not suits, go to CardLogic.analyze.
								for (int k = players[0].selected.size() - 1; k >= 0; k--) {
									int index = CardLogic.intAt(players[0].selected, k);
									values.addElement(players[0].cards.elementAt(index));
								}

								if (values.size() > 0) {
									CardPattern pattern = CardLogic.analyze(values);
									// When analyze gives null, nothing is played, and the
									// selection is still cleared below.
									if (pattern != null) {
										if (currentHand == null) {
											currentHand = new CardPattern(0, 0, 0);
										}

										// A lead after everyone passed, or after the bomb tool, is
										// compared against an empty pattern, so any valid
										// combination is accepted.
										if (lastPlayer == 0) {
											currentHand = new CardPattern(0, 0, 0);
										}

										// 判断所出牌型能否压过上家的牌
										CardPattern previous = currentHand;
										// Nothing beats a type-6 table pattern. A type-6 play, or
										// any play on an empty table, wins. A type-5 play beats
										// any lower type or a type 5 of lower value. Every other
										// play must match type, length and extra and have a higher
										// value. For example, type 2, length 1, value 12 beats
										// type 2, length 1, value 10, but not type 2, length 2.
										boolean beats;
										if (pattern != null && previous.type != 6) {
											if (pattern.type != 6 && previous.type != 0) {
												if (pattern.type == 5) {
													if (previous.type < 5) {
														beats = true;
													} else if (previous.type == 5 && pattern.value > previous.value
															&& pattern.value > previous.value) {
														beats = true;
													} else {
														beats = false;
													}
												} else if (pattern.type == previous.type && pattern.length == previous.length
														&& pattern.extra == previous.extra && pattern.value > previous.value) {
													beats = true;
												} else {
													beats = false;
												}
											} else {
												beats = true;
											}
										} else {
											beats = false;
										}

										if ((beats) || (currentHand == null)) {
											if (pattern.type >= 5) {
												multiplier <<= 1;
											}

											players[0].playedCards.removeAllElements();

											players[0].playedSuits.removeAllElements();

											// Removing each selected index shifts the later cards
											// down by one, so k is subtracted; selected [2, 5, 6]
											// removes indices 2, 4 and 4.
											for (int k = 0; k < players[0].selected.size(); k++) {
												int index = CardLogic.intAt(players[0].selected, k) - k;
												players[0].playedCards.addElement(players[0].cards.elementAt(index));
												players[0].playedSuits.addElement(players[0].suits.elementAt(index));
												players[0].cards.removeElementAt(index);
												players[0].suits.removeElementAt(index);
												// updateRound runs as soon as the hand empties; the
												// winner check at the end of this case then moves
												// gameSubState to 13.
												if ((players[0].cards.size() == 0) && (winnerIndex == -1)) {
													winnerIndex = 0;
													updateRound();
												}

												// These run once per played card with the same
												// values, handing the turn to player 1 through the
												// AI substate.
												gameSubState = 0;

												stepCounter = 0;
												lastPlayer = 0;
												currentPlayer = 1;
											}

											currentHand = pattern;
										}
									}
									// The selection is dropped and the cursor placed on the last
									// card whether or not the play was accepted.
									players[0].selected.removeAllElements();
									players[0].cursor = players[0].cards.size();
								}
							} else {
								// On a pass, player 0's shown cards are cleared, and substate 10
								// shows the pass message before handing the turn to player 1.
								players[0].playedSuits.removeAllElements();
								players[0].playedCards.removeAllElements();
								players[0].selected.removeAllElements();
								players[0].cursor = players[0].cards.size();
								gameSubState = 10;
							}
							clearKeys();
						}
						if (winnerIndex != -1) {
							gameSubState = 13;
						}
					}
						break;
					case 2:
						++frameCounter;
						// The deal animation runs until frameCounter / framesPerStep reaches
						// player 0's hand size, then moves to bidding (16).
						if (frameCounter / framesPerStep < players[0].cards.size()) {
							break;
						}
						gameSubState = 16;
						frameCounter = 0;
						break;
					case 3:
						// Shows player 1's move for timerLimit + 1 frames, then gives the turn to
						// player 2 through substate 0.
						timer += 1;
						if (timer > timerLimit) {
							timer = 0;
							stepCounter = 0;
							currentPlayer = 2;
							gameSubState = 0;
						}
						break;
					case 4:
						// Shows player 2's move for the same time, then returns the turn to player
						// 0.
						timer += 1;
						if (timer > timerLimit) {
							timer = 0;
							stepCounter = 0;
							currentPlayer = 0;
							gameSubState = 0;
						}
						break;
					case 6:
						timer += 1;
						if (timer > timerLimit) {
							timer = 0;
							gameSubState = 0;
						}
						break;
					case 7:
						// up:0,down:1
						if ((keyState[0] != 1) && (keyState[0] != 3)) {
							if ((keyState[1] == 1) || (keyState[1] == 3)) {
								pauseChoice += 1;
								clearKeys();
							}
						} else {
							pauseChoice -= 1;
							clearKeys();
						}
						// Wraps the pause choice in 0..4; for example, up from 0 selects 4 (exit).
						pauseChoice = (pauseChoice < 0 ? pauseMenuLabels.length - 1 : pauseChoice);
						pauseChoice = (pauseChoice > pauseMenuLabels.length - 1 ? 0 : pauseChoice);
						// The right soft key resumes the saved substate; fire or the left soft key
						// runs the highlighted entry.
						if (keyState[15] >= 1) {
							gameSubState = savedState;
						} else {
							if ((keyState[4] < 1) && (keyState[16] < 1)) {
								break;
							}
							switch (pauseChoice) {
							case 0:
								gameSubState = savedState;
								break;
							case 1:
								if (musicPlaying) {
									System.out.println("STOP");
									// 停止播放
									musicPlayer.stop();
									musicPlaying = false;
								} else {
									System.out.println("PLAY");
									// 播放
									musicPlayer.play();
									musicPlaying = true;
								}
								break;
							case 2:
								// Opens help (gameState 4) while gameSubState stays 7, so
								// returning with the right soft key lands back in the pause menu.
								gameState = 4;
								break;
							case 3:
								// Back to the menu: drops all table images, then gameState 20
								// reloads the menu images through the loading bar, and menuIndex 0
								// highlights the first entry again.
								if (backgroundImage != null) backgroundImage = null;
								if (cardImage != null) cardImage = null;
								if (selectedCardImage != null) selectedCardImage = null;
								if (cardBackImage != null) cardBackImage = null;
								if (markImage != null) markImage = null;
								if (playerImages != null) playerImages = null;
								if (panelImage != null) panelImage = null;
								if (passImage != null) passImage = null;
								if (winImage != null) winImage = null;
								if (failImage != null) failImage = null;
								if (resultBackgroundImage != null) resultBackgroundImage = null;
								if (toolImages != null) toolImages = null;
								if (handImage != null) handImage = null;
								if (buyImages != null) buyImages = null;
								System.gc();
								frameCounter = 0;
								gameState = 20;
								menuIndex = 0;
								pauseChoice = 0;
								menuResetThreshold = screenWidth;
								break;
							case 4:
								gameRunning = 0;
								// 停止播放
								musicPlayer.stop();
								SK_MIDlet.exit();
								// The labelled break leaves the outer gameState switch and skips
								// the clearKeys below; the loop's own clearKeys still runs before
								// gameRunning 0 ends the loop.
								break states;
							default:
								break;
							}
						}
						clearKeys();
						break;
					case 8:
						// Substate 8 is left in the same pass it is entered, since it moves to 9
						// unconditionally.
						gameSubState = 9;
						tickCounter += 1;
						if (tickCounter > delayLimit) {
							gameSubState = 9;
							tickCounter = 0;
						}
						break;
					case 9:
						tickCounter += 1;
						// After delayLimit + 1 frames the deal animation (2) starts.
						if (tickCounter > delayLimit) {
							gameSubState = 2;
							tickCounter = 0;
						}
						break;
					case 10:
						// After player 0 passes, the turn goes to player 1 once the pass message
						// has been shown for timerLimit + 1 frames.
						timer += 1;
						if (timer > timerLimit) {
							timer = 0;
							stepCounter = 0;
							currentPlayer = 1;
							gameSubState = 0;
						}
						break;
					case 11:
						// After a win, any key starts a new hand. After a loss, the left soft key
						// opens the shop and the right soft key starts a new hand, matching the
						// two labels drawn on the result screen.
						if (viewState == 1) {
							for (int i = 0; i < keyState.length; i++) {
								if (keyState[i] != 0) {
									resetGame();

									clearKeys();
								}
							}
							break;
						}
						if (viewState == 0) {
							if (keyState[16] != 0) {
								gameSubState = 14;

								// k centres the menu font in a 30 px strip, for example (30 - 16)
								// / 2 = 7 for a 16 px font. The shop opens in browse mode with the
								// description for shopIndex.
								int k = (30 - menuFont.getHeight()) / 2;
								int[] dialogLayout = new int[] { menuX + 3, 170, 140, 30, menuX, k, 1, 2 };
								dialog = new ScrollingText(helpTexts[shopIndex], dialogLayout);
								dialogVisible = true;
								purchaseDone = false;

								clearKeys();
							} else if (keyState[15] != 0) {
								resetGame();
								clearKeys();
							}
						}
						break;
					case 12:
						tickCounter += 1;
						if (tickCounter > delayLimit) {
							// After the landlord message, a human landlord gets input substate 1;
							// otherwise the AI landlord plays through substate 0.
							if (currentPlayer == 0) {
								gameSubState = 1;
							} else {
								gameSubState = 0;
							}
							tickCounter = 0;
						}
						break;
					case 13:
						if (keyState[4] == 1) {
							// Confirming the result adds player 0's score, which may be negative,
							// to coins and saves the new balance at once.
							coins += players[0].score;
							CoinStore store = new CoinStore();

							store.save(coins);
							store.close();
							gameSubState = 11;
						}
						clearKeys();
						break;
					case 14:
						// In browse mode, up/left and down/right cycle shopIndex through 0..2 and
						// refresh the scrolling description. In confirm mode they toggle
						// choiceIndex between yes (0) and no (1). After a purchase message they do
						// nothing.
						if ((keyState[0] < 1) && (keyState[2] < 1)) {
							if ((keyState[1] >= 1) || (keyState[3] >= 1)) {
								if (dialogVisible) {
									shopIndex += 1;
									shopIndex = shopIndex > 2 ? 0 : shopIndex;
									clearKeys();

									if (dialog != null) {
										dialog.setText(helpTexts[shopIndex]);
									}
								} else if (!purchaseDone) {
									choiceIndex += 1;
									choiceIndex = choiceIndex > 1 ? 0 : choiceIndex;
									clearKeys();
								}
							}
						} else if (dialogVisible) {
							shopIndex -= 1;
							shopIndex = shopIndex < 0 ? 2 : shopIndex;
							clearKeys();
							if (dialog != null) {
								dialog.setText(helpTexts[shopIndex]);
							}
						} else if (!purchaseDone) {
							choiceIndex -= 1;
							choiceIndex = choiceIndex < 0 ? 1 : choiceIndex;
							clearKeys();
						}
						// Fire steps through browse, confirm, message and back to browse. A
						// purchase needs the tool to be unowned and coins to be at least its
						// price, and the new balance is saved immediately; for example, 20 coins
						// buying the 15-coin steal leaves 5.
						if (keyState[4] >= 1) {
							if (dialogVisible) {
								dialogVisible = false;
								choiceIndex = 0;
								clearKeys();
							} else if (!purchaseDone) {
								if (choiceIndex == 0) {
									if (toolCounts[shopIndex] > 0) {
										purchaseMessage = "已存在,无法购买";
									} else if (coins < itemPrices[shopIndex]) {
										purchaseMessage = "金币不够";
									} else {
										toolCounts[shopIndex] += 1;
										coins -= itemPrices[shopIndex];
										purchaseMessage = "购买成功";
										CoinStore store = new CoinStore();
										store.save(coins);
										store.close();
									}
									purchaseDone = true;
								} else {
									dialogVisible = true;
								}

								clearKeys();
							} else if (keyState[4] >= 1) {
								purchaseDone = false;
								dialogVisible = true;
								clearKeys();
							}
						}
						// The right soft key leaves the shop for the result screen at any step.
						if (keyState[15] != 0) {
							gameSubState = 11;
							clearKeys();
						}
						break;
					case 16:
						if ((keyState[0] == 1) || (keyState[0] == 3) || (keyState[2] == 1) || (keyState[2] == 3)) {
							bidIndex -= 1;
						}
						if ((keyState[1] == 1) || (keyState[1] == 3) || (keyState[3] == 1) || (keyState[3] == 3)) {
							bidIndex += 1;
						}
						// bidIndex 0..3 follows the labels 3 points, 2 points, 1 point and no bid;
						// bid = 3 - bidIndex, with 0 stored as -1 for no bid.
						bidIndex = bidIndex > 3 ? 0 : bidIndex;
						bidIndex = bidIndex < 0 ? 3 : bidIndex;

						if ((keyState[4] == 1) || (keyState[4] == 3)) {
							players[0].bid = (3 - bidIndex);
							players[0].bid = (players[0].bid == 0 ? -1
									: players[0].bid);
							// A 3-point bid from player 0 wins outright. Otherwise the highest bid
							// wins, with ties going to the lower index; for example, bids 1, -1, 2
							// make player 2 landlord with baseScore 2. With no bid from anyone,
							// currentPlayer stays -1 from resetGame, and player 1 becomes landlord
							// at 1 point.
							if (players[0].bid == 3) {
								baseScore = 3;
								currentPlayer = 0;
							} else if ((players[0].bid != -1) || (players[1].bid != -1)
									|| (players[2].bid != -1)) {
								if (players[1].bid > players[0].bid) {
									if (players[2].bid > players[1].bid) {
										baseScore = players[2].bid;
										currentPlayer = 2;
									} else {
										baseScore = players[1].bid;
										currentPlayer = 1;
									}
								} else if (players[2].bid > players[0].bid) {
									baseScore = players[2].bid;
									currentPlayer = 2;
								} else {
									baseScore = players[0].bid;
									currentPlayer = 0;
								}
							}
							if (currentPlayer == -1) {
								currentPlayer = 1;
								baseScore = 1;
							}
							// The landlord's hand is sorted, then it takes the three bottom cards,
							// which are now drawn face up (cardsShown).
							CardLogic.sortHand(players[currentPlayer]);
							lastPlayer = currentPlayer;
							turnIndex = currentPlayer;
							for (int i = 0; i < 3; i++) {
								CardLogic.addCard(players[turnIndex], dealtCards[i]);
							}
							cardsShown = true;
							gameSubState = 12;
						}
						clearKeys();
						break;
					case 17:
						timer += 1;
						// The tool message stays twice as long as a move, 13 frames, before input
						// resumes.
						if (timer > timerLimit * 2) {
							timer = 0;
							stepCounter = 0;
							gameSubState = 1;
						}
						break;
					case 19:
						scrollHelpText();
						break;
					default:
						break;
					}
					break;
				case 24:
					// 左软键确认
					if ((CardGame.keyState[16] == 1)) {
						// The left soft key turns music on, while fire or the right soft key
						// leaves it off; either way the intro (1) follows.
						System.out.println("on");
						// 播放音乐
						musicPlayer.play();
						musicPlaying = true;
						gameState = 1;
					}
					if ((CardGame.keyState[4] == 1) || (CardGame.keyState[15] == 1)) {
						System.out.println("off");
						// 停止播放音乐
						musicPlayer.stop();
						musicPlaying = false;
						gameState = 1;
					}
					clearKeys();
					break;
				case 20:
					// Releases the splash and intro images on each pass while the menu images load
					// step by step.
					releaseMenuImages();
					loadStep(2);
					break;
				case 44:
					if (keyState[15] == 1) {
						gameState = 2;
					}
					clearKeys();
					break;
				case 4:
					if (keyState[15] == 1) {
						gameState = 3;
					}
					clearKeys();
					break;
				case 5:
					if (keyState[15] == 1) {
						gameState = 2;
					}
					clearKeys();
					break;
				default:
					break;
				}

				// Clearing after every pass means a press acts only during the one pass that
				// follows it; it is not held over to later frames.
				clearKeys();
				repaint();
				serviceRepaints();
				try {
					this.frameElapsed = (System.currentTimeMillis() - this.frameStartTime);
					// Sleeps only the unused part of the 70 ms frame; for example, a 25 ms pass
					// sleeps 45 ms. A negative or overlong elapsed time skips the sleep.
					if ((this.frameElapsed >= 0L) && (this.frameElapsed < this.frameDuration)) {
						Thread.sleep(this.frameDuration - this.frameElapsed);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Sets viewState to 1 for a player-0 win and 0 for a loss, and sets every player's score for
	 * the hand. Player 0 wins as landlord when it emptied its hand first, and as a farmer when the
	 * landlord did not. The landlord gets plus or minus twice multiplier * baseScore, and the
	 * other two get the opposite single amount.
	 */
	private void updateRound() {
		if (turnIndex == 0) {
			if (winnerIndex != turnIndex) {
				viewState = 0;
			} else {
				viewState = 1;
			}
		} else if (turnIndex != 0) {
			if (winnerIndex == turnIndex) {
				viewState = 0;
			} else {
				viewState = 1;
			}
		}
		// For example, baseScore 2 and one bomb give a unit of 4: a winning landlord scores 8 and
		// each farmer -4, while a losing landlord scores -8 and each farmer 4.
		if (turnIndex == winnerIndex) {
			for (int i = 0; i < 3; i++) {
				players[i].score = (multiplier * baseScore);
				if (i == turnIndex) {
					players[i].score <<= 1;
				} else {
					players[i].score = (0 - players[i].score);
				}
			}
		} else {
			for (int i = 0; i < 3; i++) {
				players[i].score = (multiplier * baseScore);
				if (i == turnIndex) {
					players[i].score = (0 - 2 * players[i].score);
				}
			}
		}
		// 玩家是地主且另两家一张未出时分数翻倍
		if ((turnIndex == 0) && (players[1].cards.size() == 17) && (players[2].cards.size() == 17)) {
			// Doubling applies only when player 0 is landlord and both opponents still hold 17
			// cards; the winning example above then becomes 16 and -8.
			for (int i = 0; i < 3; i++) {
				players[i].score <<= 1;
			}
			return;
		}
	}

	/**
	 * Draws 9 - taken card backs, each one pixel up and left of the last. After 9 cards are
	 * dealt, (9 + 1) / 3 = 3, leaving 6 backs.
	 */
	private static void drawCardStack(Graphics g, int taken) {
		int count = 9 - taken;
		int x = (screenWidth - cardBackImage.getWidth()) / 2;
		x += 9;
		int y = (screenHeight - cardBackImage.getHeight()) / 2;
		// The panel above leaves the clip on the bottom bar, where the stack would not show.
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < count; i++) {
			g.drawImage(cardBackImage, x - i, y - i, 20);
		}
	}

	/**
	 * During the splash, draws one of three centred logos chosen by splashFrame; afterwards, draws
	 * the screen selected by gameState. The table screen layers the background, coins, bottom
	 * cards, hands, played cards, the bottom panel and a substate overlay. paint also performs
	 * shutdown once the menu's exit entry has been chosen.
	 */
	protected final void paint(Graphics g) {
		screenGraphics = g;
		// Advances the splash clock here, once per paint; frames 30, 60, 90 and 91 draw no splash
		// image.
		if (splashFrame < 92)
			splashFrame++;
		if (splashFrame < 30) {
			screenGraphics.setColor(16777215);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(splashImages[0],
					(screenWidth - splashImages[0].getWidth()) / 2,
					(screenHeight - splashImages[0].getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		if (splashFrame > 30 && splashFrame < 60) {
			screenGraphics.setColor(16777215);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(splashImages[1],
					(screenWidth - splashImages[1].getWidth()) / 2,
					(screenHeight - splashImages[1].getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		if (splashFrame > 60 && splashFrame < 90) {
			screenGraphics.setColor(16777215);
			screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
			screenGraphics.drawImage(splashImages[2],
					(screenWidth - splashImages[2].getWidth()) / 2,
					(screenHeight - splashImages[2].getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		} else if (splashFrame > 91) {
			switch (gameState) {
			case 24: {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
				screenGraphics.setColor(0x000000);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);

				screenGraphics.setColor(16777215);
				int strw1 = smallFont.stringWidth("是否开启声音");
				int strw2 = smallFont.stringWidth("是");

				int str_h = smallFont.getHeight();
				screenGraphics.setFont(smallFont);// 开始菜单字体
				screenGraphics.drawString("是否开启声音", (screenWidth - strw1) / 2,
						(screenHeight - str_h) / 2, 20);
				screenGraphics.drawString("是", 10, screenHeight - str_h - 10,
						20);
				screenGraphics.drawString("否", screenWidth - strw2 - 10,
						screenHeight - str_h - 10, 20);
				break;
			}
			case 1:
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(logoImage, 0, 6, Graphics.TOP
						| Graphics.LEFT);
				// The logo stays fixed near the top while the intro image is drawn at helpScroll,
				// which run advances until it is centred.
				screenGraphics.drawImage(introImage, (screenWidth - introImage.getWidth()) / 2, helpScroll, Graphics.TOP
						| Graphics.LEFT);
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				break;
			case 20:
				drawLoadingBar(loadStep, 20);
				break;
			case 0:
				drawLoadingBar(loadStep, 20);
				break;
			case 2:// 游戏开始菜单
			{
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);

				screenGraphics.drawImage(coverImage, 0, 6, Graphics.TOP
						| Graphics.LEFT);
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				// Only the highlighted entry's image is drawn, at x screenWidth - width - 50 and y
				// 56 + (height + 9) * index.
				for (int i = 0; i < menuImages.length; i++) {
					if (i == menuIndex) {
						int nextHAtOffSet = menuImages[menuIndex].getHeight() + 9;
						int ext = 6;
						screenGraphics.drawImage(menuImages[i],
								screenWidth - menuImages[i].getWidth()
										- 50,
								50
										+ nextHAtOffSet * i
										+ ext, Graphics.TOP | Graphics.LEFT);
					}
					if (musicPlaying) {
						if (menuIndex != 1)
							screenGraphics.drawImage(soundSideImage, screenWidth
									- soundSideImage.getWidth() - 50,
									50 + (soundSideImage.getHeight() + 8)
											+ 6, Graphics.TOP
											| Graphics.LEFT);
					} else {
						if (menuIndex == 1)
							screenGraphics.drawImage(soundOffImage, screenWidth
									- soundSideImage.getWidth() - 50,
									50 + (soundSideImage.getHeight() + 8)
											+ 6, Graphics.TOP
											| Graphics.LEFT);
					}
				}
			}
				break;// 游戏菜单

			case 5: {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(splashImages[4], 0, 6, 0);
			}
				break;// 游戏帮助
			case 44: {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(splashImages[3], 0, 6, Graphics.TOP
						| Graphics.LEFT);
			}
				break;// 游戏关于
			case 4: {
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(splashImages[4], 0, 0, 0);
			}
				break;// 游戏帮助
			case 3:
				screenGraphics.setColor(0);
				screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(backgroundImage, 0, 6, Graphics.TOP
						| Graphics.LEFT);

				drawCoins();

				// 显示底牌
				if (cardsShown) {
					Vector values = new Vector<>();
					Vector suits = new Vector<>();
					// Orders the bottom cards by descending value, each new card going after those
					// of equal or higher value; for example, values 5, 12 and 9 give 12, 9 and 5.
					for (int i = 0; i < 3; i++) {
						int k;
						for (k = 0; k < values.size() && dealtCards[i] % 100 <= CardLogic.intAt(values, k); k++) {
						}
						values.insertElementAt(new Integer(dealtCards[i] % 100), k);
						suits.insertElementAt(new Integer(dealtCards[i] / 100), k);
					}
					for (int i = 0; i < values.size(); i++) {
						// Bottom cards, or their backs before bidding ends, are drawn 21 px apart
						// from x 111 at y 36.
						CardPlayer.drawCard(screenGraphics, 111 + i * 20 + i, 36, CardLogic.intAt(values, i),
								CardLogic.intAt(suits, i), cardImage);
					}
				} else {
					for (int i = 0; i < 3; i++) {
						screenGraphics.drawImage(cardBackImage, 111
								+ i * 20 + i, 36, 20);
					}
				}
				// Hands are hidden during dealing (2), the shuffle steps (8, 9) and the pause menu
				// (7).
				if ((gameSubState != 2) && (gameSubState != 8)
						&& (gameSubState != 9)) {
					if (gameSubState != 7) {
						players[0].drawHand(screenGraphics);

						players[1].drawNextHand(screenGraphics);

						players[2].drawPrevHand(screenGraphics);
					}
				}
				for (int i = 0; i < 3; i++) {
					players[i].drawPlayed(screenGraphics);
				}
				// The panel is clipped to its own strip at the bottom; each overlay below sets its
				// own clip as it needs.
				screenGraphics.setClip(0, screenHeight - panelImage.getHeight(),
						panelImage.getWidth(), panelImage.getHeight());
				screenGraphics.drawImage(panelImage, -9, screenHeight
						- panelImage.getHeight(), 20);

				switch (gameSubState) {
				case 3:
					if (players[1].playedSuits.size() == 0) {
						drawPlayerPortrait(screenGraphics, 1, 3 * screenWidth / 4, boardY);
						break;
					}
					players[1].drawNextHand(screenGraphics);
					players[1].drawPlayed(screenGraphics);
					break;
				case 4:
					if (players[2].playedSuits.size() == 0) {
						drawPlayerPortrait(screenGraphics, 2, screenWidth / 4, boardY);
						break;
					}
					players[2].drawPrevHand(screenGraphics);
					players[2].drawPlayed(screenGraphics);
					break;
				case 6:
					players[0].drawHand(screenGraphics);
					players[1].drawHand(screenGraphics);
					players[2].drawHand(screenGraphics);
					break;
				case 8:
				{
					String str = "洗  牌...";

					// The shuffle message shows only while tickCounter is below three quarters of
					// delayLimit, that is 12 of the 17 ticks.
					if (tickCounter < delayLimit * 3 / 4) {
						drawMessageBox(screenGraphics, 3, boardX, boardY, str);
					}
				}
					break;
				case 9:
				{
					String str = "抓  牌...";

					if (tickCounter < delayLimit) {
						drawMessageBox(screenGraphics, 3, boardX, boardY, str);
					}
				}
					break;
				case 12:
				{
					String str = new StringBuffer().append("<")
							.append(playerNames[currentPlayer]).append("> 是地主")
							.toString();

					if (tickCounter < delayLimit) {
						drawMessageBox(screenGraphics, 3, boardX, boardY, str);
					}
				}
					break;
				case 13:
					String str = "按<中键>看结果";
					drawMessageBox(screenGraphics, 3, boardX, boardY, str);
					break;
				case 11: {
					int titleOffset = 30;
					Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

					// The result card is centred on screen. The scores of players 0, 1 and 2 are
					// centred in 50 px columns at x + 60, at 38, 70 and 102 px below its top.
					int x = (screenWidth - resultBackgroundImage.getWidth())
							/ 2;
					int y = (screenHeight - resultBackgroundImage
							.getHeight()) / 2;

					screenGraphics.setClip(x, y, resultBackgroundImage
							.getWidth(), resultBackgroundImage.getHeight());

					screenGraphics.drawImage(resultBackgroundImage, x, y,
							20);

					switch (viewState) {
					case 0:
						screenGraphics.drawImage(failImage,
								x + titleOffset, y, 20);
						break;
					case 1:
						screenGraphics.drawImage(winImage,
								x + titleOffset, y, 20);
						break;
					default:
						break;
					}

					screenGraphics.setFont(font);

					String coins0 = String.valueOf(players[0].score);
					String coins1 = String.valueOf(players[1].score);
					String coins2 = String.valueOf(players[2].score);

					int w0 = font.stringWidth(coins0);
					int w1 = font.stringWidth(coins1);
					int w2 = font.stringWidth(coins2);
					int h = font.getHeight();

					screenGraphics.setColor(0);

					screenGraphics.drawString(coins0, x + 60
							+ (50 - w0) / 2, y + 38 + (10 - h) / 2, 20);

					screenGraphics.drawString(coins1, x + 60
							+ (50 - w1) / 2, y + 70 + (10 - h) / 2, 20);

					screenGraphics.drawString(coins2, x + 60
							+ (50 - w2) / 2, y + 102 + (10 - h) / 2, 20);

					// Only after a loss is the two-button bar drawn: the shop label on the left
					// for the left soft key, and continue on the right for the right soft key.
					if (viewState == 0) {
						if (viewState == 0) {
							screenGraphics.setColor(20108);

							screenGraphics.setClip(0, buttonY - 15,
									screenWidth, screenHeight - buttonY + 15);
							screenGraphics.drawImage(
									backgroundImage, 0, 6, 20);

							screenGraphics.drawRect(buttonX,
									buttonY, buttonWidth,
									buttonHeight);
							screenGraphics.drawRect(buttonX + 1,
									buttonY + 1, buttonWidth,
									buttonHeight);

							screenGraphics.setColor(1879771);
							screenGraphics.fillRect(buttonX + 1,
									buttonY + 1, buttonWidth - 1,
									buttonHeight - 1);

							screenGraphics.setFont(buttonFont);

							screenGraphics.setColor(6964994);
							screenGraphics.drawString(buttonLabels[1],
									buttonX + buttonTextPadding,
									buttonY
											+ (buttonHeight - buttonLabelHeight)
											/ 2, 20);
							screenGraphics.drawString(buttonLabels[0],
									buttonX + buttonWidth
											- buttonLabelWidth
											- buttonTextPadding, buttonY
											+ (buttonHeight - buttonLabelHeight)
											/ 2, 20);
						}
					}
				}
					break;
				case 10:
					drawMessageBox(screenGraphics, 0, boardX, boardY, "玩家不出");
					break;
				case 17:
					drawMessageBox(screenGraphics, 3, boardX, boardY, message);
					break;
				case 16:
					drawPlayerSummary(screenGraphics);
					break;
				case 7:
					drawPauseMenu();
					break;
				case 14:
					drawShopMenu();
					break;
				case 2:
					// Draws the card being dealt, index frameCounter / framesPerStep, over a stack
					// that loses one back every three dealt cards.
					if (frameCounter / framesPerStep < players[0].cards.size()) {
						drawCardStack(screenGraphics,
								((frameCounter / framesPerStep + 1) / 3));
						players[0].drawDealt(screenGraphics, frameCounter
								/ framesPerStep);
					}
					break;
				case 19:
				{
					screenGraphics.setColor(3840737);

					screenGraphics.setClip(0, 0, screenWidth, screenHeight);
					// Help box for the first hand's help scroll; the text is clipped to the box
					// while helpTextY moves it upward.
					screenGraphics.fillRect(helpBoxX,
							helpBoxY + 6, helpBoxWidth,
							helpBoxHeight);

					screenGraphics.setColor(20108);
					screenGraphics.drawRect(helpBoxX - 1,
							helpBoxY + 6 - 1, helpBoxWidth + 1,
							helpBoxHeight + 1);

					screenGraphics.setColor(9711636);

					screenGraphics.setClip(helpBoxX,
							helpBoxY + 6, helpBoxWidth,
							helpBoxHeight);

					TextUtil.drawText(
							screenGraphics,
							helpText + "\n按任意键继续",
							helpBoxX + 3,
							helpTextY,
							helpBoxWidth,
							20,
							16773565,
							textFont);
				}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		// Shutdown runs from paint once the exit entry has set exitRequested: it stops the loop,
		// closes the music player, drops image references and calls SK_MIDlet.exit.
		if (menuIndex == 4) {
			if (exitRequested) {
				currentHand = null;
				menuImages = null;
				playerImages = null;
				toolImages = null;
				splashImages = null;
				gameRunning = 0;//循环结束
				musicPlayer.stop();
				if (musicPlayer.player != null) {
					musicPlayer.player.close();
					musicPlayer.player = null;
				}
				if (musicPlayer.source != null) {
					try {
						musicPlayer.source = null;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// 清空缓存
				System.gc();
				SK_MIDlet.exit();
			}
		}
	}

	/**
	 * Bidding panel: portrait 0 with the four bid labels across a 130 px strip near its bottom,
	 * the label at bidIndex drawn in a different colour.
	 */
	private void drawPlayerSummary(Graphics g) {
		Image portrait = playerImages[0];
		int width = portrait.getWidth();
		int height = portrait.getHeight();

		g.setClip(boardX, boardY, width, height);

		g.drawImage(portrait, boardX, boardY, 20);

		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		String[] labels = { "3分", "2分", "1分", "不叫" };

		// labelWidth is that of one two-character label. At 24 px, the free 130 - 4 * 24 = 34 px gives
		// a gap of 5, placing labels at 6, 35, 64 and 93 px from the row's left edge.
		int labelWidth = font.charsWidth(labels[0].toCharArray(), 0, 2);

		int free = 130 - (labelWidth << 2);

		int gap = free / 6;

		g.setClip(boardX + (width - 130) / 2, boardY
				+ height - 19, 130, 20);

		for (int index = 0; index < labels.length; index++) {
			if (index == bidIndex)
				g.setColor(16711680);
			else {
				g.setColor(16777215);
			}
			g.setFont(font);

			g.drawString(labels[index], 1 + boardX
					+ (width - 130) / 2 + gap + (labelWidth + gap) * index, boardY
					+ height - 20, 20);
		}
	}

	/**
	 * Draws a portrait with one line of text centred near its bottom edge, all clipped to the
	 * portrait.
	 */
	private void drawMessageBox(Graphics g, int portraitIndex, int x, int y, String text) {
		Image portrait = playerImages[portraitIndex];

		Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		int boxWidth = font.stringWidth(text) + 6;
		int boxHeight = font.getHeight() + 4;

		// The box is at least the portrait width plus 4. For example, a 60 px portrait and 40 px
		// text give a 64 px box starting at x - 2, with the text at x + 10.
		if (boxWidth <= portrait.getWidth()) {
			boxWidth = portrait.getWidth() + 4;
		}
		int boxX = x + (portrait.getWidth() - boxWidth) / 2;
		// Aligns the text box with the portrait's bottom edge.
		int textY = y + portrait.getHeight() - boxHeight;

		g.setClip(x, y, portrait.getWidth(),
				portrait.getHeight());
		g.drawImage(portrait, x, y, 20);

		g.setColor(16776960);
		g.setFont(font);
		g.drawString(text, boxX
				+ (boxWidth - font.stringWidth(text)) / 2, textY, 20);
	}

	/**
	 * Shows an opponent's portrait with the pass image beside it: for player 1 on the left,
	 * showing the lower half of passImage, and for player 2 on the right, showing the upper half.
	 */
	private void drawPlayerPortrait(Graphics g, int portraitIndex, int x, int y) {
		Image portrait = playerImages[portraitIndex];

		g.setClip(x, y, portrait.getWidth(),
				portrait.getHeight());

		g.drawImage(portrait, x, y, 20);

		if (portraitIndex == 1) {
			g.setClip(x
					- passImage.getWidth(), y
					+ passImage.getHeight() / 2, passImage.getWidth(),
					passImage.getHeight() / 2);

			g.drawImage(passImage, x
					- passImage.getWidth(), y, 20);
		}

		if (portraitIndex == 2) {
			g.setClip(x + portrait.getWidth(),
					y, passImage.getWidth(), passImage
							.getHeight() / 2);

			g.drawImage(passImage,
					x + portrait.getWidth(), y,
					20);
		}
	}

	/**
	 * Maps a key code to a slot in keyState and sets it to 1, for the run loop to read and clear.
	 * Unmapped codes are ignored.
	 */
	public final void keyPressed(int keyCode) {
		// On the help (5) and about (44) screens, the right soft key returns to the menu here
		// without waiting for the loop; keyCode 0 then matches no case, so no slot is set.
		if (gameState == 44 || gameState == 5) {
			if (keyCode == -7) {
				// 返回开始界面
				gameState = 2;

				// 释放菜单图片并回收内存
				releaseMenuImages();

				// 清除此次输入，避免重复处理
				keyCode = 0;

				repaint();
			}
		}

		int index = -1;
		// Number keys and the negative codes share slots: 2 and -1 fill slot 0, 8 and -2 slot 1, 4
		// and -3 slot 2, 6 and -4 slot 3, and 5 and -5 slot 4.
		switch (keyCode) {
		case Canvas.KEY_POUND:
			index = 17;
			break;
		case Canvas.KEY_NUM1:
			index = 8;
			break;
		case Canvas.KEY_NUM3:
			index = 6;
			break;
		case Canvas.KEY_NUM5:
			index = 4;
			break;
		case Canvas.KEY_NUM7:
			index = 9;
			break;
		case Canvas.KEY_NUM9:
			index = 7;
			break;
		case Canvas.KEY_STAR:
			index = 18;
			break;
		case Canvas.KEY_NUM0:
			index = 5;
			break;
		case Canvas.KEY_NUM2:
			index = 0;
			break;
		case Canvas.KEY_NUM4:
			index = 2;
			break;
		case Canvas.KEY_NUM6:
			index = 3;
			break;
		case Canvas.KEY_NUM8:
			index = 1;
			break;
		default:
			break;
		case -1:
			index = 0;
			break;
		case -2:
			index = 1;
			break;
		case -3:
			index = 2;
			break;
		case -4:
			index = 3;
			break;
		case -5:
			index = 4;
			break;
		case -6:// 左软键
			index = 16;
			break;
		case -7: // 右软键
			index = 15;
			break;

		}
		if (index != -1) {
			keyState[index] = 1;
		}
	}

	/**
	 * Starts a new hand: empties every player's lists and groups, shuffles and deals, resets the
	 * bidding and scoring state, and enters the table screen. The first hand of a session starts
	 * with the help scroll (19), and later hands with the shuffle step (8).
	 */
	private void resetGame() {
		for (int i = 0; i < 3; i++) {
			players[i].cards.removeAllElements();
			players[i].suits.removeAllElements();
			for (int j = 0; j < players[i].singleGroups.length; j++) players[i].singleGroups[j] = new Vector<>();
			for (int j = 0; j < players[i].pairGroups.length; j++) players[i].pairGroups[j] = new Vector<>();
			for (int j = 0; j < players[i].tripleGroups.length; j++) players[i].tripleGroups[j] = new Vector<>();
			for (int j = 0; j < players[i].bombGroups.length; j++) players[i].bombGroups[j] = new Vector<>();
			players[i].selected.removeAllElements();
			players[i].playedCards.removeAllElements();
			players[i].playedSuits.removeAllElements();
			players[i].candidates.removeAllElements();
			players[i].bid = -1;
			players[i].cursor = 17;
		}
		CardLogic.shuffle();
		CardLogic.deal(1);
		CardLogic.deal(2);
		CardLogic.sortHand(players[0]);
		viewState = 0;
		turnIndex = -1;
		currentPlayer = -1;
		lastPlayer = -1;
		bidIndex = 0;
		currentHand = new CardPattern(0, 0, 0);
		winnerIndex = -1;
		baseScore = 0;
		multiplier = 1;
		gameState = 3;
		System.out.println("3");
		if (firstRun) {
			gameSubState = 19;
			firstRun = false;
		} else {
			gameSubState = 8;
		}
		// menuIndex is set outside 0..4 during play, so paint's exit check on menuIndex 4 cannot
		// fire from the table.
		menuIndex = 7;
		CoinStore store = new CoinStore();
		// The balance is reloaded so the coin bar matches the last saved value.
		coins = store.load();
		store.close();
		cardsShown = false;
	}

	public final void keyReleased(int key) {
	}

	/**
	 * Collects all cards as suit * 100 + value, then refills each hand at its old size with cards
	 * drawn from random positions of the pool. Each drawn card is removed, so none repeats; for
	 * example, sizes 5, 17 and 12 draw all 34 pooled cards.
	 */
	private static void shuffleHands() {
		int[] handSizes = new int[3];
		Vector pool = new Vector();
		for (int i = 0; i < 3; i++) {
			handSizes[i] = players[i].cards.size();
			for (int j = 0; j < handSizes[i]; j++) {
				int value = CardLogic.intAt(players[i].cards, j);
				int suit = CardLogic.intAt(players[i].suits, j);
				pool.addElement(new Integer(suit * 100 + value));
			}
		}
		for (int i = 0; i < 3; i++) {
			players[i].cards.removeAllElements();
			players[i].suits.removeAllElements();
			for (int j = 0; j < handSizes[i]; j++) {
				int k = CardLogic.random(0, pool.size() - 1);
				CardLogic.addCard(players[i], CardLogic.intAt(pool, k));
				pool.removeElementAt(k);
			}
		}

		return;
	}

	/**
	 * Zeroes both key arrays. run calls this after each input it acts on, so one press triggers
	 * one action.
	 */
	private static void clearKeys() {
		for (int i = 0; i < keyState.length; i++) {
			keyState[i] = (previousKeyState[i] = 0);
		}
		return;
	}

	/**
	 * Top bar: the coin count at (48, 11) and an icon for each tool whose count is above zero.
	 */
	private void drawCoins() {
		//显示玩家金币栏
		screenGraphics.setFont(smallFont);

		screenGraphics.setColor(0);

		screenGraphics.drawString(String.valueOf(coins), 48, 11, 20);

		// 显示玩家道具栏
		for (int i = 0; i < toolImages.length + 1; i++) {
			// i runs one past the array and index i - 1 is used, so i = 0 draws nothing.
			if (i > 0) {
				if (toolCounts[i - 1] > 0)
					screenGraphics.drawImage(toolImages[(i - 1)],
							toolX[(i - 1)], toolY[(i - 1)] + 6, 20);
			}
		}

	}

	/**
	 * Moves the help text up 2 px per frame, and restarts it from the box bottom once its last
	 * line passes above the box top. For example, 10 lines of 16 px starting at y 66 wrap after 97
	 * frames. Any key ends the help and starts the shuffle (8).
	 */
	private void scrollHelpText() {
		this.helpTextY -= 2;

		String str = new StringBuffer().append(helpText).append("\n").append("按任意键继续").toString();

		int lineHeight = textFont.getHeight();

		Vector lines = TextUtil.splitLines(str, textFont, helpBoxWidth, " ,?!");
		int i = (helpTextY + lines.size() * lineHeight);

		if (i < helpBoxY) {
			helpTextY = (helpBoxY + helpBoxHeight);
		}
		for (int j = 0; j < keyState.length; j++) {
			if (keyState[j] >= 1) {
				gameSubState = 8;
				clearKeys();
				break;
			}
		}
		return;
	}

	/**
	 * Shop screen: item buttons in rows 1, 3 and 5 of a 16 px grid, with the hand cursor beside
	 * shopIndex. A bottom strip shows the scrolling description, the price with a yes/no choice,
	 * or the purchase result.
	 */
	private void drawShopMenu() {
		screenGraphics.setColor(0);

		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
		screenGraphics.drawImage(backgroundImage, 0, 6, Graphics.TOP | Graphics.LEFT);

		drawCoins();

		screenGraphics.setColor(20108);

		screenGraphics.drawRect(shopBoxX, shopBoxY, shopBoxWidth, shopBoxHeight);

		screenGraphics.drawRect(shopBoxX + 1, shopBoxY + 1, shopBoxWidth, shopBoxHeight);

		screenGraphics.setColor(1879771);
		screenGraphics.fillRect(shopBoxX + 2, shopBoxY + 2, shopBoxWidth - 2, shopBoxHeight - 2);

		// With the box at y 48 (from the 208 px height), the items sit at y 64, 96 and 128.
		for (int i = 0; i < buyImages.length; i++) {
			screenGraphics.drawImage(buyImages[i], shopItemX, shopBoxY
					+ (shopRowHeight * ((i << 1) + 1)), 20);

			if (i == shopIndex) {
				screenGraphics.drawImage(handImage, shopHandX, shopBoxY
						+ (shopRowHeight * ((i << 1) + 1)), 20);
			}
		}

		screenGraphics.setColor(20108);

		screenGraphics.drawRect(menuX, 171, 146, 24);

		screenGraphics.drawRect(menuX + 1, 172, 146, 24);

		screenGraphics.setColor(1879771);
		screenGraphics.fillRect(menuX + 2, 173, 144, 22);

		if (dialogVisible) {
			if (dialog != null) {
				// 滚动显示道具说明
				ScrollingText text = dialog;
				Graphics graphics = screenGraphics;
				// Scrolls the text by speed on each paint: direction 1 moves it left and 2 right.
				// Near the end of a pass, a second copy enters from the far edge, offset by
				// wrapOffset. When the first copy has fully left, textX jumps to that copy's
				// position, so the scroll looks continuous.
				if (text.direction != 0) {
					Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
					text.textWidth = font.charsWidth(text.text.toCharArray(), 0, text.text.length());
					graphics.setFont(font);
					graphics.setColor(16777215);
					graphics.setClip(text.clipX, text.clipY, text.clipWidth, text.clipHeight);
					graphics.drawString(text.text, text.textX, text.textY + 1, 20);
					if (text.direction == 1) {
						text.textX -= text.speed;
					} else if (text.direction == 2) {
						text.textX += text.speed;
					}
					switch (text.direction) {
					case 1:
						if (text.textX + text.textWidth < text.clipX + text.clipWidth / 2
								&& ((text.clipX - text.textX) << 1) > text.textWidth) {
							text.wrapOffset += text.speed;
							graphics.drawString(text.text, text.clipX + text.clipWidth - text.wrapOffset, text.textY + 1, 20);
						}
						if (text.textX + text.textWidth < text.clipX) {
							text.textX = text.clipX + text.clipWidth - text.wrapOffset;
							text.wrapOffset = 0;
							return;
						}
						break;
					case 2:
						if (((text.textX - text.clipX) << 1) > text.clipWidth
								&& ((text.clipX + text.clipWidth - text.textX) << 1) < text.textWidth) {
							text.wrapOffset += text.speed;
							graphics.drawString(text.text, text.clipX - text.textWidth + text.wrapOffset, text.textY + 1, 20);
						}
						if (text.textX > text.clipX + text.clipWidth) {
							text.textX = text.clipX - text.textWidth + text.wrapOffset;
							text.wrapOffset = 0;
						}
						break;
					default:
						break;
					}
				}
				return;
			}
		} else if (!purchaseDone) {
			screenGraphics.setColor(6964994);

			screenGraphics.setFont(smallFont);
			screenGraphics.drawString(
					new StringBuffer()
							.append(String.valueOf(itemPrices[shopIndex]))
							.append(" 金币").toString(), priceTextX,
					priceTextY + 2, 20);

			screenGraphics.drawString("是", yesX, yesNoY - 4, 20);
			screenGraphics.drawString("否", noX, yesNoY - 4, 20);

			if (choiceIndex == 0) {
				screenGraphics.drawImage(handImage, yesX + cursorOffsetX, cursorY - 2,
						20);
			} else if (choiceIndex == 1) {
				screenGraphics.drawImage(handImage, noX + cursorOffsetX, cursorY - 2,
						20);
			}
		} else {
			screenGraphics.setColor(6964994);
			screenGraphics.setFont(smallFont);

			// The message is centred in the 146 px strip starting at menuX, which is 15 px for a
			// 176 px screen.
			int i = menuX
					+ (146 - smallFont.charsWidth(purchaseMessage
							.toCharArray(), 0, purchaseMessage.length())) / 2;
			int j = 170 + (30 - smallFont.getHeight()) / 2;

			screenGraphics.drawString(purchaseMessage, i, j, 20);
		}
	}

	/**
	 * Five labels at one x, spaced by pauseLineGap plus the line height, with the hand image on
	 * the selected row just right of the first label's width.
	 */
	private void drawPauseMenu() {
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);

		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		screenGraphics.drawImage(backgroundImage, 0, 6, 20);

		screenGraphics.setColor(20108);
		screenGraphics.drawRect(pauseBoxX, pauseBoxY, pauseBoxWidth,
				pauseBoxHeight);

		screenGraphics.drawRect(pauseBoxX + 1, pauseBoxY + 1, pauseBoxWidth,
				pauseBoxHeight);

		screenGraphics.setColor(1879771);
		screenGraphics.fillRect(pauseBoxX + 1, pauseBoxY + 1, pauseBoxWidth,
				pauseBoxHeight);

		screenGraphics.setColor(97280);
		for (int i = 0; i < pauseMenuLabels.length; i++) {
			screenGraphics.drawString(pauseMenuLabels[i], pauseTextX,
					pauseTextY + (pauseLineGap + pauseLineHeight) * i, 20);

			if (i == pauseChoice) {
				screenGraphics.drawImage(handImage, pauseTextX
						+ pauseCursorWidth, pauseTextY
						+ (pauseLineGap + pauseLineHeight) * i, 20);
			}
		}
	}

	/**
	 * Progress bar out of 20 steps, plus a percentage computed over 22. For example, loadStep 10
	 * fills (10 * 145) / 20 - 1 = 71 px and shows 45%. Once loadStep exceeds 20, only the black
	 * background is drawn.
	 */
	private void drawLoadingBar(int progress, int height) {

		screenGraphics.setClip(0, 0, screenWidth, screenHeight);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, screenWidth, screenHeight);

		if (loadStep <= 20) {
			int startX = (screenWidth - progressBarWidth) / 2;
			screenGraphics.setClip(startX, progressBarY, progressBarWidth + 1,
					progressBarHeight + 1);
			screenGraphics.setColor(16711680);
			screenGraphics.drawRect(startX, progressBarY, progressBarWidth,
					progressBarHeight);

			screenGraphics.setColor(16711680);
			if (progress > 0) {
				screenGraphics.fillRect(startX + 1, progressBarY + 1,
						(progress * progressBarWidth) / 20 - 1,
						progressBarHeight - 1);
			}

			Font font = textFont;
			screenGraphics.setFont(font);
			screenGraphics.setColor(16777215);

			String str = new StringBuffer().append("读取中...")
					.append(String.valueOf((loadStep * 100) / 22)).append("%")
					.toString();

			int textWidth = font.charsWidth(str.toCharArray(), 0, str.length());

			int textX = (screenWidth - textWidth) / 2;

			screenGraphics.setClip(textX, progressBarY - font.getHeight(),
					progressBarWidth, font.getHeight());
			screenGraphics.drawString(str, textX, progressBarY
					- font.getHeight(), 20);
		}
	}

	/**
	 * Returns a 2 × 2 mutable image when loading fails, so callers that read the width or draw get
	 * an image instead of null.
	 */
	private static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Image.createImage(2, 2);
	}

	/**
	 * Resumes music when the canvas becomes visible again, but only past the splash, loading and
	 * sound-prompt states and only if sound was on; hideNotify stops it in every case.
	 */
	public final void showNotify() {
		if (gameState != 0 && gameState != 24 && gameState != -1 && musicPlaying) {
			musicPlayer.play();
		}
	}

	public final void hideNotify() {
		musicPlayer.stop();
	}

	/**
	 * Loads images one step per call. With 24, the first call loads the logo and intro and moves
	 * to the sound prompt. With 2, steps 1 and 2 load the cover, the five menu images and the two
	 * sound images, and step 21 enters the menu, so the bar fills over 21 frames.
	 */
	private void loadStep(int state) {
		System.out.println("loading```" + loadStep);
		if (state == 24) {
			this.loadStep += 1;
			switch (this.loadStep) {
			case 1:
				logoImage = loadImage("/logo.png");
				introImage = loadImage("/fm1.png");
				gameState = state;
				loadStep = 0;

				clearKeys();
				break;
			default:
				break;
			}
		}
		if (state == 2) {
			this.loadStep += 1;
			switch (this.loadStep) {

			case 1:
			case 2:
				coverImage = loadImage("/cover.png");
				menuImages = new Image[5];
				for (int i = 0; i < menuImages.length; i++) {
					menuImages[i] = loadImage("/menu_" + i
							+ ".png");
				}
				// Keeps the original item-1 image so the sound toggle can swap it back.
				soundOnImage = menuImages[1];
				soundOffImage = loadImage("/menu_5.png");
				soundSideImage = loadImage("/menu_6.png");
				break;

			case 21:
				gameState = state;
				loadStep = 0;

				clearKeys();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads every table image, including four portraits, three tool icons and three shop buttons,
	 * then clears keys so the menu's confirm press does not carry into the hand.
	 */
	private void loadGameImages() {

		backgroundImage = loadImage("/bg.png");
		cardImage = loadImage("/card.png");
		selectedCardImage = loadImage("/hcard.png");
		cardBackImage = loadImage("/vcard.png");
		markImage = loadImage("/mk.png");
		playerImages = new Image[4];
		for (int i = 0; i < playerImages.length; i++) {
			playerImages[i] = loadImage("/player_" + i + ".png");

		}
		panelImage = loadImage("/m.png");
		passImage = loadImage("/pass.png");
		winImage = loadImage("/win.png");
		failImage = loadImage("/fail.png");
		resultBackgroundImage = loadImage("/resultbg.png");

		toolImages = new Image[3];
		for (int i = 0; i < toolImages.length; i++) {
			toolImages[i] = loadImage("/tool_" + i + ".png");
		}
		handImage = loadImage("/hand.png");

		buyImages = new Image[3];
		for (int i = 0; i < buyImages.length; i++) {
			buyImages[i] = loadImage("/buy_" + i + ".png");
		}
		clearKeys();
	}

	/**
	 * Drops the logo, the intro and the first three splash images, then requests collection; slots
	 * 3 and 4 stay because the about and help screens draw them.
	 */
	private void releaseMenuImages() {
		if (logoImage != null) logoImage = null;
		if (introImage != null) introImage = null;
		if (splashImages[0] != null) splashImages[0] = null;
		if (splashImages[1] != null) splashImages[1] = null;
		if (splashImages[2] != null) splashImages[2] = null;
		System.gc();
	}
}
