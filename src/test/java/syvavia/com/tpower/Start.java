/*
 * Runs the app once by hand, the way a user would, and prints what it shows instead of asserting.
 * Both launches go through the private launch, which prints the new toasts and the screen TPOWER
 * asked for next. The optional address step answers that Settings request, then any presses
 * follow, then the logo wait and the reply wait. Last comes a screenshot, an exit and a second
 * launch. shown is shared across every print call, so each toast appears once in the output.
 */
package syvavia.com.tpower;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (README): launches TPOWER as the launcher does on a phone with storage mounted and the
 * start sound registered, and prints the toasts and the screen opened next. Optional, as a user:
 * -Daddress=A types A into Settings, -Dpress=PowerButton,MuteButton touches those keys,
 * -Dwait=S stays S seconds showing the server's replies. It saves the main screen as
 * target/tpower.png, exits, and launches again to show what was restored.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Count of toasts already printed; the list of shown toasts only grows during the run.
	 */
	private int shown;

	@Test
	public void start() throws Exception {
		// The same phone as AppTest sets up, but no socket is bound here, so commands go to
		// whatever listens on the address.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ActivityController<TPOWER> controller = launch();
		TPOWER app = controller.get();
		String address = System.getProperty("address");
		IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
		// Settings is filled in only when launch asked for it, that is, when no usable address was
		// saved.
		if (next != null && address != null) {
			ActivityController<SETTINGS> settings = Robolectric.buildActivity(SETTINGS.class, next.intent).setup();
			((EditText) settings.get().findViewById(R.id.SetServerIPEditText)).setText(address);
			settings.get().findViewById(R.id.SetConnectButton).performClick();
			System.out.println("typed " + address + " in Settings");
			shadowOf(app).receiveResult(next.intent, shadowOf(settings.get()).getResultCode(), null);
			settings.pause().stop().destroy();
			print();
		}
		// With the property unset, split gives a single empty name, which is skipped.
		for (String key : System.getProperty("press", "").split(",")) {
			if (key.isEmpty()) continue;
			// A key is looked up by its R.id field name; an unknown name throws
			// NoSuchFieldException and ends the run.
			View v = app.findViewById(R.id.class.getField(key).getInt(null));
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			System.out.println("pressed " + key);
		}
		// the logo stays up about 3.5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Integer.getInteger gives 0 when wait is unset or not a number; each of the 10 × S rounds
		// sleeps 100 ms of real time and then runs what was posted meanwhile.
		for (int i = 0; i < 10 * Integer.getInteger("wait", 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			print();
		}
		View screen = app.getWindow().getDecorView();
		// NATIVE graphics mode makes draw paint real pixels; the bitmap matches the decor view's
		// laid-out size.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/tpower.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/tpower.png");
		controller.pause().stop().destroy();
		System.out.println("exit");
		// Shows the toasts that the exit in destroy produced.
		print();
		// The second launch reads what the exit saved and prints it; it is destroyed at once and
		// saves again.
		launch().pause().stop().destroy();
	}

	private ActivityController<TPOWER> launch() {
		System.out.println("launch");
		ActivityController<TPOWER> controller = Robolectric.buildActivity(TPOWER.class, AppTest.launcher()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		print();
		// getNextStartedActivity removes the intent it returns, so each request is reported only
		// once.
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		System.out.println("screen opened next: " + (next == null ? "none" : next.getComponent().getClassName()));
		return controller;
	}

	private void print() {
		List<String> toasts = AppTest.toasts();
		for (; shown < toasts.size(); shown++) {
			System.out.println("toast: " + toasts.get(shown).replace('\n', ' '));
		}
	}
}
