/*
 * Turns the inherited touchpad screen into a menu of four remote commands. The pad keeps its mouse
 * handling from PAD's setup, while the text sender and title are hidden. Each menu choice builds a
 * five-byte packet and hands it to TPOWER.sendUDPCmdToServer.
 */
package syvavia.com.tpower;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class BM  extends PAD {
	
	/**
	 * Item IDs 9 to 12 do not overlap PAD's back ID 1, so the inherited item handler never acts on
	 * them.
	 */
	private static final int Menu_GPU =  9;
	private static final int Menu_Overclocking =  10;
	private static final int Menu_Hotline =  11;
	private static final int Menu_BIOS =  12;
		
	public void onCreate (Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The inherited onCreate sets the layout and looks up the widgets, so the fields used
		// below stay null until it has run.
		super.onCreate(savedInstanceState);
		
		myTextSenderButton.setVisibility(Button.INVISIBLE);
		myTextSenderEditText.setVisibility(EditText.INVISIBLE);
		
		myPadTitle.setVisibility(TextView.INVISIBLE);
		
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.removeItem(0);		
		menu.add(0, Menu_GPU, 1, "G.P.U. mode");
		menu.add(0, Menu_Overclocking, 1, "Overclocking");
		menu.add(0, Menu_Hotline, 1, "Hotline");
		menu.add(0, Menu_BIOS, 1, "BIOS update");			
		
		
		// getItem takes a position, not an ID. This override never calls the inherited one, so
		// PAD's back item is not added, and positions 0 to 3 are the four items in the order
		// added.
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.gpu_48));
		menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.tpower_48));
		menu.getItem(2).setIcon(getResources().getDrawable(R.drawable.ehot_48));
		menu.getItem(3).setIcon(getResources().getDrawable(R.drawable.bios_48));			
		return true;
	}
	
	
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every command has the same layout: two ID bytes, the bioSyvavia group byte, a function
		// code from 1 to 4, then 2 as the requested type.
		byte[] remote_cmd = new byte[5];
		switch(item.getItemId()) {
		case Menu_GPU:
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioSyvavia;
			
			// 1 G.P.U. mode
			remote_cmd[3] = 1;
			
			// type of BMC requested 
			remote_cmd[4] = 2;
			
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			
			break;
			
		case Menu_Overclocking:
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioSyvavia;
			
			// 2 Overclocking
			remote_cmd[3] = 2;
			
			// type of BMC requested 
			remote_cmd[4] = 2;
			
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			
			break;
			
		case Menu_Hotline:
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioSyvavia;
			
			// 3 Hotline
			remote_cmd[3] = 3;
			
			// type of BMC requested 
			remote_cmd[4] = 2;
			
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			
			break;
			
		case Menu_BIOS:
			remote_cmd[0] = TPOWER.bioIDHi;
			remote_cmd[1] = TPOWER.bioIDLow;
			remote_cmd[2] = TPOWER.bioSyvavia;
			
			// 4 Bios
			remote_cmd[3] = 4;
			
			// type of BMC requested 
			remote_cmd[4] = 2;
			
			TPOWER.sendUDPCmdToServer(remote_cmd, 0, remote_cmd.length);
			
			break;
		}
		// PAD's handler finishes only for ID 1, which this menu lacks, so each choice here just
		// sends its packet.
		return super.onOptionsItemSelected(item);
    }
	
}
