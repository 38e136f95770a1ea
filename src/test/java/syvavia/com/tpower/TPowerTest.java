package syvavia.com.tpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class TPowerTest extends AppTest {

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Object layoutOf(TPOWER app) {
		return ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0).getTag();
	}

	/** Types an address in Settings, confirms it and hands the result back to TPOWER. */
	static void enterAddress(TPOWER app, SETTINGS settings, String address) {
		((EditText) settings.findViewById(R.id.SetServerIPEditText)).setText(address);
		settings.findViewById(R.id.SetConnectButton).performClick();
		returnTo(app, settings);
	}

	@Test
	public void launchWithoutSavedAddressOpensSettings() {
		TPOWER app = launch();
		assertEquals("main_hvga", layoutOf(app)); // the default screen is 470 px high
		assertEquals(text(R.string.input_server_addr), toasts().get(0));
		assertEquals(SETTINGS.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchRestoresSavedAddressAndRemoteAndHidesLogo() throws Exception {
		saved("127.0.0.1", 3);
		TPOWER app = launch();
		assertEquals(text(R.string.connect_last_server) + "127.0.0.1", toasts().get(0));
		assertEquals("127.0.0.1", TPOWER.SERVERADDR);
		assertEquals(3, TPOWER.nowRemotes);
		assertEquals("127.0.0.1", ((TextView) app.findViewById(R.id.ComputerNameText)).getText().toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(View.VISIBLE, app.findViewById(R.id.LogoImage).getVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		assertEquals(View.INVISIBLE, app.findViewById(R.id.LogoImage).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.LogoBackImage).getVisibility());
	}

	@Test
	public void unusableSavedSettingsFallBack() throws Exception {
		saved("0000:0000:0000:0000:0000:0000:0000:0001", 9); // over 23 characters, remote out of range
		TPOWER app = launch();
		assertEquals(1, TPOWER.nowRemotes);
		assertEquals(SETTINGS.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void layoutFollowsScreenHeight() throws Exception {
		String[][] cases = { { "h480dp", "main_hvga" }, { "h600dp", "main" }, { "h800dp", "main" },
				{ "h854dp", "main_wvga854" }, { "h1280dp", "main_hvga" } };
		saved("127.0.0.1", 1);
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			assertEquals(c[0], c[1], layoutOf(launch()));
		}
	}

	@Test
	public void remoteButtonsSendTheirKeys() throws Exception {
		saved("127.0.0.1", 1);
		TPOWER app = launch();
		int[][] keys = { { R.id.PowerButton, -1, R.id.PowerButton_p }, { R.id.BackButton, 21, R.id.BackButton_p },
				{ R.id.TabButton, 23, R.id.TabButton_p }, { R.id.FullButton, 39, R.id.FullButton_p },
				{ R.id.UpButton, 17, R.id.UpButton_p }, { R.id.DownButton, 18, R.id.DownButton_p },
				{ R.id.LeftButton, 19, R.id.LeftButton_p }, { R.id.RightButton, 20, R.id.RightButton_p },
				{ R.id.OkButton, 16, R.id.OkButton_p }, { R.id.MuteButton, 48, R.id.MuteButton_p },
				{ R.id.VolUpButton, 49, R.id.VolUpButton_p }, { R.id.VolDownButton, 50, R.id.VolDownButton_p },
				{ R.id.StopButton, 33, R.drawable.button_stop_p }, { R.id.PrevButton, 37, R.drawable.button_prev_p },
				{ R.id.PlayButton, 32, R.drawable.button_play_p }, { R.id.PauseButton, 34, R.drawable.button_pause_p },
				{ R.id.NextButton, 38, R.drawable.button_next_p }, { R.id.FFButton, 36, R.drawable.button_ff_p },
				{ R.id.FRButton, 35, R.drawable.button_fr_p }, { R.id.SendCmdButton, 2, 0 } };
		for (int[] k : keys) {
			View key = app.findViewById(k[0]);
			tap(key, MotionEvent.ACTION_DOWN);
			expect(21, 101, 1, 1, k[1]);
			if (k[2] != 0 && app.findViewById(k[2]) != null) { // a pressed overlay
				assertEquals(View.VISIBLE, app.findViewById(k[2]).getVisibility());
				tap(key, MotionEvent.ACTION_UP);
				assertEquals(View.INVISIBLE, app.findViewById(k[2]).getVisibility());
			} else if (k[2] != 0) { // a pressed image
				assertEquals(k[2], shadowOf(((ImageView) key).getDrawable()).getCreatedFromResId());
			}
		}
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TPOWER.myPlayer).getState());
	}

	@Test
	public void settingsAddressTakesEffect() throws Exception {
		TPOWER app = launch();
		SETTINGS settings = start(SETTINGS.class, shadowOf(app).getNextStartedActivityForResult().intent);
		enterAddress(app, settings, "127.0.0.2");
		assertEquals("Remote target change to 127.0.0.2", toasts().get(toasts().size() - 1));
		assertEquals("127.0.0.2", ((TextView) app.findViewById(R.id.ComputerNameText)).getText().toString());
		pc.close();
		pc = listen("127.0.0.2");
		tap(app.findViewById(R.id.MuteButton), MotionEvent.ACTION_DOWN);
		expect(21, 101, 1, 1, 48);
	}

	@Test
	public void unresolvableSavedAddressCanBeReplaced() throws Exception {
		saved("no-such-host.invalid", 1);
		TPOWER app = launch();
		tap(app.findViewById(R.id.MuteButton), MotionEvent.ACTION_DOWN); // nowhere to send yet
		SETTINGS settings = open(app, 105, SETTINGS.class);
		enterAddress(app, settings, "127.0.0.1");
		tap(app.findViewById(R.id.MuteButton), MotionEvent.ACTION_DOWN);
		expect(21, 101, 1, 1, 48);
	}

	@Test
	public void remotesChoiceChangesIconAndRemoteNumber() throws Exception {
		saved("127.0.0.1", 1);
		TPOWER app = launch();
		REMOTES remotes = open(app, 101, REMOTES.class);
		assertTrue(((RadioButton) remotes.findViewById(R.id.RemotesRB1)).isChecked());
		((RadioButton) remotes.findViewById(R.id.RemotesRB3)).setChecked(true);
		assertEquals(text(R.string.about_mpc), ((TextView) remotes.findViewById(R.id.AboutText)).getText().toString());
		remotes.findViewById(R.id.SettingMCButton).performClick();
		returnTo(app, remotes);
		assertEquals(3, TPOWER.nowRemotes);
		ImageView player = app.findViewById(R.id.SendCmdButton);
		assertEquals(R.drawable.button_mpc, shadowOf(player.getDrawable()).getCreatedFromResId());
		tap(app.findViewById(R.id.MuteButton), MotionEvent.ACTION_DOWN);
		expect(21, 101, 1, 3, 48);
		tap(app.findViewById(R.id.OkButton), MotionEvent.ACTION_DOWN);
		expect(21, 101, 1, 3, 113);
		tap(app.findViewById(R.id.UpButton), MotionEvent.ACTION_DOWN);
		expect(21, 101, 1, 1, 17);
	}

	@Test
	public void aboutShowsDialog() throws Exception {
		saved("127.0.0.1", 1);
		TPOWER app = launch();
		shadowOf(app).clickMenuItem(106);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.about_title), shadowOf(about).getTitle().toString());
		assertEquals(text(R.string.about_message), shadowOf(about).getMessage().toString());
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(about.isShowing());
	}

	@Test
	public void exitSendsCloseAndSavesSettingsForNextLaunch() throws Exception {
		saved("127.0.0.1", 4);
		launch();
		settingFile().delete();
		tpower.pause().stop().destroy();
		expect(21, 101, 1, 1, -2);
		assertEquals("127.0.0.1\n\u0004", new String(Files.readAllBytes(settingFile().toPath())));
		assertEquals(text(R.string.app_name) + " " + text(R.string.terminated), toasts().get(toasts().size() - 1));
		TPOWER.SERVERADDR = "";
		TPOWER.nowRemotes = 1;
		launch();
		assertEquals("127.0.0.1", TPOWER.SERVERADDR);
		assertEquals(4, TPOWER.nowRemotes);
	}

	@Test
	public void connectionCheckAtLaunch() throws Exception {
		saved("127.0.0.1", 1);
		try (ServerSocket server = new ServerSocket()) {
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress("127.0.0.1", 1565));
			launch();
		}
		assertTrue(toasts().contains(text(R.string.connect_success) + "\n" + text(R.string.connected_to_server) + "127.0.0.1"));
		TPOWER app = launch(); // nothing listens now
		String failure = toasts().get(toasts().size() - 1);
		assertTrue(failure, failure.startsWith(text(R.string.cant_connect_to_server) + "\n@127.0.0.1"));
		assertEquals("127.0.0.1", ((EditText) app.findViewById(R.id.ServerIPEditText)).getText().toString());
	}

	@Test
	public void serverRepliesAreShown() throws Exception {
		saved("127.0.0.1", 1);
		TPOWER app = launch();
		tap(app.findViewById(R.id.PowerButton), MotionEvent.ACTION_DOWN);
		DatagramPacket command = new DatagramPacket(new byte[5], 5);
		pc.receive(command);
		pc.send(new DatagramPacket("ON".getBytes(), 2, command.getSocketAddress()));
		for (int i = 0; i < 50 && !toasts().contains("ON"); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(toasts().toString(), toasts().contains("ON"));
	}
}
