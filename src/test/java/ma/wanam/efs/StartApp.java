/*
 * Used as a launcher rather than as a check: it starts MainActivity with Device.start and prints
 * the partition and backup-path texts, plus any showing dialog's message or the latest toast, to
 * standard output.
 */
package ma.wanam.efs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the screen under Robolectric, its host here, and prints what it shows. Run by the README's
 * start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = Device.start();
		System.out.println(((TextView) activity.findViewById(R.id.txtEFSPartition)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.txtBackupPath)).getText());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be one already dismissed, so only a dialog that is still showing
		// is printed.
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
