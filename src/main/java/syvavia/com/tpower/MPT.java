/*
 * Presentation remote built on the touchpad screen: the pad still moves the mouse, but the two
 * buttons send previous-page and next-page codes, and the menu toggles a virtual laser and starts
 * or stops slide playback. Each packet here has five bytes: the two ID bytes, the app group, the
 * media-center code and one action byte. laserStatus lets the menu item flip between on and off,
 * and onDestroy sends the laser-off code.
 */
package syvavia.com.tpower;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MPT extends PAD {
	
	/**
	 * IDs 5 to 8 differ from PAD's back ID 1, so the inherited handler never finishes on them;
	 * this class's own back item uses 5.
	 */
	private static final int Menu_Playback = 7;
	private static final int Menu_Stop = 8;
	private static final int Menu_VirtualLaser = 6;
	private static final int Menu_Back = 5;
	
	/**
	 * Static, so it is shared by every instance; onCreate resets it to false to match the initial
	 * title "Virtual Laser On".
	 */
	static boolean laserStatus;
	
	public void onCreate (Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// These setters reach the buttons that PAD's onCreate just looked up, so they must come
		// after super.onCreate.
		setLeftButtonText("Prev Page");
		setRightButtonText("Next Page");
		
		laserStatus = false;
		myTextSenderButton.setVisibility(Button.INVISIBLE);
		myTextSenderEditText.setVisibility(EditText.INVISIBLE);
		myPadTitle.setVisibility(TextView.INVISIBLE);
		
		
		// This replaces the touch listener PAD set on the same button, so a release sends 0x11
		// (previous page) instead of a mouse click. Returning false keeps the button's own touch
		// handling.
		myPadLeftImage.setOnTouchListener(new OnTouchListener(){        
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_UP) {
		        	TPOWER.myPlayer.start();
					byte[] remote_cmd;
					remote_cmd = new byte[5];
					remote_cmd[0] = TPOWER.bioIDHi;
					remote_cmd[1] = TPOWER.bioIDLow;
					remote_cmd[2] = TPOWER.bioApp;
					remote_cmd[3] = TPOWER.bioMediaCenter;
					remote_cmd[4] = (byte)0x11;
					
					TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);	
				}
		        return false;
		    }	     
		});
		
		// Mirrors the left button with action 0x12 (next page); both play the click sound on
		// release.
		myPadRightImage.setOnTouchListener(new OnTouchListener(){        
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_UP) {
		        	TPOWER.myPlayer.start();
					byte[] remote_cmd;
					remote_cmd = new byte[5];
					remote_cmd[0] = TPOWER.bioIDHi;
					remote_cmd[1] = TPOWER.bioIDLow;
					remote_cmd[2] = TPOWER.bioApp;
					remote_cmd[3] = TPOWER.bioMediaCenter;
					remote_cmd[4] = (byte)0x12;
					
					TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length); 		        	
		        }
		        return false;
		    }   
		});
	}
	
	
	
	
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.removeItem(0);		
		menu.add(0, Menu_VirtualLaser, 1, "Virtual Laser On");
		menu.add(0, Menu_Playback, 1, "Playback slide");
		menu.add(0, Menu_Stop, 1, "Stop playback");
		menu.add(0, Menu_Back, 1, "Back to remotes");
		
		// Icons go by position, in the order the items were added; the inherited menu is never
		// built because super is not called.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.laser_48));
		menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.presentation_48));
		menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.window_48));
		menu.getItem(3).setIcon(getResources().getDrawable(R.drawable.back_48));			
		return true;
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {

		byte[] remote_cmd = new byte[5];
		switch(item.getItemId()) {
		// Back closes this screen without sending anything.
		case Menu_Back:
			finish();
			break;
			
		case Menu_VirtualLaser:
			// The title always names the next action. While off it reads "On", and choosing it
			// sends 0xfd, sets laserStatus and relabels the item to "Off"; the else branch undoes
			// this with 0xfe.
			if(!laserStatus) {
				item.setTitle("Virtual Laser Off");
				laserStatus = true;
				remote_cmd[0] = TPOWER.bioIDHi;
				remote_cmd[1] = TPOWER.bioIDLow;
				remote_cmd[2] = TPOWER.bioApp;
				remote_cmd[3] = TPOWER.bioMediaCenter;
				remote_cmd[4] = (byte)0xfd;
				
			
				TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length); 
			}
			else {
				item.setTitle("Virtual Laser On");
				laserStatus = false;
				remote_cmd[0] = TPOWER.bioIDHi;
				remote_cmd[1] = TPOWER.bioIDLow;
				remote_cmd[2] = TPOWER.bioApp;
				remote_cmd[3] = TPOWER.bioMediaCenter;
				remote_cmd[4] = (byte)0xfe;
				
			
				TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			}
			
			break;
			
		case Menu_Playback:
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioApp;
			remote_cmd[3] = TPOWER.bioMediaCenter;
			remote_cmd[4] = (byte)0xf5;
			
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			break;
			
		case Menu_Stop:
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioApp;
			remote_cmd[3] = TPOWER.bioMediaCenter;
			remote_cmd[4] = (byte)0xf0;
			
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			break;
		}
		
		return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Sends the same 0xfe as turning the laser off, whatever laserStatus is, so the laser does not
	 * stay on after the screen closes. The packet goes out before the inherited teardown.
	 */
	public void onDestroy() {
		
		byte[] remote_cmd;
		
		remote_cmd = new byte[5];
		remote_cmd[0] = TPOWER.bioIDHi;
		remote_cmd[1] = TPOWER.bioIDLow;
		remote_cmd[2] = TPOWER.bioApp;
		remote_cmd[3] = TPOWER.bioMediaCenter;
		remote_cmd[4] = (byte)0xfe;
		
		TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
		
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Overwrites the incoming orientation and requests portrait, keeping the pad upright when
		// the device turns.
		newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
		this.setRequestedOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
}
