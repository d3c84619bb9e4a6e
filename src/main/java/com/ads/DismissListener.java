/*
 * Dialog button handler that only closes the dialog it belongs to, whichever button was pressed.
 */
package com.ads;

import android.content.DialogInterface;

import ma.wanam.efs.MainActivity;

public class DismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public DismissListener(MainActivity context){
		activity = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
