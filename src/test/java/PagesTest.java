/*
 * Walks the main menu's pages. Options switches every string between the two language columns,
 * both ways. Help pages wrap at each end, and the right soft key leaves both Help and About. Exit
 * asks before ending the loop thread, from both the main menu and the in-game menu. Item 2 makes
 * the host handle a URL request, and the MIDlet then ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class PagesTest extends GameTestBase
{
	/** Chooses item n of the main menu. */
	void mainMenu(int item) throws Exception
	{
		// Counts down from wherever the cursor stands before choosing.
		for (int i = 0; i < item; i++) press(DOWN);
		press(FIRE);
	}

	@Test
	public void optionsLanguageSwitchesEveryText() throws Exception
	{
		toMainMenu(false, false);
		mainMenu(3);
		waitFor("screenId", 7, 2000);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(1, get("language"));
		// The table is loaded through the canvas's class loader, since the test's own
		// LocalizedStrings would be a different class. Column 1 must match while language is 1;
		// after the next FIRE toggles it, column 0 must match.
		String[][] texts = (String[][]) canvas.getClass().getClassLoader().loadClass("LocalizedStrings").getField("localizedStrings").get(null);
		for (int i = 0; i < texts.length; i++) assertEquals(texts[i][1], call("getString", i));
		press(FIRE);
		for (int i = 0; i < texts.length; i++) assertEquals(texts[i][0], call("getString", i));
	}

	@Test
	public void helpWrapsThroughSevenPagesAndAboutReturns() throws Exception
	{
		toMainMenu(true, false);
		mainMenu(4);
		waitFor("screenId", 6, 2000);
		// Seven pages, 0 to 6: DOWN on the last wraps to 0 and UP on 0 wraps to 6.
		for (int page = 1; page < 7; page++)
		{
			press(DOWN);
			assertEquals(page, get("helpPage"));
		}
		press(DOWN);
		assertEquals(0, get("helpPage"));
		press(UP);
		assertEquals(6, get("helpPage"));
		press(SOFT_RIGHT);
		waitFor("screenId", 2, 2000);

		mainMenu(5);
		waitFor("screenId", 8, 2000);
		press(SOFT_RIGHT);
		waitFor("screenId", 2, 2000);
	}

	void exitConfirmed() throws Exception
	{
		// The loop thread is captured before Exit, since gameThread finds it by its stack and
		// could not once it has ended.
		Thread loop = gameThread();
		press(FIRE);
		waitFor("overlayShown", 1, 2000);
		press(SOFT_LEFT);
		// Confirming clears PicturePuzzle.midlet, which ends the loop; join waits up to 3 s for
		// that.
		loop.join(3000);
		assertTrue(!loop.isAlive());
		assertNull(field("midlet", midlet.getClass()));
	}

	@Test
	public void exitFromTheMainMenuAfterARefusal() throws Exception
	{
		toMainMenu(true, false);
		mainMenu(6);
		waitFor("overlayShown", 1, 2000);
		// Refusing closes the question and leaves the main menu up.
		press(SOFT_RIGHT);
		Thread.sleep(300);
		assertEquals(2, get("screenId"));
		exitConfirmed();
	}

	@Test
	public void exitFromTheInGameMenu() throws Exception
	{
		toMainMenu(true, false);
		toPlay();
		press(SOFT_LEFT);
		waitFor("screenId", 5, 2000);
		// Six DOWNs from the top reach the in-game menu's seventh item, Exit.
		for (int i = 0; i < 6; i++) press(DOWN);
		exitConfirmed();
	}

	@Test
	public void getMoreGamesOpensTheVendorAddressThenEnds() throws Exception
	{
		final List<String> requests = new ArrayList<String>();
		// The host reports the platform request through Message, so the listener is added before
		// the item is chosen.
		Message.addListener((level, title, text, throwable) -> requests.add(text));
		toMainMenu(true, false);
		mainMenu(2);
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
		assertTrue(requests.toString(), requests.contains("MIDlet requests that the device handle the following URL: http://wap.example"));
	}
}
