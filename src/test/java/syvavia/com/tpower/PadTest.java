/*
 * Opens TPOWER's pad screens from its menu and drives them with touches, trackball moves and menu
 * choices. Each test then checks the datagrams that reach the PC socket. Every command starts with
 * the bytes 21, 101 and a group byte: 1 for keys, 2 for text, 3 for mouse moves and clicks, 4 for
 * Syvavia functions. pad holds the screen just opened, so drag can find its touch area.
 */
package syvavia.com.tpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** The screens built on the touch pad: the mouse pad, the presentation remote and Syvavia mode. */
public class PadTest extends AppTest {

	PAD pad;

	<T extends PAD> T openPad(int menuId, Class<T> screen) throws Exception {
		// A saved address keeps launch from opening Settings and points every command at the
		// test's socket, with remote 1.
		saved("127.0.0.1", 1);
		T opened = open(launch(), menuId, screen);
		pad = opened;
		return opened;
	}

	void drag(float dx, float dy) {
		View area = pad.findViewById(R.id.PadImage);
		touch(area, MotionEvent.ACTION_DOWN, 100, 100);
		touch(area, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
		touch(area, MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
	}

	/** The options menu as the window builds it for the screen. */
	static Menu menuOf(PAD screen) {
		// The menu is built by hand so item titles can be read after a choice; onMenuItemSelected
		// with the options panel feature reaches the screen's handler as the window would.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	static void select(PAD screen, Menu menu, int id) {
		screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	@Test
	public void padMovesAndClicks() throws Exception {
		openPad(102, PAD.class);
		drag(10, -70); // 10^1.1875 is 15; 70^1.1875 is clamped
		// Group 3, code 1 is a move: dx 10 becomes 15, and dy -70 is held at -127.
		expect(21, 101, 3, 1, 15, -127);
		View area = pad.findViewById(R.id.PadImage);
		touch(area, MotionEvent.ACTION_DOWN, 50, 50);
		// Holding still for 350 ms before the next move makes the pad send code 3 first and then
		// the zero-length move.
		Thread.sleep(350);
		touch(area, MotionEvent.ACTION_MOVE, 50, 50);
		expect(21, 101, 3, 3, 0, 0); // held still
		expect(21, 101, 3, 1, 0, 0); // and the move itself
		touch(area, MotionEvent.ACTION_UP, 50, 50);
		touch(area, MotionEvent.ACTION_DOWN, 50, 50);
		// A down and an up 2 px apart, with no wait between them, count as a tap and send code 2.
		touch(area, MotionEvent.ACTION_UP, 52, 48);
		expect(21, 101, 3, 2, 0, 0); // a quick tap
		// The side buttons act on ACTION_UP: left sends code 2, right sends code 3.
		tap(pad.findViewById(R.id.PadLeftImage), MotionEvent.ACTION_UP);
		expect(21, 101, 3, 2, 0, 0);
		tap(pad.findViewById(R.id.PadRightImage), MotionEvent.ACTION_UP);
		expect(21, 101, 3, 3, 0, 0);
	}

	@Test
	public void twoFingerDragScrolls() throws Exception {
		openPad(102, PAD.class);
		View area = pad.findViewById(R.id.PadImage);
		touch(area, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so pointer 1 going down gives 5
		// | 256 = 261.
		fingers(area, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		fingers(area, MotionEvent.ACTION_MOVE, 160);
		// Both fingers move from y 100 to 160, and the pad sends code 4 with y 1 instead of a
		// move.
		expect(21, 101, 3, 4, 0, 1);
	}

	static void fingers(View v, int action, float y) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			// Two fingers 50 px apart at the same height, with ids 0 and 1.
			at[i].x = 100 + 50 * i;
			at[i].y = y;
		}
		// Pointer count 2, no meta or button state, precision 1, and device, edge flags, source
		// and flags all 0.
		MotionEvent e = MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void tallScreensHalveMoves() throws Exception {
		openPad(102, PAD.class);
		drag(-10, 70);
		// On an 800dp-high screen, the same kind of drag as in padMovesAndClicks ends up as -7 and
		// 63.
		expect(21, 101, 3, 1, -7, 63);
	}

	@Test
	public void padTextTrackballAndBack() throws Exception {
		openPad(102, PAD.class);
		((EditText) pad.findViewById(R.id.TextSenderEditText)).setText("你好");
		pad.findViewById(R.id.TextSenderButton).performClick();
		expect(21, 101, 2, 1, 0xC4, 0xE3, 0xBA, 0xC3); // GB2312
		((EditText) pad.findViewById(R.id.TextSenderEditText)).setText("a".repeat(1100));
		pad.findViewById(R.id.TextSenderButton).performClick();
		// 1100 characters are cut so the datagram is 1024 bytes: 4 header bytes and 1020 of text.
		assertEquals(1024, received().length); // cut to the packet's 1020 bytes of text
		pad.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, -1, 0));
		// A trackball move up by 1 becomes a scroll of -1 rather than a pointer move.
		expect(21, 101, 3, 4, 0, -1);
		shadowOf(pad).clickMenuItem(1);
		assertTrue(pad.isFinishing());
	}

	@Test
	public void presentationRemote() throws Exception {
		MPT mpt = openPad(103, MPT.class);
		Button left = mpt.findViewById(R.id.PadLeftImage);
		Button right = mpt.findViewById(R.id.PadRightImage);
		assertEquals("Prev Page", left.getText().toString());
		assertEquals("Next Page", right.getText().toString());
		tap(left, MotionEvent.ACTION_UP);
		expect(21, 101, 1, 1, 0x11);
		tap(right, MotionEvent.ACTION_UP);
		expect(21, 101, 1, 1, 0x12);
		Menu menu = menuOf(mpt);
		// Item 6 toggles: the first choice sends 0xFD and relabels the item "Virtual Laser Off",
		// and the second sends 0xFE and relabels it back.
		select(mpt, menu, 6);
		expect(21, 101, 1, 1, 0xFD);
		assertEquals("Virtual Laser Off", menu.findItem(6).getTitle().toString());
		select(mpt, menu, 6);
		expect(21, 101, 1, 1, 0xFE);
		assertEquals("Virtual Laser On", menu.findItem(6).getTitle().toString());
		select(mpt, menu, 7);
		expect(21, 101, 1, 1, 0xF5);
		select(mpt, menu, 8);
		expect(21, 101, 1, 1, 0xF0);
		select(mpt, menu, 5);
		assertTrue(mpt.isFinishing());
		// Finishing alone sends nothing; destroying the screen sends 0xFE once more.
		child.pause().stop().destroy();
		expect(21, 101, 1, 1, 0xFE);
	}

	@Test
	public void syvaviaMode() throws Exception {
		BM bm = openPad(104, BM.class);
		Menu menu = menuOf(bm);
		for (int function = 1; function <= 4; function++) {
			// Items 9 to 12 send group 4 with functions 1 to 4, each followed by the value 2.
			select(bm, menu, 8 + function);
			expect(21, 101, 4, function, 2);
		}
	}
}
