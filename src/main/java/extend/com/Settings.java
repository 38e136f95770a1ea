package extend.com;

/**
 * Touch pad settings that PAD sets and reads.
 */
public class Settings {
	/** A quick tap on the pad sends a left click. */
	public static boolean tapToClick;
	/** Longest time in milliseconds between down and up that still counts as a tap. */
	public static int clickTime;
	/** Two-finger scrolling runs the other way. */
	public static boolean scrollInverted;
}
