/*
 * Dialog button handler that opens this app's own store page, building the market URI from the
 * application context's package name.
 */
package com.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ma.wanam.efs.MainActivity;

public class RateAppListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public RateAppListener(MainActivity context){
		activity = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		try{
	    Uri url = Uri.parse("market://details?id=" + MainActivity.getAppContext().getPackageName());
	    Intent intent = new Intent(Intent.ACTION_VIEW, url);
	      
	    MainActivity.getAppContext().startActivity(intent);
	    } catch (Throwable t){
	    	// Any Throwable, such as no app handling market links, is printed and kept from
	    	// leaving onClick.
	    	t.printStackTrace();
	    }
	}
}
