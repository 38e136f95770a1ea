/*
 * Edits the server address. The field starts with TPOWER.SERVERADDR. The connect button hides the
 * keyboard, stores the typed text back into that static and mirrors it into TPOWER's static text
 * field. It then finishes with the settings layout id as the result code.
 */
package syvavia.com.tpower;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class SETTINGS extends Activity {
    private Button mySetConnectButton;
    private EditText myServerIPEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.settings);
	myServerIPEditText = (EditText) findViewById(R.id.SetServerIPEditText);
	myServerIPEditText.setText(TPOWER.SERVERADDR);
	mySetConnectButton = (Button) findViewById(R.id.SetConnectButton);

	mySetConnectButton.setOnClickListener(new Button.OnClickListener() {
	    public void onClick(View arg0) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// input method 根據 mySetConnectButton 的位置來決定的
		imm.hideSoftInputFromWindow(mySetConnectButton.getWindowToken(),
			0);
		// The text is stored exactly as typed, with no trimming or format check, so an empty field
		// sets an empty address.
		TPOWER.SERVERADDR = myServerIPEditText.getText().toString();
		TPOWER.myServerIPEditText.setText(TPOWER.SERVERADDR);
		// A layout id is returned as the result code in place of a standard result constant.
		SETTINGS.this.setResult(R.id.settingsLayout);
		SETTINGS.this.finish();
	    }
	});
    }

    public void onDestroy() {
	super.onDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
	newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
	this.setRequestedOrientation(newConfig.orientation);
	super.onConfigurationChanged(newConfig);
    }
}
