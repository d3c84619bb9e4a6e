/*
 * Runnable that is posted to a handler and, when run, sets the backup path label to the localized
 * prefix followed by the given path.
 */
package com.ads;

import ma.wanam.efs.MainActivity;
import ma.wanam.efs.R;

class BackupPathTextRunnable implements Runnable{
	final ScanPartitionsTask task;
	private final String path;

	BackupPathTextRunnable(ScanPartitionsTask parentTask, String path){
		task = parentTask;
		this.path = path;
	}

	public void run() {
		MainActivity.backupPathText.setText(task.activity.getString(R.string.backup_path_) + path);
	}
}
