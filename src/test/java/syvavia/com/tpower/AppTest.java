/*
 * Base for the Robolectric tests of TPOWER and its screens. Before each test it mounts storage,
 * lets the media player accept any sound and clears TPOWER's static connection state. It then
 * binds the PC socket, so the app's first datagrams already have a receiver. launch, open and
 * start record every controller in running, so that close can destroy whatever a test left alive
 * and then free port 1565. received and expect read one datagram at a time, in the order the app
 * sent them, and fail after the socket's 3 s timeout.
 */
package syvavia.com.tpower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone as the start sets it up (storage mounted, start sound registered) and the PC's side
 * of the link: a UDP socket on 127.0.0.1:1565 that receives the app's commands.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	DatagramSocket pc;
	private final List<ActivityController<?>> running = new ArrayList<>();
	ActivityController<TPOWER> tpower;
	ActivityController<? extends Activity> child;

	@Before
	public void phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source reports a 100 ms duration and no preparation delay; Robolectric's
		// shadow player refuses data sources it has no media info for.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// These statics can carry over between tests run in the same sandbox, so they are cleared
		// before each launch.
		TPOWER.SERVERADDR = ""; // a new process
		TPOWER.myUDPSocket = null;
		TPOWER.udp_s_addr = null;
		pc = listen("127.0.0.1");
	}

	@After
	public void close() {
		// A test that exits a screen itself has already destroyed it, so only live controllers are
		// destroyed here.
		for (ActivityController<?> c : running) {
			if (!c.get().isDestroyed()) c.destroy();
		}
		// Releases port 1565 so the next test's listen can bind it again.
		pc.close();
	}

	static DatagramSocket listen(String address) throws Exception {
		DatagramSocket socket = new DatagramSocket(new InetSocketAddress(address, 1565));
		// With the timeout, a command that never comes makes receive throw SocketTimeoutException
		// instead of hanging the test.
		socket.setSoTimeout(3000);
		return socket;
	}

	static File settingFile() {
		return new File(Environment.getExternalStorageDirectory(), "SYVAVIA/br_setting");
	}

	/** Saves an address and remote number the way TPOWER's exit does. */
	static void saved(String address, int remote) throws Exception {
		settingFile().getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(settingFile())) {
			w.write(address + "\n" + (char) remote);
		}
	}

	/** The manifest's launcher entry. */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("syvavia.com.tpower", "syvavia.com.tpower.TPOWER");
	}

	/** TPOWER as the launcher starts it. */
	TPOWER launch() {
		tpower = Robolectric.buildActivity(TPOWER.class, launcher()).setup();
		running.add(tpower);
		// Runs the tasks TPOWER posted to the main looper that are due now; delayed ones, such as
		// hiding the logo, stay queued.
		idle();
		return tpower.get();
	}

	/** Opens a menu item of TPOWER and starts the screen it asks for. */
	<T extends Activity> T open(TPOWER app, int menuId, Class<T> screen) {
		shadowOf(app).clickMenuItem(menuId);
		// This takes the request off the queue, so each request can be opened only once; the child
		// is started with the same intent and so sees its extras.
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return start(screen, started.intent);
	}

	<T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		running.add(c);
		// The last child started is kept so a test can drive its lifecycle, for example to destroy
		// MPT after it finishes.
		child = c;
		return c.get();
	}

	/** Hands a finished child screen's result back to TPOWER, as Android does. */
	static void returnTo(TPOWER app, Activity child) {
		assertEquals(true, child.isFinishing());
		// The child's intent picks out which startActivityForResult request is answered, so
		// TPOWER's onActivityResult gets that request's code; the result data is always null.
		shadowOf(app).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y) {
		// A single-pointer event with down and event times of 0 and no meta state; it goes back to
		// the pool after dispatch.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View v, int action) {
		touch(v, action, 1, 1);
	}

	/** The next command that reaches the PC. */
	byte[] received() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		pc.receive(p);
		// Trimmed to the datagram's real length, so a comparison also checks the size; anything
		// beyond the 1024-byte buffer would be cut off.
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	void expect(int... bytes) throws Exception {
		byte[] want = new byte[bytes.length];
		// The cast lets tests write bytes either signed or unsigned: 0xFE and -2 give the same
		// byte.
		for (int i = 0; i < bytes.length; i++) want[i] = (byte) bytes[i];
		assertArrayEquals(want, received());
	}

	static List<String> toasts() {
		List<String> texts = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// The text is read from the toast shadow's "text" field; String.valueOf turns a
			// missing text into "null" rather than throwing.
			texts.add(String.valueOf(ReflectionHelpers.<Object>getField(Shadow.extract(t), "text")));
		}
		return texts;
	}
}
