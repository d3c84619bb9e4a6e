/*
 * Applies a detected backup location: it saves the internal-storage choice in preferences and in
 * MainApplication, updates the backup path label, and passes the directory to EfsBackupManager.
 */
package com.ads;

import java.io.File;

import ma.wanam.efs.MainActivity;
import ma.wanam.efs.MainApplication;
import ma.wanam.efs.R;

public class BackupPathUpdater implements Runnable {
	final MainActivity activity;
	private final String path;
	private final boolean useInternal;

	public BackupPathUpdater(MainActivity context, String path, boolean useInternal){
        this.activity = context;
		this.path = path;
		this.useInternal = useInternal;
	}
	public void run() {
		if (path != null){
			MainApplication.preferences.edit().putBoolean("store_on_internal_sd", useInternal).commit();
			MainApplication.setStoreOnInternalSd(useInternal);
			
		}else{
			// With no path and internal storage already chosen, the preference and radios are left
			// as they are.
			if (!useInternal){
				// no backup path was found, so fall back to internal storage
				// and disallow the user from selecting external storage.
				MainApplication.preferences.edit().putBoolean("store_on_internal_sd", true).commit();
				MainApplication.setStoreOnInternalSd(true);
				MainActivity.sdCardRadio.setChecked(true);
				MainActivity.extSdCardRadio.setEnabled(false);
				MainActivity.sdCardGroup.setEnabled(false);
			}
		}
		
		// A null path falls back to /sdcard/EFSBackups, built with the platform separator, for
		// both the label and the backup directory.
		MainActivity.backupPathText.setText(activity.getString(R.string.backup_path_) + ((path != null)?path:File.separator + "sdcard" + File.separator + "EFSBackups"));
		EfsBackupManager.setBackupDir((path != null)?path:File.separator + "sdcard" + File.separator + "EFSBackups");
	}
}
