/*
 * Answers RootHelper's device questions by running shell commands through EfsBackupManager's
 * shared shell and parsing the text that comes back. Each query is one blocking job. Link listings
 * become PartitionInfo lists, and /proc/mounts lines become MountInfo entries.
 */
package com.ads;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The device checks behind RootHelper, run through EfsBackupManager's root shell.
 */
public class RootCommands {
	public static void initialize() {
		RootHelper.setInstance(new RootCommands());
	}

	/**
	 * @return the output of the command run in the root shell
	 */
	private static String run(String command) throws IOException {
		ShellCommand job = new ShellCommand(EfsBackupManager.timeout, command);
		EfsBackupManager.getShell().execute(job);
		EfsBackupManager.waitFor(job);
		return job.toString();
	}

	/**
	 * @return true when su is on the device
	 */
	public boolean hasRootAccess() {
		return checkBinary("su", false);
	}

	/**
	 * @param command "" to test that commands run as root, or the name of a command that must run
	 */
	public boolean canExecute(String command) {
		try {
			// An empty name runs "id -u" and passes only on the reply "0". Any other name runs
			// "command -v name", which prints the resolved path, so canExecute("tar") passes on
			// "/system/bin/tar" and fails on no output. Any error counts as false.
			String reply = run(command.length() == 0 ? "id -u" : "command -v " + command).trim();
			return command.length() == 0 ? reply.equals("0") : reply.length() > 0;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A path is tested as it is (through the root shell when suNeeded), a bare name is looked for
	 * in the PATH directories.
	 */
	public boolean checkBinary(String name, boolean suNeeded) {
		// A bare name is checked with File.exists in each PATH directory from this process,
		// whatever suNeeded says.
		if (!name.contains(File.separator)) {
			for (Object dir : RootHelper.getPathDirectories()) {
				if (new File((String) dir, name).exists())
					return true;
			}
			return false;
		}
		if (!suNeeded)
			return new File(name).exists();
		try {
			// Through the root shell, the path is tested with root's rights instead of this
			// process's.
			return run("[ -e \"" + name + "\" ] && echo found").trim().equals("found");
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public ArrayList<PartitionInfo> getSymlinks() throws IOException {
		return links(run(BackupConfig.configL));
	}

	/**
	 * The same listing through the installed busybox.
	 */
	public ArrayList<PartitionInfo> getBusyboxFiles() throws IOException {
		return links(run(BackupConfig.backupDirPath + BackupConfig.backupFileName + " " + BackupConfig.configL));
	}

	/**
	 * @return the links of an ls -l listing as partitions (link name, target), or null when none
	 */
	private static ArrayList<PartitionInfo> links(String listing) {
		ArrayList<PartitionInfo> partitions = new ArrayList<PartitionInfo>();
		// For example, "lrwxrwxrwx root root efs -> /dev/block/mmcblk0p3" has "->" at index 4,
		// giving name efs and the device path as id; lines where "->" is first or last are
		// skipped.
		for (String line : listing.split("\n")) {
			String[] fields = line.trim().split("\\s+");
			int arrow = Arrays.asList(fields).indexOf("->");
			if (arrow > 0 && arrow < fields.length - 1)
				partitions.add(new PartitionInfo(fields[arrow + 1], fields[arrow - 1], true));
		}
		// Callers must treat null as "no links found".
		return partitions.isEmpty() ? null : partitions;
	}

	/**
	 * @return the device's mounts
	 */
	public ArrayList<MountInfo> getMounts() throws IOException {
		ArrayList<MountInfo> mounts = new ArrayList<MountInfo>();
		for (String line : run("cat /proc/mounts").split("\n")) {
			// A /proc/mounts line is "device mountpoint type options dump pass"; a blank line
			// splits into one field and is dropped.
			String[] fields = line.split(" ");
			if (fields.length >= 4)
				mounts.add(new MountInfo(new File(fields[0]), new File(fields[1]), fields[2], fields[3]));
		}
		return mounts;
	}
}
