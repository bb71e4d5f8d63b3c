/*
 * Plays the in-game menu in the headless host. Resuming keeps the board and leaves the menu's time
 * off the clock. Restart and Back each ask before acting. The demo can be skipped, or left to
 * solve a board without setting a record. A pause and resume stop the clock and music, then open
 * the menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends GameTestBase
{
	/**
	 * The play clock, read through the canvas's elapsedTime and boxed as a Long by reflection.
	 */
	long clock() throws Exception
	{
		return (Long) call("elapsedTime");
	}

	@Test
	public void resumeRestartAndBackToMainMenu() throws Exception
	{
		toMainMenu(true, false);
		toPlay();
		int[][] board = (int[][]) field("board");
		long before = clock();
		press(SOFT_LEFT);
		waitFor("screenId", 5, 2000);
		Thread.sleep(1500);
		press(FIRE);
		waitFor("screenId", 4, 2000);
		assertEquals(2, get("puzzleStage"));
		assertArrayEquals(board, (int[][]) field("board"));
		// The menu took 1.5 s; the clock leaves it out.
		assertTrue(clock() - before < 1000);

		// Item 2 asks first. Refusing with the right soft key leaves the menu open on the same
		// item, so FIRE asks again. The left soft key then accepts and sends the puzzle back to
		// picture choice at stage 0.
		choose(2);
		answer(SOFT_RIGHT);
		Thread.sleep(300);
		assertEquals(5, get("screenId"));
		press(FIRE);
		answer(SOFT_LEFT);
		waitFor("screenId", 4, 2000);
		assertEquals(0, get("puzzleStage"));

		waitForPreview();
		press(FIRE);
		waitFor("puzzleStage", 2, 5000);
		// Item 1, once confirmed, goes through loading (screen 3) to the main menu (screen 2).
		choose(1);
		answer(SOFT_LEFT);
		waitFor("screenId", 3, 2000);
		waitFor("screenId", 2, 5000);
	}

	@Test
	public void demoSolvesItsBoardAndSkipReturnsToPlay() throws Exception
	{
		toMainMenu(true, false);
		toPlay();
		// Item 3 starts the demo, which shuffles its own board and reaches stage 2 with demoMode
		// set.
		choose(3);
		waitFor("puzzleStage", 2, 8000);
		assertEquals(1, get("demoMode"));
		// The demo reads the key between its slides; press until Skip is taken.
		for (int i = 0; i < 30 && get("puzzleStage") == 2; i++) press(SOFT_RIGHT);
		assertEquals(0, get("puzzleStage"));
		assertEquals(0, get("demoMode"));

		waitForPreview();
		choose(3);
		waitFor("puzzleStage", 2, 8000);
		// Left alone, the demo solves its board. The win sets no new record, opens no name entry
		// and leaves the first best time at -1.
		waitFor("puzzleStage", 3, 60000);
		waitUntil(() -> get("frameTimer") >= 110, 8000);
		Thread.sleep(1500);
		assertEquals(0, get("newRecord"));
		assertEquals(0, get("overlayShown"));
		assertEquals(-1, ((int[]) field("bestTimes"))[0]);
	}

	@Test
	public void interruptionPausesTheClockAndMusicThenBringsTheMenu() throws Exception
	{
		toMainMenu(true, true);
		toPlay();
		Thread.sleep(1000);
		// The host pauses and resumes the MIDlet as its window does when minimized and restored.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		long paused = clock();
		// timerState reads 2 while paused and 1 once play runs again.
		assertEquals(2, get("timerState"));
		assertFalse(MusicTest.playing(((Player[]) field("players"))[1]));
		Thread.sleep(1500);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		// Resuming opens the in-game menu (screen 5); FIRE on its first item returns to play.
		waitFor("screenId", 5, 2000);
		press(FIRE);
		waitFor("screenId", 4, 2000);
		assertEquals(1, get("timerState"));
		assertTrue(clock() - paused < 1000);
		assertTrue(MusicTest.playing(((Player[]) field("players"))[1]));
	}
}
