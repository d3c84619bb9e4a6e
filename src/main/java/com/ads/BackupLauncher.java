/*
 * Runnable that starts a new BackupTask with the stored Context, so the backup can be posted to a
 * Handler.
 */
package com.ads;

import android.content.Context;

class BackupLauncher implements Runnable {
    private final Context context;

    BackupLauncher(Context context) {
        this.context = context;
    }

    @Override
    public void run() {

        new BackupTask().execute(context);
    }
}
