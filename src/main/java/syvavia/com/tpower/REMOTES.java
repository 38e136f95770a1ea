/*
 * Shows eight remote-control targets as radio buttons, preselects the one TPOWER.nowRemotes names
 * and shows its title. Checking another button swaps in that target's description and records the
 * button id in the static nowSettingsId. The settings button returns the checked button id as the
 * activity result and closes the screen. When the preselected target is past the fifth, the scroll
 * view moves so that entry is visible.
 */
package syvavia.com.tpower;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class REMOTES extends Activity {
    private TextView myAboutText;
    private ScrollView myScrollView;
    private Button mySetMCButton;
    private Button mySetPowerDVDButton;
    private Button mySetMPCButton;
    private Button mySetStormButton;
    private Button mySetPPSButton;
    private Button mySetKMPButton;
    /**
     * Holds the view id of the last radio button the user checked, not a 1-based index. It stays 0
     * until the selection changes while this screen is open.
     */
    public static int nowSettingsId = 0;
    private RadioButton myRB1, myRB2, myRB3, myRB4, myRB5, myRB6, myRB7, myRB8;
    public RadioGroup myRG;
    /**
     * Both arrays follow the radio button order, so nowRemotes 3 maps to element 2, the MPC
     * drawable and title.
     */
    public static int[] remotesDrawable = { R.drawable.mediacenter,
	    R.drawable.button_powerdvd, R.drawable.button_mpc,
	    R.drawable.button_storm, R.drawable.button_pps,
	    R.drawable.button_kmp, R.drawable.button_ttplayer,
	    R.drawable.button_mediaplayer };
    public static int[] remotesTitle = { R.string.title_mediacenter,
	    R.string.title_powerdvd, R.string.title_mpc, R.string.title_storm,
	    R.string.title_pps, R.string.title_kmp, R.string.title_ttplayer,
	    R.string.title_mediaplayer };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	// Must run before setContentView, so it comes ahead of the layout.
	requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
	super.onCreate(savedInstanceState);
	setContentView(R.layout.remotes);
	myAboutText = (TextView) findViewById(R.id.AboutText);
	myScrollView = (ScrollView) findViewById(R.id.RemoteScrollView01);
	
	myRG = (RadioGroup) findViewById(R.id.RemotesRG);
	myRB1 = (RadioButton) findViewById(R.id.RemotesRB1);
	myRB2 = (RadioButton) findViewById(R.id.RemotesRB2);
	myRB3 = (RadioButton) findViewById(R.id.RemotesRB3);
	myRB4 = (RadioButton) findViewById(R.id.RemotesRB4);
	myRB5 = (RadioButton) findViewById(R.id.RemotesRB5);
	myRB6 = (RadioButton) findViewById(R.id.RemotesRB6);
	myRB7 = (RadioButton) findViewById(R.id.RemotesRB7);
	myRB8 = (RadioButton) findViewById(R.id.RemotesRB8);
	// nowRemotes is 1-based: 1 = media center ... 8 = media player
	switch (TPOWER.nowRemotes) {
	case 1:
	    myRB1.setChecked(true);
	    break;
	case 2:
	    myRB2.setChecked(true);
	    break;
	case 3:
	    myRB3.setChecked(true);
	    break;
	case 4:
	    myRB4.setChecked(true);
	    break;
	case 5:
	    myRB5.setChecked(true);
	    break;
	case 6:
	    myRB6.setChecked(true);
	    break;
	case 7:
	    myRB7.setChecked(true);
	    break;
	case 8:
	    myRB8.setChecked(true);
	    break;
	default:
	    break;
	}
	mySetMCButton = (Button) findViewById(R.id.SettingMCButton);
	// Requires nowRemotes in 1..8, because index nowRemotes-1 must fall inside the eight-entry
	// array. For example, 8 reads element 7, the media player title.
	myAboutText.setText(getResources().getString(
		remotesTitle[TPOWER.nowRemotes - 1]));
	mySetMCButton.setOnClickListener(new Button.OnClickListener() {
	    public void onClick(View arg0) {
		// The result code is the checked button's view id, or -1 from RadioGroup when nothing is
		// checked.
		REMOTES.this.setResult(myRG.getCheckedRadioButtonId());
		REMOTES.this.finish();
	    }
	});

	// Each case pairs a button id with its description string. An id matching none leaves both the
	// text and nowSettingsId unchanged.
	myRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	    public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.RemotesRB1:
		    myAboutText.setText(getResources().getString(
			    R.string.about_mediacenter));
		    nowSettingsId = checkedId;
		    break;
		case R.id.RemotesRB2:
		    myAboutText.setText(getResources().getString(
			    R.string.about_powerdvd));
		    nowSettingsId = checkedId;
		    break;
		case R.id.RemotesRB3:
		    myAboutText.setText(getResources().getString(
			    R.string.about_mpc));
		    nowSettingsId = checkedId;
		    break;
		case R.id.RemotesRB4:
		    myAboutText.setText(getResources().getString(
			    R.string.about_storm));
		    nowSettingsId = checkedId;
		    break;
		case R.id.RemotesRB5:
		    myAboutText.setText(getResources().getString(
			    R.string.about_pps));
		    nowSettingsId = checkedId;
		    break;
		case R.id.RemotesRB6:
		    myAboutText.setText(getResources().getString(
			    R.string.about_kmp));
		    nowSettingsId = checkedId;
		    break;
		case R.id.RemotesRB7:
		    nowSettingsId = checkedId;
		    myAboutText.setText(getResources().getString(
			    R.string.about_ttplayer));
		    break;
		case R.id.RemotesRB8:
		    myAboutText.setText(getResources().getString(
			    R.string.about_mediaplayer));
		    nowSettingsId = checkedId;
		    break;
		default:
		    break;
		}
	    }
	});
	// Scrolls later entries into view, 50 px per entry past the fifth, once the list is laid
	// out. For example, nowRemotes 8 gives (8-5)*50 = 150.
	if(TPOWER.nowRemotes > 5) myScrollView.post(new Runnable() {
	    public void run() {
		myScrollView.smoothScrollTo(0, (TPOWER.nowRemotes-5)*50);
	    }
	});
    }

    public void onConfigurationChanged(Configuration newConfig) {
	// Overwrites the new orientation with portrait and requests it, so the screen returns to
	// portrait whenever a configuration change reaches this callback.
	newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
	this.setRequestedOrientation(newConfig.orientation);
	super.onConfigurationChanged(newConfig);
    }
}
