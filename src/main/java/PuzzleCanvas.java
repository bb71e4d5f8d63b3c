/*
 * Runs a sliding-tile picture puzzle on a 240x320 full-screen canvas: a background thread asks for
 * a repaint about every 50 ms, and each paint runs one update step for the current screen and then
 * draws it. Key events set bits in keyState, paint moves them into latchedKeys once per frame, and
 * update code clears each bit it handles through consumeKey, so a press acts at most once. Code
 * asks for a screen change by setting nextScreen, and the next paint runs the old screen's exit
 * step and the new one's entry step before updating. Loading screens free and load images and MIDI
 * players in steps, a modal overlay freezes the screen behind it in an offscreen image and reports
 * the chosen soft key through overlayResult, and the five best times are kept in record stores.
 * Nearly all state is static and shared between the paint path and the platform callbacks.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/**
 * Runnable so that run() can serve as the frame thread the constructor starts.
 */
public final class PuzzleCanvas extends Canvas implements GameConstants, Runnable
{
	// Mat na cua cac phim sau khi quy doi
	private static final int KEY_UP_MASK         = 1;
	private static final int KEY_DOWN_MASK       = 2;
	private static final int KEY_LEFT_MASK       = 4;
	private static final int KEY_RIGHT_MASK      = 8;
	private static final int KEY_FIRE_MASK       = 16;
	/**
	 * Each mask is a single bit, so several keys combine in one int; the digit masks run
	 * consecutively from 32, so digit d is 32 << d, which mapKeyToMask relies on.
	 */
	private static final int KEY_NUM0_MASK       = 32;
	private static final int KEY_NUM1_MASK       = 64;
	private static final int KEY_NUM2_MASK       = 128;
	private static final int KEY_NUM3_MASK       = 256;
	private static final int KEY_NUM4_MASK       = 512;
	private static final int KEY_NUM5_MASK       = 1024;
	private static final int KEY_NUM6_MASK       = 2048;
	private static final int KEY_NUM7_MASK       = 4096;
	private static final int KEY_NUM8_MASK       = 8192;
	private static final int KEY_NUM9_MASK       = 16384;
	private static final int KEY_STAR_MASK       = 32768;
	private static final int KEY_POUND_MASK      = 65536;
	private static final int KEY_SOFT_LEFT_MASK  = 131072;
	private static final int KEY_SOFT_RIGHT_MASK = 262144;

	// Kieu can le cua TextRenderer
	private static final int ALIGN_LEFT   = 0;
	private static final int ALIGN_RIGHT  = 1;
	private static final int ALIGN_CENTER = 2;

	private boolean running   = false;
	/**
	 * Set by hideNotify and cleared by showNotify; while it is set the frame loop keeps timing
	 * frames but asks for no repaint, so no update runs.
	 */
	private boolean paused    = false;
	/**
	 * True only while paintScene draws; run() starts no new frame while it is set.
	 */
	private boolean painting  = false;
	/**
	 * Set in the constructor when the FIRE key reports code -20; mapKeyToMask then rewrites
	 * soft-key codes -21 and -22 to -6 and -7.
	 */
	private static boolean swapSoftKeys  = false;
	/**
	 * Reused by every screen as its frame counter, so each entry step resets it; updateCursor also
	 * drives it as a wobble phase, and the options screen sets it to -999 as a pending-reset flag.
	 */
	private static int	frameTimer   = 0;					// Bo dem chung cho cac ham timer
	private static Random random       = new Random();
	private static int	language     = 0;					// Ngon ngu hien thoi
	/**
	 * Clock value in milliseconds when timing began; 0 means not started, which elapsedTime
	 * reports as 0. It serves both the logo delay and the puzzle clock.
	 */
	private static long startTime    = 0L;
	/**
	 * Set by markPauseStart; resuming from the select menu adds the paused span to startTime so
	 * the clock leaves it out.
	 */
	private static long pauseStart   = 0L;
	private static int	timeLimit    = 0;					// Thoi gian duoc phep chay
	private static int	timerState   = 0;					// =0:stop, =1:run, =2:pause
	private static boolean keyRepeat = false;
	/**
	 * Bits of keys pressed since the last paint; keyPressed sets them, and paint hands them to
	 * latchedKeys and clears this field.
	 */
	private static int keyState      = 0;
	/**
	 * Keys available to the current frame's update; consumeKey clears the bits it reports.
	 */
	private static int latchedKeys        = 0;
	private static int screenId            = -1;		// Man hinh hien thoi
	private static int nextScreen          = -1;		// Man hinh se chuyen toi
	private static int puzzleStage         = -1;		// Trang thai hien thoi trong man hinh choi
	private static int returnScreen        = -1;		// Man hinh se quay ve khi thoat
	private static int lastScreen          = -1;		// Man hinh se chuyen toi sau khi loading xong
	private static int fromScreen          = -1;		// Man hinh truoc loading, dung de giai phong tai nguyen
	private static int targetCount         = 0;			// Dem muc tieu de tranh sang man hinh khac
	private static int progress            = 0;			// Su tien trien cua dem
	private static int slideTimer          = 0;			// Bo dem hieu ung thanh menu
	private static int cursor              = 0;		// Chi den lenh dang chieu
	private static int itemCount           = 0;			// Tong so lenh
	private static int scrollOffset        = 0;			// Vi tri dong cuon hien thoi
	private static int visibleRows         = 0;			// So dong lenh se hien thi
	private static int rowHeight           = 0;			// Chieu cao moi dong
	private static int fadeTimer           = 0;			// Bo dem mo dan lenh
	private static int introStep           = 0;			// Hieu ung intro to
	private static boolean overlayShown = false;
	/**
	 * -1 means no overlay; showMessage sets 0, the frame on which paintScene captures the screen,
	 * and paint then raises it by one per frame.
	 */
	private static int overlayTimer        = -1;					// Bo dem hien thoat len
	/**
	 * Holds KEY_SOFT_LEFT_MASK or KEY_SOFT_RIGHT_MASK after an overlay closes, until the current
	 * screen's update reads it and puts back -1; while it is not -1, drawSoftKeys draws nothing.
	 */
	private static int overlayResult       = -1;						// Ket qua luu lai khi chay overlay
	private static String overlayTitle      = "";			// Chu thong bao trong overlay
	private static String overlayLeftText       = "";			// Chu phim mem trai trong overlay
	private static String overlayRightText     = "";			// Chu phim mem phai trong overlay
	private static Image overlayBuffer        = null;				// Ban luu man hinh phia sau overlay
	private static ImageTiles tileSprite      = null;				// Base chua cac o quan co
	private static boolean soundOn    = false;
	private static int volumeLevel = 3;
	/**
	 * Four slots indexed like musicFiles and trackPlayMode; slot 0 plays on the main menu, 1
	 * during play, 2 on a win and 3 during name entry, and loading steps close and null them when
	 * their screens are left.
	 */
	private static Player[] players          = new Player[4];			// Base chua cac player am nhac
	private static int playingIndex          = -1;					// Vi tri bai dang choi
	private static Image boardImage       = null;				// Nen ban co
	private static Image logoImage        = null;				// Anh logo
	private static Image splashImage      = null;				// Anh intro to
	private static Image splashImage2     = null;				// Anh intro to
	private static Image tileFrameImage   = null;				// Khung nho cua 1 quan co
	private static Image[] pictureImages     = null;				// Cac bai hinh de xep vao ban co ghep hinh
	/**
	 * Indexed [column][row]; each cell holds a tile number as passed to ImageTiles.drawCell, or -1
	 * for the blank. The loading screen allocates it in its fourth step.
	 */
	private static int[][] board           = null;				// Bang chua cac quan co trong man hinh xep hinh
	/**
	 * Blank cell as column*4+row, so blankPos/4 is the column and blankPos%4 the row; 15 is the
	 * lower right corner.
	 */
	private static int blankPos    = -1;					// Vi tri o trong
	/**
	 * Cell whose tile tryMove chose to slide into the blank, in the same encoding; -2 while no
	 * slide is pending.
	 */
	private static int targetPos   = -2;					// Vi tri o se truot vao cho trong
	/**
	 * Also 0 and 1 for sliding up and down; -1 means no slide is running.
	 */
	private static int moveDirection = -1;					// Chieu di chuyen: 2-sang trai; 3-sang phai
	private static boolean hintMode = false;
	private static boolean showKeyHints = false;
	private static int scrollX      = 0;					// Vi tri dang chay cua dong chu
	private static long elapsedSeconds = 0L;
	private static int bgOffset      = 0;		// Vi tri dong chay nen
	private static int pictureIndex  = 0;		// Vi tri tranh dang chon
	private static int swipeDirection = 0;		// Chieu hieu ung chuyen tranh
	private static int[][] tilePositions = null;	// Vi tri tung quan co trong hieu ung tron ban
	private static int helpPage = 0;
	/**
	 * Best times in seconds, fastest first; -1 marks an empty place, which any time beats.
	 */
	private static int[] bestTimes   = new int[5];
	/**
	 * Parallel to bestTimes; a new record leaves its name null until name entry fills it.
	 */
	private static String[] bestNames  = new String[5];
	private static boolean newRecord = false;
	private static int nameCursor	= 0;	// Vi tri dang hien con tro
	private static int nameBlink = -1;	// Bo dem nhap nhay cua con tro
	private static int letterIndex = 0;		// Vi tri ky tu dang nhap trong bang
	private static int lastKey            = 0;	// Gia tri phim ban lan truoc
	/**
	 * One char per name slot, with ':' marking an empty one; nine entries are held, but nameCursor
	 * stops at 8, so only the first eight are edited and drawn.
	 */
	private static char [] nameChars = {':',':',':',':',':',':',':',':',':'};
	/**
	 * Set when the secret key sequence completes; the play stage then treats the board as solved.
	 */
	private static boolean solved     = false;
	private static int sequenceStep     = 0;				// Vi tri cua chuoi so dang go
	private static boolean unlocked   = false;
	private static boolean demoMode = false;			// Che do tu dong giai
	private static int demoStep       = 0;				// Vi tri cua step trong random
	private static int randomChoice     = 0;				// Bo mau giai duoc chon (0 hoac 1)
	/**
	 * Everything but the frame thread is set up before it starts, so the first paint already sees
	 * the stored records and the request for the logo screen (0).
	 */
	public PuzzleCanvas()
	{

		swapSoftKeys = getKeyCode(Canvas.FIRE) == -20;
		setFullScreenMode(true);

		loadRecords();

		nextScreen = 0;
		running = true;
		new Thread(this).start();
	}

	/**
	 * On the puzzle screen (4) the running clock is paused first; then the playing track is
	 * stopped, and paused keeps the frame loop from repainting while the canvas is hidden.
	 */
	public final void hideNotify()
	{
		if (screenId == 4) markPauseStart();

		if (playingIndex != -1 && players[playingIndex] != null)
		{
			try
			{
				players[playingIndex].stop();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		paused = true;
	}


	/**
	 * Coming back to the puzzle screen opens the select menu (5) instead of resuming, so the clock
	 * stays paused until the player picks resume; other screens restart the last track when sound
	 * is on, since hideNotify stopped it without clearing playingIndex.
	 */
	public final void showNotify()
	{
		if (screenId == 4)
		{
			nextScreen = 5;
		}
		else if (soundOn)
		{
			playSound(playingIndex);
		}

		paused = false;
	}

	/**
	 * Draws the bottom bar and advances its slide-in: slideTimer counts down from 11 and the bar's
	 * bottom edge is 320 + 2*slideTimer, so it starts 22 px below the screen and reaches place
	 * after 11 calls. Setting slideTimer to 11 anywhere replays the slide.
	 */
	private static void drawSoftKeys(Graphics g, String textLeft, String textRight)
	{
		// Draws nothing, and does not advance the slide, while an overlay result waits to be read.
		if (overlayResult != -1) return;


		if (slideTimer > 0) slideTimer--;

		int key_y = 320 + (slideTimer << 1);
		// The clip stays on the bar after this returns, so callers that draw more reset it first.
		g.setClip(0, key_y - 20, 240, 20);
		g.setColor(0x44c1);
		g.fillRect(0, key_y - 20, 240, 20);

		g.setColor(0x55e3);
		g.fillRect(150, key_y - 20, 90, 20);
		g.fillRect(105, key_y - 20, 45, 10);
		g.fillTriangle(90, key_y - 20, 105, key_y - 20, 105, key_y - 10);
		g.fillTriangle(135, key_y - 10, 150, key_y - 10, 150, key_y);

		g.setColor(0x3080);
		g.drawLine(90, key_y - 20, 240, key_y - 20);
		g.drawLine(90, key_y - 20 + 1, 240, key_y - 20 + 1);
		g.drawLine(149, key_y - 1, 240, key_y - 1);
		g.drawLine(149, key_y - 2, 240, key_y - 2);

		// Three passes one pixel apart thicken the sloped edges of the raised middle step.
		for (int i = 0; i < 3; i++)
		{
			g.drawLine(105 - i, key_y - 10 + i, 90 - i, key_y - 20);
			g.drawLine(105, key_y - 10 + i, 135, key_y - 10 + i);
			g.drawLine(150 - i, key_y, 135 - i, key_y - 10 + i);
		}

		if (textLeft != null) 	TextRenderer.drawText(g, textLeft, 4, key_y - 16, ALIGN_LEFT);
		if (textRight != null) TextRenderer.drawText(g, textRight, 236, key_y - 16, ALIGN_RIGHT);
	}

	/**
	 * Game actions are tried first and map to digit masks, not arrow masks, so the joystick and
	 * keys 2, 4, 5, 6 and 8 land on the same bits; callers test pairs such as KEY_UP_MASK |
	 * KEY_NUM2_MASK. Other codes are made positive, so -6 and -7 reach the soft-key cases. Unknown
	 * codes give 0, which sets and clears nothing.
	 */
	private int mapKeyToMask(int keyCode)
	{
		switch (getGameAction(keyCode))
		{
			case UP:
				return KEY_NUM2_MASK;
			case DOWN:
				return KEY_NUM8_MASK;
			case LEFT:
				return KEY_NUM4_MASK;
			case RIGHT:
				return KEY_NUM6_MASK;
			case FIRE:
				return KEY_NUM5_MASK;
		}

		// May co ma phim mem rieng thi doi ve ma chuan
		if (swapSoftKeys)
		{
			if (keyCode == -21)
			{
				keyCode = -6;
			}
			else if (keyCode == -22)
			{
				keyCode = -7;
			}
		}

		if (keyCode < 0)
		{
			// Ma phim am thi doi sang duong
			keyCode = -keyCode;
		}

		switch (keyCode)
		{
			case 1:
				return KEY_UP_MASK;

			case 2:
				return KEY_DOWN_MASK;

			case 3:
				return KEY_LEFT_MASK;

			case 4:
				return KEY_RIGHT_MASK;

			case 5:
				return KEY_FIRE_MASK;

			case 6:
				return KEY_SOFT_LEFT_MASK;

			case 7:
				return KEY_SOFT_RIGHT_MASK;

			case Canvas.KEY_POUND:
				return KEY_POUND_MASK;

			case Canvas.KEY_STAR:
				return KEY_STAR_MASK;

			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				// For example '3' (KEY_NUM3, 51) gives 32 << 3 = 256, which is KEY_NUM3_MASK.
				return KEY_NUM0_MASK << (keyCode - Canvas.KEY_NUM0);
		}

		// Key code unknown
		return 0;
	}

	/**
	 * Only records the bit; the press takes effect when the next paint latches it, so several
	 * presses of one key between frames count once.
	 */
	protected final void keyPressed(int keyCode)
	{
		int mask = mapKeyToMask(keyCode);
		keyState |= mask;
	}

	/**
	 * A key pressed and released between two paints has its bit cleared before paint latches it,
	 * so a press counts only if the key is still held at the next frame.
	 */
	protected final void keyReleased(int keyCode)
	{
		int mask = mapKeyToMask(keyCode);
		latchedKeys &= ~mask;
		keyState &= ~mask;
	}

	/**
	 * Returns true if any bit of mask was latched this frame and clears every bit of mask, so a
	 * pair such as UP|NUM2 is used up as one press and later checks in the same frame see neither
	 * key.
	 */
	private static boolean consumeKey(int mask)
	{
		if ((mask & latchedKeys) != 0)
		{
			latchedKeys &= ~mask;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Only a running clock (state 1) is paused, so calling this again while paused keeps the first
	 * pause time.
	 */
	private static void markPauseStart()
	{
		if (timerState == 1)
		{
			pauseStart = System.currentTimeMillis();
			timerState = 2;
		}
	}

	/**
	 * Keeps growing during a pause; the pause is taken out by shifting startTime forward on
	 * resume.
	 */
	private static long elapsedTime()
	{
		if (startTime <= 0) return 0;

		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Splits seconds into hours, minutes and seconds with two-digit padding: 3725 gives h 1, m 2,
	 * s 5, printed as "01 : 02 : 05". Hours above 99 print with more digits.
	 */
	private static String formatTime(long sec)
	{
		long h, m, s;
		h = sec / 3600;
		m = (sec - h * 3600) / 60;
		s = sec - h * 3600 - m * 60;

		String temp = "";
		temp += (h < 10) ? "0" + h + " : " : h + " : ";
		temp += (m < 10) ? "0" + m + " : " : m + " : ";
		temp += (s < 10) ? "0" + s : "" + s;
		return temp;
	}

	/**
	 * Opens the modal overlay: overlayTimer 0 makes the same frame's paintScene capture the
	 * screen, the title and soft-key labels come from the string table, and slideTimer 11 replays
	 * the bar slide. From the next frame on, paint feeds keys to the overlay and skips the
	 * screen's update until a soft key closes it.
	 */
	private static void showMessage(int titleIndex, int leftSoftkey, int rightSoftkey)
	{
		overlayTimer = 0;
		overlayTitle  = getString(titleIndex);
		overlayRightText = getString(rightSoftkey);
		overlayLeftText  = getString(leftSoftkey);
		slideTimer     = 11;
	}

	/**
	 * Closes the overlay and drops the captured image; overlayResult is left for the screen's
	 * update to read on the next frame.
	 */
	private static void clearOverlay()
	{
		overlayTimer = -1;
		overlayShown = false;
		overlayBuffer   = null;
	}

	/**
	 * Multi-tap lookup: the digit mask picks the row of keypadLetters and index wraps within that
	 * row, so a third press of 2 (index 2) gives keypadLetters[2][2 % length]. Any other mask
	 * gives ':', the empty-slot marker.
	 */
	private static char getNameChar(int code, int index)
	{
		switch (code)
		{
			case KEY_NUM0_MASK:
				index %= keypadLetters[0].length;
				return keypadLetters[0][index];
			case KEY_NUM1_MASK:
				index %= keypadLetters[1].length;
				return keypadLetters[1][index];
			case KEY_NUM2_MASK:
				index %= keypadLetters[2].length;
				return keypadLetters[2][index];
			case KEY_NUM3_MASK:
				index %= keypadLetters[3].length;
				return keypadLetters[3][index];
			case KEY_NUM4_MASK:
				index %= keypadLetters[4].length;
				return keypadLetters[4][index];
			case KEY_NUM5_MASK:
				index %= keypadLetters[5].length;
				return keypadLetters[5][index];
			case KEY_NUM6_MASK:
				index %= keypadLetters[6].length;
				return keypadLetters[6][index];
			case KEY_NUM7_MASK:
				index %= keypadLetters[7].length;
				return keypadLetters[7][index];
			case KEY_NUM8_MASK:
				index %= keypadLetters[8].length;
				return keypadLetters[8][index];
			case KEY_NUM9_MASK:
				index %= keypadLetters[9].length;
				return keypadLetters[9][index];
		}

		return ':';
	}


	/**
	 * Returns sign*max*max/2 + stage*max, the offset after max frames; sign -1, stage 8 and max 8
	 * give 32.
	 */
	private static int easeOffset(int sign, int stage, int step, int max)
	{
		return sign * max * max / 2 + stage * max;
	}

	/**
	 * Players are created once per slot and reused, at volume 20*volumeLevel. Entries with
	 * trackPlayMode 0 loop forever; others play once. If createPlayer throws, the slot stays null and
	 * a later call retries.
	 */
	private static void loadSound(int index)
	{
		if (players[index] == null)
		{
			try
			{
				// The leading "/" makes the resource path absolute from the jar root.
				players[index] = Manager.createPlayer("".getClass().getResourceAsStream("/" + musicFiles[index]),"audio/midi");
				players[index].realize();
				((VolumeControl)players[index].getControl("VolumeControl")).setLevel(20*volumeLevel);
				players[index].prefetch();

				if (trackPlayMode[index] == 0)
					players[index].setLoopCount(-1);
				else
					players[index].setLoopCount(1);
			}
			catch (Exception ex)
			{
				System.out.println("Load sound error:" + musicFiles[index]);
				ex.printStackTrace();

				System.gc();
			}
		}
	}

	/**
	 * Starts a loaded track when sound is on; one-shot tracks (mode 1) are rewound first so they
	 * replay from the start, while looping tracks resume where they stopped. Slots out of range or
	 * not loaded are ignored.
	 */
	private static void playSound(int index)
	{
		if (soundOn && index >= 0 && index < players.length && players[index] != null)
		{
			try
			{
				if (trackPlayMode[index] == 1) players[index].setMediaTime(0);

				players[index].start();
				playingIndex = index;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Clears playingIndex whichever slot is stopped, so showNotify then has nothing to resume.
	 */
	private static void stopSound(int index)
	{
		if (players[index] != null)
		{
			try
			{
				players[index].stop();
				playingIndex = -1;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stops only mode-0 tracks, which loop; one-shot tracks are left to finish.
	 */
	private static void stopLoopingSounds()
	{
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] != null && trackPlayMode[i] == 0) stopSound(i);
		}
	}

	/**
	 * Looks up a string by id in the column of the current language (0 or 1); a negative id gives
	 * null, which drawSoftKeys treats as no label.
	 */
	private static String getString(int index)
	{
		if (index < 0 || index > LocalizedStrings.localizedStrings.length) return null; else return LocalizedStrings.localizedStrings[index][language];
	}

	/**
	 * visibleRows is made equal to itemCount, so every item is shown and the scroll never moves;
	 * rows are one text line plus 4 px, and fadeTimer 11 starts the rows' slide-in.
	 */
	private static void initList(int items)
	{
		cursor = 0;
		scrollOffset  = 0;
		visibleRows	 = itemCount = items;
		rowHeight 	 = TextRenderer.getLineHeight() + 4;
		fadeTimer 	 = 11;
	}

	/**
	 * Matches by localized text, not by id; returns -1 when no entry matches.
	 */
	private static int indexOfText(int [] strings, String src)
	{
		for (int i = 0; i < strings.length; i++)
		{
			if (src.compareTo(getString(strings[i])) == 0)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Besides moving the cursor this drives the highlighted row's wobble: frameTimer climbs from
	 * -10 to 10, jumps to 40, falls to 20, then jumps back to -10, and drawList halves it into an
	 * offset between -5 and 5. A move sets 999, so the next call restarts the phase from 0.
	 */
	private static void updateCursor()
	{
		if (fadeTimer > 0) fadeTimer--;
		if (frameTimer == 999) frameTimer = 0;
		if (frameTimer >= -10 && frameTimer <= 10) if (++frameTimer > 10) frameTimer = 40;
		if (frameTimer >= 20 && frameTimer <= 40) if (--frameTimer < 20) frameTimer = -10;

		// Nut len (hoac sang trai)
		if (consumeKey(KEY_UP_MASK | KEY_NUM2_MASK) || consumeKey(KEY_LEFT_MASK | KEY_NUM4_MASK))
		{
			frameTimer = 999;
			// Up and left both step back, wrapping from the first item to the last: with 5 items
			// and cursor 0 the cursor becomes 4 and the scroll jumps to show the end.
			cursor = (cursor - 1 + itemCount) % itemCount;

			if (cursor + 1 == itemCount) scrollOffset = itemCount - visibleRows; // Cho truong hop chuyen tu dau xuong cuoi

			if (cursor < scrollOffset)
			{
				scrollOffset = cursor;
			}
		}
		// Nut xuong (hoac sang phai)
		else if (consumeKey(KEY_DOWN_MASK | KEY_NUM8_MASK) || consumeKey(KEY_RIGHT_MASK | KEY_NUM6_MASK))
		{
			frameTimer = 999;
			// Down and right step forward, wrapping from the last item to 0 with the scroll reset;
			// otherwise the scroll moves one row when the cursor passes the bottom visible row.
			cursor = (cursor + 1) % itemCount;

			if (cursor == 0) scrollOffset = 0; // Cho truong hop chuyen tu cuoi len dau

			if (scrollOffset + visibleRows < cursor + 1)
			{
				scrollOffset++;
			}
		}
	}

	/**
	 * While fadeTimer is above 0, even rows sit left and odd rows right by fadeTimer*12 px (120 px
	 * at 10) and slide into place as updateCursor counts it down; only after that is the cursor
	 * row marked with a red bar and the wobble offset.
	 */
	private static void drawList(Graphics g, int [] itemIndices, int x, int y, int anchor)
	{
		int xOffset;
		int stage = (frameTimer >= 20 ? frameTimer - 30 : frameTimer) / 2;

		for (int i = 0; i < visibleRows; i++)
		{
			// Hieu ung mo
			if (fadeTimer > 0)
			{
				if ((i % 2) == 0)
					xOffset = -(fadeTimer * 120 / 10);
				else
					xOffset = fadeTimer * 120 / 10;
			}
			else xOffset = 0;

			if (fadeTimer <= 0 && i + scrollOffset == cursor)
			{
				g.setColor(0xff0000); // Mau do
				g.fillRect(0, y + i * rowHeight - 2, 240, rowHeight);

				TextRenderer.drawText(g, getString(itemIndices[i + scrollOffset]), stage + x, y + i * rowHeight, anchor);
			}
			else
			{
				TextRenderer.drawText(g, getString(itemIndices[i + scrollOffset]), xOffset + x, y + i * rowHeight, anchor);
			}
		}
	}

	/**
	 * Same fade as drawList with an optional ": value" after each row's text, indexed by visible
	 * row; text starts at x 70 and rows at y 150, and the marked row does not wobble.
	 */
	private static void drawListWithValues(Graphics g, int[] items, String[] values, int x, int y, int anchor)
	{
		for (int i = 0; i < visibleRows; i++)
		{
			int xOffset = 0;

			// Hieu ung mo
			if (fadeTimer > 0)
			{
				if ((i % 2) == 0)
					xOffset = -(fadeTimer * 120 / 10);
				else
					xOffset = fadeTimer * 120 / 10;
			}

			String text = getString(items[i + scrollOffset]);
			if (values[i] != null) text += ":  " + values[i];

			if (fadeTimer <= 0 && i + scrollOffset == cursor)
			{
				g.setColor(0xff0000); // Mau do
				g.fillRect(0, 150 + i * rowHeight - 2, 240, rowHeight);

				TextRenderer.drawText(g, text, 70, 150 + i * rowHeight, ALIGN_LEFT);
			}
			else
			{
				TextRenderer.drawText(g, text, 70 + xOffset, 150 + i * rowHeight, ALIGN_LEFT);
			}
		}
	}

	/**
	 * Fills the first null name, which is the place the record check emptied for the new time;
	 * with no null place the name is dropped.
	 */
	private static void addBestName(String text)
	{
		// Them ten vao
		for (int i = 0; i < 5; i++)
		{
			if (bestNames[i] == null)
			{
				bestNames[i] = text;
				return;
			}
		}
	}

	/**
	 * A missing or unreadable store gives the placeholder name and time -1. Times are four
	 * big-endian bytes, rebuilt here by masking each shifted byte so that sign extension from a
	 * negative byte does not spread into other bytes.
	 */
	private static void loadRecords()
	{
		for (int i = 0; i < 5; i++)
		{
			byte[] data = readRecord("NAME" + i);

			if (data == null)
			{
				bestNames[i] = "........";
			}
			else
			{
				bestNames[i] = new String(data);
			}

			if ((data = readRecord("TIME" + i)) == null)
			{
				bestTimes[i] = -1;
			}
			else
			{
				bestTimes[i] = ((data[0] << 24) & 0xff000000) | ((data[1] << 16) & 0x00ff0000) | ((data[2] << 8) & 0x0000ff00) | (data[3] & 0x000000ff);
			}
		}
	}

	/**
	 * Mirrors the byte split of loadRecords, so -1 round-trips as four bytes of 0xFF. Every name
	 * must be non-null, so this runs only after name entry has filled the new place or after a
	 * reset.
	 */
	private static void saveRecords()
	{
		for (int i = 0; i < 5; i++)
		{
			writeRecord("NAME" + i, bestNames[i].getBytes());

			byte[] recData = new byte[4];
			int value = bestTimes[i];
			recData[0] = (byte)(value >> 24);
			recData[1] = (byte)((value >> 16) & 0x000000ff);
			recData[2] = (byte)((value >> 8) & 0x000000ff);
			recData[3] = (byte)(value & 0x000000ff);
			writeRecord("TIME" + i, recData);
		}
	}

	/**
	 * Returns record 1 of the named store, or null on any failure, including a store that does not
	 * exist, since it is opened without create.
	 */
	private static byte[] readRecord(String name)
	{
		RecordStore store = null;
		byte[] data = null;

		try
		{
			store = RecordStore.openRecordStore("PicturePuzzle_" + name, false);
			data = store.getRecord(1);
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("Load record store PicturePuzzle_" + name + " error !!!");
			data = null;
		}
		return data;
	}

	/**
	 * Creates the store when needed; a store with records gets record 1 overwritten, and an empty
	 * one gets its first record added, which RMS numbers 1 so readRecord finds it. Errors are only
	 * logged.
	 */
	private static void writeRecord(String name, byte[] data)
	{
		RecordStore store = null;

		try
		{
			store = RecordStore.openRecordStore("PicturePuzzle_" + name, true);

			if (store.getNumRecords() > 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("Save record store PicturePuzzle_" + name + " error !!!");
		}
	}

	/**
	 * Draws below the clock value cut to int and made positive, then reduces modulo range and
	 * clears the sign, giving 0 to range-1.
	 */
	private static int randomInt(int range)
	{
		int rnd = random.nextInt(Math.abs((int)System.currentTimeMillis())) % range;
		return rnd < 0 ? -rnd : rnd;
	}

	/**
	 * Switches at once without the exit and entry steps in paint; callers that also want the entry
	 * step set nextScreen afterwards.
	 */
	private static void setScreen(int screenIndex)
	{
		nextScreen = -1;
		screenId    = screenIndex;
	}

	/**
	 * Runs one frame: latches keys, then either feeds them to an open overlay or performs any
	 * pending screen change and the screen's update, and finally draws, so the picture always
	 * shows the state after this frame's update.
	 */
	protected final void paint(Graphics g)
	{
		// Keys the update does not consume are lost when the next paint overwrites latchedKeys.
		latchedKeys = keyState;
		keyState = 0;

		// While the overlay is up the screen's update is skipped, so its timers and animations
		// freeze.
		if (overlayShown)
		{
			// Nhap ten nguoi choi khi dat ky luc
			if (newRecord)
			{
				// Hien overlay khi dat ky luc
				if (overlayTimer < 26) overlayTimer++;
				else overlayTimer = (overlayTimer - 26 + 1) % 10 + 26;

				// Dieu khien nhap nhay con tro
				if (++nameBlink == 15)
				{
					if (nameCursor < 8 && nameChars[nameCursor] != ':')
					{
						lastKey	    = 0;
						letterIndex = -1;
						nameCursor  = Math.min(nameCursor + 1, 8);
					}
				}

				// Confirm: empty slots become spaces, an all-blank name becomes the placeholder,
				// and the loading screen with lastScreen 9 saves the table before showing it.
				if (consumeKey(KEY_SOFT_LEFT_MASK))
				{
					stopSound(3);
					overlayShown = false;
					newRecord   = false;

					String text = new String(nameChars);
					text = text.replace(':', ' ');

					if (text.trim().length() == 0) text = "........";

					addBestName(text);
					// With fromScreen -1 the loading step frees nothing, so the puzzle's images
					// and players survive for the return to the puzzle that returnScreen 4 gives
					// the records screen.
					fromScreen = -1;
					lastScreen = 9;
					nextScreen = 3;
					clearOverlay();
				}

				// Nhan 0
				else if (consumeKey(KEY_NUM0_MASK))
				{
					// Repeating a key cycles its letters in the same slot, while a different key
					// first moves to the next slot; letterIndex wraps at 20 and getNameChar wraps
					// it again by row length. Keys 1 to 9 below repeat this with their own masks.
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM0_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					// Cursor 8 is past the last edited slot, so a full name ignores further
					// letters.
					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM0_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 1
				else if (consumeKey(KEY_NUM1_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM1_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM1_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 2
				else if (consumeKey(KEY_NUM2_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM2_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM2_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 3
				else if (consumeKey(KEY_NUM3_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM3_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM3_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 4
				else if (consumeKey(KEY_NUM4_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM4_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM4_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 5
				else if (consumeKey(KEY_NUM5_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM5_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM5_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 6
				else if (consumeKey(KEY_NUM6_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM6_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM6_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 7
				else if (consumeKey(KEY_NUM7_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM7_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM7_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 8
				else if (consumeKey(KEY_NUM8_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM8_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM8_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Nhan 9
				else if (consumeKey(KEY_NUM9_MASK))
				{
					nameBlink = 0;

					// Neu khac phim truoc thi day con tro sang o ke tiep
					if (lastKey != 0 && lastKey != KEY_NUM9_MASK)
					{
						nameCursor  = Math.min(nameCursor + 1, 8);
						letterIndex = -1;
					}

					if (nameCursor != 8)
					{
						letterIndex = (letterIndex + 1) % 20;
						lastKey     = KEY_NUM9_MASK;
						nameChars[nameCursor] = getNameChar(lastKey, letterIndex);
					}
				}

				// Bo ky tu cuoi
				else if (consumeKey(KEY_SOFT_RIGHT_MASK))
				{
					// Lui lai 1 vi tri
					if (letterIndex == -1)
					{
						// letterIndex -1 means no letter is being cycled at the cursor, so this
						// steps back and clears the previous slot; otherwise the letter under the
						// cursor is cleared and the cursor stays.
						if (nameCursor > 0) nameCursor--;

						nameBlink = 0;
						nameChars[nameCursor] = ':';
					}
					// Xoa chu cai o vi tri hien thoi
					else
					{
						letterIndex = -1;
						lastKey     = 0;
						nameBlink   = 0;
						nameChars[nameCursor] = ':';
					}
				}
			}
			else
			{
				// Hien overlay
				if (overlayTimer < 15) overlayTimer++;

				// Tiep tuc
				if (consumeKey(KEY_SOFT_LEFT_MASK) || (screenId == 7 && overlayTitle.compareTo(getString(48)) == 0 && overlayTimer == 15))
				{
					// On the options screen an overlay titled with string 48 also closes as a
					// confirm by itself once fully raised (timer 15), without a key.
					overlayResult = KEY_SOFT_LEFT_MASK;
					clearOverlay();
				}
				// Huy bo
				else if (consumeKey(KEY_SOFT_RIGHT_MASK))
				{
					overlayResult = KEY_SOFT_RIGHT_MASK;
					clearOverlay();
				}
			}
		}
		else
		{
			// A pending change runs the current screen's exit step, then the new screen's entry
			// step, then setScreen; the new screen's update runs in this same frame.
			if (nextScreen != -1)
			{
				if (screenId != -1)
				{
					// Screen ids: 0 logo, 1 sound choice, 2 main menu, 3 loading, 4 puzzle, 5
					// select menu, 6 help, 7 options, 8 about, 9 records, 10 language. Leaving the
					// main menu keeps its music only when going to help, options, about or
					// records.
					switch (screenId)
					{
						case 0: logoImage = null;                         break;
						case 2:
							if (nextScreen != 6 && nextScreen != 7 && nextScreen != 8 && nextScreen != 9)
								stopSound(0);
							break;
						case 3: fromScreen = -1; System.gc(); break;
						case 7: advanceAnimation();         break;
						default:                                            // Do nothing
					}
					screenId = -1;
				}

				// Nhay toi screen moi
				switch (nextScreen)
				{
					case 0:	// Logo screen
						showLogo();
						break;

					case 1:  	// Sound
						initList(soundChoiceIds.length);
						slideTimer = 11;
						break;

					case 2: 	// Main menu
						frameTimer	    = 0;	// Thoi dem cho menu thu nho
						bgOffset    = 0;
						fadeTimer  = 0;
						introStep 	    = 0;
						initList(mainMenuIds.length);
						slideTimer = 11;
						playSound(0);
						break;

					case 3: 	// Loading screen
						frameTimer  = 0;
						progress       = 0;

						// targetCount is the number of timed loading steps for the destination; a
						// lastScreen not listed keeps the previous count.
						switch (lastScreen)
						{
							case 2:
								targetCount = 2;
								break;
							case 4:
								targetCount = 4;
								break;
							case 9:
								targetCount = 2;
								break;
						}

						break;

					case 4: 	// Puzzle game
						// Every entry through nextScreen starts the puzzle at the picture view
						// with the game track; resuming from the select menu avoids this by
						// calling setScreen.
						puzzleStage = 0;
						scrollX     	= 0;
						frameTimer = 0;
						slideTimer  = 11;
						playSound(1);
						break;

					case 5: 	// Select menu
						frameTimer  = 0;
						bgOffset 	   = 0;
						initList(selectMenuIds.length);
						slideTimer = 11;
						break;

					case 6:	// Help Screen
						frameTimer = 0;
						helpPage = 0;
						slideTimer  = 11;
						break;

					case 7:   	// Option screen
						frameTimer = 0;
						initList(optionIds.length);
						slideTimer = 11;
						break;

					case 8: 	// Gioi thieu
						frameTimer  = 0;
						slideTimer  = 11;
						break;

					case 9: 	// Bang ky luc
						frameTimer = 0;
						slideTimer  = 11;
						break;

					case 10: // Language
						initList(languageIds.length);
						slideTimer = 11;
						break;
				}

				// setScreen clears nextScreen, so a change the update below asks for waits until
				// the next paint.
				setScreen(nextScreen);
			}

			// Update cac screen
			switch (screenId)
			{
				case 0:     // Logo screen
					boolean loadSplash = false;

					// Tinh thoi gian hien thi logo
					if (timeLimit != -1)
					{
						// showLogo set a 4000 ms limit; when it has passed, the clock fields go
						// back to stopped and the language screen (10) follows.
						long elapsed = System.currentTimeMillis() - startTime;

						if (elapsed > timeLimit)
						{
							startTime = 0L;
							timeLimit = 0;
							timerState = 0;
							loadSplash = true;
						}
					}

					if (loadSplash)
					{
						nextScreen = 10;
					}
					break;

				case 1: 	updateSoundChoice();               break;
				case 2: 	updateMainMenu();               break;
				case 3: 	updateLoading();                break;
				case 4: 	updatePuzzle();                 break;
				case 5: 	updateSelect();                 break;
				case 6:	updateHelp();			        break;
				case 7:     updateOptions();                break;
				case 8: 	updateAbout();                  break;
				case 9: 	updateRecords();                break;
				case 10: updateLanguage();               break;
			}
		}

		painting = true;
		paintScene(g);
		painting = false;
	}

	/**
	 * On the frame an overlay opens (overlayTimer 0) the screen is drawn into a new offscreen
	 * image through g1, copied to the display at the end, and then redrawn under each later
	 * overlay frame. Screens therefore draw through g1, while the overlay draws on g.
	 */
	private void paintScene(Graphics g)
	{
		Graphics g1 = g;

		// Ve overlay o trang thai mo dau
		if (overlayTimer == 0)
		{
			// A fresh image is made each time an overlay opens; clearOverlay releases it.
			overlayBuffer	= Image.createImage(240, 320);
			g1 		= overlayBuffer.getGraphics();
		}

		if (overlayShown)
		{
			// Ve lai nen phia sau
			g.drawImage(overlayBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);

			if (newRecord)
			{
				// Lam toi man hinh
				ScreenEffects.drawFadeBars(g, 0, 0, 240, 320, 0, 50);

				// The record box slides up 6 px per frame from y 319 and stays at 159 once the
				// timer reaches 26.
				int recY 	= overlayTimer < 26 ? 319 - overlayTimer * 6 : 159; // Vi tri Y cua overlay

				// Vien overlay
				g.setClip(2, recY, 226, 10);
				g.setColor(0xa346ff);
				g.drawRect(2, recY, 236, 140);
				g.drawRect(3, recY + 1, 234, 138);

				g.setColor(0x3f007d);
				g.fillRect(4, recY + 2, 233, 137);
				g.setClip(2, recY+10, 237, recY-10); 						// Clip
				g.setColor(0xa346ff); 									// Mau vien tim
				g.drawRect(2, recY, 236, 140);							// Vien tim ngoai
				g.drawRect(3, recY + 1, 234, 138);						// Vien tim trong
				g.setColor(0x3f007d); 									// Mau nen tim
				g.fillRect(4, recY + 2, 233, 137);						// Mau nen tim

				g.setClip(0, 0, 240, 320); 							// Clip
				g.setColor(0xa346ff); 									// Mau vien tim
				g.fillTriangle(228, recY, 228, recY + 10, 238, recY + 10); 	// Goc ben phai
				int buttonY = recY + 70 - 3 - 20;
				// In the first five frames of each ten-frame cycle the title and the cursor bar
				// show and the arrows sit 5 px further out; in the other five the bar under the
				// cursor is hidden, giving the blink.
				boolean blinkSelect = (overlayTimer - 26) / 5 == 0;
				if (blinkSelect)
				{
					drawArrowButton(g, 55, buttonY, 3);
					drawArrowButton(g, 185, buttonY, 2);
					TextRenderer.drawText(g, overlayTitle, 120, recY + (140 - TextRenderer.getLineHeight()) / 2 - 50, ALIGN_CENTER);
					drawNameEntry(g, 120, recY + (140 - TextRenderer.getLineHeight()) / 2 + 10 + 45, 8, ALIGN_CENTER, true);
				}
				else
				{
					drawArrowButton(g, 60, buttonY, 3);
					drawArrowButton(g, 180, buttonY, 2);
					drawNameEntry(g, 120, recY + (140 - TextRenderer.getLineHeight()) / 2 + 10 + 45, 8, ALIGN_CENTER, false);
				}

				TextRenderer.drawText(g, formatTime(elapsedSeconds), 120, recY + (140 - TextRenderer.getLineHeight()) / 2 - 20, ALIGN_CENTER);
				TextRenderer.drawText(g, getString(44), 120, recY + (140 - TextRenderer.getLineHeight()) / 2 + 10, ALIGN_CENTER);

				drawSoftKeys(g, overlayLeftText, overlayRightText);
			}
			else
			{
				ScreenEffects.drawFadeBars(g, 0, 0, 240, 320, 0, 50);

				// The confirm box rises 6 px per frame and stops at y 229 when the timer reaches
				// 15.
				int recY 	= 319 - overlayTimer * 6; // Vi tri Y cua overlay
				g.setClip(2, recY, 226, 10); 								// Clip
				g.setColor(0xa346ff); 									// Mau vien tim
				g.drawRect(2, recY, 236, 70);							// Vien tim ngoai
				g.drawRect(3, recY + 1, 234, 68);						// Vien tim trong
				g.setColor(0x3f007d); 									// Mau nen tim
				g.fillRect(4, recY + 2, 233, 67);						// Mau nen tim
				g.setClip(2, recY+10, 237, recY-10); 						// Clip
				g.setColor(0xa346ff); 									// Mau vien tim
				g.drawRect(2, recY, 236, 70);							// Vien tim ngoai
				g.drawRect(3, recY + 1, 234, 68);						// Vien tim trong
				g.setColor(0x3f007d); 									// Mau nen tim
				g.fillRect(4, recY + 2, 233, 67);						// Mau nen tim

				g.setClip(0, 0, 240, 320); 							// Clip
				g.setColor(0xa346ff); 									// Mau vien tim
				g.fillTriangle(228, recY, 228, recY + 10, 238, recY + 10); 	// Goc ben phai

				// Thong bao xoa ky luc co nhieu dong
				if (screenId == 7 && overlayTitle.compareTo(getString(47)) == 0)
					drawTextLines(g, overlayTitle, 120, recY + (70 - TextRenderer.getLineHeight()) / 2 - 7, ALIGN_CENTER);
				else
					TextRenderer.drawText(g, overlayTitle, 120, recY + (70 - TextRenderer.getLineHeight()) / 2, ALIGN_CENTER);

				drawSoftKeys(g, overlayLeftText, overlayRightText);
			}
		}
		else
		{
			switch (screenId)
			{
				case 0:     // Logo screen
					g1.setColor(0x0000);
					g1.fillRect(0, 0, 240, 320);
					g1.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					break;

				case 1:  		// Sound
				{
					g1.setColor(0x0000);
					g1.fillRect(0, 0, 240, 320);
					TextRenderer.drawText(g1, getString(2), 120, 130, ALIGN_CENTER);

					// Cac dong lenh
					for (int i = 0; i < visibleRows; i++)
					{
						if (i + scrollOffset == cursor)
						{
							g1.setColor(0xff0000); // Mau do
							g1.fillRect(0, 160 + i * rowHeight - 2, 240, rowHeight);
						}
						TextRenderer.drawText(g1, getString(soundChoiceIds[i + scrollOffset]), 120, 160 + i * rowHeight, ALIGN_CENTER);
					}

					drawSoftKeys(g1, getString(3), null);
				}
				break;

				case 2: 		// Main menu
				{
					drawBackdrop(g1);

					Image img = null;
					if (language == 0)
					{
						img 	= splashImage;
					}
					else
					{
						img	 = splashImage2;
					}

					int cx = (240 - img.getWidth()) / 2;
					// introStep drives a drop and three shrinking bounces: the image falls 50 px
					// to cy in 10 steps (t*t/2 - 50), then rises 32, 18 and 8 px and falls back,
					// since -easeOffset(-1, k, 0, t) is t*t/2 - k*t, which peaks at k*k/2 when t
					// is k; after step 46 it rests at cy.
					int cy = language == 0 ? 40 : 21;

					// Anh intro roi va nay
					if (introStep <= 10)
						g1.drawImage(img, cx, easeOffset(1, 0, 0, introStep) - 50 + cy, Graphics.LEFT | Graphics.TOP);
					else if (introStep <= 18)
						g1.drawImage(img, cx, -easeOffset(-1, 8, 0, introStep - 10) + cy, Graphics.LEFT | Graphics.TOP);
					else if (introStep <= 26)
						g1.drawImage(img, cx, easeOffset(1, 0, 0, introStep - 18) - 32 + cy, Graphics.LEFT | Graphics.TOP);
					else if (introStep <= 32)
						g1.drawImage(img, cx, -easeOffset(-1, 6, 0, introStep - 26) + cy, Graphics.LEFT | Graphics.TOP);
					else if (introStep <= 38)
						g1.drawImage(img, cx, easeOffset(1, 0, 0, introStep - 32) - 18 + cy, Graphics.LEFT | Graphics.TOP);
					else if (introStep <= 42)
						g1.drawImage(img, cx, -easeOffset(-1, 4, 0, introStep - 38) + cy, Graphics.LEFT | Graphics.TOP);
					else if (introStep <= 46)
						g1.drawImage(img, cx, easeOffset(1, 0, 0, introStep - 42) - 8 + cy, Graphics.LEFT | Graphics.TOP);
					else
						g1.drawImage(img, cx, cy, Graphics.LEFT | Graphics.TOP);

					// Cac dong lenh
					drawList(g1, mainMenuIds, 120, 160, ALIGN_CENTER);
					drawSoftKeys(g1, getString(3), null);
				}
				break;

				case 3:                 // Loading screen
					g1.setColor(0x0000);
					g1.fillRect(0, 0, 240, 320);

					int stage = 0;

					// After the timed steps the bar stays full and string 14 blinks, 5 frames on
					// and 5 off, until the step that ends loading; before that one block per frame
					// is added up to 20.
					if (progress > targetCount)
					{
						if (frameTimer / 5 % 2 == 0 && nextScreen == -1)
							TextRenderer.drawText(g1, getString(14), 120, 280, ALIGN_CENTER);

						stage = 20;
					}
					else
					{
						stage = Math.min(frameTimer, 20);
						TextRenderer.drawText(g1, getString(12), 120, 280, ALIGN_CENTER);
					}

					g1.setColor(0xffffff);
					g1.drawRoundRect(5, 150, 230, 20, 10, 10);
					g1.drawRoundRect(6, 150, 230, 20, 10, 10);

					for (int i = 0; i < stage; i++)
					{
						g1.setColor(0xfff0ea);
						g1.setClip(0, 0, 240, 320);
						// Block i sits at x 12 + 11*i; three clipped fills give each block a light
						// top, a middle band and a darker bottom.
						g1.fillRoundRect((11 + i * 220 / 20) + 1, 152, 9, 16, 6, 6);
						g1.setColor(0xe79594);
						g1.setClip(0, 164, 240, 20);
						g1.fillRoundRect((11 + i * 220 / 20) + 1, 152, 9, 16, 6, 6);
						g1.setColor(0xf3c3bf);
						g1.setClip(0, 160, 240, 4);
						g1.fillRoundRect((11 + i * 220 / 20) + 1, 152, 9, 16, 6, 6);
					}
					break;

				case 4: 		// Puzzle game
					paintPuzzle(g1);
					break;

				case 5:     // Select menu
					drawBackdrop(g1);
					drawList(g1, selectMenuIds, 120, 106, ALIGN_CENTER);
					drawSoftKeys(g1, getString(3), null);
					break;

				case 6: 	// Help screen
					paintHelp(g1);
					break;

				case 7: 	// Options screen
					paintOptions(g1);
					break;

				case 8:	 	// Gioi thieu
					drawBackdrop(g1);

					g1.setColor(0xa346ff);
					g1.fillRect(0, 12, 240, 22);
					g1.setColor(0x3f007d);
					g1.fillRect(0, 14, 240, 18);
					TextRenderer.drawText(g1, getString(10), 120, 18, ALIGN_CENTER);

					// The text slides from x 240 to 120 over 11 frames.
					drawTextLines(g1, getString(38), 240 - frameTimer * 120 / 11, 100, ALIGN_CENTER);
					drawSoftKeys(g1, null, getString(4));
					break;

				case 9:	 	// Bang ky luc
					paintRecords(g1);
					break;

				case 10: 	// Language
				{
					g1.setColor(0x0000);
					g1.fillRect(0, 0, 240, 320);
					TextRenderer.drawText(g1, getString(52), 120, 130, ALIGN_CENTER);

					// Cac dong lenh
					for (int i = 0; i < visibleRows; i++)
					{
						if (i + scrollOffset == cursor)
						{
							g1.setColor(0xff0000); // Mau do
							g1.fillRect(0, 160 + i * rowHeight - 2, 240, rowHeight);
						}
						// Language names always come from column 1 of the table, whatever language
						// is current.
						TextRenderer.drawText(g1, LocalizedStrings.localizedStrings[languageIds[i + scrollOffset]][1], 120, 160 + i * rowHeight, ALIGN_CENTER);
					}
					drawSoftKeys(g1, getString(3), null);
				}
				break;
			}
		}

		// Ve overlay vao man hinh thuc
		if (overlayTimer == 0)
		{
			g.drawImage(overlayBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
			overlayShown = true;
		}
	}

	/**
	 * repaint and serviceRepaints run paint before returning, then the thread yields until 50 ms
	 * have passed since the frame began. When running is false or the MIDlet reference is gone the
	 * loop ends, and the MIDlet is destroyed if it still exists.
	 */
	public final void run()
	{
		long startTime;

		while (running && PicturePuzzle.midlet != null)
		{
			if (!painting)
			{
				startTime = System.currentTimeMillis();

				if (!paused)
				{
					repaint();
					serviceRepaints();
				}

				// Moi khung hinh keo dai khoang 50ms
				try
				{
					// The second test ends the wait if the clock moves backwards and the
					// difference turns negative.
					while (System.currentTimeMillis() - startTime < 50 && System.currentTimeMillis() - startTime >= 0)
					{
						Thread.yield();
					}
				}
				catch (Exception ex)
				{
				}

				// Giai phong bo nho khi con it
				if (Runtime.getRuntime().freeMemory() < 150000)
				{
					// Checked once per frame against 150000 free bytes.
					System.gc();
				}
			}
		}

		if (PicturePuzzle.midlet != null)
		{
			PicturePuzzle.midlet.destroyApp(true);
		}
	}

	/**
	 * A failed logo load leaves logoImage null. The 4000 ms timer starts only when no timer is
	 * running, so entering again does not restart it.
	 */
	private static void showLogo()
	{
		try
		{
			logoImage = Image.createImage("/logo.png");
		}
		catch (Exception ex)
		{
		}

		if (timerState == 0)
		{
			timeLimit = 4000;
			startTime = System.currentTimeMillis();
			timerState = 1;
		}
	}

	private static void updateLanguage()
	{
		updateCursor();

		// Chon lenh
		if (consumeKey(KEY_SOFT_LEFT_MASK | KEY_FIRE_MASK | KEY_NUM5_MASK))
		{
			// Strings 36 and 37 select languages 0 and 1; the sound choice screen follows.
			switch (languageIds[cursor])
			{
				case 36: language = 0; break;
				case 37: language = 1; break;
			}
			nextScreen = 1;
		}
	}

	private static void updateSoundChoice()
	{
		updateCursor();

		// Chon lenh
		if (consumeKey(KEY_SOFT_LEFT_MASK | KEY_FIRE_MASK | KEY_NUM5_MASK))
		{
			// Then the main menu loads through the loading screen, whose first step clears the
			// logo for fromScreen 1.
			switch (soundChoiceIds[cursor])
			{
				case 0: soundOn = true;  break;
				case 1: soundOn = false;  break;
			}
			fromScreen = screenId;
			lastScreen = 2;
			nextScreen = 3;
		}
	}

	/**
	 * Selections are handled by menu string id. Only the exit entry opens an overlay here, so a
	 * confirm on a later frame stops looping music and destroys the MIDlet, and a cancel only
	 * replays the soft-key slide.
	 */
	private void updateMainMenu()
	{
		advanceAnimation();
		updateCursor();

		if (introStep <= 46) introStep++;
		// Chon lenh
		if (consumeKey(KEY_SOFT_LEFT_MASK | KEY_FIRE_MASK | KEY_NUM5_MASK))
		{
			switch (mainMenuIds[cursor])
			{
				case 5:         // Bat dau
					// Starting a game goes through the loading screen with lastScreen 4, which
					// first frees the splash images and menu music.
					fromScreen = screenId;
					lastScreen = 4;
					nextScreen = 3;
					break;

				// Opens a fixed address with platformRequest, waits 200 ms and then calls
				// notifyDestroyed, also when the request threw.
				case 7:
					String url = "http://wap.example";

					if (url.length() > 0)
					{
						try
						{
							PicturePuzzle.midlet.platformRequest(url);
							Thread.sleep(200);
						}
						catch (Exception ex){}

						PicturePuzzle.midlet.notifyDestroyed();
					}
					break;

				case 8:	 // Options
					returnScreen = 2;
					nextScreen = 7;
					break;

				case 9:	 // Help
					returnScreen = 2;
					nextScreen = 6;
					break;

				case 10:	// Gioi thieu
					nextScreen = 8;
					break;

				case 11:	// Thoat khoi game
					showMessage(23, 0, 1);
					break;

				case 41:	// Bang ky luc
					returnScreen = 2;
					nextScreen = 9;
					break;
			}
		}

		if (overlayResult == KEY_SOFT_LEFT_MASK)
		{
			overlayResult = -1;

			switch (mainMenuIds[cursor])
			{
				case 11: // Exit
					if (PicturePuzzle.midlet != null)
					{
						stopLoopingSounds();
						PicturePuzzle.midlet.destroyApp(true);
					}
					break;
			}
		}
		else if (overlayResult == KEY_SOFT_RIGHT_MASK)
		{
			overlayResult = -1;
			slideTimer = 11;
		}
	}

	/**
	 * A timed step is taken when the frame counter passes progress*20/targetCount; with
	 * targetCount 4 the steps fall on frames 1, 6, 11, 16 and 21. Step 1 frees the old screen's
	 * assets, and the switch on lastScreen does the work for the new step.
	 */
	private static void updateLoading()
	{
		if (progress > targetCount)
		{
			// Past the timed steps any latched key adds one step. The puzzle finishes at step 6,
			// one beyond its wait point of 5, so it waits for a key; the main menu and records
			// finish at step 3 as soon as it is reached.
			boolean keyPress = latchedKeys != 0;

			frameTimer = (frameTimer + 1) % 30;

			if (keyPress) progress++;
		}
		else
		{
			// Tang thanh load theo thoi gian
			if (++frameTimer > progress * 20 / targetCount)
			{
				progress++;
			}
			else
			{
				return;
			}
		}


		// The old screen's resources are dropped, and its players closed, in the first step, before
		// the new screen's assets load, so both sets are never held at once.
		if (progress == 1) // Huy cac media
		{
			switch (fromScreen)
			{
				case 1: logoImage = null; break;
				case 2:
					splashImage = null;
					splashImage2 = null;
					if (players[0] != null) players[0].close();
					players[0] = null;
					break;
				case 4:
				case 5:
					boardImage = null;
					tileFrameImage = null;
					pictureImages = null;
					for (int i = 1; i < 4; i++) if (players[i] != null) players[i].close();
					players[1] = null;
					players[2] = null;
					players[3] = null;
					break;
			}
		}

		switch (lastScreen)
		{
			case 2:   // Tai nen roi sang main menu
			{
				switch (progress)
				{
					case 1:
						try
						{
							splashImage = Image.createImage("/splash.png");
							splashImage2 = Image.createImage("/splash2.png");
						}
						catch (Exception ex)
						{
							System.out.println("Load splash img error !!!!");
						}
						break;

					case 2:
						loadSound(0);
						break;

					case 3:
						// Done
						nextScreen = 2;
						break;
				}
			}
			break;

			case 4:   // Tai nen roi sang man hinh xep hinh
			{
				switch (progress)
				{
					case 1:
						try
						{
							boardImage     = Image.createImage("/board.png");
							tileFrameImage = Image.createImage("/50x50.png");
						}
						catch (Exception ex)
						{
							System.out.println("Loading background image error !");
						}
						break;
					case 2:  // Tai picture
						if (pictureImages == null)
						{
							pictureImages = new Image[25];
						}

						// All 25 pictures load in one step; a failure stops the loop and leaves
						// the later entries null.
						try { for (int i = 0; i < 25; i++) { pictureImages[i] = Image.createImage("/pic" + i + ".png"); } }
						catch (Exception ex) { System.out.println("Loading pictures error"); }
						break;
					case 3:

						loadSound(1);
						loadSound(2);
						loadSound(3);
						break;
					case 4: // Khoi tao bien tam
						// The board exists only after this step, so the puzzle screen is always
						// reached through this loading path first.
						board = new int[4][4];
						break;
					case 6:  // Done
						nextScreen = 4;
						break;

				}
			}
			break;

			case 9:   // Luu ky luc roi sang man hinh xem diem
			{
				switch (progress)
				{
					case 1:
						break;
					case 2:  // Ghi len
						saveRecords();
						break;
					case 3:  // Done
						nextScreen = 9;
						break;
				}
			}
			break;
		}
	}

	/**
	 * Puzzle state machine on puzzleStage: 0 shows the chosen picture, 1 scatters and regathers
	 * the tiles, 2 is play, 3 the win sequence and 4 a swipe to the next or previous picture. Each
	 * stage uses frameTimer as its own counter and sets it on entry.
	 */
	private void updatePuzzle()
	{
		switch (puzzleStage)
		{
			case 0: // Hien thi picture
			{
				// The first 80 frames only run the reveal that paintPuzzle draws; input is ignored
				// until it ends.
				if (frameTimer < 80)
				{
					frameTimer++;
					return;
				}

				// The banner moves 2 px per frame and wraps after the screen width plus its own
				// width, so it enters at the right edge and leaves fully at the left.
				scrollX = (scrollX + 2) % (240 + TextRenderer.getWidth(getString(17)));


				// In demo mode the game starts by itself as soon as the reveal ends.
				if (consumeKey(KEY_SOFT_RIGHT_MASK | KEY_NUM5_MASK | KEY_FIRE_MASK) || demoMode)
				{
					try
					{
						tileSprite    = new ImageTiles(pictureImages[pictureIndex], 50, 50);
					}
					catch (Exception ex)
					{
						System.out.println("Loading picture image error !");
					}

					frameTimer	  = 0;

					// Tiles start on their solved grid: index i is column i%4 and row i/4, 50 px
					// apart from the board origin (19, 61).
					tilePositions = new int[16][2];
					for (int i = 0; i < 16; i++)
					{
						tilePositions[i][0] = 19 + i % 4 * 50;
						tilePositions[i][1] = 61 + i / 4 * 50;
					}

					for (int x = 0; x < 4; x++)
					{
						for (int y = 0; y < 4; y++)
						{
							board[x][y] = solvedBoard[x][y];
						}
					}
					// The solved layout with the lower right cell blank is scrambled by
					// shuffleBoard through legal slides only, so every game stays solvable.
					board[3][3] = -1;
					blankPos = 15;

					if (demoMode)
					{
						// Import bang
						randomChoice = randomInt(2);
						// Demo tables hold indices that columnMajorOrder turns into tile numbers,
						// with -1 for the blank; blankPos is fixed at 15, so the tables keep their
						// -1 in the lower right cell.
						int[][] table = randomChoice == 0 ? firstDemoBoard : secondDemoBoard;
						blankPos = 15;

						for (int x = 0; x < 4; x++)
						{
							for (int y = 0; y < 4; y++)
							{
								if (table[x][y] != -1)
								{
									board[x][y] = columnMajorOrder[table[x][y]];
								}
								else
								{
									board[x][y] = -1;
								}
							}
						}
						demoStep = 0;
					}
					else
					{
						shuffleBoard(200);
					}

					puzzleStage = 1;
				}
				else if (consumeKey(KEY_LEFT_MASK | KEY_NUM4_MASK))
				{
					frameTimer  = 0;
					swipeDirection    = -1;
					puzzleStage = 4;
				}
				else if (consumeKey(KEY_RIGHT_MASK | KEY_NUM6_MASK))
				{
					frameTimer  = 0;
					swipeDirection    = 1;
					puzzleStage = 4;
				}
				// Phim mem: Sang menu chon
				else if (consumeKey(KEY_SOFT_LEFT_MASK))
				{
					stopLoopingSounds();
					nextScreen = 5;
				}
			}
			break;

			case 1: // Mo dau play
			{
				// For 15 frames each tile moves by its dragOffsets step; at frame 15 all tiles
				// jump to pieceOffsets positions and move back by the same steps for 15 frames.
				// Until frame 15 paintPuzzle draws the unshuffled cells, then the shuffled board.
				if (frameTimer < 15)
				{
					for (int i = 0; i < 16; i++)
					{
						tilePositions[i][0] -= dragOffsets[i][0];
						tilePositions[i][1] -= dragOffsets[i][1];
					}
					frameTimer++;
				}
				else if (frameTimer < 30)
				{
					if (frameTimer == 15) // Khoi tao vi tri
					{
						for (int i = 0; i < 16; i++)
						{
							tilePositions[i][0] = 19 + pieceOffsets[i][0] * 50;
							tilePositions[i][1] = 61 + pieceOffsets[i][1] * 50;
						}
					}

					for (int i = 0; i < 16; i++)
					{
						tilePositions[i][0] += dragOffsets[i][0];
						tilePositions[i][1] += dragOffsets[i][1];
					}
					frameTimer++;
				}
				else
				{
					// When the animation ends the play state is reset; the clock starts only
					// outside demo mode, with timeLimit -1 so the logo delay test never applies.
					frameTimer = 0;
					hintMode   = false;
					scrollX = 0;
					showKeyHints = true;
					moveDirection = -1;
					elapsedSeconds = 0;

					solved       = false;
					sequenceStep = 0;
					puzzleStage  = 2;

					newRecord = false;
					slideTimer = 11;

					startTime = 0;
					timerState = 0;

					if (!demoMode) // Bat dau tinh gio khi choi thuong
					{
						startTime = System.currentTimeMillis();
						timeLimit = -1;
						timerState = 1;
					}
				}
			}
			break;

			case 2: // Dang choi
			{
				// Codes are the key codes of the keys read. 58 means none of these this frame and
				// neither advances nor resets the sequence.
				int command = 0;

				// Nhan chuoi phim bi mat
				if (consumeKey(KEY_POUND_MASK))
				{
					command = KEY_POUND;
				}
				else if (consumeKey(KEY_NUM1_MASK))
				{
					command = KEY_NUM1;
				}
				else if (consumeKey(KEY_NUM3_MASK))
				{
					command = KEY_NUM3;
				}
				else if (consumeKey(KEY_NUM7_MASK))
				{
					command = KEY_NUM7;
				}
				else if (consumeKey(KEY_NUM9_MASK))
				{
					command = KEY_NUM9;
				}
				else
				{
					command = 58;
				}

				if (command == secretKeySequence[sequenceStep])
				{
					sequenceStep++;
				}
				else if (command != 58) // Go sai phim thi lam lai tu dau
				{
					sequenceStep = 0;
				}

				if (sequenceStep == secretKeySequence.length)
				{
					solved = true;
				}

				// Every non-blank cell must match solvedBoard; the blank then sits in the one cell
				// left.
				boolean win = true;
				for (int x = 0; win && x < 4; x++)
				{
					for (int y = 0; y < 4; y++)
					{
						if (board[x][y] != -1 && board[x][y] != solvedBoard[x][y])
						{
							win = false;
							break;
						}
					}
				}

				if (!win && !solved)
				{
					if (!hintMode)
					{
						// The hint banner scrolls while hints are on; afterwards it scrolls only
						// until scrollX wraps below 2, then stops and paintPuzzle hides it.
						if (showKeyHints)
							scrollX = (scrollX + 2) % (240 + TextRenderer.getWidth(getString(25)));
						else if (scrollX > 1)
							scrollX = (scrollX + 2) % (240 + TextRenderer.getWidth(getString(25)));
					}

					// Truot o
					if (moveDirection != -1)
					{
						// frameTimer rises by two per frame, so drawBoard's offset 10*frameTimer/2
						// grows 10 px a frame and reaches one cell, 50 px, on the fifth frame; the
						// sixth frame moves the tile in board, ends the slide and leaves
						// frameTimer at 1. The first finished slide also turns the key hints off.
						frameTimer++;
						if (frameTimer >= 10)
						{
							if (showKeyHints) showKeyHints = false;

							board[blankPos / 4][blankPos % 4] = board[targetPos / 4][targetPos % 4];
							board[targetPos / 4][targetPos % 4] = -1;
							blankPos = targetPos;
							targetPos = -2;
							frameTimer = 0;
							moveDirection = -1;
						}

						// Moi khung truot bo dem tang them mot buoc
						frameTimer++;
					}
					else
					{
						if (demoMode)
						{
							// Soft right turns the demo into a normal game, back at the picture
							// view of the same picture.
							if (consumeKey(KEY_SOFT_RIGHT_MASK))
							{
								demoMode 	= false; // Sang che do choi thuong
								puzzleStage = 0;
								scrollX 		= 0;
								frameTimer  		= 0;
								slideTimer		= 11;
								return;
							}

							frameTimer = 0;
							int[] sequence = randomChoice == 0 ? firstDemoMoves : secondDemoMoves;
							// Auto mode feeds the next preset direction each time a slide ends.
							// Nothing bounds demoStep here, so the chosen sequence has to reach
							// the solved board before its end.
							moveDirection = sequence[demoStep];
							tryMove(sequence[demoStep++]);
						}
						else
						{
							// Xu ly nut len xuong
							if (consumeKey(KEY_UP_MASK | KEY_NUM2_MASK) && !hintMode)
							{
								// Direction 0 slides the tile below the blank up into it; at an
								// edge tryMove returns false and no slide starts. The press is
								// used up before the hint test, so in hint mode it is discarded.
								if (tryMove(0))
								{
									frameTimer = 0;
									moveDirection = 0;
								}
							}
							else if (consumeKey(KEY_DOWN_MASK | KEY_NUM8_MASK) && !hintMode)
							{
								if (tryMove(1))
								{
									frameTimer = 0;
									moveDirection = 1;
								}
							}
							else if (consumeKey(KEY_LEFT_MASK | KEY_NUM4_MASK) && !hintMode)
							{
								if (tryMove(2))
								{
									frameTimer = 0;
									moveDirection = 2;
								}
							}
							else if (consumeKey(KEY_RIGHT_MASK | KEY_NUM6_MASK) && !hintMode)
							{
								if (tryMove(3))
								{
									frameTimer = 0;
									moveDirection = 3;
								}
							}
							// Xu ly phim soft key
							else if (consumeKey(KEY_SOFT_LEFT_MASK))
							{
								// Pausing stops the game music and the clock; resume in the select
								// menu restores both.
								stopLoopingSounds();
								markPauseStart();
								nextScreen = 5; // Sang menu chon
							}
							else if (consumeKey(KEY_SOFT_RIGHT_MASK))
							{
								// Xu ly phim bat tat tro choi
								if (demoMode)
								{
									demoMode 	= false; // Sang che do choi thuong
									puzzleStage = 0;
									scrollX 		= 0;
									frameTimer  		= 0;
									slideTimer		= 11;
									return;
								}

								// Hint mode shows the whole picture and blocks sliding until
								// toggled off.
								hintMode = !hintMode;
							}
						}
					}
				}
				else
				{
					// Only a normal game records a time; a solved demo just ends demo mode.
					if (!demoMode)
					{
						elapsedSeconds = elapsedTime() / 1000; // Tinh thoi gian
						boolean newScore = false;

						// Kiem tra ky luc
						for (int i = 0; i < 5; i++)
						{
							// The first place that is empty or slower takes the time, later places
							// move down one and the last drops out: with times 30, 45, -1, -1, -1
							// and 40 s, place 1 becomes 40 with a null name and 45 moves to place
							// 2. A time equal to a stored one goes below it.
							if (bestTimes[i] == -1 || bestTimes[i] > elapsedSeconds)
							{
								// Day cac ky luc cu xuong
								for (int j = 4; j > i; j--)
								{
									bestTimes[j] = bestTimes[j - 1];
									bestNames[j] = bestNames[j - 1];
								}

								bestTimes[i] = (int)elapsedSeconds;
								bestNames[i] = null;
								newScore  = true;
								break;
							}
						}

						newRecord = newScore;
					}
					else
					{
						demoMode = false;
					}

					frameTimer  = 0;
					puzzleStage = 3;

					stopSound(1);
					playSound(2);
				}
			}
			break;

			case 3: // Win
			{
				// The win effects take 110 frames; at frame 109 the soft-key bar is set to slide
				// in as the final text appears.
				if (frameTimer < 110)
				{
					// Hien overlay
					if (frameTimer == 109)
						slideTimer = 11;

					frameTimer++;
					return;
				}
				else
				{
					if (newRecord)
					{
						// With a new record, 20 more frames pass, then the name entry is cleared
						// and the record overlay opens with its own music; returnScreen 4 lets the
						// records screen lead back to the puzzle.
						if (frameTimer < 130)
						{
							frameTimer++;
							return;
						}

						// Khoi tao tat ca
						nameCursor		= 0;
						nameChars 		= new char[] { ':', ':', ':', ':', ':', ':', ':', ':', ':' };
						nameBlink 		= -1;
						letterIndex 	= -1;
						lastKey    		= 0;

						returnScreen = 4;
						showMessage(43, 42, 45);
						stopSound(2);
						playSound(3);
						return;
					}

					// Choi lai
					if (consumeKey(KEY_SOFT_LEFT_MASK))
					{
						scrollX        	= 0;
						puzzleStage 	= 0;
						frameTimer  	   	= 0;
						slideTimer		= 11;
						// Play again rewinds the game track before restarting it, and frameTimer 0
						// makes stage 0 run its full reveal.
						try { players[1].setMediaTime(0L); } catch (Exception ex){}
						playSound(1);
					}
					else if (consumeKey(KEY_SOFT_RIGHT_MASK))
					{
						showMessage(24, 0, 1);
					}
				}

				// Only the main-menu question opens an overlay result in this stage, so a confirm
				// loads the main menu and frees the puzzle assets (fromScreen 4).
				if (overlayResult == KEY_SOFT_LEFT_MASK)
				{
					overlayResult = -1;
					fromScreen = screenId;
					lastScreen = 2;
					nextScreen = 3;
				}
				else if (overlayResult == KEY_SOFT_RIGHT_MASK)
				{
					overlayResult = -1;
					slideTimer = 11;
				}
			}
			break;

			case 4: // Slide preview
			{
				if (frameTimer < 10)
				{
					scrollX = (scrollX + 2) % (240 + TextRenderer.getWidth(getString(17)));
					frameTimer++;
					return;
				}

				// The index wraps between 0 and 24 for the 25 pictures; frameTimer 80 returns to
				// stage 0 with its reveal already done.
				pictureIndex += swipeDirection;

				if (pictureIndex >= 25) pictureIndex = 0;

				if (pictureIndex < 0) pictureIndex = 24;

				swipeDirection  = 0;
				frameTimer = 80;
				puzzleStage = 0;
			}
			break;
		}
	}

	private void paintPuzzle(Graphics g)
	{
		switch (puzzleStage)
		{
			// Hien thi picture
			case 0:
			{
				drawFrame(g);
				g.drawImage(pictureImages[pictureIndex], 19, 61, Graphics.LEFT | Graphics.TOP);

				// The reveal grows 4 px per frame: until frame 40 a centred black band narrows to
				// nothing over the dimmed picture, then the dimming withdraws into top and bottom
				// strips that vanish at frame 80.
				int delta = frameTimer << 2;
				g.setColor(0x0000);

				if (delta < 160)
				{
					ScreenEffects.drawFadeBars(g, 0, 0, 240, 320, 0, 50);
					g.fillRect(0, delta, 240, 320 - (delta << 1));
				}
				else
				{
					int bx = 160 - (delta - 160);
					g.setClip(0, 0, 240, bx);
					ScreenEffects.drawFadeBars(g, 0, 0, 240, 320, 0, 50);
					g.setClip(0, 160 + (delta - 160), 240, bx);
					ScreenEffects.drawFadeBars(g, 0, 0, 240, 320, 0, 50);
				}

				if (frameTimer >= 80)
				{
					final int textY		    = (22 - TextRenderer.getLineHeight()) / 2 + 1;
					final int textCenterY  = textY + 22;
					final int arrowY		= textCenterY + 5;

					g.setClip(0, 0, 240, 320);
					g.setColor(0xff8040);
					g.fillRect(0, 0, 240, 22);
					g.setColor(0x44c1);
					g.fillRect(0, 2, 240, 18);

					TextRenderer.drawText(g, getString(17), 240 - scrollX, textY, ALIGN_LEFT);
					// The arrows move 5 px in or out every 10 px of scroll, which is five frames.
					drawArrowButton(g, 100 + ((scrollX % 20) > 10 ? 0 : 5), arrowY, 2);
					drawArrowButton(g, 140 - ((scrollX % 20) > 10 ? 0 : 5), arrowY, 3);
					TextRenderer.drawText(g, "" + (pictureIndex + 1), 120, textCenterY, ALIGN_CENTER);

					drawSoftKeys(g, getString(18), getString(13));
				}
			}
			break;

			case 1: // Mo dau game
				drawFrame(g);
				if (frameTimer < 15)
				{
					for (int i = 0; i < 16; i++)
					{
						// Screen slot i (column i%4, row i/4) shows cell i%4*4 + i/4, the same
						// column*4+row numbering the board uses.
						tileSprite.drawCell(g, i % 4 * 4 + i / 4, tilePositions[i][0], tilePositions[i][1], 0);
					}
				}
				else
				{
					for (int i = 0; i < 16; i++)
					{
						if (board[i % 4][i / 4] == -1) continue;

						tileSprite.drawCell(g, board[i % 4][i / 4], tilePositions[i][0], tilePositions[i][1], 0);
						g.drawImage(tileFrameImage, tilePositions[i][0], tilePositions[i][1], Graphics.LEFT | Graphics.TOP);
					}
				}
				break;

			case 2: // Choi game
			{
				drawFrame(g);
				if (hintMode)
				{
					g.drawImage(tileSprite.getImage(), 19, 61, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					drawBoard(g, board, 19, 61);
				}

				long elapsedMillis = elapsedTime();
				if (elapsedMillis != -1)
				{
					TextRenderer.drawText(g, formatTime(elapsedMillis / 1000), 54, 27, ALIGN_LEFT);
				}

				if (hintMode)
				{
					drawSoftKeys(g, getString(18), getString(19));
					return;
				}
				else if (showKeyHints)
				{
					if (moveDirection == -1)
					{
						// Each neighbour of the blank gets a badge with the digit that slides it
						// in and an arrow toward the blank: 6 on the left neighbour, 4 on the
						// right, 8 above and 2 below.
						int bx = blankPos / 4, by = blankPos % 4;

						if (bx - 1 >= 0)
						{
							int x = (bx - 1) * 50 + 25 + 19 - 11;
							int y = by * 50 + 25 + 61 - 11;
							g.setColor(0x000000);
							g.fillRect(x + 4, y + 4, 22, 22);
							g.setColor(0x0632ac);
							g.fillRect(x, y, 22, 22);
							g.setColor(0x82aaff);
							g.fillRect(x + 2, y + 2, 18, 18);
							TextRenderer.drawText(g, "6", x + 10, y + 5, ALIGN_CENTER);
							drawArrowButton(g, x + 25 - 5 + 11, y + 11, 3);
						}

						if (bx + 1 < 4)
						{
							int x = (bx + 1) * 50 + 25 + 19 - 11;
							int y = by * 50 + 25 + 61 - 11;
							g.setColor(0x000000);
							g.fillRect(x + 4, y + 4, 22, 22);
							g.setColor(0x0632ac);
							g.fillRect(x, y, 22, 22);
							g.setColor(0x82aaff);
							g.fillRect(x + 2, y + 2, 18, 18);
							TextRenderer.drawText(g, "4", x + 10, y + 5, ALIGN_CENTER);
							drawArrowButton(g, x - 25 + 5 + 11, y + 11, 2);
						}

						if (by - 1 >= 0)
						{
							int x = bx * 50 + 25 + 19 - 11;
							int y = (by - 1) * 50 + 25 + 61 - 11;
							g.setColor(0x000000);
							g.fillRect(x + 4, y + 4, 22, 22);
							g.setColor(0x0632ac);
							g.fillRect(x, y, 22, 22);
							g.setColor(0x82aaff);
							g.fillRect(x + 2, y + 2, 18, 18);
							TextRenderer.drawText(g, "8", x + 10, y + 5, ALIGN_CENTER);
							drawArrowButton(g, x + 11, y + 25 - 5 + 11, 1);
						}

						if (by + 1 < 4)
						{
							int x = bx * 50 + 25 + 19 - 11;
							int y = (by + 1) * 50 + 25 + 61 - 11;
							g.setColor(0x000000);
							g.fillRect(x + 4, y + 4, 22, 22);
							g.setColor(0x0632ac);
							g.fillRect(x, y, 22, 22);
							g.setColor(0x82aaff);
							g.fillRect(x + 2, y + 2, 18, 18);
							TextRenderer.drawText(g, "2", x + 10, y + 5, ALIGN_CENTER);
							drawArrowButton(g, x + 11, y - 25 + 5 + 11, 0);
						}
					}
					else
					{
						// During a slide only the badge of the moving tile is drawn, at the cell
						// it started from.
						drawMoveHint(g, moveDirection);
					}
				}

				if (showKeyHints || scrollX > 1)
				{
					g.setClip(0, 0, 240, 320);
					g.setColor(0xff8040);
					g.fillRect(0, 0, 240, 22);
					g.setColor(0x44c1);
					g.fillRect(0, 2, 240, 18);
					TextRenderer.drawText(g, getString(25), 240 - scrollX, (22 - TextRenderer.getLineHeight()) / 2 + 1, ALIGN_LEFT);
				}

				if (demoMode)
				{
					drawSoftKeys(g, null, getString(51));
				}
				else
				{
					drawSoftKeys(g, getString(18), getString(22));
				}
			}
			break;

			case 3: // Win screen
			{
				drawFrame(g);
				g.drawImage(tileSprite.getImage(), 19, 61, Graphics.LEFT | Graphics.TOP);
				TextRenderer.drawText(g, formatTime(elapsedSeconds), 54, 27, ALIGN_LEFT);

				int stage = frameTimer - 64;
				int stage2 = stage - 32;

				// Hieu ung puzzle noi
				if (frameTimer < 64)
				{
					// For 64 frames a white layer over the picture fades by 4 a frame, from 256 at
					// frame 0 down to 4 at frame 63.
					ScreenEffects.drawWhiteOverlay(g, 19, 61, 200, 200, 255 - 8 * frameTimer / 2 + 1);
				}
				// Thanh ngang mo rong
				else if (frameTimer < 96)
				{
					// From frame 64 the dim bar across y 145..175 shows through a clip around y
					// 160 that grows 1 px per frame.
					g.setClip(0, 160 - (stage / 2), 240, stage);
					ScreenEffects.drawFadeBars(g, 0, 145, 240, 30, 0, 50);
				}
				// Hien chu
				else if (frameTimer < 110)
				{
					ScreenEffects.drawFadeBars(g, 0, 145, 240, 30, 0, 50);

					String srcStr = getString(15);
					String dstStr = "";
					String spaces = "";
					// The letters close up: (14 - stage2)/2 spaces go between them, 7 at frame 96
					// and none at frame 109.
					for (int i = 0; i < (14 - stage2) / 2; i++)
					{
						spaces += " ";
					}

					for (int i = 0; i < srcStr.length() - 1; i++)
					{
						dstStr += srcStr.charAt(i) + spaces;
					}

					dstStr += srcStr.charAt(srcStr.length() - 1);
					TextRenderer.drawText(g, dstStr, 120, 160 - TextRenderer.getLineHeight() / 2, ALIGN_CENTER);
				}
				// Hien popup ket thuc
				else
				{
					ScreenEffects.drawFadeBars(g, 0, 145, 240, 30, 0, 50);
					TextRenderer.drawText(g, getString(15), 120, 160 - TextRenderer.getLineHeight() / 2, ALIGN_CENTER);
					if (!newRecord) drawSoftKeys(g, getString(20), getString(11));
				}
			}
			break;

			case 4:
			{
				drawFrame(g);
				if (frameTimer < 10)
				{
					// Passes (frameTimer + 4)/2, which goes from 2 on the first frame to 6 on the
					// tenth.
					ScreenEffects.drawPixelated(g, pictureImages[pictureIndex], 19, 61, (frameTimer + 4) / 2);
				}
				else
				{
					g.drawImage(pictureImages[pictureIndex], 19, 61, Graphics.LEFT | Graphics.TOP);
				}
				g.setClip(0, 0, 240, 320);

				final int textY        = (22 - TextRenderer.getLineHeight()) / 2 + 1;
				final int textCenterY  = textY + 22;
				final int arrowY       = textCenterY + 5;

				g.setColor(0xff8040);
				g.fillRect(0, 0, 240, 22);
				g.setColor(0x44c1);
				g.fillRect(0, 2, 240, 18);

				if (swipeDirection == -1) drawArrowButton(g, 100, arrowY, 2);
				if (swipeDirection == 1) drawArrowButton(g, 140, arrowY, 3);
				TextRenderer.drawText(g, "" + (pictureIndex + 1), 120, textCenterY, ALIGN_CENTER);

				TextRenderer.drawText(g, getString(17), 240 - scrollX, textY, ALIGN_LEFT);

				drawSoftKeys(g, getString(18), getString(13));
			}
			break;
		}
	}

	/**
	 * frameTimer -999 marks a reset confirmed on the previous frame: the table is cleared and
	 * saved at the start of this update, after paintOptions showed its notice for one frame.
	 * updateCursor leaves -999 alone because it lies outside both of its ranges.
	 */
	private void updateOptions()
	{
		// Xoa toan bo ky luc sau khi da xac nhan
		if (frameTimer == -999)
		{
			for (int i = 0; i < 5; i++)
			{
				bestNames[i] = "........";
				bestTimes[i] = -1;
			}
			saveRecords();
			frameTimer = 0;
			slideTimer = 11;
		}

		advanceAnimation();
		updateCursor();

		if (consumeKey(KEY_SOFT_LEFT_MASK | KEY_FIRE_MASK | KEY_NUM5_MASK))
		{
			switch (optionIds[cursor])
			{
				case 32:		// Bat/tat sound
					if (soundOn)
					{
						soundOn = false;
						stopLoopingSounds();
					}
					else
					{
						soundOn = true;
						// Music comes back only when options were opened from the main menu, whose
						// track is slot 0; from the select menu the game track waits for resume.
						if (returnScreen == 2)
						{
							playSound(0);
						}
					}
					break;

				case 35: 		// Doi ngon ngu
					if (language == 0)
						language = 1;
					else
						language = 0;
					break;

				case 39: 		// Am luong
					// Volume cycles 1 to 5, so 3 becomes 4 and 5 wraps to 1; the level is 20 per
					// step and is applied at once to every loaded player.
					volumeLevel = (volumeLevel % 5) + 1;
					for (int i = 0; i < players.length; i++)
					{
						if (players[i] != null)
						{
							((VolumeControl)players[i].getControl("VolumeControl")).setLevel(20 * volumeLevel);
						}
					}
					break;

				case 46: 		// Reset Highscores
					showMessage(47, 0, 1);
					break;
			}
		}
		else if (consumeKey(KEY_SOFT_RIGHT_MASK))
		{
			// Soft right goes back to the screen that opened options.
			nextScreen = returnScreen;
			returnScreen = -1;
		}

		if (overlayResult == KEY_SOFT_LEFT_MASK)
		{
			// Only the reset entry opens an overlay on this screen.
			switch (optionIds[cursor])
			{
				case 46: // Reset Records
					frameTimer = -999;
					break;
			}

			overlayResult = -1;
		}
		else if (overlayResult == KEY_SOFT_RIGHT_MASK)
		{
			overlayResult = -1;
			slideTimer = 11;
		}
	}

	private void paintOptions(Graphics g)
	{
		drawBackdrop(g);
		g.setClip(0, 0, 240, 320);

		g.setColor(0xa346ff);
		g.fillRect(0, 12, 240, 22);
		g.setColor(0x3f007d);
		g.fillRect(0, 14, 240, 18);
		TextRenderer.drawText(g, getString(8), 120, 18, ALIGN_CENTER);

		// Gia tri hien thi canh moi lenh
		String[] values = new String[optionIds.length];
		// Values are placed by finding each entry's text in the list, so they follow their entries
		// if optionIds is reordered.
		values[indexOfText(optionIds, getString(32))] = soundOn ? getString(33) : getString(34);
		values[indexOfText(optionIds, getString(39))] = volumeLevel + "";
		values[indexOfText(optionIds, getString(35))] = language == 0 ? getString(36) : getString(37);

		drawListWithValues(g, optionIds, values, 70, 150, ALIGN_LEFT);
		drawSoftKeys(g, getString(3), getString(4));

		// Thong bao dang xoa ky luc
		if (frameTimer == -999)
		{
			// Repeats the overlay box at its raised height 229, for the one frame between the
			// confirm and the reset.
			ScreenEffects.drawFadeBars(g, 0, 0, 240, 320, 0, 50);
			g.setClip(2, 229, 226, 10);
			g.setColor(0xa346ff);
			g.drawRect(2, 229, 236, 70);
			g.drawRect(3, 230, 234, 68);
			g.setColor(0x3f007d);
			g.fillRect(4, 231, 233, 67);
			g.setClip(2, 239, 237, 219);
			g.setColor(0xa346ff);
			g.drawRect(2, 229, 236, 70);
			g.drawRect(3, 230, 234, 68);
			g.setColor(0x3f007d);
			g.fillRect(4, 231, 233, 67);
			g.setClip(0, 0, 240, 320);
			g.setColor(0xa346ff);
			g.fillTriangle(228, 229, 228, 239, 238, 239);
			TextRenderer.drawText(g, getString(48), 120, 229 + (70 - TextRenderer.getLineHeight()) / 2, ALIGN_CENTER);
			drawSoftKeys(g, null, null);
		}
	}

	/**
	 * The page slides in for 11 frames, then frameTimer cycles 11..20 to bob the arrows; up and
	 * down step through 7 pages with wrap.
	 */
	private void updateHelp()
	{
		advanceAnimation();

		if (frameTimer < 11)
		{
			frameTimer++;
		}
		else
		{
			frameTimer = (frameTimer - 11 + 1) % 10 + 11;
		}

		// Quay lai man hinh truoc
		if (consumeKey(KEY_SOFT_RIGHT_MASK))
		{
			nextScreen = returnScreen;
			returnScreen = -1;
			return;
		}

		if (consumeKey(KEY_UP_MASK | KEY_NUM2_MASK))
		{
			helpPage--;

			if (helpPage < 0) helpPage = 6;
		}
		else if (consumeKey(KEY_DOWN_MASK | KEY_NUM8_MASK))
		{
			helpPage = (helpPage + 1) % 7;
		}
	}

	private void paintHelp(Graphics g)
	{
		drawBackdrop(g);

		g.setColor(0xa346ff);
		g.fillRect(0, 12, 240, 22);
		g.setColor(0x3f007d);
		g.fillRect(0, 14, 240, 18);
		TextRenderer.drawText(g, getString(9), 120, 18, ALIGN_CENTER);

		final int HELP_TEXT_WIDTH    = 210;
		final int helpBaseIndex     = 25;
		final int arrowOffset	    = 40;

		// Page texts are string ids 25 to 31 for pages 0 to 6.
		String text = getString(helpBaseIndex + helpPage);
		// The line count centres the wrapped block: its top is (320 - lines*(lineHeight+4))/2, and
		// the arrows sit 40 px above and below it.
		int	lines   = TextRenderer.wrap(text, HELP_TEXT_WIDTH).length;

		if (frameTimer < 11)
		{
			// During the slide the text moves from x 240 to 120 and the arrows from 0 to 120 over
			// 11 frames.
			drawWrappedText(g, text, 240 - frameTimer * 120 / 11, (320 - lines * (TextRenderer.getLineHeight() + 4)) / 2, HELP_TEXT_WIDTH, ALIGN_CENTER);
			drawArrowButton(g, frameTimer * 120 / 11, (320 - lines * (TextRenderer.getLineHeight() + 4)) / 2 - arrowOffset, 0);
			drawArrowButton(g, frameTimer * 120 / 11, (320 + lines * (TextRenderer.getLineHeight() + 4)) / 2 + arrowOffset, 1);
		}
		else
		{
			drawWrappedText(g, text, 120, (320 - lines * (TextRenderer.getLineHeight() + 4)) / 2, HELP_TEXT_WIDTH, ALIGN_CENTER);
			// The arrows move 4 px outward in the first five frames of each ten-frame cycle.
			drawArrowButton(g, 120, (320 - lines * (TextRenderer.getLineHeight() + 4)) / 2 - arrowOffset - (((frameTimer - 11) / 5) == 0 ? 4 : 0), 0);
			drawArrowButton(g, 120, (320 + lines * (TextRenderer.getLineHeight() + 4)) / 2 + arrowOffset + (((frameTimer - 11) / 5) == 0 ? 4 : 0), 1);
		}

		// Draw page count
		TextRenderer.drawText(g, "(" + (helpPage + 1) + ")", 120, 280, ALIGN_CENTER);
		drawSoftKeys(g, null, getString(4));
	}

	/**
	 * Pause menu reached from the puzzle: resume switches straight back, the random entry starts a
	 * demo game, and restart, main menu and exit first ask through an overlay handled below.
	 */
	private void updateSelect()
	{
		advanceAnimation();
		updateCursor();

		// Chon lenh
		if (consumeKey(KEY_SOFT_LEFT_MASK | KEY_FIRE_MASK | KEY_NUM5_MASK))
		{
			switch (selectMenuIds[cursor])
			{
				case 20: 	// Choi lai
					showMessage(40, 0, 1);
					break;

				case 19: // Tro lai game
					frameTimer = 80;
					playSound(1);
					// setScreen skips the puzzle entry step, so puzzleStage and the board survive;
					// frameTimer 80 lets stage 0 skip its reveal.
					setScreen(4);

					if (timerState == 2)
					{
						// Adding the paused span to startTime makes the clock leave out the time
						// spent in this menu.
						startTime += (System.currentTimeMillis() - pauseStart);
						pauseStart = 0;
						timerState = 1;
					}

					slideTimer = 11;
					break;

				case 21: // Ve menu chinh
					showMessage(24, 0, 1);
					break;

				case 50: 	// Random
					scrollX 		= 0;
					puzzleStage = 0;
					frameTimer = 0;
					// Demo starts on a random picture; setting nextScreen as well makes the puzzle
					// entry step run on the next frame, which resets the stage again and restarts
					// track 1.
					demoMode 	= true;
					demoStep 		= 0;
					pictureIndex = randomInt(25);
					slideTimer	= 11;
					try {players[1].setMediaTime(0L);} catch (Exception ex){}
					playSound(1);
					setScreen(4);
					nextScreen = 4;
					break;

				case 11: // Exit
					showMessage(23, 0, 1);
					break;

				case 8: 	// Options
					returnScreen = 5;
					nextScreen = 7;
					break;

				case 9:	// Help
					returnScreen = 5;
					nextScreen = 6;
					break;
			}
		}

		if (overlayResult == KEY_SOFT_LEFT_MASK)
		{
			overlayResult = -1;

			switch (selectMenuIds[cursor])
			{
				case 20: // Restart
					scrollX = 0;
					puzzleStage = 0;
					frameTimer = 0;
					slideTimer = 11;
					try {players[1].setMediaTime(0L);} catch (Exception ex){}
					playSound(1);
					setScreen(4);
					nextScreen = 4;
					break;

				case 21: // Ve menu chinh
					// The main menu loads through the loading screen, whose first step frees the
					// puzzle assets for fromScreen 5.
					fromScreen = screenId;
					lastScreen = 2;
					nextScreen = 3;
					break;

				case 11: // Exit
					if (PicturePuzzle.midlet != null)
					{
						stopLoopingSounds();
						PicturePuzzle.midlet.destroyApp(true);
					}
					break;
			}
		}
		else if (overlayResult == KEY_SOFT_RIGHT_MASK)
		{
			overlayResult = -1;
			slideTimer = 11;
		}
	}

	private void updateAbout()
	{
		advanceAnimation();

		if (frameTimer < 11) frameTimer++;

		if (consumeKey(KEY_SOFT_RIGHT_MASK))
		{
			// Always returns to the main menu, the screen that opens this one.
			nextScreen = 2;
		}
	}

	private void updateRecords()
	{
		// The counter stops at 40, the end of the rows' slide-in.
		if (frameTimer < 40)
		{
			frameTimer++;
		}
		advanceAnimation();

		// Quay lai man hinh truoc
		if (consumeKey(KEY_SOFT_RIGHT_MASK))
		{
			nextScreen = returnScreen;
			returnScreen = -1;
		}
	}

	private void paintRecords(Graphics g)
	{
		drawBackdrop(g);
		g.setClip(0, 0, 240, 320);

		g.setColor(0xa346ff);
		g.fillRect(0, 12, 240, 22);
		g.setColor(0x3f007d);
		g.fillRect(0, 14, 240, 18);
		TextRenderer.drawText(g, getString(41), 120, 18, ALIGN_CENTER);

		int baseY = 0;
		// baseY starts 240 px low and rises 14 px per frame, and each later row gets 80 px more,
		// so rows arrive one after another; a row stops once its offset goes negative. At frame 20
		// baseY is -40, so row 0 rests and row 1 is still 40 px low.
		if (frameTimer < 40) baseY = 240 - frameTimer * 560 / 40; // Dieu khien hieu ung cac dong truot vao

		for (int i = 0; i < 5; i++)
		{
			// Rows sit 2*(lineHeight+4) apart from y 80; names start at x 30 and times at x 150.
			TextRenderer.drawText(g, (i + 1) + ")  " + bestNames[i], 30, baseY < 0 ? 80 + ((TextRenderer.getLineHeight() + 4) * i << 1) : 80 + ((TextRenderer.getLineHeight() + 4) * i << 1) + baseY, ALIGN_LEFT);
			TextRenderer.drawText(g, bestTimes[i] == -1 ? "?? : ?? : ??" : formatTime(bestTimes[i]), 150, baseY < 0 ? 80 + ((TextRenderer.getLineHeight() + 4) * i << 1) : 80 + ((TextRenderer.getLineHeight() + 4) * i << 1) + baseY, ALIGN_LEFT);

			// Moi dong sau lech them de tao hieu ung truot
			if (frameTimer < 40) baseY += 80;
		}

		drawSoftKeys(g, null, getString(4));
	}

	// ================= drawing =============================

	private static void drawFrame(Graphics g)
	{
		g.setColor(0x1ac2d4);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(boardImage, 5, 45, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Draws each non-blank tile at column*50, row*50 from (x1, y1); the tile at targetPos is
	 * shifted toward the blank by 10*frameTimer/2 px along moveDirection, which updatePuzzle
	 * advances.
	 */
	private static void drawBoard(Graphics g, int[][] board, int x1, int y1)
	{
		int x = 0, y = 0;

		switch (moveDirection)
		{
			case 0: y = -1; break;
			case 1: y = 1; break;
			case 2: x = -1; break;
			case 3: x = 1; break;
		}

		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				if (board[i][j] == -1) continue;

				if (i * 4 + j == targetPos)
				{
					tileSprite.drawCell(g, board[i][j], x1 + i * 50 + 10 * x * frameTimer / 2, y1 + j * 50 + 10 * y * frameTimer / 2, 0);
					g.drawImage(tileFrameImage, x1 + i * 50 + 10 * x * frameTimer / 2, y1 + j * 50 + 10 * y * frameTimer / 2, Graphics.LEFT | Graphics.TOP);
				}
				else
				{
					tileSprite.drawCell(g, board[i][j], x1 + i * 50, y1 + j * 50, 0);
					g.drawImage(tileFrameImage, x1 + i * 50, y1 + j * 50, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}



	/**
	 * Makes steps random legal slides, each committed to the board at once, recursing once per
	 * slide, 200 deep for a new game; one slide may undo the one before it.
	 */
	private void shuffleBoard(int steps)
	{
		if (steps == 0) return;

		int[] order = new int[]{-1, -1};

		// A 4x4 blank always has at least two neighbours, so at most three picks are needed: the
		// first two are recorded and skipped later, the pick range narrows with i, and the third
		// pick can land only on an untried direction, both of which are then legal.
		for (int i = 0; ; i++)
		{
			int rnd = random.nextInt() % (4 - i);
			rnd = rnd < 0 ? -rnd : rnd;

			// Bo qua cac huong da thu
			while (rnd == order[0] || rnd == order[1])
			{
				rnd = (rnd + 1) % 4;
			}

			if (i < 2) order[i] = rnd;

			if (tryMove(rnd))
			{
				board[blankPos / 4][blankPos % 4] = board[targetPos / 4][targetPos % 4];
				board[targetPos / 4][targetPos % 4] = -1;
				blankPos = targetPos;
				targetPos = -2;

				shuffleBoard(steps - 1);
				return;
			}
		}
	}

	/**
	 * Chooses the neighbour that would slide into the blank (0 the one below, 1 above, 2 to the
	 * right, 3 to the left) and stores it in targetPos without changing the board; at an edge,
	 * such as direction 0 with the blank in the bottom row, it returns false.
	 */
	private static boolean tryMove(int direction)
	{
		// Xac dinh vi tri o trong
		int bx = blankPos / 4, by = blankPos % 4;

		//Thu di chuyen theo cac huong
		int tx = -1, ty = -1;
		switch (direction)
		{
			case 0:
				if (by + 1 < 4)
				{
					tx = bx;
					ty = by + 1;
				}
				break;

			case 1:
				if (by - 1 >= 0)
				{
					tx = bx;
					ty = by - 1;
				}
				break;

			case 2:
				if (bx + 1 < 4)
				{
					tx = bx + 1;
					ty = by;
				}
				break;

			case 3:
				if (bx - 1 >= 0)
				{
					tx = bx - 1;
					ty = by;
				}
				break;
		}

		if (tx > -1)
		{
			targetPos = tx * 4 + ty;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Shifts the backdrop 1 px per call, wrapping at its 55 px pitch.
	 */
	private static void advanceAnimation()
	{
		bgOffset = (bgOffset + 1) % 55;
	}

	/**
	 * Checkerboard of 50 px squares on a 55 px pitch, starting bgOffset px above and left of the
	 * screen; the colour follows the parity of column plus row count, and since the wrap shifts
	 * both counts by one, each square keeps its colour across it.
	 */
	private static void drawBackdrop(Graphics g)
	{
		g.setColor(0x0000);
		g.fillRect(0, 0, 240, 320);

		for (int i = -bgOffset, x = 0; i < 240; i += 55, x++)
		{
			for (int j = -bgOffset, y = 0; j < 320; j += 55, y++)
			{
				if ((x + y) % 2 == 0)
				{
					g.setColor(0x740871);
					g.fillRect(i, j, 50, 50);
				}
				else
				{
					g.setColor(0x4a0348);
					g.fillRect(i, j, 50, 50);
				}
			}
		}
	}

	/**
	 * Draws the badge only for the neighbour tryMove would pick for direction, with that move's
	 * digit and arrow; an edge direction draws nothing.
	 */
	private static void drawMoveHint(Graphics g, int direction)
	{
		int bx = blankPos / 4, by = blankPos % 4;

		switch (direction)
		{
			case 0:
				if (by + 1 < 4)
				{
					int x = bx * 50 + 25 + 19 - 11;
					int y = (by + 1) * 50 + 25 + 61 - 11;
					g.setColor(0x000000);
					g.fillRect(x + 4, y + 4, 22, 22);
					g.setColor(0x0632ac);
					g.fillRect(x, y, 22, 22);
					g.setColor(0x82aaff);
					g.fillRect(x + 2, y + 2, 18, 18);
					TextRenderer.drawText(g, "2", x + 10, y + 5, ALIGN_CENTER);
					drawArrowButton(g, x + 11, y - 25 + 5 + 11, 0);
				}
				break;

			case 1:
				if (by - 1 >= 0)
				{
					int x = bx * 50 + 25 + 19 - 11;
					int y = (by - 1) * 50 + 25 + 61 - 11;
					g.setColor(0x000000);
					g.fillRect(x + 4, y + 4, 22, 22);
					g.setColor(0x0632ac);
					g.fillRect(x, y, 22, 22);
					g.setColor(0x82aaff);
					g.fillRect(x + 2, y + 2, 18, 18);
					TextRenderer.drawText(g, "8", x + 10, y + 5, ALIGN_CENTER);
					drawArrowButton(g, x + 11, y + 25 - 5 + 11, 1);
				}
				break;

			case 2:
				if (bx + 1 < 4)
				{
					int x = (bx + 1) * 50 + 25 + 19 - 11;
					int y = by * 50 + 25 + 61 - 11;
					g.setColor(0x000000);
					g.fillRect(x + 4, y + 4, 22, 22);
					g.setColor(0x0632ac);
					g.fillRect(x, y, 22, 22);
					g.setColor(0x82aaff);
					g.fillRect(x + 2, y + 2, 18, 18);
					TextRenderer.drawText(g, "4", x + 10, y + 5, ALIGN_CENTER);
					drawArrowButton(g, x - 25 + 5 + 11, y + 11, 2);
				}
				break;

			case 3:
				if (bx - 1 >= 0)
				{
					int x = (bx - 1) * 50 + 25 + 19 - 11;
					int y = by * 50 + 25 + 61 - 11;
					g.setColor(0x000000);
					g.fillRect(x + 4, y + 4, 22, 22);
					g.setColor(0x0632ac);
					g.fillRect(x, y, 22, 22);
					g.setColor(0x82aaff);
					g.fillRect(x + 2, y + 2, 18, 18);
					TextRenderer.drawText(g, "6", x + 10, y + 5, ALIGN_CENTER);
					drawArrowButton(g, x + 25 - 5 + 11, y + 11, 3);
				}
				break;
		}
	}

	/**
	 * Draws a block arrow up (0), down (1), left (2) or right (3) with its tip 12 px from (x, y):
	 * a black shadow 4 px down and right, a dark red shape, then light green over it with a
	 * narrower stem, leaving a dark edge.
	 */
	private static void drawArrowButton(Graphics g, int x, int y, int direction)
	{
		// Bong den lech 4 diem
		x += 4;
		y += 4;

		g.setColor(0);

		switch (direction)
		{
			case 0: // UP
				g.fillRect(x - 3, y - 6, 6, 6);
				g.fillTriangle(x, y - 12, x - 6, y - 6, x + 6, y - 6);
				break;
			case 1: // DOWN
				g.fillRect(x - 3, y, 6, 6);
				g.fillTriangle(x, y + 12, x - 6, y + 6, x + 6, y + 6);
				break;
			case 2: // LEFT
				g.fillRect(x - 6, y - 3, 6, 6);
				g.fillTriangle(x - 12, y, x - 6, y - 6, x - 6, y + 6);
				break;
			case 3: // RIGHT
				g.fillRect(x, y - 3, 6, 6);
				g.fillTriangle(x + 12, y, x + 6, y - 6, x + 6, y + 6);
				break;
		}

		x -= 4;
		y -= 4;

		g.setColor(0x430000);

		switch (direction)
		{
			case 0: // UP
				g.fillRect(x - 3, y - 6, 6, 6);
				g.fillTriangle(x, y - 12, x - 6, y - 6, x + 6, y - 6);
				break;
			case 1: // DOWN
				g.fillRect(x - 3, y, 6, 6);
				g.fillTriangle(x, y + 12, x - 6, y + 6, x + 6, y + 6);
				break;
			case 2: // LEFT
				g.fillRect(x - 6, y - 3, 6, 6);
				g.fillTriangle(x - 12, y, x - 6, y - 6, x - 6, y + 6);
				break;
			case 3: // RIGHT
				g.fillRect(x, y - 3, 6, 6);
				g.fillTriangle(x + 12, y, x + 6, y - 6, x + 6, y + 6);
				break;
		}

		g.setColor(0x92e297);

		switch (direction)
		{
			case 0: // UP
				g.fillRect(x - 3 + 1, y - 6 - 1, 4, 6);
				g.fillTriangle(x, y - 12, x - 6, y - 6, x + 6, y - 6);
				break;
			case 1: // DOWN
				g.fillRect(x - 3 + 1, y + 1, 4, 6);
				g.fillTriangle(x, y + 12, x - 6, y + 6, x + 6, y + 6);
				break;
			case 2: // LEFT
				g.fillRect(x - 6 - 1, y - 3 + 1, 6, 4);
				g.fillTriangle(x - 12, y, x - 6, y - 6, x - 6, y + 6);
				break;
			case 3: // RIGHT
				g.fillRect(x + 1, y - 3 + 1, 7, 4);
				g.fillTriangle(x + 12, y, x + 6, y - 6, x + 6, y + 6);
				break;
		}
	}

	/**
	 * Draws length slots 15 px apart from x 62, each a 12x6 bar with its letter above; ':' slots
	 * show only the bar, and W and M are moved 4 px right. With showMask false the bar under
	 * nameCursor is left out, which paintScene alternates to blink it.
	 */
	private static void drawNameEntry(Graphics g, int x, int y, int length, int anchor, boolean showMask)
	{
		final int SLOT_GAP   = 15;
		final int SLOT_SIZE  = 12;
		final int BAR_H      = 6;

		y -= 6;

		for (int i = 0; i < length; i++)
		{
			if (nameChars[i] != ':')
			{
				if (nameChars[i] == 'W' || nameChars[i] == 'M')
				{
					TextRenderer.drawText(g, nameChars[i] + "",
						62 + i * SLOT_GAP + (SLOT_SIZE - TextRenderer.getWidth(nameChars[i] + "")) + 4,
						y - TextRenderer.getLineHeight() - 2, ALIGN_CENTER);
				}
				else
				{
					TextRenderer.drawText(g, nameChars[i] + "",
						62 + i * SLOT_GAP + (SLOT_SIZE - TextRenderer.getWidth(nameChars[i] + "")),
						y - TextRenderer.getLineHeight() - 2, ALIGN_CENTER);
				}
			}

			if (!showMask && i == nameCursor) continue;

			g.setColor(0x430000);
			g.fillRect(62 + i * SLOT_GAP, y, SLOT_SIZE, BAR_H);

			g.setColor(0x92e297);
			g.fillRect(62 + i * SLOT_GAP + 1, y + 1, SLOT_SIZE - 2, BAR_H - 2);
		}
	}

	/**
	 * Draws lines wrapped by TextRenderer to width, centred on x and lineHeight+4 apart, and
	 * returns the line count, 0 for null.
	 */
	private static int drawWrappedText(Graphics g, String text, int x, int y, int width, int anchor)
	{
		if (text == null) return 0;

		String[] lines = TextRenderer.wrap(text, width);

		for (int i = 0; i < lines.length; i++)
		{
			TextRenderer.drawText(g, lines[i], x, y + i * (TextRenderer.getLineHeight() + 4), ALIGN_CENTER);
		}

		return lines.length;
	}

	/**
	 * Splits at '\n' and draws each part centred on x at the same spacing, returning the number of
	 * lines; text without breaks gives 1, and an empty string draws nothing but also returns 1.
	 */
	private static int drawTextLines(Graphics g, String text, int x, int y, int anchor)
	{
		if (text == null) return 0;

		int startIndex 	= 0;
		int lineCount 	= 0;

		for (int i = 0; i < text.length(); i++)
		{
			// Neu la cuoi
			if (i + 1 >= text.length())
			{
				TextRenderer.drawText(g, text.substring(startIndex, i + 1), x, y + lineCount * (TextRenderer.getLineHeight() + 4), ALIGN_CENTER);
			}
			else if (text.charAt(i) == '\n')
			{
				// Ve cho moi \n
				TextRenderer.drawText(g, text.substring(startIndex, i), x, y + lineCount * (TextRenderer.getLineHeight() + 4), ALIGN_CENTER);
				startIndex = i + 1;
				lineCount++;
			}
		}

		return lineCount + 1;
	}
}
