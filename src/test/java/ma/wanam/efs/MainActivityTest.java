/*
 * Runs MainActivity under Robolectric against device files laid out by the script. It checks the
 * partition scan, the 20-second root timeout, the storage choice, the backup archives, the menu
 * dialogs, ad removal and the read-only remount on pause. Tests that change the device or the
 * storage folders restore them in finally blocks, and background work is drained with
 * Device.settle before any check.
 */
package ma.wanam.efs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ads.EfsBackupManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * When the variable is unset, Java's string concatenation gives "null/EFSBackups".
	 */
	static final String INTERNAL = System.getenv("EXTERNAL_STORAGE") + "/EFSBackups";
	static final String EXTERNAL = System.getenv("SECONDARY_STORAGE") + "/EFSBackups";

	@BeforeClass
	public static void layDevice() throws Exception {
		Device.run("up");
	}

	@AfterClass
	public static void removeDevice() throws Exception {
		Device.run("down");
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Unlike Device.run, the exit status is ignored, so cleanup on a missing path does not fail
	 * the test.
	 */
	static void sh(String command) throws Exception {
		new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
	}

	/**
	 * This is a prefix match, so "/dev/block/mmcblk0p6 /system tmpfs ro" also matches a line that
	 * goes on with ",relatime 0 0".
	 */
	static boolean mounted(String line) throws Exception {
		return Files.readAllLines(Paths.get("/proc/mounts")).stream().anyMatch(l -> l.startsWith(line));
	}

	@Test
	public void startListsTheImeiPartitionsAndInstallsBusybox() throws Exception {
		// Deleting busybox first makes the later check prove that the start installs it; the file
		// is polled for up to 50 × 100 ms = 5 s.
		new File("/system/xbin/busybox").delete();
		MainActivity activity = Device.start();
		// Each partition is followed by " ; ", in the order efs, fsg, modemst1.
		assertEquals("EFS/IMEI partitions: efs ; fsg ; modemst1 ; ", text(activity, R.id.txtEFSPartition));
		assertEquals("Backup path: " + INTERNAL, text(activity, R.id.txtBackupPath));
		assertFalse(EfsBackupManager.progressDialog.isShowing());
		for (int i = 0; i < 50 && !new File("/system/xbin/busybox").canExecute(); i++)
			Thread.sleep(100);
		assertTrue(new File("/system/xbin/busybox").canExecute());
	}

	@Test
	public void scanFallsBackToTheMountsWithoutByNameLinks() throws Exception {
		// Without the by-name links only efs is found; "up" restores the links even when the
		// assertion fails.
		sh("rm -r /dev/block/platform/standin/by-name");
		try {
			MainActivity activity = Device.start();
			assertEquals("EFS/IMEI partitions: efs ; ", text(activity, R.id.txtEFSPartition));
		} finally {
			Device.run("up");
		}
	}

	@Test
	public void rootDialogShowsWhenTheScanDoesNotEndIn20Seconds() throws Exception {
		// A task waiting on the latch holds SERIAL_EXECUTOR, so the work the activity queues there
		// cannot run. After 19 s of looper time the progress dialog is still up, and the 20th
		// second brings the root dialog.
		CountDownLatch release = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
			assertTrue(EfsBackupManager.progressDialog.isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(EfsBackupManager.progressDialog.isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activityString(R.string.root_info), shadowOf(dialog).getMessage().toString());
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			assertFalse(dialog.isShowing());
		} finally {
			// Freeing the executor and settling keeps the blocked work from spilling into later
			// tests.
			release.countDown();
			Device.settle();
		}
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs what the click posted to the main thread before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String activityString(int id) {
		return MainApplication.getAppContext().getString(id);
	}

	@Test
	public void storageChoiceStoresTheFolderAndFallsBackToInternal() throws Exception {
		MainActivity activity = Device.start();
		MainActivity.extSdCardRadio.performClick();
		Device.settle();
		assertEquals("Backup path: " + EXTERNAL, text(activity, R.id.txtBackupPath));
		// Each getBoolean default is the opposite of the expected value, so a missing key also
		// fails.
		assertFalse(MainApplication.preferences.getBoolean("store_on_internal_sd", true));
		assertEquals(EXTERNAL, EfsBackupManager.getBackupDir());

		MainActivity.sdCardRadio.performClick();
		Device.settle();
		// With the secondary storage removed, choosing external must fall back to the internal
		// preference, radio and path, and disable the external radio.
		sh("rm -r " + System.getenv("SECONDARY_STORAGE"));
		try {
			MainActivity.extSdCardRadio.performClick();
			Device.settle();
			assertTrue(MainApplication.preferences.getBoolean("store_on_internal_sd", false));
			assertTrue(MainActivity.sdCardRadio.isChecked());
			assertFalse(MainActivity.extSdCardRadio.isEnabled());
			assertEquals("Backup path: " + INTERNAL, text(activity, R.id.txtBackupPath));
		} finally {
			sh("mkdir -p " + System.getenv("SECONDARY_STORAGE"));
		}
	}

	@Test
	public void findBackupDirMovesOnWhenAFolderCannotBeMade() throws Exception {
		Device.start();
		sh("rm -r " + System.getenv("EXTERNAL_STORAGE"));
		try {
			// The expected folder comes from Environment, not from EXTERNAL_STORAGE, and it must
			// exist after the call.
			String dir = EfsBackupManager.findBackupDir(MainApplication.getAppContext(), true);
			assertEquals(android.os.Environment.getExternalStorageDirectory() + "/EFSBackups", dir);
			assertTrue(new File(dir).isDirectory());
		} finally {
			sh("mkdir -p " + System.getenv("EXTERNAL_STORAGE"));
		}
	}

	@Test
	public void backupWritesOneTarGzForEachImeiPartition() throws Exception {
		// Emptying the folder first lets exactly three archives be counted.
		sh("rm -rf " + INTERNAL);
		MainActivity activity = Device.start();
		activity.findViewById(R.id.btnBackup).performClick();
		// The progress dialog shows at once, before settle lets the backup finish.
		assertTrue(EfsBackupManager.progressDialog.isShowing());
		Device.settle();
		assertEquals("Your EFS backup was successfully saved in: " + INTERNAL, ShadowToast.getTextOfLatestToast());
		String[] names = new File(INTERNAL).list();
		// Sorted names line up with the alphabetical partitions array.
		Arrays.sort(names);
		assertEquals(3, names.length);
		String[] partitions = {"efs", "fsg", "modemst1"};
		for (int i = 0; i < 3; i++) {
			String name = partitions[i];
			// A name is the partition, then "_backup_", then date and time as digit groups split
			// by dashes and one underscore, then ".tar.gz".
			assertTrue(names[i], names[i].matches(name + "_backup_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.tar\\.gz"));
			// -xzOf writes the member <partition>.img to standard output, which must equal the raw
			// by-name file byte for byte.
			Process tar = new ProcessBuilder("tar", "-xzOf", INTERNAL + "/" + names[i], name + ".img").start();
			byte[] saved = tar.getInputStream().readAllBytes();
			assertEquals(0, tar.waitFor());
			assertTrue(name, Arrays.equals(Files.readAllBytes(Paths.get("/dev/block/platform/standin/by-name/" + name)), saved));
		}

		// With the file list set to null, a second backup must report failure.
		MainApplication.setFileList(null);
		activity.findViewById(R.id.btnBackup).performClick();
		Device.settle();
		assertEquals("Your EFS backup failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void creditsShowVersionLinksAndTheirButtons() throws Exception {
		MainActivity activity = Device.start();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_credits));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("EFS Saver 1.0", shadowOf(dialog).getTitle().toString());
		TextView about = (TextView) shadowOf(dialog).getView();
		assertTrue(((Spanned) about.getText()).getSpans(0, about.length(), URLSpan.class).length > 0);
		// Positive opens the store page and neutral opens the donation page; each start is only
		// recorded, because activity checks are still off.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=ma.wanam.efs", shadowOf(activity).getNextStartedActivity().getDataString());
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("http://www.paypal.com/"));
		// With activity checks on, the store link resolves to no app, so the second positive click
		// must start nothing.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void moreFeaturesPointsToThePartitionsApp() throws Exception {
		MainActivity activity = Device.start();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_features));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activityString(R.string.partitions_backup), shadowOf(dialog).getTitle().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=ma.example.partitions", shadowOf(activity).getNextStartedActivity().getDataString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void removeAdsHidesTheItemAndStopsTheAds() throws Exception {
		MainActivity activity = Device.start();
		// The AdManager log tag is the only sign that ads started.
		assertTrue(adsStarted());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_remove_ads).isVisible());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_remove_ads));
		menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_remove_ads).isVisible());
		ShadowLog.clear();
		// A fresh activity must keep the removal: with the log cleared, its start must log nothing
		// under AdManager.
		Device.start();
		assertFalse(adsStarted());
	}

	static boolean adsStarted() {
		return ShadowLog.getLogsForTag("AdManager").size() > 0;
	}

	@Test
	public void donateOpensTheDonationPage() throws Exception {
		MainActivity activity = Device.start();
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_donate));
		assertNotNull(shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void leavingTheScreenRemountsSystemReadOnly() throws Exception {
		// The activity is built as a controller so the screen can be paused; Device.settle stands
		// in for the settle step inside Device.start.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Device.settle();
		controller.pause();
		try {
			// /proc/mounts is polled for up to 5 s, and the finally block remounts /system
			// read-write for later tests.
			for (int i = 0; i < 50 && !mounted("/dev/block/mmcblk0p6 /system tmpfs ro"); i++)
				Thread.sleep(100);
			assertTrue(mounted("/dev/block/mmcblk0p6 /system tmpfs ro"));
		} finally {
			sh("mount -o rw,remount /system");
		}
	}
}
