import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameTestBase
{
	@Test
	public void logoLanguageSoundAndLoadingLeadToTheMainMenu() throws Exception
	{
		launch();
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
		assertEquals(7, get("itemCount"));
		assertEquals(0, get("cursor"));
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
			frames += (now - last + 55) % 55;
			last = now;
		}
		assertTrue("frames in 2 s: " + frames, frames <= 41);
	}
}
