/*
 * Holds static state and helpers shared by the backup flow: a lazily opened root shell, the chosen
 * backup directory, the progress dialog, the format flags and a main-thread Handler. backupEfs is
 * the UI entry point. It checks the flags, shows the dialog and posts a BackupLauncher, whose
 * BackupTask later calls findBackupDir, getShell and waitFor, and finally dismissProgress.
 * findBackupDir probes a fixed series of storage paths with root mkdir and stores the result
 * through setBackupDir. The other helpers parse mount output for SD mount points, copy an asset
 * into the cache, remount /system read-only and decrypt bytes with AES.
 */
package com.ads;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ma.wanam.efs.MainApplication;
import ma.wanam.efs.R;

public class EfsBackupManager {
	/**
	 * Timeout in milliseconds given to every ShellCommand built here and in the tasks.
	 */
	static int timeout = 2015;
	/**
	 * Reopened by getShell whenever it is null or flagged broken.
	 */
	private static RootShell shell;
	/**
	 * Null until findBackupDir runs. After that it is never null, because findBackupDir stores
	 * /sdcard/EFSBackups when no candidate works.
	 */
	private static String backupDir = null;
	public static ProgressDialog progressDialog;
	/**
	 * Formats to produce, with tar.gz on by default. backupEfs refuses to start when all three are
	 * false.
	 */
	public static boolean saveTar = false,saveTarGz = true,saveImg = false;
	
	private static Handler mainHandler = null;
	
	/**
	 * Created on first use and bound to the main looper, so runnables posted to it run on the UI
	 * thread.
	 */
	public static Handler getHandler() {
		if (EfsBackupManager.mainHandler == null) {
			EfsBackupManager.mainHandler = new Handler(Looper.getMainLooper());
		}
		return EfsBackupManager.mainHandler;
	}
	
	/**
	 * Errors while opening are only printed, so the result can be null or the previous broken
	 * shell.
	 */
	public static RootShell getShell() {
		try {
			if (shell == null || shell.broken) {
				shell = RootHelper.openShell(true);
			}
		} catch(Throwable e) {
			e.printStackTrace();
		}
		return shell;
	}
	
	public static String getBackupDir() {
		return backupDir;
	}
	
	/**
	 * Tries candidate directories in order and stops at the first one RootHelper.checkBinary
	 * accepts, running a root mkdir before each check. Internal storage starts from
	 * $EXTERNAL_STORAGE and external storage from $SECONDARY_STORAGE. Returns the path found, or
	 * null.
	 */
	public static String findBackupDir(Context c,Boolean internalSD) {
		String dir = null;
		
		if (internalSD) { // We care only about internal SD card
			try {
				dir = System.getenv("EXTERNAL_STORAGE") + File.separator + "EFSBackups";
			} catch (Throwable e) {
				e.printStackTrace();
				dir = null;
			}
			// On a failure the last tried path is kept
			try {
				// mkdir runs only when the path fails the first check, so an existing directory is
				// used as it is.
				if (!RootHelper.checkBinary(dir, true)) {
					ShellCommand mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
					getShell().execute(mkdir);
					waitFor(mkdir);
					
					if (!RootHelper.checkBinary(dir, true)) {
						dir = File.separator + "sdcard" + File.separator + "EFSBackups";
						mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
						getShell().execute(mkdir);
						waitFor(mkdir);
						
						// Before moving on to sdcard0, mkdir is tried once more on the same
						// /sdcard path.
						if (!RootHelper.checkBinary(dir, true)) {
							mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
							getShell().execute(mkdir);
							waitFor(mkdir);
							
							
							if (!RootHelper.checkBinary(dir, true)) {
								dir = File.separator + "sdcard0" + File.separator + "EFSBackups";
								mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
								getShell().execute(mkdir);
								waitFor(mkdir);
								
								if (!RootHelper.checkBinary(dir, true)) {
									dir = File.separator + "sdcard1" + File.separator + "EFSBackups";
									mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
									getShell().execute(mkdir);
									waitFor(mkdir);
									if (!RootHelper.checkBinary(dir, true)) {
										dir = File.separator + "storage" + File.separator + "sdcard" + File.separator + "EFSBackups";
										mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
										getShell().execute(mkdir);
										waitFor(mkdir);
										if (!RootHelper.checkBinary(dir, true)) {
											dir = File.separator + "storage" + File.separator + "sdcard0" + File.separator + "EFSBackups";
											mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
											getShell().execute(mkdir);
											waitFor(mkdir);
											if (!RootHelper.checkBinary(dir, true)) {
												dir = File.separator + "storage" + File.separator + "sdcard1" + File.separator + "EFSBackups";
												mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
												getShell().execute(mkdir);
												waitFor(mkdir);
												if (!RootHelper.checkBinary(dir, true)) {
													// The last candidate comes from the Environment API;
													// if it also fails the check, dir becomes null.
													dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EFSBackups";
													mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
													getShell().execute(mkdir);
													waitFor(mkdir);
													if (!RootHelper.checkBinary(dir, true)) {
														dir = null;
													}
												}
											}
										}
									}
								}	
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			try {
				dir = System.getenv("SECONDARY_STORAGE") + File.separator + "EFSBackups";
			} catch (Throwable e) {
				e.printStackTrace();
				dir = null;
			}
			
			if (!RootHelper.checkBinary(dir, true)) {
				// On a failure the last tried path is kept
				try {
					ShellCommand mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
					getShell().execute(mkdir);
					waitFor(mkdir);
					if (!RootHelper.checkBinary(dir, true)) {
						dir = File.separator + "storage" + File.separator + "extSdCard" + File.separator + "EFSBackups";
						mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
						getShell().execute(mkdir);
						waitFor(mkdir);
						if (!RootHelper.checkBinary(dir, true)) {
							dir = File.separator + "storage" + File.separator + "external_sd" + File.separator + "EFSBackups";
							mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
							getShell().execute(mkdir);
							waitFor(mkdir);
							if (!RootHelper.checkBinary(dir, true)) {
								dir = File.separator + "extSdCard" + File.separator + "EFSBackups";
								mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
								getShell().execute(mkdir);
								waitFor(mkdir);
								if (!RootHelper.checkBinary(dir, true)) {
									dir = File.separator + "external_sd" + File.separator + "EFSBackups";
									mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
									getShell().execute(mkdir);
									waitFor(mkdir);
									if (!RootHelper.checkBinary(dir, true)) {
										// findSdMounts runs the mount command again on each call.
										// The first element of the HashSet is taken, and its
										// iteration order is not defined.
										if (findSdMounts().iterator().hasNext()) {
											dir = findSdMounts().iterator().next() + File.separator + "EFSBackups";
											mkdir = new ShellCommand(EfsBackupManager.timeout, "mkdir " + dir);
											getShell().execute(mkdir);
											waitFor(mkdir);
											if (!RootHelper.checkBinary(dir, true)) {
												dir = null;
											}	
										} else {
											dir = null;
										}
									}
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		// A fallback is stored for null while null is still returned, so callers can tell whether
		// a candidate actually worked.
		setBackupDir(dir!=null?dir:(File.separator + "sdcard" + File.separator + "EFSBackups"));
		return dir;
	}
	
	/**
	 * Decrypts with AES/CBC/PKCS5Padding, using the UTF-8 bytes of getKey as the key and a 16-byte
	 * IV. Returns null on any failure, such as a key length AES rejects (it needs 16, 24 or 32
	 * bytes) or bad padding.
	 */
	public static String decrypt(byte[] encryptedBytes) {
		String cleartext = null;
		
		try {
			String encryptionKey = getKey();
			
			byte[] keyBytes = encryptionKey.getBytes(Charset.forName("UTF-8"));
			SecretKeySpec key = new SecretKeySpec( keyBytes, "AES"  );
			
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec( new byte[16] ) );
			byte[] clearBytes = cipher.doFinal(encryptedBytes);
			cleartext = new String(clearBytes, Charset.forName("UTF-8"));
		} catch (Throwable e) {
			e.printStackTrace();
			cleartext = null;
		}
		
		return cleartext;
	}
	
	/**
	 * Runs mount without root. From lines that mention vold, one of the listed filesystem types
	 * and rw, it collects every field starting with a slash. It skips any line containing asec and
	 * any field containing vold, and returns an empty set on failure.
	 */
	public static HashSet<String> findSdMounts()	{
		HashSet<String> sdmounts = new HashSet<String>();
		
		try {
			String reply = "";
			ProcessBuilder processBuilder = new ProcessBuilder();
			processBuilder.command("mount");
			processBuilder.redirectErrorStream(true);
			
			Process process = processBuilder.start();
			// The process is awaited before its output is read, and all of the output is then
			// gathered into one string.
			process.waitFor();
			
			InputStream inputStream = process.getInputStream();
			byte[] byteBuffer = new byte[1024];
			int count;
			
			while ((count = inputStream.read(byteBuffer)) != -1)	{
				// Each chunk is decoded with the platform default charset.
				reply += new String(byteBuffer, 0, count);
			}
			inputStream.close();
			
			String[] replyLines = reply.split("\n");
			
			for (String line : replyLines)	{
				if (!line.toLowerCase(Locale.US).contains("asec")) {
					// For example, the line /dev/block/vold/179:17 /storage/extSdCard vfat
					// rw,dirsync 0 0 yields /storage/extSdCard; the device field is dropped
					// because it contains vold.
					if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
						String[] lineElements = line.split(" ");
						
						for (String element : lineElements)	{
							if (element.startsWith("/")) {
								if (!element.toLowerCase(Locale.US).contains("vold")) {
									sdmounts.add(element);
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return sdmounts;
	}
	
	/**
	 * Acts only with root access. The remount command is submitted without waiting for it to
	 * finish.
	 */
	public static void remountSystemReadOnly() {
		try {
			if (RootHelper.hasRootAccess()) {
				RootHelper.checkPermissions("/system", "ro");
				getShell().execute(new ShellCommand(timeout, "mount -o ro,remount /system"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Touches UI, so it is called on the main thread. The launch is posted 500 ms later on the
	 * main Handler, after the dialog is shown.
	 */
	public static void backupEfs(Context context ) {
		try {
			if(!(saveTarGz || saveImg || saveTar)) {
				Toast.makeText(context, R.string.you_must_select_at_least_one_backup, Toast.LENGTH_LONG).show();
			} else {
				showProgress(context,context.getResources().getString(R.string.saving_efs_partition_backup_));
				getHandler().postDelayed(new BackupLauncher(context), 500);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * One dialog is reused across calls and stays bound to the Context of the first call; the user
	 * cannot cancel it.
	 */
	private static void showProgress(Context context, String message) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setCancelable(false);
			}
			
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void setShell(RootShell shell) {
		EfsBackupManager.shell = shell;
	}


	public static void setBackupDir(String backupDir) {
		EfsBackupManager.backupDir = backupDir;
	}
	
	/**
	 * Copies the named asset into the cache directory under newFileName and returns that file, or
	 * null if anything throws.
	 */
	static File copyAsset(Context context, String assetName, String newFileName) {
		InputStream in = null;
		OutputStream out = null;
		File outFile = null;

		try  {
			in = context.getAssets().open(assetName);
			outFile = new File(context.getCacheDir(), newFileName);
			out = new FileOutputStream(outFile);

			byte[] buffer = new byte[1024];
			int read;

			// Copying stops when read returns 0 or -1.
			while((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			in.close();
			out.close();
		}  catch (Throwable e) {
			e.printStackTrace();
			outFile = null;
		}

		return outFile;
	}
	

	/**
	 * Builds the decrypt key from the application package name.
	 */
	public static String getKey() {
		
	
	    return "nul"+"l"+MainApplication.getAppContext().getPackageName();
	
}static void waitFor(ShellJob job) {
	// Polls under the job's monitor and wakes at least once a second to recheck isDone, so a
	// missed notify delays the return by about one second at most. An interrupt ends the wait and
	// returns even if the job is not done.
	synchronized (job) {
		try {
			while (!job.isDone()) {
				job.wait(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
/**
 * Does nothing when no dialog exists; errors from dismiss are only printed.
 */
static void dismissProgress() {
	try {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	} catch (Throwable e) {
		e.printStackTrace();
	}
	
}
}
