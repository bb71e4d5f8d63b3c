import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

public class MusicTest extends GameTestBase
{
	Player player(int index) throws Exception
	{
		return ((Player[]) field("players"))[index];
	}

	/** Started, and its Java Sound sequencer really running. */
	static boolean playing(Player player) throws Exception
	{
		// STARTED alone is not taken as playing; the Java Sound sequencer must run too.
		Sequencer sequencer = (Sequencer) declared(player.getClass(), "sequencer").get(player);
		return player.getState() == Player.STARTED && sequencer != null && sequencer.isRunning();
	}

	@Test
	public void menuTrackLoopsAndPlayStartsTheInGameTrack() throws Exception
	{
		toMainMenu(true, true);
		Player intro = player(0);
		assertTrue(playing(intro));
		// The placeholder lasts 3 s: a track that did not loop would be closed by now.
		Thread.sleep(4000);
		assertTrue(playing(intro));

		// Loading a screen closes the players of the one it leaves.
		toPlay();
		// player(1) is read only after the load, because the old screen's players are closed by
		// then.
		assertEquals(Player.CLOSED, intro.getState());
		Player inGame = player(1);
		assertTrue(playing(inGame));

		choose(1);
		answer(SOFT_LEFT);
		waitFor("screenId", 2, 8000);
		assertEquals(Player.CLOSED, inGame.getState());
		assertTrue(playing(player(0)));
	}

	@Test
	public void optionsStepTheVolumeAndSwitchTheMenuTrack() throws Exception
	{
		toMainMenu(true, true);
		// Options is main menu item 3 (screen 7), and volume is its second item.
		for (int i = 0; i < 3; i++) press(DOWN);
		press(FIRE);
		waitFor("screenId", 7, 2000);

		press(DOWN);
		press(FIRE);
		// Each FIRE raises the level by one, and 5 wraps to 1.
		assertEquals(4, get("volumeLevel"));
		press(FIRE);
		assertEquals(5, get("volumeLevel"));
		press(FIRE);
		assertEquals(1, get("volumeLevel"));

		press(UP);
		press(FIRE);
		assertEquals(0, get("soundOn"));
		// Sound off leaves the menu track prefetched, not closed, so sound on can start it again.
		assertEquals(Player.PREFETCHED, player(0).getState());
		press(FIRE);
		assertEquals(1, get("soundOn"));
		assertTrue(playing(player(0)));
	}
}
