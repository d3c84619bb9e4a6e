/*
 * Installs an asset binary through root shell commands in two steps. installBinary runs in the
 * background, and its Boolean result goes to linkBinaries on the main thread. The Context passes
 * between the two steps through a static field.
 */
package com.ads;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Copies the "bb" asset into the cache in the background. Then, if that worked, on the main thread,
 * copies it into backupDirPath and links backupMarker and rm to it when those are not executable.
 */
public class InstallBinaryTask extends AsyncTask {
	/**
	 * Static, so all instances share it and the latest task to run sets it.
	 */
	private static Context c = null;
	

	protected Boolean installBinary(Object... params) {
		try {
			c = (Context) params[0];
			File bb = EfsBackupManager.copyAsset(c, "bb", BackupConfig.backupFileName);
			if (bb != null) {
				// Passing false as ownerOnly makes the read and execute bits apply to all users,
				// not only the owner.
				bb.setReadable(true, false);
				bb.setExecutable(true, false);
			} else {
				return false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	protected void linkBinaries(Boolean result) {
		try {
			// Nothing is done when the asset copy failed.
			if (!result) {
				return;
			}
			RootHelper.checkPermissions("/system", "rw");
			// Makes the cached copy executable and remounts /system read-write before the dd copy
			// into backupDirPath.
			EfsBackupManager.getShell().execute(new ShellCommand(EfsBackupManager.timeout, "cd " + c.getCacheDir(),
					"chmod 0755 " + BackupConfig.backupFileName, "mount -o rw,remount /system"));

			EfsBackupManager.getShell().execute(new ShellCommand(EfsBackupManager.timeout,
					"cd " + c.getCacheDir(),
					"dd if=" + BackupConfig.backupFileName + " of="
					+ BackupConfig.backupDirPath
					+ BackupConfig.backupFileName,
					"chmod 0755 "
					+ BackupConfig.backupDirPath
					+ BackupConfig.backupFileName));

			// A symlink is created only when the named command is not already executable, so an
			// existing one is left alone.
			if (!RootHelper.canExecute(BackupConfig.backupMarker)) {
				EfsBackupManager.getShell().execute(new ShellCommand(EfsBackupManager.timeout,
						"ln -s " + BackupConfig.backupDirPath
						+ BackupConfig.backupFileName + " "
						+ BackupConfig.backupDirPath
						+ BackupConfig.backupMarker));
			}

			if (!RootHelper.canExecute("rm")) {
				EfsBackupManager.getShell().execute(new ShellCommand(EfsBackupManager.timeout,
						"ln -s " + BackupConfig.backupDirPath
						+ BackupConfig.backupFileName + " "
						+ BackupConfig.backupDirPath + "rm"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Object doInBackground( Object... params ) {
		return installBinary(params);
	}

	@Override
	protected void onPostExecute(Object result) { 
		linkBinaries((Boolean) result);
	}
}
