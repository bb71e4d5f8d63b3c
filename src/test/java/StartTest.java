import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase
{
	@Test
	public void logoLanguageSoundAndLoadingLeadToTheMainMenu() throws Exception
	{
		launch();
		// The logo (screen 0) comes before the language screen.
		waitFor("screenId", 0, 3000);
		waitFor("screenId", 10, 8000);
		press(DOWN);
		press(FIRE);
		waitFor("screenId", 1, 3000);
		assertEquals(1, get("language"));
		press(DOWN);
		press(FIRE);
		waitFor("screenId", 3, 3000);
		waitFor("screenId", 2, 5000);
		// Seven main menu items, numbered 0 to 6.
		assertEquals(7, get("itemCount"));
		assertEquals(0, get("cursor"));
		// The title falls from -50 to its place by frame 10, then bounces 32 px up and back by frame 26.
		assertEquals(-50, (Integer) call("easeOffset", 1, 0, 0, 0) - 50);
		assertEquals(0, (Integer) call("easeOffset", 1, 0, 0, 10) - 50);
		assertEquals(-32, -(Integer) call("easeOffset", -1, 8, 0, 18 - 10));
		assertEquals(0, (Integer) call("easeOffset", 1, 0, 0, 26 - 18) - 32);
	}

	@Test
	public void frameLoopRunsAtMostTwentyFramesASecond() throws Exception
	{
		toMainMenu(true, false);
		// The backdrop steps once a frame and wraps at 55: sum the steps over 2 s.
		int frames = 0, last = get("bgOffset");
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10))
		{
			int now = get("bgOffset");
			// Adding 55 counts steps across the wrap, e.g. 53 to 2 gives (2 - 53 + 55) % 55 = 4.
			frames += (now - last + 55) % 55;
			last = now;
		}
		// 20 frames a second over 2 s is 40, with one more allowed for the polling edges.
		assertTrue("frames in 2 s: " + frames, frames <= 41);
	}
}
