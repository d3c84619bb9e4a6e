/*
 * Runs the root check and partition discovery: the background step opens a root shell for
 * EfsBackupManager, and the UI-thread step detects the backup folder, closes the waiting dialog,
 * reinstalls the helper binary when needed and builds the partition list. Partitions whose names
 * match an IMEI filter are appended to the partition label; without root, a root explanation
 * dialog is shown instead.
 */
package com.ads;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import ma.wanam.efs.MainActivity;
import ma.wanam.efs.MainApplication;
import ma.wanam.efs.R;

public class ScanPartitionsTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	public ScanPartitionsTask(MainActivity context){
		activity = context;
	}

	/**
	 * <p>
	 * Opens a root shell in the background.
	 * </p>
	 *
	 */
	protected Void scanPartitions(Void... nothing){
		// The flag is static, so this turns off every later RootHelper log call, not just those
		// made here.
		RootHelper.logEnabled = false; // disable logging
        try {
        	// If opening the shell fails, the error is swallowed and setShell is not called; root
        	// access is judged later in showResults.
        	EfsBackupManager.setShell(RootHelper.openShell(true));
        } catch (Throwable t) {
        }
        return null;
	}

	protected void showResults(Void nothing){
		// When the preference was never saved, it defaults to internal storage.
		String detectedPath = EfsBackupManager.findBackupDir(MainActivity.getAppContext(), MainApplication.preferences.getBoolean("store_on_internal_sd", true));
		try{
			// attempt clear the timeout callback first..
			MainActivity.handler.removeCallbacks(MainActivity.getRootCheckTimeout());
			// and try to dismiss the modal dialog
			// so that user can interact again..
			if (EfsBackupManager.progressDialog != null){
				EfsBackupManager.progressDialog.dismiss();
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
        try{
	        if (RootHelper.hasSuAccess() && RootHelper.hasRootAccess()){
	        	// we have root access.
	        	// check to see if binary exists.
	            File binary = new File(BackupConfig.backupDirPath + BackupConfig.backupFileName);
	        	// Reinstall when the file is missing or either command check fails; the install
	        	// runs as its own task and is not awaited.
	        	if (!binary.exists() || !RootHelper.canExecute(BackupConfig.backupMarker) || !RootHelper.canExecute("")){
	        		// install binary
	                new InstallBinaryTask().execute(MainActivity.getAppContext());
	        	}
	        	// update the backup path text after 500ms
	        	EfsBackupManager.getHandler().postDelayed(new BackupPathTextRunnable(this, detectedPath), 500);
	        	try{
	        		MainApplication.setFileList(RootHelper.getSymlinks());
				} catch(Throwable t){
					t.printStackTrace();	
				}
				// The next source is tried only while the list is still null; an empty list from
				// symlinks counts as a result and stops the fallbacks.
				if (MainApplication.getFileList() == null){
					try{
						MainApplication.setFileList(RootHelper.getBusyboxFiles());
					}catch(Throwable t){
						t.printStackTrace();
					}
				}
				if (MainApplication.getFileList() == null){
					try {
						ArrayList mounts = RootHelper.getMounts();
						// If getMounts throws, this line is never reached and the list stays null,
						// which leads to the toast below.
						MainApplication.setFileList(new ArrayList());
						for (final MountInfo mount : (ArrayList<MountInfo>) mounts) {
							if (mount.getDevice().getAbsolutePath().toLowerCase(Locale.ENGLISH).contains(BackupConfig.partitionFilterA)||
									mount.getDevice().getAbsolutePath().toLowerCase(Locale.ENGLISH).contains(BackupConfig.partitionFilterC) || 
									mount.getDevice().getAbsolutePath().toLowerCase(Locale.ENGLISH).contains(BackupConfig.partitionFilterB)
									){
								try{
									// The mount point loses its first character, so a mount point
									// of /efs is stored as efs.
									MainApplication.getFileList().add(new PartitionInfo(mount.getDevice().getAbsolutePath(), mount.getMountPoint().getPath().substring(1), false));
								}catch(Throwable t){
									t.printStackTrace();
								}
							}
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (MainApplication.getFileList() != null && !MainApplication.getFileList().isEmpty()){
		            String imeiPartitions = "";
		            for (final PartitionInfo partition : (ArrayList<PartitionInfo>) MainApplication.getFileList() ){
	              	  String lowerName = partition.getName().toLowerCase(Locale.ENGLISH);
	              	  if (lowerName.contains(BackupConfig.imeiFilterA) || lowerName.contains(BackupConfig.imeiFilterB) || lowerName.contains(BackupConfig.imeiFilterC)){
	              		imeiPartitions += partition.getName() + " ; ";
	              	  }
		            }
		            // Matches are joined with " ; " and appended to the label's existing text;
		            // with no match, the unknown string is appended instead.
		            MainActivity.getPartitionText().setText(MainActivity.getPartitionText().getText() + (imeiPartitions.length()>0?imeiPartitions:activity.getString(R.string.unkown)));
				}else{
					Toast.makeText(MainActivity.getAppContext(), R.string.sorry_no_efs_imei_related_partition, Toast.LENGTH_LONG).show();
				}
	        } else {
	        	// show root explanation
	        	MainActivity.showRootDialogFor(activity);
	        }
        }catch (Throwable t){
        	t.printStackTrace();
        }
	}

	@Override
	protected Void doInBackground(Void... params) {
		return scanPartitions(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		showResults(result);
	}
}
