import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone's application manager starts. It creates the one PuzzleCanvas and
 * shows it; the canvas's loop thread runs while midlet is not null.
 */
public final class PicturePuzzle extends MIDlet
{
	/**
	 * Static so the canvas's loop thread can poll it; it is null before the first start and after
	 * destroyApp.
	 */
	public static PicturePuzzle midlet = null;

	private PuzzleCanvas canvas = null;

	/**
	 * Runs again after a pause, so the canvas is created and shown only once. midlet is set first,
	 * because the canvas's constructor starts the loop thread. A later start is a resume: the
	 * canvas's showNotify brings the in-game menu or restarts the music.
	 */
	protected final void startApp()
	{
		if (canvas == null)
		{
			midlet = this;
			canvas = new PuzzleCanvas();
			Display.getDisplay(this).setCurrent(canvas);
		}
		else
		{
			canvas.showNotify();
		}
	}

	/**
	 * The canvas's hideNotify pauses the clock and the music.
	 */
	protected final void pauseApp()
	{
		canvas.hideNotify();
	}

	/**
	 * Clearing midlet stops the canvas's loop thread.
	 */
	protected final void destroyApp(boolean unconditional)
	{
		midlet = null;
		// Tells the application manager that the MIDlet has ended.
		notifyDestroyed();
	}
}
