/*
 * Static pass-throughs to MotionEvent pointer queries. getY first turns a pointer id into its
 * current index with findPointerIndex, because a finger keeps its id while its index can shift.
 */
package extend.com;

import android.view.MotionEvent;

/**
 * Reads pointer data of a touch event.
 */
public class WrappedMotionEvent {
	public static int getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}

	public static int getPointerId(MotionEvent event, int pointerIndex) {
		return event.getPointerId(pointerIndex);
	}

	/** Y of the pointer with the given id, which PAD takes from getPointerId. */
	public static float getY(MotionEvent event, int pointerId) {
		return event.getY(event.findPointerIndex(pointerId));
	}
}
