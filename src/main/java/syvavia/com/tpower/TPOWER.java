/*
 * Runs a phone-side remote control: it restores the last server address and chosen remote from a
 * small file on external storage, builds a portrait layout picked by screen height, and turns most
 * button presses into a five-byte UDP datagram sent to that server. One UDP socket both sends
 * those commands and, on a background thread, receives status datagrams that are shown as toasts
 * on the UI thread. A TCP connect to SERVERPORT confirms a server before SERVERADDR and udp_s_addr
 * are switched to it. Screens started from the options menu report back through onActivityResult,
 * and onDestroy sends a closing command, stops the listener and writes the file again. Most
 * connection state is static so the static helpers can reach it.
 */
package syvavia.com.tpower;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Timer;

public class TPOWER extends Activity {

	//option menu item ids
	private static final int Menu_Remotes  = 101;
	/**
	 * Menu item ids, together with Menu_Remotes above, handed to menu.add in onCreateOptionsMenu
	 * and matched in onOptionsItemSelected; they only need to differ from one another.
	 */
	private static final int Menu_Pad      = 102;
	private static final int Menu_Mpt      = 103;
	private static final int Menu_Syvavia  = 104;
	private static final int Menu_Settings = 105;
	private static final int Menu_About    = 106;

	//display metrics for screen pixel size 
	static DisplayMetrics nowMetrics;
	//socket 
	private static Socket mySocket;
	//IP address and socket address for connect two devices
	static InetSocketAddress s_addr;
	//buffer writer and reader for command and status sending/retrieve
	public static BufferedReader myBufferReader = null;
	/**
	 * Replaced on each successful connectToServer, which closes the previous reader and writer
	 * first; sendCmdToServer writes through myPrintWriter only when it is not null.
	 */
	public static PrintWriter myPrintWriter = null;
	//for play the music.
	static MediaPlayer myPlayer = null;
	//server's socket address
	public static String SERVERADDR = "";
	//this is the lisenning port of server,if it change at 
	//server side, client must be change it first when do any cooperating.
	static int SERVERPORT = 1565;
	//device's name
	public static String computerName = "";
	
	// Remotes ID . 
	static int maxRemotes = 8;
	/**
	 * Byte values used to build command packets: every packet starts with bioIDHi and bioIDLow,
	 * then bioApp, then a remote number, then a code byte. Each group numbers its own field from
	 * 1, so bioApp, bioMediaCenter, bioTextKey and bioMouseMove all share the value 1. nowRemotes
	 * holds the chosen remote, kept within 1..maxRemotes and used as
	 * remotesDrawable[nowRemotes-1].
	 */
	static byte   nowRemotes       = 1,
                  bioIDHi          = 21,
                  bioIDLow         = 101,
	              bioApp           = 1,
                  bioKeyboard      = 2,
                  bioMouse         = 3,
                  bioSyvavia       = 4,

                  bioMediaCenter   = 1,
                  bioPowerDVD      = 2,
                  bioMediaPlayer   = 3,
                  bioStorm         = 4,
                  bioPPS           = 5,
                  bioKMP           = 6,
                  bioTTPlayer      = 7,
                  bioWMediaPlayer  = 8,

                  bioTextKey       = 1,
                  bioVirtualKey    = 2,

                  bioMouseMove     = 1,
                  bioMouseLClick   = 2,
                  bioMouseRClick   = 3,
                  bioMouseYScroll  = 4;
	Thread firstConnection;
	Timer gametimer;
	
	/**
	 * 0 until myLogoPage has hidden the logo, 1 afterwards. While it is 0, setupMediaCenterGUI
	 * schedules myLogoPage; once it is 1, onActivityResult hides the logo views of each rebuilt
	 * layout itself.
	 */
	private int firstRun = 0;             //first time to my activity
	
	public int nowRemoteStyle = 0;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here,
	 * myLogoPage and myFirstConnection, run on the UI thread and may touch views.
	 */
	private Handler myHandler = new Handler();
	
	
	/**
	 * Send-button image for each remote, indexed by nowRemotes-1; its eight entries match
	 * maxRemotes, so any value that passes the range check in onCreate is a valid index.
	 */
	int[] remotesDrawable = {
			R.drawable.mediacenter,
			R.drawable.button_powerdvd,
			R.drawable.button_mpc,
			R.drawable.button_storm,
			R.drawable.button_pps,
			R.drawable.button_kmp,
			R.drawable.button_ttplayer,
			R.drawable.button_mediaplayer
	};
	
	private VideoView myVideoView;
	private TextView  myCamName;
	private CheckBox  myFocusCAMCurrent;
	//for UDP socket -- receive server's IP Address from server broadcast message
    static DatagramSocket myUDPSocket;
    /**
     * myUDPReceivePacket is built by the listener thread around its five-byte buffer and is also
     * read by myServerSearch; myUDPSendPacket is rebuilt on every send.
     */
    public static DatagramPacket myUDPReceivePacket,myUDPSendPacket;
    /**
     * Destination of every UDP command. It stays null until a name resolves, which happens in
     * onCreate, after a successful connectToServer, or when the settings screen returns.
     */
    static InetAddress udp_s_addr;
    static Thread myUDPAlive;

	/**
	 * Each of these buttons has a second view with the _p suffix, which setupMediaCenterGUI shows
	 * on ACTION_DOWN and hides on ACTION_UP as the pressed look.
	 */
	private ImageView myLeftButton, myLeftButton_p,
					  myRightButton,myRightButton_p,
					  myUpButton, myUpButton_p,
					  myDownButton,myDownButton_p,
					  myOkButton, myOkButton_p,
					  myBackButton, myBackButton_p,
					  myVolUpButton,   myVolUpButton_p,
					  myVolDownButton, myVolDownButton_p,
					  myMuteButton,    myMuteButton_p,
					  myPowerButton,   myPowerButton_p,
					  myConnectButton, myConnectButton_p,
					  myTabButton,     myTabButton_p,
					  myFullButton,   myFullButton_p,
					  mySendCmdButton, mySendCmdButton_p;
	private ImageView  myPlayButton_p,
	  				   myPrevButton_p,
	  				   myPauseButton_p,
	  				   myNextButton_p,
	  				   myFFButton_p,
	  				   myFRButton_p,
	  				   myStopButton_p;
	/**
	 * Transport buttons show their pressed look by swapping their own drawable to the matching _p
	 * image instead of toggling a second view.
	 */
	private ImageView  myPlayButton,
	  				   myPrevButton,
	  				   myPauseButton,
	  				   myNextButton,
	  				   myFFButton,
	  				   myFRButton,
	  				   myStopButton;
	private WebView    myWebView, myMiniWebView;
	private ProgressBar myProgressBar;
	private ImageView myImageViewBackground,myLogoBackground,myLogoImageView;
	/**
	 * Static so the static connectToServer and sendCmdToServer can read and reset it;
	 * setupMediaCenterGUI reassigns it and myComputerNameText after every setContentView, so both
	 * point at the current layout.
	 */
	static EditText myServerIPEditText;
	private static EditText myPwdEditText, myUidEditText;
	static TextView myComputerNameText;

    /**
     * Image source read by getURLBitmap.
     */
    String strURI = "http://cif15.nfreeway.gov.tw/live-view/jpg/image.cgi?camera=136&resolution=160x120&";
    String strVideoURI = "http://media.example:8751/Android/Test/Media/mp4/H264.mp4";
	String strTPOWER = "http://192.168.88.22:8888/?uid=xxx&password=PASSWORD&cmd_cnt=2&1=00000001&2=00000002";
	String strCUSTOMIZE = "http://192.168.88.22:8888/?";
	String strDefaultServer = "192.168.88.22";
	/**
	 * Parallel to strCAM_NAME: entry i of both describes the same camera, and loadCamPage loads
	 * strCAM[cam_index].
	 */
	String[]strCAM  =  {"http://cif15.nfreeway.gov.tw/live-view/jpg/image.cgi?camera=136&resolution=160x120&",
			            "http://203.0.113.10/jpg/1/fullsize.jpg",
			            "http://cif5.nfreeway.gov.tw/live-view/jpg/image.cgi?camera=15&resolution=160x120&" };
	CharSequence[]strCAM_NAME={"國道一號" ,
			                   "清境 示範農場",
			                   "國道三號" };
	
	/**
	 * Index into strCAM and strCAM_NAME, so it must stay in 0..2.
	 */
	int    cam_index =0;
	int    cam_change_counter = 0;
	long myStartTime;
	long seconds;

	/**
	 * Startup order matters: the settings file sets SERVERADDR and nowRemotes, the layout is built
	 * from those values, then the UDP socket and its listener start, and finally either the
	 * settings screen opens or the stored server is checked.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    //let's not show a title bar. 
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// The no-title request just above must come before any content is set, and content is only
		// set later, inside setupMediaCenterGUI.
		super.onCreate(savedInstanceState);
		//set screen orientation -- always standard screen
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//get some details on the screen ,and like what it's width and height.
		nowMetrics = new DisplayMetrics();
		// Filled before setupMediaCenterGUI, which chooses its layout from heightPixels.
		getWindowManager().getDefaultDisplay().getMetrics(nowMetrics);

		//first run page must load mediacenter's remote
		nowRemotes = bioMediaCenter;

		// Stays empty when the file cannot be opened, so the catch below shows the prompt with
		// nothing appended.
		String ip_str = "";
		
		//remember last time's server and remotes. 
	    // SYVAVIA/br_setting on external storage holds the server address on its first line and
	    // the remote number as one character after it; onDestroy writes the same format. It is
	    // read before the UDP target is resolved, because udp_s_addr is taken from SERVERADDR.
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
		    // A missing br_setting makes FileReader throw FileNotFoundException, an IOException,
		    // so a first run lands in the catch and SERVERADDR keeps its starting value.
		    try{
				//check file whether it exists or not
				File SDCardpath = Environment.getExternalStorageDirectory();
				File mySettingPath = new File (SDCardpath.getAbsolutePath()+"/SYVAVIA");
				if (!mySettingPath.exists()){
					// Creates only the folder, not the file, so the write in onDestroy has a
					// directory to put br_setting in even on a first run.
					mySettingPath.mkdirs();
				}
				BufferedReader myReaderBuffer = new BufferedReader(new FileReader(SDCardpath.getAbsolutePath()+"/SYVAVIA/br_setting"));
				ip_str      = myReaderBuffer.readLine().trim();
				// The remote is stored as a raw character whose code is the number: remote 3 is
				// char code 3, so read() returns 3. A digit '3' would read as 51 and, like -1 at
				// end of file, fail the range check below.
				nowRemotes = (byte)myReaderBuffer.read();
				//check nowRemotes whether was changed, might be hacked
				if ( (nowRemotes > maxRemotes) ||
				     (nowRemotes < bioMediaCenter) ) 
				     {
					     // Any value outside 1..8, such as 0 or 9, falls back to the first remote,
					     // so the remotesDrawable lookup in onCreate stays in bounds.
					     nowRemotes = bioMediaCenter;
				     }
				myReaderBuffer.close();
				// Seven characters is the length of the shortest dotted IPv4 address, four single
				// digits and three dots; shorter text is treated as no address and the user is
				// asked for one.
				if (ip_str.length() < 7){
				  Toast.makeText(this, 
				            getResources().getString(R.string.input_server_addr)+ip_str, 
				            Toast.LENGTH_SHORT).show();
				}
				else {
				  Toast.makeText(this, 
						         getResources().getString(R.string.connect_last_server)+ip_str, 
						         Toast.LENGTH_SHORT).show();
				 } 
		    	// Stored even when too short; the length test after the socket setup then sends
		    	// the user to the settings screen.
		    	SERVERADDR = ip_str;
		    }
			catch(IOException e){	
				Toast.makeText(this, 
				           getResources().getString(R.string.input_server_addr)+ip_str, 
				           Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
	    }

	    //play start sound
		myPlayer = new MediaPlayer();
		myPlayer.release();
		myPlayer = MediaPlayer.create(this, R.raw.start);     
		try {
			myPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	    // Needs both nowMetrics and the restored nowRemotes, which is why it runs after them.
	    setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);

		/*prepare socket on this device -- for wifi connection */
	    try{
		    // Bound to a free local port; because commands leave from this port, datagrams the
		    // server sends back to it reach the listener thread reading the same socket.
		    myUDPSocket    = new DatagramSocket();
		    myUDPSocket.setSendBufferSize(1024);
		    myUDPSocket.setReceiveBufferSize(1024);
		    myUDPSocket.setBroadcast(false);
		    // With this timeout, receive gives up after one second and throws, so the listener
		    // loop regains control and can notice an interrupt.
		    myUDPSocket.setSoTimeout(1000);
		    //listen for the server's status messages on the same socket
		    myUDPAliveProcedure.start();
		    // Resolved last, so a name that does not resolve still leaves the socket set up.
		    udp_s_addr = InetAddress.getByName(SERVERADDR);
	    }
	    catch (UnknownHostException e) {
			e.printStackTrace();
		}
		catch (SocketException e) {
			e.printStackTrace();
		}
	    //always please setup server's address
	    if(SERVERADDR.length() < 7 || SERVERADDR.length() > 23 )
	    {
			// Opened when the stored address is shorter than 7 or longer than 23 characters, which
			// covers a first run with no file.
			Intent intentSettings = new Intent();
			intentSettings.setClass (this, SETTINGS.class);
			
			Bundle bundleSettings = new Bundle();
			bundleSettings.putString("pad_style", "Syvavia");
			intentSettings.putExtra("pad_style", bundleSettings);
			
			// Request code 0, like every screen started here; the outcome arrives in
			// onActivityResult and is told apart only by its result code.
			startActivityForResult(intentSettings,0);    	        		
	    }
	    else {
	    	//check the last server once the layout is set; connectToServer must run on the UI thread
	    	myHandler.post(myFirstConnection);
	    }
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	//
	//     First Entering Logo Page
	//
	private Runnable myLogoPage = new Runnable(){
		// Posted to myHandler 1000 ms after layout setup and then sleeps 2500 ms on the UI thread,
		// so the logo disappears about 3.5 s after setupMediaCenterGUI runs.
		@Override
		public void run() {
			try {	
				Thread.sleep(2500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			} 
			//hide logo
            firstRun = 1;            
            // Looked up at run time rather than cached, because a layout rebuilt in the meantime
            // would have replaced these views.
            myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
            myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
            myLogoBackground.setVisibility(ImageView.INVISIBLE);
            myLogoImageView.setVisibility(ImageView.INVISIBLE);
			}
	};
	//
	//////////////////////////////////////////////////////////////////////////////////////
	
	public Bitmap getURLBitmap(){
		// Downloads strURI over HTTP and decodes the body with BitmapFactory; an IOException is
		// logged and the result stays null, and decodeStream also gives null for data it cannot
		// decode.
		URL imageUrl = null;
		Bitmap bitmap = null;
		try{
		  imageUrl = new URL(strURI);
		}catch(MalformedURLException e){
			e.printStackTrace();
		}
		try{
			HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		}catch (IOException e){
			e.printStackTrace();
		}
		return bitmap;
	}
	//load the current camera page
	void loadCamPage(){
		// Loads the camera at cam_index into myWebView, so cam_index must be in range and
		// myWebView must already be set.
		myWebView.loadUrl(strCAM[cam_index]);
	}
	 
	//////////////////////////////////////////////////////////////////////////////////////
	//
	//     Already found server , keep checking
	//
	private Runnable myServerSearch = new Runnable() {
		// Blocks on the shared socket until a datagram arrives or the one-second timeout throws,
		// which is only logged.
		public void run() {
		   /*
		   Receive the packet. This method does not return until this packet 
		   has been filled with datagram data from another device. 
		   The user must have prepared this packet for this to work correctly. 
		   The packet will be filled with new data.
		   */
			try {
				myUDPSocket.receive(myUDPReceivePacket);
			} catch (IOException e) {
				e.printStackTrace();
			}			
			// The datagram counts as a server announcement only when its payload, decoded with the
			// platform charset, is exactly "syvavia-server".
			if ("syvavia-server".equals(new String(myUDPReceivePacket.getData(),0,myUDPReceivePacket.getLength())))
			{
			    // The sender's address becomes the server; for an address without a host name,
			    // toString yields a leading slash before the numeric form, which substring(1)
			    // removes.
			    SERVERADDR = myUDPReceivePacket.getAddress().toString().substring(1);
			    
				Toast.makeText(TPOWER.this, 
				        "Server found :"+
					    new String(myUDPReceivePacket.getData(),0,myUDPReceivePacket.getLength())+
					    " @ " + SERVERADDR , 
					    Toast.LENGTH_SHORT).show();
			}
		}
    };
    //
	//////////////////////////////////////////////////////////////////////////////////////
    
    
	private Handler handler = new Handler(){
        @Override
		public void handleMessage(Message msg) {
		}
	};

	///////////////////////////////////////////////////////////////////////////////////////////////
	//
	//    Server Status Message Receiver Thread
	//
    private Thread myUDPAliveProcedure = new Thread(){
		public void run(){
			byte[] cmd = new byte[5];
		    // The 5-byte buffer matches the length of the command packets. Each pass waits up to
		    // 1000 ms for a datagram and then 500 ms more; receive timeouts land in the catch and
		    // the loop carries on until onDestroy interrupts the thread.
		    myUDPReceivePacket = new DatagramPacket(cmd,cmd.length);
		    // An interrupt that arrives while receive is blocked only sets the flag; the sleep
		    // below then throws at once and the thread returns, so it ends within about one
		    // receive timeout.
		    while (!isInterrupted()) {
				try{
					myUDPSocket.receive(myUDPReceivePacket);
					//...usual, server response while got some receiver's status change
					if (myUDPReceivePacket.getLength()>0){	
						// Toasts belong on the UI thread; this thread has no Looper.
						final String status = new String(myUDPReceivePacket.getData(),0,myUDPReceivePacket.getLength());
						runOnUiThread(new Runnable(){
							public void run() {
								Toast.makeText(TPOWER.this, status, Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		        try {
		        Thread.sleep(500);
		        } catch (InterruptedException e) {
		        	return;
		        }
		        handler.sendEmptyMessage(0);
		    }
	    }
	};
    //
	//////////////////////////////////////////////////////////////////////////////////////////


    private Runnable myFirstConnection = new Runnable(){
        // Reads myServerIPEditText, which setupMediaCenterGUI filled with the stored SERVERADDR,
        // so this checks the last server without any user input.
        public void run() {
			TPOWER.connectToServer(getResources().getString(R.string.connect_success),
					               myServerIPEditText,
					               TPOWER.this);
        }
    };

	//////////////////////////////////////////////////////////////////////////////////////////
	//  
	// Connect to the server over TCP to confirm that it is reachable.
    //
	public static int connectToServer(String msg,EditText ServerIPEditText, 
			                                     Context context){
		// Result codes: 1 when the TCP connect succeeds, -1 if the socket reports no connection,
		// -2 when the host name does not resolve, -3 on any other I/O failure such as a connect
		// timeout. The host comes from the given field's text; SERVERADDR changes only on success,
		// and on failure the field is set back to SERVERADDR.
		int OK_status = -1;
		try {
			s_addr = new InetSocketAddress(InetAddress.getByName(
			            		ServerIPEditText.getText().toString()),
			                    SERVERPORT);
			//test the connection via a TCP socket
			mySocket = new Socket();
			// This read timeout is separate from the 2000 ms passed to connect; a connect that
			// takes longer throws SocketTimeoutException, an IOException, and the method returns
			// -3.
			mySocket.setSoTimeout(2000);
			mySocket.setReceiveBufferSize(1024);
			mySocket.setSendBufferSize(1024);
			mySocket.connect(s_addr ,2000);
			if (mySocket.isConnected()){
				// The reader and writer from an earlier success are closed before being replaced.
				if ( myBufferReader != null)
					myBufferReader.close();
				if ( myPrintWriter != null )
					myPrintWriter.close();	
				// Only now, after the connect succeeded, does the typed text become SERVERADDR.
				SERVERADDR        = ServerIPEditText.getText().toString();
				myBufferReader = new BufferedReader(
					             new InputStreamReader(mySocket.getInputStream()));
				myPrintWriter = new PrintWriter(
					             new OutputStreamWriter(mySocket.getOutputStream()));
				// Needs setupMediaCenterGUI to have run, since myComputerNameText is assigned only
				// there.
				myComputerNameText.setText(SERVERADDR);	
	            Toast.makeText(context,
	            		msg +"\n"
				        +context.getResources().getString(R.string.connected_to_server)
				        +SERVERADDR,Toast.LENGTH_SHORT).show();	    					
				// Re-resolved so later UDP commands go to the server just confirmed over TCP.
				udp_s_addr   = InetAddress.getByName(SERVERADDR);
				OK_status = 1;
				mySocket.close();
			}
			else
			{
				Toast.makeText(context, "Server is deactive..."
						+"\n"
						+context.getResources().getString(R.string.connect_fail)+"!!"
						+"\n"
						+"\n"+context.getResources().getString(R.string.cant_connect_to_server)
						+"\n@"+ServerIPEditText.getText().toString(),
						Toast.LENGTH_SHORT).show();
				//recover to a stable one :-)
 			    ServerIPEditText.setText(SERVERADDR);
			}
		} catch (UnknownHostException e) { 
			Toast.makeText(context, 
					context.getResources().getString(R.string.connect_fail)+"!!"
					         +"\n"
					         +"\n"+context.getResources().getString(R.string.unknown_host)
					         +"\n@"+ServerIPEditText.getText().toString(),
					       Toast.LENGTH_SHORT).show();
		    //recover to a stable one :-)
		    ServerIPEditText.setText(SERVERADDR);
			e.printStackTrace();
			// -2 marks a host name that did not resolve; getByName fails before a new socket is
			// created in this call.
			OK_status = -2;
		} catch (IOException e) { 
			Toast.makeText(context, context.getResources().getString(R.string.cant_connect_to_server)
			                        +"\n@"+ServerIPEditText.getText().toString()
			                        +"\n"+"\n"+context.getResources().getString(R.string.network_unavaliable),
					       Toast.LENGTH_SHORT).show();
		    //recover to a stable one :-)
			ServerIPEditText.setText(SERVERADDR);
			// -3 marks a failed connect or other I/O error; the field was reset above, so a retry
			// uses the last good server.
			OK_status = -3;
			try {
				// Closes the socket made for this attempt; a failure to close is only logged.
				mySocket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return OK_status;
	}
	
    public static void sendUDPCmdToServer(byte[] cmd,int offset,int length){
    	// Commands always go to udp_s_addr on SERVERPORT, the same port number used for the TCP
    	// check. A new packet is built on each call, so a changed udp_s_addr takes effect at once.
    	// Send failures are only logged, so callers get no sign that a command was lost. While no
    	// address has resolved, nothing is sent.
    	if (udp_s_addr == null) return;
    	myUDPSendPacket = new DatagramPacket(cmd, length, udp_s_addr, SERVERPORT);
    	try {
    		myUDPSocket.send(myUDPSendPacket);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Sends over the TCP writer rather than UDP: the first length chars of cmd are written and
	 * flushed. mySocket is assigned only in connectToServer, so that must have run first. The
	 * address field is also reset to SERVERADDR.
	 */
	public static void sendCmdToServer(char[] cmd,int offset,int length)
	{
		if (mySocket.isConnected()){
		  myServerIPEditText.setText(SERVERADDR);
		  if(myPrintWriter !=null){
			  myPrintWriter.write(cmd, 0, length);
			  myPrintWriter.flush();
		  }	
		}
	}

    InetAddress getBroadcastAddress() throws IOException {
    	WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo dhcp = wifi.getDhcpInfo();
    	// handle null somehow

    	int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
    	// The loop takes the lowest byte of the int as the first octet, then the next byte up, and
    	// so on, masking each to 0..255 before the byte cast.
    	byte[] quads = new byte[4];
    	for (int k = 0; k < 4; k++)
    	  quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
    	// With four bytes, getByAddress returns an IPv4 address and does no name lookup.
    	return InetAddress.getByAddress(quads);
    	}
    //

	protected void setupMediaCenterGUI(int drawable_id) {
		//Layout for HVGA devices :)
		if      ( nowMetrics.heightPixels == 480){
		   // Layout by screen height in pixels: 480 gives main_hvga, 854 gives main_wvga854, 800
		   // and anything from 481 to 799 give main, and every other height falls to main_hvga;
		   // for example 720 uses main and 960 uses main_hvga. Each call rebuilds all views, so
		   // the listeners below are attached again to the new views.
		   setContentView(R.layout.main_hvga);
		}
		else if ( nowMetrics.heightPixels == 854 ){
		   //layout for WVGA screen
		   setContentView(R.layout.main_wvga854);
		}
		else if ( nowMetrics.heightPixels == 800 ){
		   setContentView(R.layout.main);
		}
		else if ( nowMetrics.heightPixels > 480 &&
				  nowMetrics.heightPixels < 800 	){
			   setContentView(R.layout.main);
		}
		else {
			//other devices :p  
			setContentView(R.layout.main_hvga);
		}
	    
		//get server 's address name
		myServerIPEditText = (EditText) findViewById(R.id.ServerIPEditText);
		// Views must be looked up after each setContentView; references from an earlier layout
		// would point at views no longer shown.
		myComputerNameText = (TextView) findViewById(R.id.ComputerNameText);
		//show the target server address
		myComputerNameText.setText(SERVERADDR);
		myServerIPEditText.setText(SERVERADDR);
	    if (firstRun == 0){
	    	// Removing first keeps a second call made before the logo hides from queuing
	    	// myLogoPage twice.
	    	myHandler.removeCallbacks(myLogoPage);
	    	myHandler.postDelayed(myLogoPage, 1000);
	    }
	    
	    mySendCmdButton = (ImageView) findViewById(R.id.SendCmdButton);
	    // drawable_id is the image of the chosen remote, taken from remotesDrawable by the
	    // callers.
	    mySendCmdButton.setImageDrawable(getResources().getDrawable(drawable_id));
	    mySendCmdButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				// The sound and the UDP send happen once per press, on ACTION_DOWN; holding the
				// button sends nothing more.
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					    myPlayer.start();
		    	        mySendCmdButton.setImageDrawable(getResources().getDrawable(drawable_id));
					    // Packet layout is bioIDHi, bioIDLow, bioApp, remote number, code; this
					    // button puts bioKeyboard in the code slot.
					    byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,bioKeyboard};
						sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
			    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    mySendCmdButton.setImageDrawable(getResources().getDrawable(drawable_id));
			    }
			    return false;				
	        }
	    });
	    
	    // Power, back, tab, full, mute and the volume buttons follow one pattern: show the _p
	    // overlay, play the sound and send on ACTION_DOWN, hide the overlay on ACTION_UP, and
	    // return false.
	    myPowerButton = (ImageView) findViewById(R.id.PowerButton);
	    myPowerButton_p = (ImageView) findViewById(R.id.PowerButton_p);
	    myPowerButton.setImageDrawable(getResources().getDrawable(R.drawable.button_power));
	    myPowerButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myPowerButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
		  	          // As a byte literal, -1 goes out as 0xFF in the code slot.
		  	          byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,-1};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
			    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myPowerButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myBackButton = (ImageView) findViewById(R.id.BackButton);
	    myBackButton_p = (ImageView) findViewById(R.id.BackButton_p);
	    myBackButton.setImageDrawable(getResources().getDrawable(R.drawable.button_back));
	    myBackButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myBackButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  // Sums such as 10+11 (21) are constant expressions that fit in a byte, so
					  // they are narrowed without a cast; a non-constant int would need one.
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,10+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myBackButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myTabButton = (ImageView) findViewById(R.id.TabButton);
	    myTabButton_p = (ImageView) findViewById(R.id.TabButton_p);
	    myTabButton.setImageDrawable(getResources().getDrawable(R.drawable.button_tab));
	    myTabButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myTabButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  // Tab sends code 23 (12+11) with the current remote.
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,12+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myTabButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myFullButton = (ImageView) findViewById(R.id.FullButton);
	    myFullButton_p = (ImageView) findViewById(R.id.FullButton_p);
	    myFullButton.setImageDrawable(getResources().getDrawable(R.drawable.button_full));
	    myFullButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myFullButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  // Full sends code 39 (28+11) with the current remote.
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,28+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myFullButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myUpButton = (ImageView) findViewById(R.id.UpButton);
	    myUpButton_p = (ImageView) findViewById(R.id.UpButton_p);
	    myUpButton.setImageDrawable(getResources().getDrawable(R.drawable.button_up));
	    myUpButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myUpButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  // The four arrow buttons always put bioMediaCenter in the remote slot,
					  // whatever nowRemotes holds, unlike the other buttons.
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,bioMediaCenter,6+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myUpButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myDownButton = (ImageView) findViewById(R.id.DownButton);
	    myDownButton_p = (ImageView) findViewById(R.id.DownButton_p);
	    myDownButton.setImageDrawable(getResources().getDrawable(R.drawable.button_down));
	    myDownButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myDownButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,bioMediaCenter,7+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message	
 
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myDownButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myLeftButton = (ImageView) findViewById(R.id.LeftButton);
	    myLeftButton_p = (ImageView) findViewById(R.id.LeftButton_p);
	    myLeftButton.setImageDrawable(getResources().getDrawable(R.drawable.button_left));
	    myLeftButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myLeftButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,bioMediaCenter,8+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message	
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myLeftButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myRightButton = (ImageView) findViewById(R.id.RightButton);
	    myRightButton_p = (ImageView) findViewById(R.id.RightButton_p);
	    myRightButton.setImageDrawable(getResources().getDrawable(R.drawable.button_right));
	    myRightButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myRightButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,bioMediaCenter,9+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message	
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myRightButton_p.setVisibility(ImageView.INVISIBLE);

			    }
			    return false;				
	        }
	    });	
	    
	    myOkButton = (ImageView) findViewById(R.id.OkButton);
	    myOkButton_p = (ImageView) findViewById(R.id.OkButton_p);
	    myOkButton.setImageDrawable(getResources().getDrawable(R.drawable.button_ok));
	    myOkButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myOkButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
				      myOkButton.setImageDrawable(getResources().getDrawable(R.drawable.button_ok));
					  // The media-center remote sends code 16 (5+11); every other remote keeps its
					  // own number in the remote slot and sends 113 instead.
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,5+11};
					//what's the remotes now?
					  if (nowRemotes != bioMediaCenter){
					     remote_cmd[3] = nowRemotes;
					     remote_cmd[4] = 113;
					  }
				   					  
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myOkButton_p.setVisibility(ImageView.INVISIBLE);
		    	    myOkButton.setImageDrawable(getResources().getDrawable(R.drawable.button_ok));
			    }
			    return false;				
	        }
	    });	
	    
	    myMuteButton = (ImageView) findViewById(R.id.MuteButton);
	    myMuteButton_p = (ImageView) findViewById(R.id.MuteButton_p);
	    myMuteButton.setImageDrawable(getResources().getDrawable(R.drawable.button_mute));
	    myMuteButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myMuteButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  // Mute, volume up and volume down send codes 48, 49 and 50 with the current
					  // remote.
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,37+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message	
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myMuteButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myVolUpButton = (ImageView) findViewById(R.id.VolUpButton);
	    myVolUpButton_p = (ImageView) findViewById(R.id.VolUpButton_p);
	    myVolUpButton.setImageDrawable(getResources().getDrawable(R.drawable.button_volup));
	    myVolUpButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myVolUpButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,38+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message	
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myVolUpButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    
	    myVolDownButton = (ImageView) findViewById(R.id.VolDownButton);
	    myVolDownButton_p = (ImageView) findViewById(R.id.VolDownButton_p);
	    myVolDownButton.setImageDrawable(getResources().getDrawable(R.drawable.button_voldown));
	    myVolDownButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
		    	      myVolDownButton_p.setVisibility(ImageView.VISIBLE);
					  myPlayer.start();
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,39+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message	
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myVolDownButton_p.setVisibility(ImageView.INVISIBLE);
			    }
			    return false;				
	        }
	    });	
	    myStopButton = (ImageView) findViewById(R.id.StopButton);
	    myStopButton.setImageDrawable(getResources().getDrawable(R.drawable.button_stop));
	    myStopButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myPlayer.start();
		    	      myStopButton.setImageDrawable(getResources().getDrawable(R.drawable.button_stop_p));
					  // Transport codes with the current remote: play 32, stop 33, pause 34, FR
					  // 35, FF 36, previous 37, next 38.
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,22+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myStopButton.setImageDrawable(getResources().getDrawable(R.drawable.button_stop));
			    }
			    return false;				
	        }
	    });	
	    myPrevButton = (ImageView) findViewById(R.id.PrevButton);
	    myPrevButton.setImageDrawable(getResources().getDrawable(R.drawable.button_prev));
	    myPrevButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myPlayer.start();
		    	      myPrevButton.setImageDrawable(getResources().getDrawable(R.drawable.button_prev_p));
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,26+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myPrevButton.setImageDrawable(getResources().getDrawable(R.drawable.button_prev));
			    }
			    return false;				
	        }
	    });	
	    myPlayButton = (ImageView) findViewById(R.id.PlayButton);
	    myPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_play));
	    myPlayButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myPlayer.start();
		    	      myPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_play_p));
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,21+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myPlayButton.setImageDrawable(getResources().getDrawable(R.drawable.button_play));
			    }
			    return false;				
	        }
	    });	
	    myPauseButton = (ImageView) findViewById(R.id.PauseButton);
	    myPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.button_pause));
	    myPauseButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myPlayer.start();
		    	      myPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.button_pause_p));
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,23+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myPauseButton.setImageDrawable(getResources().getDrawable(R.drawable.button_pause));
			    }
			    return false;				
	        }
	    });	
	    myNextButton = (ImageView) findViewById(R.id.NextButton);
	    myNextButton.setImageDrawable(getResources().getDrawable(R.drawable.button_next));
	    myNextButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myPlayer.start();
		    	      myNextButton.setImageDrawable(getResources().getDrawable(R.drawable.button_next_p));
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,27+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myNextButton.setImageDrawable(getResources().getDrawable(R.drawable.button_next));
			    }
			    return false;				
	        }
	    });	
	    myFFButton = (ImageView) findViewById(R.id.FFButton);
	    myFFButton.setImageDrawable(getResources().getDrawable(R.drawable.button_ff));
	    myFFButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myPlayer.start();
		    	      myFFButton.setImageDrawable(getResources().getDrawable(R.drawable.button_ff_p));
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,25+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myFFButton.setImageDrawable(getResources().getDrawable(R.drawable.button_ff));
			    }
			    return false;				
	        }
	    });	
	    myFRButton = (ImageView) findViewById(R.id.FRButton);
	    myFRButton.setImageDrawable(getResources().getDrawable(R.drawable.button_fr));
	    myFRButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myPlayer.start();
		    	      myFRButton.setImageDrawable(getResources().getDrawable(R.drawable.button_fr_p));
					  byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,nowRemotes,24+11};
					  sendUDPCmdToServer(remote_cmd,0,5);	//send UDP message			    		
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myFRButton.setImageDrawable(getResources().getDrawable(R.drawable.button_fr));
			    }
			    return false;				
	        }
	    });	
	    // Pressed look only; returning false leaves the event to the view's own handling, which
	    // delivers the click set below.
	    myConnectButton = (ImageView) findViewById(R.id.ConnectButton);
	    myConnectButton.setImageDrawable(getResources().getDrawable(R.drawable.button_connect));
	    myConnectButton.setOnTouchListener(new OnTouchListener(){
	    	
	 		public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN){
					  myConnectButton.setImageDrawable(getResources().getDrawable(R.drawable.button_connect_p));
				    }
			    if (event.getAction()==MotionEvent.ACTION_UP){
		    	    myConnectButton.setImageDrawable(getResources().getDrawable(R.drawable.button_connect));
				}
			    return false;				
	        }
	    });	
	    myConnectButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				//hide keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(
				                                 Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(myConnectButton.getWindowToken(), 0);
				myPlayer.start();
				// On a negative result connectToServer has already put SERVERADDR back into the
				// field, so the second call retries the last working server with the
				// connect_to_previous message.
				if (connectToServer(getResources().getString(R.string.connect_success),myServerIPEditText,TPOWER.this) <0)
					connectToServer(getResources().getString(R.string.connect_to_previous),myServerIPEditText,TPOWER.this);
			}
		});
	    // Both are hidden after setup; connectToServer still reads the hidden field, which holds
	    // SERVERADDR.
	    myConnectButton.setVisibility(ImageView.INVISIBLE);  //hide
	    myServerIPEditText.setVisibility(ImageView.INVISIBLE);  //hide
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Every screen is started with request code 0, so the result code alone decides: the eight
		// remote ids set nowRemotes to 1..8 in order and rebuild the layout with that remote's
		// image, the settings id retargets UDP, and any other code, including a cancelled return,
		// changes nothing.
		switch (resultCode)
		{
			case R.id.RemotesRB1:
				nowRemotes = bioMediaCenter;
   	            setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);	
	            // After the first logo hide setupMediaCenterGUI no longer schedules myLogoPage, so
	            // the rebuilt layout's logo views are hidden here directly.
	            if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
	            }
		      break;
		      
			case R.id.RemotesRB2:
				nowRemotes = bioPowerDVD;
		        setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);
        	    if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
        	    }
		      break;

			case R.id.RemotesRB3:
				nowRemotes = bioMediaPlayer;
		        setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);
                if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
                }
		      break;
		      
			case R.id.RemotesRB4:
				nowRemotes = bioStorm;
		        setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);
                if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
                }
		      break;
		      
			case R.id.RemotesRB5:
				nowRemotes = bioPPS;
		        setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);
                if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
                }
		      break;
		      
			case R.id.RemotesRB6:
				nowRemotes = bioKMP;
		        setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);
		        if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
		        }
		      
		      break;
		      
			case R.id.RemotesRB7:
				nowRemotes = bioTTPlayer;
		        setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);
                if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
                }
		      break;
			
			case R.id.RemotesRB8:
				nowRemotes = bioWMediaPlayer;
		        setupMediaCenterGUI(remotesDrawable[nowRemotes-1]);
                if (firstRun == 1){
                   myLogoBackground = (ImageView) findViewById(R.id.LogoBackImage);
                   myLogoImageView  = (ImageView) findViewById(R.id.LogoImage);
                   myLogoBackground.setVisibility(ImageView.INVISIBLE);
                   myLogoImageView.setVisibility(ImageView.INVISIBLE);
                }
		      break;
		      
		    // Uses SERVERADDR as it stands on return from the settings screen; if it no longer
		    // resolves, udp_s_addr keeps its previous target.
		    case R.id.settingsLayout:
		    	  Toast.makeText(TPOWER.this,
		    			         "Remote target change to " + SERVERADDR,
		    			         Toast.LENGTH_SHORT).show();
		     	  myComputerNameText.setText(SERVERADDR);
		    	  try {
					    udp_s_addr = InetAddress.getByName(SERVERADDR);
				  } catch (UnknownHostException e) {
					    e.printStackTrace();
				  }
		    	break;
		    default:
		    	break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Each entry opens its screen with request code 0 and a Bundle under the same extra key it
		// is named by; the About entry only shows a dialog. The super result is returned in every
		// case.
		switch (item.getItemId())
		{
			case Menu_Remotes:
				Intent intentSetting = new Intent();
				intentSetting.setClass (this, REMOTES.class);
				Bundle bundleSetting = new Bundle();
				bundleSetting.putString("computer_name", "Robin");
				intentSetting.putExtra("computer_name", bundleSetting);
		        startActivityForResult(intentSetting,0);
			break;
			case Menu_Pad:	
				Intent intentPad = new Intent();
				intentPad.setClass (this, PAD.class);
				Bundle bundlePad = new Bundle();
				bundlePad.putString("pad_style","PAD");
				intentPad.putExtra("pad_style", bundlePad);
				startActivityForResult(intentPad,0);
			break;
			case Menu_Mpt:
				Intent intentMpt = new Intent();
				intentMpt.setClass (this, MPT.class);
				Bundle bundleMpt = new Bundle();
				bundleMpt.putString("pad_style","MPT");
				intentMpt.putExtra("pad_style", bundleMpt);
				startActivityForResult(intentMpt,0);
			break;				
			case Menu_Syvavia:
				Intent intentSyvavia = new Intent();
				intentSyvavia.setClass (this, BM.class);
				Bundle bundleSyvavia = new Bundle();
				bundleSyvavia.putString("pad_style","Syvavia");
				intentSyvavia.putExtra("pad_style", bundleSyvavia);
				startActivityForResult(intentSyvavia,0);
			break;	
            case Menu_Settings:
			    Intent intentSettings = new Intent();
			    intentSettings.setClass (this, SETTINGS.class);
			
			    Bundle bundleSettings = new Bundle();
			    bundleSettings.putString("pad_style", "Syvavia");
			    intentSettings.putExtra("pad_style", bundleSettings);
			    startActivityForResult(intentSettings,0);
			break;
			case Menu_About:
				// The OK listener is empty; pressing the button just closes the dialog.
				new AlertDialog.Builder(this)
				           .setTitle(R.string.about_title)
				           .setMessage(R.string.about_message)
				           .setPositiveButton("OK", 
				        		            new DialogInterface.OnClickListener() {
				        	                    public void onClick(DialogInterface dialog, 
				        	                    		            int whichButton) {
				        	                       }
				                               })
				        .show();
			default:
			break;
		}
		return super.onOptionsItemSelected(item);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// All items share order value 1, so they keep insertion order and getItem(0) to getItem(5)
		// below match these six entries.
		menu.add(0, Menu_Remotes, 1, "Remotes");
		menu.add(0, Menu_Pad, 1, "Mouse Pad");
		menu.add(0, Menu_Mpt, 1, "Power Point");
		menu.add(0, Menu_Syvavia, 1, "Syvavia mode");
		menu.add(0, Menu_Settings, 1, "Settings");
		menu.add(0, Menu_About, 1, "About");
		
		//icons for Menu_item 
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.remote_48));
		menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.mouse_48));
		menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.powerpoint_48));
		menu.getItem(3).setIcon(getResources().getDrawable(R.drawable.syvavia_48));
		menu.getItem(4).setIcon(getResources().getDrawable(R.drawable.setting_48));
		menu.getItem(5).setIcon(getResources().getDrawable(R.drawable.help_48));


		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Order: the closing command goes out while the socket and udp_s_addr are still set, then the
	 * listener is stopped, then the settings file is written, and the player is released before
	 * super.onDestroy.
	 */
	public void onDestroy(){
		// Code slot -2, sent as 0xFE, always with bioMediaCenter in the remote slot.
		byte[] remote_cmd = {bioIDHi,bioIDLow,bioApp,bioMediaCenter,-2};
		sendUDPCmdToServer(remote_cmd,0,remote_cmd.length);
	    // The listener ends within about one receive timeout, as traced in its loop.
	    myUDPAliveProcedure.interrupt();			
	    // Drops a pending logo hide so it cannot run after the activity is gone.
	    myHandler.removeCallbacks(myLogoPage);
	    Toast.makeText(this, getResources().getString(R.string.app_name) 
                            + " " + getResources().getString(R.string.terminated), 
                            Toast.LENGTH_SHORT).show();
	    //save server address and remote
	    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
		   try{
			    //when exit the program, write it to the SD card :-)
			    File SDCardpath = Environment.getExternalStorageDirectory();
			    File mySettingPath = new File (SDCardpath.getAbsolutePath()+"/SYVAVIA");
			    if (!mySettingPath.exists()){
					mySettingPath.mkdirs();
				}
			    // FileWriter truncates any earlier br_setting, so the file holds only the two
			    // values written below.
			    BufferedWriter myWriterBuffer = new BufferedWriter(
					new FileWriter(SDCardpath.getAbsolutePath()+"/SYVAVIA/br_setting"));
			    // The saved address is the address field's text.
			    myWriterBuffer.write(myServerIPEditText.getText().toString().trim());
			    myWriterBuffer.newLine();
			    // write(int) emits one character whose code is nowRemotes, e.g. remote 3 as char
			    // code 3, which read() in onCreate returns unchanged; the separator from newLine
			    // is one that readLine accepts.
			    myWriterBuffer.write(nowRemotes);
			    myWriterBuffer.flush();
			    myWriterBuffer.close();				
		     }
	    	 catch(IOException e){
		    	e.printStackTrace();
	    	 }
	    }	
		try {
			// An IllegalStateException from release is only logged, so shutdown continues to
			// super.onDestroy.
			myPlayer.release();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
		super.onDestroy();
	}
		
	/**
	 * Asks again for portrait on every configuration change, matching the fixed orientation
	 * requested in onCreate.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
		setRequestedOrientation(newConfig.orientation);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onConfigurationChanged(newConfig);
	}
	
}
