/*
 * Dialog button handler that builds a view intent for a fixed donation web address and starts it
 * from the activity passed to the constructor, whichever button was pressed.
 */
package com.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ma.wanam.efs.MainActivity;

public class DonateListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public DonateListener(MainActivity context){
		activity = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID"));
	    activity.startActivity(browserIntent);
	}
}
