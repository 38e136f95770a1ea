/*
 * Turns the screen into a remote touchpad. One-finger drags become relative mouse moves and
 * two-finger drags become scroll steps. A short tap becomes a left click and a still hold past 300
 * ms a right click, the two buttons send clicks, and the text box sends typed text. onMouseMove
 * keeps per-touch state in fields across events and calls sendMouseEvent to scale, clamp and send
 * moves and scrolls. Subclasses call this onCreate first, then reuse or replace the widgets and
 * listeners it sets up.
 */
package syvavia.com.tpower;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import extend.com.CoordinateSpace;
import extend.com.Point3D;
import extend.com.Settings;
import extend.com.WrappedMotionEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class PAD extends Activity {
	private static final String TAG = "RemoteDroid";
	/**
	 * Static, so each onCreate points them at the newest instance's buttons; the static
	 * setLeftButtonText reaches whichever button was assigned last.
	 */
	public static Button myPadLeftImage, myPadRightImage;
	public ImageView myPadImage;
	private TextView myDebugXText, myDebugYText;
	public EditText myTextSenderEditText;
	public Button myTextSenderButton;
	public TextView myPadTitle;
	
	private static final int Menu_Back = 1;
	private Handler handler = new Handler();
	
	private PowerManager.WakeLock lock;
		
	
	private SensorManager mSensorManager;
	private Sensor mSensorAccelerometer;
	private Sensor mSensorMagnetic;
	private SensorEventListener mSensorListener;
	
	private FrameLayout flLeftButton, flMidButton, flRightButton;
	private Timer tapTimer;
	
	private CoordinateSpace currSpace;
	private CoordinateSpace lastSpace;
	
	private double mMouseSensitivity;
	/**
	 * Private and never assigned in this class, so it stays 0.0 and any nonzero summed two-finger
	 * movement sends a scroll step.
	 */
	private float mScrollStep;
	
	
	
	private boolean leftToggle = false;
	private boolean rightToggle = false;
	private boolean softShown = false;
	
	/**
	 * Pointer count of the previous touch event, compared so that a change in the number of
	 * fingers does not produce a jump.
	 */
	private int lastPointerCount = 0;
	private boolean useOrientation = false;
	private Point3D accel;
	private Point3D mag;
	private boolean accelSet = false;
	private boolean magSet = false;
	private boolean toggleButton = false;
	
	/**
	 * Time in ms of the last single-finger down; 0 means no tap or hold is pending, and the hold
	 * check in ACTION_MOVE only runs while it is above 0.
	 */
	private long lastTap = 0;
	private int tapState = TAP_NONE;
	/**
	 * xHistory and yHistory hold the last position for deltas; xFirstDown and yFirstDown hold
	 * where the touch began, for the tap and hold distance checks.
	 */
	private float xHistory, yHistory, xFirstDown, yFirstDown;
	private float scrollY = 0;
	
	/**
	 * Charset name given to String.getBytes for the text sender; if it is unsupported, the
	 * exception is caught and nothing is sent.
	 */
	public static String inputEncoding = "gb2312";
	
	private static final int TAP_NONE = 0;
	private static final int TAP_FIRST = 1;
	private static final int TAP_SECOND = 2;
	private static final int TAP_DOUBLE = 3;
	private static final int TAP_DOUBLE_FINISH = 4;
	
	private static final float sTrackMultiplier = 12.0f;
	
	private Runnable rLeftDown;
	
	private Runnable rLeftUp;
	
	private Runnable rMidDown;
	
	private Runnable rMidUp;
	
	private Runnable rRightDown;
	
	private Runnable rRightUp;
	
	public static void setLeftButtonText(CharSequence str) {
		myPadLeftImage.setText(str);
	}
	
	public void setRightButtonText(CharSequence str) {
		myPadRightImage.setText(str);
	}
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, and subclasses rely on these
		// fields being filled once this method returns.
		setContentView(R.layout.pad);
		
		myTextSenderEditText = (EditText) findViewById(R.id.TextSenderEditText);
		myTextSenderButton = (Button) findViewById(R.id.TextSenderButton);
		
		myPadImage = (ImageView) findViewById(R.id.PadImage);
		myPadLeftImage = (Button) findViewById(R.id.PadLeftImage);
		myPadRightImage = (Button) findViewById(R.id.PadRightImage); 
		myPadTitle = (TextView)findViewById(R.id.padlabel);

		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// With this exponent a 10-pixel delta becomes 10^1.1875, about 15.4, so fast moves grow
		// more than slow ones.
		mMouseSensitivity = 1.1875;
		
		Settings.tapToClick = true;
		Settings.clickTime = 200;
		
		// If sending throws, the trace is printed and the listener returns false; otherwise
		// onMouseMove returns true and consumes the gesture.
		myPadImage.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean rVal = false;
				try {
					rVal = onMouseMove(event);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				return rVal;
			}
			
		});
		
		myPadLeftImage.setOnTouchListener(new OnTouchListener(){        
		    public boolean onTouch(View v, MotionEvent event) {
		        // The buttons send only on release. The six-byte array leaves its last two bytes
		        // 0, so the click packet has the same size as a move packet.
		        if(event.getAction() == MotionEvent.ACTION_UP) {
		        	TPOWER.myPlayer.start();
		        	byte[] remote_cmd;
		        	remote_cmd = new byte[6];
		        	remote_cmd[0] = TPOWER.bioIDHi;
					remote_cmd[1] = TPOWER.bioIDLow;
					remote_cmd[2] = TPOWER.bioMouse;
					remote_cmd[3] = TPOWER.bioMouseLClick;
					TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
		        }
		        return false;
		    }	     
		});
		
		myPadRightImage.setOnTouchListener(new OnTouchListener(){        
		    public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_UP) {
		        	TPOWER.myPlayer.start();
		        	byte[] remote_cmd;
		        	remote_cmd = new byte[6];
		        	remote_cmd[0] = TPOWER.bioIDHi;
					remote_cmd[1] = TPOWER.bioIDLow;
					remote_cmd[2] = TPOWER.bioMouse;
					remote_cmd[3] = TPOWER.bioMouseRClick;
					TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
		        }
		        return false;
		    }   
		});
		
		myTextSenderButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
	            // Hide the soft keyboard again
	            InputMethodManager imService = 
	                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            imService.hideSoftInputFromWindow(myTextSenderButton.getWindowToken(), 0);
	            // Only the 4 header bytes plus the encoded text are sent, not the whole buffer.
	            // The text has 1020 bytes of room; longer text is cut there.
	            byte[] tmp_cmd = new byte[1024];
	            tmp_cmd[0] = TPOWER.bioIDHi;
	            tmp_cmd[1] = TPOWER.bioIDLow;
	            tmp_cmd[2] = TPOWER.bioKeyboard;  
	            tmp_cmd[3] = TPOWER.bioTextKey;
	            String text = myTextSenderEditText.getText().toString();
	            
				try {	
					byte[] textBytes = text.getBytes(inputEncoding);
					int textLength = Math.min(textBytes.length, tmp_cmd.length-4);
					System.arraycopy(textBytes, 0, tmp_cmd, 4, textLength);
					// An empty box still sends the four header bytes alone.
					TPOWER.sendUDPCmdToServer(tmp_cmd, 0, 4+textLength);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});      
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_DOWN)
		{
			Log.d(TAG, "track down");
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			Log.d(TAG, "track up");
		}
		
		float xDir, yDir;

		// Only the sign is kept and zero stays zero, so each value is -1, 0 or +1. Through
		// sendMouseEvent, 1 to any power stays 1, so the scroll bytes are -1, 0 or +1.
		xDir = ev.getRawX();
		if(xDir != 0)
			xDir /= Math.abs(xDir);
		
		yDir = ev.getRawY();
		if(yDir != 0)
			yDir /= Math.abs(yDir);
			
		try
		{
			// The sound plays on every trackball event, down and up included, and each event sends
			// one scroll packet.
			TPOWER.myPlayer.start();
			sendMouseEvent(3, xDir, yDir);		
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Handles every pad touch event and always returns true. Packets come from single-finger
	 * moves, two-finger scroll steps, taps and holds; down and up events only start timing, check
	 * for a tap or reset state.
	 */
	private boolean onMouseMove(MotionEvent ev) throws IOException {
		float xMove = 0, yMove = 0;
		int type = 0;
		int pointerCount = WrappedMotionEvent.getPointerCount(ev);
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down starts timing only with one finger and no tap pending; the release and the
			// hold check both compare against lastTap.
			if(Settings.tapToClick) {
				if(pointerCount == 1) {
					if(tapState == TAP_NONE) {
						lastTap = System.currentTimeMillis();
					} else if(tapState == TAP_FIRST) {
						if(tapTimer != null) {
							tapTimer.cancel();
							tapTimer = null;
							tapState = TAP_SECOND;
							lastTap = System.currentTimeMillis();
						}
					}							
				}
			}
			
			xHistory = ev.getX();
			yHistory = ev.getY();
			xFirstDown = ev.getX();
			yFirstDown = ev.getY();
			type = MotionEvent.ACTION_DOWN;
			break;
		case MotionEvent.ACTION_UP:
			if(Settings.tapToClick) {
				if(pointerCount == 1) {
					long now = System.currentTimeMillis();
					long diff = now - lastTap;
					// Example: a down at 1000 ms and an up at 1150 ms give a diff of 150, within
					// the 200 ms window, so this can be a tap.
					if(diff <= Settings.clickTime) {
						if(tapState == TAP_NONE) {
							lastTap = now;								
							// A tap also needs the release within 5 pixels of the down point on
							// both axes: at xFirstDown 100, an up at x 104 counts and one at x 106
							// does not.
							if((ev.getX() >= xFirstDown-5) && (ev.getX() <= (xFirstDown+5)) && (ev.getY() >= yFirstDown-5) && (ev.getY() <= (yFirstDown+5))) {
								tapTimer = new Timer();
								// With delay 0, firstTapUp runs at once on the Timer's own thread,
								// not the UI thread. In TAP_NONE it sends the click and cancels
								// this timer, so it fires once.
								tapTimer.scheduleAtFixedRate(new TimerTask() {
									@Override
									public void run() {
										firstTapUp();
									}						
								}, 0, Settings.clickTime);
							} else {
								// moved too far for a tap: leave the up handling here
								break;
							}
						} else if(tapState == TAP_SECOND) {
							tapTimer = new Timer();
							tapTimer.scheduleAtFixedRate(new TimerTask() {
								@Override
								public void run() {
									
								}
							}, 0, 10);
						}
					} else {
						lastTap = 0;
						if(tapState == TAP_SECOND) {
							tapState = TAP_NONE;
							lastTap = 0;
						}
					}					
				}
			}
			
			// The moved-too-far break above skips these lines, so in that case lastTap keeps the
			// down time; here, clearing it ends any pending hold.
			type = MotionEvent.ACTION_UP;
			lastTap = 0;
			xMove = 0;
			yMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			long tmpTime = System.currentTimeMillis();
			// Once 300 ms have passed since the down, the first move decides: within 10 pixels of
			// the down point it sends a right click, farther away it cancels. lastTap is cleared
			// either way, so this fires at most once per touch.
			if(lastTap > 0 && (tmpTime - lastTap) > 300) {
				// holding still long enough gives a right click
				if((ev.getX() >= xFirstDown-10) && (ev.getX() <= (xFirstDown+10)) && (ev.getY() >= yFirstDown-10) && (ev.getY() <= (yFirstDown+10))) {
					TPOWER.myPlayer.start();
					byte[] remote_cmd;
					remote_cmd = new byte[6];
					remote_cmd[0] = TPOWER.bioIDHi;
					remote_cmd[1] = TPOWER.bioIDLow;
					remote_cmd[2] = TPOWER.bioMouse;
					remote_cmd[3] = TPOWER.bioMouseRClick;
					TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
					lastTap = 0;
				}
				else {
					lastTap = 0;
				}
			}
			if(pointerCount == 1) {
				type = MotionEvent.ACTION_MOVE;
				// The delta is taken only if the previous event also had one finger; after a
				// two-finger scroll the history is stale, so measuring from it would jump the
				// pointer.
				if(lastPointerCount == 1) {
					xMove = ev.getX() - xHistory;
					yMove = ev.getY() - yHistory;
				}
				
				xHistory = ev.getX();
				yHistory = ev.getY();
			} else if(pointerCount == 2) {
				// type -1 marks a scroll, and only the vertical movement of the fingers' average Y
				// is used.
				type = -1;
				
				int pointer0 = WrappedMotionEvent.getPointerId(ev, 0);
				int pointer1 = WrappedMotionEvent.getPointerId(ev, 1);
				
				float posY = WrappedMotionEvent.getY(ev, pointer0);
				
				if(lastPointerCount == 2) {
					posY += WrappedMotionEvent.getY(ev, pointer1);
					posY /= 2.0f;
					yMove = posY - yHistory;
				} else {
					yMove = posY - yHistory;
					posY += WrappedMotionEvent.getY(ev, pointer1);
					posY /= 2.0f;
				}
				
				yHistory = posY;
			}
			
			break;
		default:
			break;
		}
		
		// Scroll movement is summed until it passes mScrollStep, then one step of +1 or -1 goes
		// out and the sum resets. Example: yMove 3.5 gives a sum of 3.5 > 0, so dir is 1, or -1
		// when Settings.scrollInverted is set.
		if(type == -1) {
			scrollY += yMove;
			
			if(Math.abs(scrollY) > mScrollStep) {
				int dir;
				
				if(scrollY > 0)
					dir = 1;
				else
					dir = -1;
				
				if(Settings.scrollInverted)
					dir = -dir;
					
				sendMouseEvent(3, 0, dir);
				scrollY = 0;
			}
		} else {	
			// Only one-finger moves are sent here; down and up set type but produce no packet.
			if(type == MotionEvent.ACTION_MOVE)
				sendMouseEvent(type, xMove, yMove);
		}
		
		lastPointerCount = pointerCount;
		
		return true;
	}
	
	/**
	 * Runs from the tap timer. In TAP_NONE it sends a six-byte left click and stops the timer; in
	 * TAP_FIRST it only resets the state and stops the timer.
	 */
	private void firstTapUp() {
		leftToggle = false;
		if(tapState == TAP_NONE) {
			
			byte[] remote_cmd;
			remote_cmd = new byte[6];
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioMouse;
			remote_cmd[3] = TPOWER.bioMouseLClick;
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			
			tapState = TAP_NONE;
			lastTap = 0;
			tapTimer.cancel();
			tapTimer = null;
		} else if(tapState == TAP_FIRST) {
			tapState = TAP_NONE;
			lastTap = 0;
			tapTimer.cancel();
			tapTimer = null;
		}
	}
	
	private void secondTapUp() {
		leftToggle = false;
		
		if(tapState == TAP_SECOND) {
			
			byte[] remote_cmd;
			remote_cmd = new byte[6];
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioMouse;
			remote_cmd[3] = TPOWER.bioMouseLClick;
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			
			lastTap = 0;
			tapState = TAP_DOUBLE;
		} else if(tapState == TAP_DOUBLE) {
			tapState = TAP_DOUBLE_FINISH;
		} else if(tapState == TAP_DOUBLE_FINISH) {
			byte[] remote_cmd;
			remote_cmd = new byte[6];
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioMouse;
			remote_cmd[3] = TPOWER.bioMouseLClick;
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			
			tapState = TAP_NONE;
			tapTimer.cancel();
			tapTimer = null;
		}
	}
	
	private synchronized void leftButtonDown() {
		handler.post(rLeftDown);
	}
	
	private synchronized void leftButtonUp() {
		handler.post(rLeftUp);
	}
	
	/**
	 * Raises each delta's size to mMouseSensitivity, restores the sign, then clamps the result to
	 * -127..127 so it fits one signed byte. Example: x -60 gives 60^1.1875, about 129, so -129,
	 * clamped to -127. A zero delta gets sign 1, but 0 to a positive power is 0, so it stays 0.
	 */
	private void sendMouseEvent(int type, float x, float y) throws IOException {
		float xDir, yDir;
		
		xDir = x;
		if(xDir == 0)
			xDir = 1;
		else
			xDir /= Math.abs(xDir);
		
		yDir = y;
		if(yDir == 0)
			yDir = 1;
		else
			yDir /= Math.abs(yDir);
				
		int finalx = (int)(Math.pow(Math.abs(x), mMouseSensitivity)*xDir);
		int finaly = (int)(Math.pow(Math.abs(y), mMouseSensitivity)*yDir);
				
		if(finalx > 127)
			finalx = 127;
		if(finalx < -127)
			finalx = -127;
		if(finaly > 127) 
			finaly = 127;
		if(finaly < -127)
			finaly = -127;

		
		// On displays 800 pixels tall or more, both values are halved with integer division, which
		// truncates toward zero: 15 becomes 7 and -127 becomes -63.
		if(TPOWER.nowMetrics.heightPixels >= 800) {
			finalx = finalx / 2;
			finaly = finaly / 2;
		}
		//SEND MOUSE MOVE
		
		if(type == MotionEvent.ACTION_MOVE) {
			// The packet holds the ID bytes, the mouse group, the move code, then x and y as
			// signed bytes; a type other than ACTION_MOVE or 3 sends nothing.
			byte[] tmp_cmd = {
					TPOWER.bioIDHi, TPOWER.bioIDLow, 
					TPOWER.bioMouse, TPOWER.bioMouseMove,
					(byte)finalx, (byte)finaly,
					};
			TPOWER.sendUDPCmdToServer(tmp_cmd, 0, tmp_cmd.length);
		} else if(type == 3) {
			// Type 3 comes from the trackball and the two-finger scroll. It uses the same layout
			// with the Y-scroll code.
			byte[] tmp_cmd = {
					TPOWER.bioIDHi, TPOWER.bioIDLow, 
					TPOWER.bioMouse, TPOWER.bioMouseYScroll,
					(byte)finalx, (byte)finaly,
					};
			TPOWER.sendUDPCmdToServer(tmp_cmd, 0, tmp_cmd.length);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu_Back, 1, "Back to remotes");
		// getItem(0) goes by position. MPT and BM override this method without calling it, so this
		// back item does not appear on their screens.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.back_48));
		
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		case Menu_Back:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
    }
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Overwrites the incoming orientation and requests portrait, so turning the device keeps
		// the pad upright.
		newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
		this.setRequestedOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}
}
