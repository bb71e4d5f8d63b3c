/*
 * Plays on the 4 by 4 board. The board is kept as board[column][row], where tile p belongs at
 * index p and -1 is the blank, and blankPos is 4 × column + row. The tests pick a picture, check
 * the shuffle, slide tiles and win. They also check that non-square images split and pixelate,
 * that the whole-picture hint blocks moves, and that the keys #, 1, 3, 7, 9 win outright.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest extends GameTestBase
{
	int[][] board() throws Exception
	{
		int[][] board = (int[][]) field("board");
		// Each column is copied, because the canvas's own array changes as tiles move.
		int[][] copy = new int[4][];
		for (int x = 0; x < 4; x++) copy[x] = board[x].clone();
		return copy;
	}

	@Test
	public void pickPictureShuffleSlideAndWin() throws Exception
	{
		toMainMenu(true, false);
		toPreview();
		press(RIGHT);
		waitFor("pictureIndex", 1, 2000);
		press(LEFT);
		waitFor("pictureIndex", 0, 2000);
		press(FIRE);
		waitFor("puzzleStage", 2, 5000);

		int[][] board = board();
		Set<Integer> tiles = new HashSet<Integer>();
		boolean solved = true;
		// A shuffle holds tiles 0 to 14 once each, blankPos sits on the -1, and the board is not
		// already solved.
		for (int p = 0; p < 16; p++)
		{
			int tile = board[p / 4][p % 4];
			if (tile == -1) assertEquals(p, get("blankPos"));
			else tiles.add(tile);
			// The blank counts as placed, so solved means every tile sits at its own index.
			solved &= tile == -1 || tile == p;
		}
		assertEquals(15, tiles.size());
		assertFalse(tiles.contains(-1) || tiles.contains(15));
		assertFalse(solved);
		// Key hints show until the first slide clears them.
		assertEquals(1, get("showKeyHints"));
		assertEquals(1, get("timerState"));

		// UP slides the tile below the blank into it, until the blank reaches the bottom row.
		while (get("blankPos") % 4 < 3)
		{
			int blank = get("blankPos");
			// With the blank at 5 (column 1, row 1), the tile below is board[1][2]. After UP,
			// blankPos is 6 and board[1][1] holds that tile.
			int tile = board[blank / 4][blank % 4 + 1];
			press(UP);
			waitFor("blankPos", blank + 1, 2000);
			board = board();
			assertEquals(tile, board[blank / 4][blank % 4]);
			assertEquals(-1, board[blank / 4][blank % 4 + 1]);
			assertEquals(0, get("showKeyHints"));
		}
		// With the blank on the bottom row, UP has nothing below to slide, so the board stays
		// unchanged.
		press(UP);
		Thread.sleep(300);
		assertArrayEquals(board, board());

		Thread.sleep(1000);
		assertTrue((Long) call("elapsedTime") >= 1000);
		winWithOneMove();
	}

	@Test
	public void tilesAndPixelationTakeImagesThatAreNotSquare() throws Exception
	{
		launch();
		ClassLoader loader = canvas.getClass().getClassLoader();
		// Four columns by two rows: the last tile is the bottom-right one.
		Object tiles = loader.loadClass("ImageTiles").getConstructor(Image.class, int.class, int.class).newInstance(Image.createImage(200, 100), 50, 50);
		// A 200 by 100 image in 50 px cells gives eight cells, and cell 7 starts at x 150, y 50.
		assertArrayEquals(new int[] { 150, 50 }, ((int[][]) declared(tiles.getClass(), "cellOrigins").get(tiles))[7]);
		// Blocks of 4 px on 10 by 11 pixels: the centre of the last block lies past the last pixel.
		loader.loadClass("ScreenEffects").getMethod("drawPixelated", Graphics.class, Image.class, int.class, int.class, int.class)
			.invoke(null, Image.createImage(240, 320).getGraphics(), Image.createImage(10, 11), 19, 61, 2);
	}

	@Test
	public void rightSoftKeyTogglesTheWholePicture() throws Exception
	{
		toMainMenu(true, false);
		toPlay();
		int[][] board = board();
		press(SOFT_RIGHT);
		assertEquals(1, get("hintMode"));
		// While the whole picture shows, the arrow keys move nothing.
		for (int key : new int[] { UP, DOWN, LEFT, RIGHT }) press(key);
		assertArrayEquals(board, board());
		press(SOFT_RIGHT);
		assertEquals(0, get("hintMode"));
	}

	@Test
	public void poundOneThreeSevenNineWinsAndAWrongKeyStartsAgain() throws Exception
	{
		toMainMenu(true, false);
		toPlay();
		// type sends each character as its key code. "#17" skips the 3, so sequenceStep falls back
		// to 0. "#137" then leaves play at stage 2 until '9' completes the sequence and wins.
		type("#17");
		assertEquals(0, get("sequenceStep"));
		type("#137");
		assertEquals(2, get("puzzleStage"));
		press('9');
		waitFor("puzzleStage", 3, 1000);
	}
}
