/*
 * Like a plain dismiss handler, except that any Throwable thrown while dismissing the dialog is
 * printed instead of escaping onClick.
 */
package com.ads;

import android.content.DialogInterface;

import ma.wanam.efs.MainActivity;

public class SafeDismissListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public SafeDismissListener(MainActivity context){
		activity = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		try{
			dialog.dismiss();
		} catch (Throwable t){
			t.printStackTrace();
		}
	}
}
