/*
 * Sends every click to EfsBackupManager.backupEfs with the MainActivity given at construction; the
 * clicked view is not read.
 */
package com.ads;

import android.view.View;

import ma.wanam.efs.MainActivity;

public class BackupClickListener implements View.OnClickListener {
	final MainActivity activity;

	public BackupClickListener(MainActivity context){
		activity = context;
	}

	public void onClick(View v) {
		EfsBackupManager.backupEfs(activity);
	}
}
