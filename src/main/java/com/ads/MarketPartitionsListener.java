/*
 * Dialog button handler that opens the app store page of a fixed partitions package through a
 * market URI, started from the application context.
 */
package com.ads;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import ma.wanam.efs.MainActivity;

public class MarketPartitionsListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	public MarketPartitionsListener(MainActivity context){
		activity = context;
	}

	public void onClick(DialogInterface dialog, int which) {
		try{
	      Uri url = Uri.parse("market://details?id=" + "ma.example.partitions");
	      Intent i = new Intent(Intent.ACTION_VIEW, url);
	      
	      MainActivity.getAppContext().startActivity(i);
	    } catch (Throwable t){
	    	// Failures such as no app handling market links are only printed.
	    	t.printStackTrace();
	    }
	}
}
