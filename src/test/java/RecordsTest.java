import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RecordsTest extends GameTestBase
{
	String name(int slot) throws Exception
	{
		// Names are padded, and an empty slot reads "........".
		return ((String[]) field("bestNames"))[slot].trim();
	}

	int time(int slot) throws Exception
	{
		// Times are whole seconds, and -1 marks an empty slot.
		return ((int[]) field("bestTimes"))[slot];
	}

	/** Wins after the given wait and waits for the new highscore's name entry. */
	void winToNameEntry(long wait) throws Exception
	{
		Thread.sleep(wait);
		winWithOneMove();
		waitUntil(() -> get("overlayShown") == 1 && get("newRecord") == 1, 10000);
	}

	/** Wins after the given wait, types the name keys and saves with OK; ends on Highscores. */
	void winAndSave(long wait, String keys) throws Exception
	{
		winToNameEntry(wait);
		type(keys);
		Thread.sleep(1000);
		saveName();
	}

	/** Saves the name typed so far with OK; ends on Highscores. */
	void saveName() throws Exception
	{
		press(SOFT_LEFT);
		waitFor("screenId", 9, 5000);
	}

	/** From Highscores back to the puzzle, and into play on a new board. */
	void nextRound() throws Exception
	{
		press(SOFT_RIGHT);
		waitFor("screenId", 4, 2000);
		waitForPreview();
		press(FIRE);
		waitFor("puzzleStage", 2, 5000);
	}

	@Test
	public void newHighscoreTakesAMultiTapNameAndIsSavedInOrder() throws Exception
	{
		toMainMenu(true, false);
		toPlay();
		// Two taps of 2 give B; waiting 2.5 s before the win makes the time at least 2.
		winAndSave(2500, "22");
		assertEquals("B", name(0));
		int first = time(0);
		assertTrue(first >= 2);

		nextRound();
		winToNameEntry(0);
		// A 1 s pause commits B; 3 then commits D, and 9 starts W. ':' marks an empty name slot.
		type("22");
		Thread.sleep(1000);
		type("39");
		assertEquals("BDW", new String((char[]) field("nameChars")).replace(':', ' ').trim());
		// SOFT_RIGHT deletes the letter in progress, W.
		press(SOFT_RIGHT);
		saveName();
		assertEquals("BD", name(0));
		// Time 0 ranks above the first win and pushes B to slot 1.
		assertEquals(0, time(0));
		assertEquals("B", name(1));

		// Deleting a letter in progress leaves its slot for the next key. A tie goes after the time already kept.
		nextRound();
		winToNameEntry(0);
		type("2");
		press(SOFT_RIGHT);
		type("3");
		assertEquals('D', ((char[]) field("nameChars"))[0]);
		saveName();
		assertEquals("BD", name(0));
		assertEquals("D", name(1));
		assertEquals(0, time(1));
		assertEquals("B", name(2));
		assertEquals(first, time(2));
		// Each slot is its own store; a time is four bytes, high byte first, so first fits the
		// last byte while it is under 128.
		assertEquals("BD", new String(record("NAME0")).trim());
		assertArrayEquals(new byte[] { 0, 0, 0, 0 }, record("TIME1"));
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) first }, record("TIME2"));
	}

	@Test
	public void highscoresAreReadBackByANewStart() throws Exception
	{
		toMainMenu(true, false);
		toPlay();
		winAndSave(0, "2");
		// Stopping and restarting in the same host keeps the record store.
		destroy();
		relaunch();
		toMainMenu(true, false);
		press(DOWN);
		press(FIRE);
		waitFor("screenId", 9, 2000);
		assertEquals("A", name(0));
		assertEquals(0, time(0));
		// A slot never won reads as dots with time -1.
		assertEquals("........", name(1));
		assertEquals(-1, time(1));
	}

	@Test
	public void resetDataEmptiesTheRecordsOnlyWhenConfirmed() throws Exception
	{
		toMainMenu(true, false);
		assertNull(record("TIME0"));
		toPlay();
		winAndSave(0, "2");
		press(SOFT_RIGHT);
		waitFor("screenId", 4, 2000);
		waitForPreview();
		press(SOFT_LEFT);
		waitFor("screenId", 5, 2000);
		// Options is item 4 of the in-game menu, and reset data is its item 3.
		for (int i = 0; i < 4; i++) press(DOWN);
		press(FIRE);
		waitFor("screenId", 7, 2000);
		for (int i = 0; i < 3; i++) press(DOWN);

		press(FIRE);
		waitFor("overlayShown", 1, 2000);
		// Refusing leaves the saved records as they were.
		press(SOFT_RIGHT);
		Thread.sleep(300);
		assertEquals("A", new String(record("NAME0")).trim());

		press(FIRE);
		waitFor("overlayShown", 1, 2000);
		press(SOFT_LEFT);
		Thread.sleep(500);
		for (int i = 0; i < 5; i++)
		{
			assertEquals("........", new String(record("NAME" + i)));
			// A reset writes dots and a time of -1, four 0xFF bytes.
			assertArrayEquals(new byte[] { -1, -1, -1, -1 }, record("TIME" + i));
		}
	}
}
