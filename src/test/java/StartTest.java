import static org.junit.Assert.assertEquals;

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
}
