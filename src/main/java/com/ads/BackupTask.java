/*
 * Runs the partition backup off the main thread and reports the outcome with a toast. The
 * background step resolves the backup directory through EfsBackupManager. Then, for each matching
 * partition from MainApplication.getFileList, it dumps the partition to a temporary .img in that
 * directory, builds the formats enabled by the static saveTarGz, saveTar and saveImg flags, and
 * deletes the temporary image. Each shell command runs on the shared root shell and is waited on
 * before the next one is built, so the steps run in order. onPostExecute dismisses the progress
 * dialog and chooses the toast from the failed flag set during the background step.
 */
package com.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import ma.wanam.efs.MainApplication;
import ma.wanam.efs.R;

class BackupTask extends AsyncTask {
    /**
     * Reused for each shell step; only the most recent command is kept.
     */
    private ShellCommand command = null;
    /**
     * Set in the background step and read later in showSuccess to build the toast; it stays null
     * if runBackups fails before reading its arguments.
     */
    private Context c = null;
    /**
     * Set only when runBackups catches a Throwable; it decides which toast is shown.
     */
    private boolean failed = false;

    protected Void runBackups( Object... params ) {
        try {
            String formattedDate, fileName;
            SimpleDateFormat sdf;
            ArrayList<PartitionInfo> partitions;
            // The caller passes the Context as the first argument, as BackupLauncher does.
            c = (Context) params[0];
            boolean saveOnInternalSd = MainApplication.preferences.getBoolean("store_on_internal_sd", true);
            // The return value is not used. The chosen directory is stored inside EfsBackupManager
            // and read back through getBackupDir.
            EfsBackupManager.findBackupDir(c, saveOnInternalSd);
            // One timestamp serves the whole run, so every archive made in this run carries the
            // same name_backup_<date>_<time> suffix.
            sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
            formattedDate = sdf.format(new Date());
            partitions = (ArrayList<PartitionInfo>) MainApplication.getFileList();

            for (PartitionInfo partition : partitions) {
                // Lower-cased with a fixed locale, so the substring filters match whatever the
                // device language is.
                fileName = partition.getName().toLowerCase(Locale.ENGLISH);

                // Only partitions whose lower-cased name contains one of the three filters are
                // processed; the others issue no shell command at all.
                if (fileName.contains(BackupConfig.imeiFilterA) || fileName.contains(BackupConfig.imeiFilterB) || fileName.contains(BackupConfig.imeiFilterC)) {
                    // The raw image is first written as <name>.img inside the backup directory.
                    // The format steps below refer to that file by a relative name, which is why
                    // each of them begins with a cd into the directory.
                    command = new ShellCommand(EfsBackupManager.timeout,
                            BackupConfig.configC + partition.getId() + BackupConfig.configD
                                    + EfsBackupManager.getBackupDir() + File.separator
                                    + partition.getName() + ".img",
                            "cd " + EfsBackupManager.getBackupDir());
                    EfsBackupManager.getShell().execute(command);
                    // waitFor blocks until the job reports done, so the image exists before any
                    // archive step reads it.
                    EfsBackupManager.waitFor(command);

                    // Builds <name>_backup_<timestamp>.tar.gz from the temporary image with the
                    // backupMarker binary.
                    if (EfsBackupManager.saveTarGz) {
                        command = new ShellCommand(EfsBackupManager.timeout,
                                "cd " + EfsBackupManager.getBackupDir(),
                                BackupConfig.backupMarker + " -czvf " + partition.getName() + "_backup_" + formattedDate + ".tar.gz " + partition.getName() + ".img"
                        );
                        EfsBackupManager.getShell().execute(command);
                        EfsBackupManager.waitFor(command);
                    }

                    // Same as the step above but without compression, giving a .tar file.
                    if (EfsBackupManager.saveTar) {
                        command = new ShellCommand(EfsBackupManager.timeout,
                                "cd " + EfsBackupManager.getBackupDir(),
                                BackupConfig.backupMarker + " -cvf " + partition.getName() + "_backup_" + formattedDate + ".tar " + partition.getName() + ".img"
                        );

                        EfsBackupManager.getShell().execute(command);
                        EfsBackupManager.waitFor(command);
                    }

                    // Copies the temporary image to a timestamped .img name, using the same
                    // configC/configD command shape as the partition dump.
                    if (EfsBackupManager.saveImg) {
                        command = new ShellCommand(EfsBackupManager.timeout,
                                "cd " + EfsBackupManager.getBackupDir(),
                                BackupConfig.configC + partition.getName() + ".img" + BackupConfig.configD + partition.getName() + "_backup_" + formattedDate + ".img"
                        );

                        EfsBackupManager.getShell().execute(command);
                        EfsBackupManager.waitFor(command);
                    }

                    // Deletes the temporary image whichever formats were produced, so only the
                    // timestamped outputs remain.
                    command = new ShellCommand(EfsBackupManager.timeout, "rm -f " + EfsBackupManager.getBackupDir() + File.separator + partition.getName() + ".img");
                    EfsBackupManager.getShell().execute(command);
                    EfsBackupManager.waitFor(command);
                }
            }

            // Always returns null. An exception sets failed, so onPostExecute shows the failure
            // toast instead of the success one.
            return null;
        } catch (Throwable e) {
            // A Throwable from any step ends the loop, so later partitions are not processed.
            e.printStackTrace();
            failed = true;
        }

        return null;
    }

    /**
     * Runs on the main thread. Because of operator precedence, the backup directory is appended
     * only to the success text, not to the failure text.
     */
    protected void showSuccess (Void result) {
        try {
            EfsBackupManager.dismissProgress();
            // If c is still null, the Toast call throws and only the stack trace is printed; the
            // dialog has already been dismissed by then.
            Toast.makeText(c, failed ? c.getResources().getString(R.string.your_efs_backup_failed) : c.getResources().getString(R.string.your_efs_backup_was_successfully_saved) + EfsBackupManager.getBackupDir(), Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground( Object... params ) {
        // Both overrides only delegate; the typed helpers hold the logic.
        return runBackups(params);
    }

    @Override
    protected void onPostExecute( Object result ) {
        showSuccess( (Void) result );
    }
}
