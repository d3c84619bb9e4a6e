/*
 * The progress dialog is closed before the root dialog shows; MainActivity.getAppContext() must be
 * a MainActivity, or the cast throws ClassCastException.
 */
package com.ads;

import ma.wanam.efs.MainActivity;

/**
 * Runs when the root scan has not ended in time: closes the progress dialog and explains root.
 */
public class RootCheckRunnable implements Runnable {
	public void run() {
		EfsBackupManager.dismissProgress();
		MainActivity.showRootDialogFor((MainActivity) MainActivity.getAppContext());
	}
}
