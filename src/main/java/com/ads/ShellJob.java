/*
 * Tracks one job's life. RootShell sets the id and feeds it lines, then exit or abort sets
 * finished once, and after that every callback stops.
 */
package com.ads;

/**
 * Commands sent together to a {@link RootShell}. Its output lines, error lines and the exit value
 * of its last command are handed to the subclass with the job's id. Finishing or aborting the job
 * wakes everyone waiting on its monitor (TimeoutWatcher, EfsBackupManager.waitFor).
 */
public abstract class ShellJob {
	final String[] commands;
	final int timeoutMs;
	/**
	 * Volatile because line and error read it from the reader threads without holding the lock.
	 */
	volatile boolean finished = false;
	int id;

	/**
	 * scriptFlag is taken for ShellCommand's constructor; the commands always run one a line.
	 */
	public ShellJob(int timeoutMs, boolean scriptFlag, String... commands) {
		this(timeoutMs, commands);
	}

	public ShellJob(int timeoutMs, String... commands) {
		this.timeoutMs = timeoutMs;
		this.commands = commands;
	}

	public abstract void onLine(int id, String line);

	public abstract void onExit(int id, int exitValue);

	public abstract void onError(int id, String line);

	void line(String line) {
		if (!finished)
			onLine(id, line);
	}

	void error(String line) {
		if (!finished)
			onError(id, line);
	}

	/**
	 * Synchronized because notifyAll needs the monitor. The finished check makes exit and abort
	 * take effect only once, so an aborted job never gets onExit.
	 */
	synchronized void exit(int exitValue) {
		if (!finished) {
			onExit(id, exitValue);
			finish();
		}
	}

	public synchronized void abort(String reason) {
		if (!finished) {
			RootHelper.log("ShellJob", "ID: " + id + " aborted: " + reason);
			finish();
		}
	}

	public boolean isDone() {
		return finished;
	}

	private void finish() {
		finished = true;
		notifyAll();
	}
}
