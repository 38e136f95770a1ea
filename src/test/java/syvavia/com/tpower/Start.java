package syvavia.com.tpower;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README): launches TPOWER as the launcher would on a phone with storage mounted and
 * the start sound registered, prints the toasts and the next screen, and saves a picture of the
 * main screen as target/tpower.png. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("syvavia.com.tpower", "syvavia.com.tpower.TPOWER");
		ActivityController<TPOWER> controller = Robolectric.buildActivity(TPOWER.class, launch).setup();
		TPOWER app = controller.get();
		// the logo stays up about 3.5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		for (Toast toast : shadowOf(app.getApplication()).getShownToasts()) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		System.out.println("next screen: " + (next == null ? "none" : next.getComponent().getClassName()));
		View screen = app.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/tpower.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/tpower.png");
		controller.destroy();
	}
}
