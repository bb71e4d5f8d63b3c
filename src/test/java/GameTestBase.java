import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real PicturePuzzle in MicroEmulator's headless host, in this JVM under its MIDlet class
 * loader with the record store in memory, and plays it by holding keys as a player does. The
 * canvas's class is the MIDlet loader's copy, so its state is read by reflection.
 */
public abstract class GameTestBase
{
	/**
	 * Key codes as the emulator sends them for the arrows, fire and the two soft keys; digit and
	 * pound keys go as their character codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	Common host;
	MIDlet midlet;
	Object canvas;

	/** Starts the game in a new host with an empty record store. */
	void launch() throws Exception
	{
		// A 240 by 320 screen, with the game loaded from target/classes under the MIDlet class
		// loader.
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclasspath", "target/classes", "PicturePuzzle" });
		host = (Common) MIDletBridge.getMicroEmulator();
		attach();
	}

	/** Starts the game again in the same host, so with the same record store. */
	void relaunch() throws Exception
	{
		host.initMIDlet(true);
		attach();
	}

	private void attach() throws Exception
	{
		midlet = MIDletBridge.getCurrentMIDlet();
		// The canvas becomes current only inside startApp, so it is polled for.
		waitUntil(() -> Display.getDisplay(midlet).getCurrent() != null, 3000);
		canvas = Display.getDisplay(midlet).getCurrent();
	}

	/** From the logo (launching a game if none runs), through language, sound and loading, to the main menu. */
	void toMainMenu(boolean english, boolean sound) throws Exception
	{
		if (canvas == null) launch();
		// Screen 10 is the language choice and screen 1 the sound choice; DOWN picks the second
		// item on each, English or sound off.
		waitFor("screenId", 10, 8000);
		if (english) press(DOWN);
		press(FIRE);
		waitFor("screenId", 1, 3000);
		if (!sound) press(DOWN);
		press(FIRE);
		waitFor("screenId", 2, 5000);
	}

	/** From the main menu through loading to the first picture, ready to be picked. */
	void toPreview() throws Exception
	{
		press(FIRE);
		waitFor("screenId", 3, 3000);
		waitUntil(() -> get("progress") > 4, 5000);
		press(FIRE);
		waitFor("screenId", 4, 3000);
		waitForPreview();
	}

	/** Waits out the curtain that opens on the picture preview; keys are read after it. */
	void waitForPreview() throws Exception
	{
		waitUntil(() -> get("frameTimer") >= 80, 8000);
	}

	/** From the main menu to a shuffled board in play. */
	void toPlay() throws Exception
	{
		toPreview();
		press(FIRE);
		waitFor("puzzleStage", 2, 5000);
	}

	/** A test may bring the board one move from solved: UP then slides tile 14 home. */
	void winWithOneMove() throws Exception
	{
		// No slide may be running while the board is overwritten.
		waitFor("moveDirection", -1, 2000);
		int[][] board = (int[][]) field("board");
		// Position p is board[p / 4][p % 4], and tile p at position p is home. Here the blank sits
		// at 14 and tile 14 at 15, so the board is one move from solved.
		for (int p = 0; p < 16; p++) board[p / 4][p % 4] = p;
		board[3][2] = -1;
		board[3][3] = 14;
		set("blankPos", 14);
		press(UP);
		waitFor("puzzleStage", 3, 2000);
	}

	/** Opens the in-game menu with the left soft key and chooses an item. */
	void choose(int item) throws Exception
	{
		// Screen 5 is the in-game menu; items count from 0 at the top.
		press(SOFT_LEFT);
		waitFor("screenId", 5, 2000);
		for (int i = 0; i < item; i++) press(DOWN);
		press(FIRE);
	}

	void answer(int softKey) throws Exception
	{
		// On a confirm overlay SOFT_LEFT accepts and SOFT_RIGHT refuses.
		waitFor("overlayShown", 1, 2000);
		press(softKey);
	}

	/** Holds a key about 150 ms, then lets the game see a few frames before the next one. */
	void press(int keyCode) throws Exception
	{
		DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		display.keyPressed(keyCode);
		// At no more than 20 frames a second a frame lasts 50 ms, so 150 ms spans about three
		// frames and the loop sees the key.
		Thread.sleep(150);
		display.keyReleased(keyCode);
		Thread.sleep(150);
	}

	void type(String keys) throws Exception
	{
		// Each character is its own key code, e.g. '2' is 50 and '#' is 35, as MIDP numbers the
		// phone keys.
		for (int i = 0; i < keys.length(); i++) press(keys.charAt(i));
	}

	Object field(String name) throws Exception
	{
		// The canvas's fields are static and belong to the MIDlet loader's class, so they are read
		// with a null instance.
		return field(name, canvas.getClass());
	}

	int get(String name)
	{
		try
		{
			Object value = field(name);
			// Flags read as 1 or 0 so that waitFor compares them like numbers.
			return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

	void set(String name, Object value) throws Exception
	{
		declared(canvas.getClass(), name).set(null, value);
	}

	Object call(String method, Object... args) throws Exception
	{
		// Matched only by name and parameter count; invoke unboxes the arguments.
		for (Method m : canvas.getClass().getDeclaredMethods())
		{
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				return m.invoke(canvas, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** Record 1 of the game's store with this name, or null where there is none. */
	static byte[] record(String name) throws Exception
	{
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			// Opened without creating, so a store the game never wrote gives null.
			if (stores[i].equals("PicturePuzzle_" + name)) return RecordStore.openRecordStore(stores[i], false).getRecord(1);
		}
		return null;
	}

	/** The thread that runs the canvas's frame loop. */
	static Thread gameThread()
	{
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
		{
			for (StackTraceElement frame : e.getValue())
			{
				// The loop thread is found by a PuzzleCanvas.run frame on its stack; null once the
				// loop has ended.
				if (frame.getClassName().equals("PuzzleCanvas") && frame.getMethodName().equals("run")) return e.getKey();
			}
		}
		return null;
	}

	interface Condition { boolean holds() throws Exception; }

	void waitUntil(Condition condition, long timeoutMillis) throws Exception
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	void waitFor(String name, int value, long timeoutMillis) throws Exception
	{
		try
		{
			waitUntil(() -> get(name) == value, timeoutMillis);
		}
		catch (AssertionError e)
		{
			// The value is read again for the message.
			throw new AssertionError(name + " stayed " + get(name) + ", expected " + value);
		}
	}

	/** Ends the game; after Get More Games the host has ended the MIDlet, and only its loop is left to stop. */
	@After
	public void destroy() throws Exception
	{
		Field running = midlet == null ? null : declared(midlet.getClass(), "midlet");
		// Nothing is left to stop when the static is already cleared, as after an exit or an
		// earlier direct call.
		if (running == null || running.get(null) == null) return;
		// After Get More Games the host has dropped the MIDlet's context; clearing the static
		// alone then stops the loop.
		if (MIDletBridge.getMIDletContext(midlet) != null) MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		else running.set(null, null);
	}

	static Object field(String name, Class<?> owner) throws Exception
	{
		return declared(owner, name).get(null);
	}

	static Field declared(Class<?> owner, String name) throws Exception
	{
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
