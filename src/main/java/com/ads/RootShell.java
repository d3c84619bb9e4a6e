/*
 * The jobs queue links the writer to two daemon reader threads: every output or error line goes to
 * the job at its head, and a marker line ends and removes that job. The constructor proves the
 * shell answers "id -u" before it is used. When standard output closes, broken is set and all
 * queued jobs are aborted.
 */
package com.ads;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.concurrent.TimeoutException;

/**
 * One shell process (su or sh) that runs {@link ShellJob}s in the order they are sent. After each
 * job's commands the shell echoes an end marker with the job's id and the last exit value, which
 * ends the job. execute returns at once; a TimeoutWatcher aborts a job that does not end in time.
 */
public class RootShell {
	public static final ShellMode defaultMode = ShellMode.NORMAL;
	private static final int DEFAULT_TIMEOUT = 10000;
	/**
	 * Any output line containing this text is taken as the end of the head job.
	 */
	private static final String END = "--efs-job-end--";

	/**
	 * Set when the shell process has died; its pending jobs are aborted.
	 */
	volatile boolean broken = false;
	private final Process process;
	private final Writer input;
	private final LinkedList<ShellJob> jobs = new LinkedList<ShellJob>();
	private int nextId = 0;

	private RootShell(String shell, int timeout) throws IOException, TimeoutException, BackupException {
		process = new ProcessBuilder(shell).start();
		input = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
		// The readers start before the first job is sent, so the id check's output can be
		// consumed.
		read(process.getInputStream(), false);
		read(process.getErrorStream(), true);

		ShellCommand id = new ShellCommand(timeout > 0 ? timeout : DEFAULT_TIMEOUT, "id -u");
		execute(id);
		EfsBackupManager.waitFor(id);
		String uid = id.toString().trim();
		// A dead shell is refused even when uid is empty. From su only uid 0 passes, so an answer
		// of "2000" throws, while sh accepts any uid. Empty output means the id job was aborted by
		// its timeout.
		if (broken || (uid.length() > 0 && shell.equals("su") && !uid.equals("0"))) {
			process.destroy();
			throw new BackupException("Root access rejected");
		}
		if (uid.length() == 0) {
			process.destroy();
			throw new TimeoutException(shell + " did not answer in time");
		}
	}

	/**
	 * Opens a root shell through su, trying retryCount times.
	 *
	 * @param timeout ms to wait for the shell to answer, 0 for the default
	 * @throws BackupException when root is refused
	 * @throws TimeoutException when su does not answer in time
	 */
	public static RootShell startRootShell(int timeout, ShellMode mode, int retryCount)
			throws BackupException, IOException, TimeoutException {
		// BackupException and TimeoutException are retried until retryCount tries are used;
		// IOException is thrown at once, and a retryCount of 0 or 1 gives a single try.
		for (int tries = 1; ; tries++) {
			try {
				return new RootShell("su", timeout);
			} catch (BackupException | TimeoutException e) {
				if (tries >= retryCount)
					throw e;
			}
		}
	}

	public static RootShell startShell(int timeout) throws BackupException, IOException, TimeoutException {
		return new RootShell("sh", timeout);
	}

	/**
	 * Sends the job's commands to the shell and returns; the job ends when its output has been read.
	 */
	public void execute(ShellJob job) throws IOException {
		new TimeoutWatcher(job).start();
		// Ids are assigned and jobs queued inside the input lock, so queue order matches the order
		// commands reach the shell, which the readers rely on. Locks are always taken input first,
		// then jobs; the readers take only jobs.
		synchronized (input) {
			synchronized (jobs) {
				job.id = nextId++;
				jobs.add(job);
			}
			for (String command : job.commands)
				input.write(command + "\n");
			// $? is the exit value of the job's last command: a job ending with "(exit 3)" sends
			// "echo --efs-job-end-- 5 $?" and gets "--efs-job-end-- 5 3", read back as id 5 and
			// exit 3.
			input.write("echo " + END + " " + job.id + " $?\n");
			input.flush();
		}
	}

	private void read(final InputStream stream, final boolean errors) {
		Thread reader = new Thread() {
			@Override
			public void run() {
				try {
					BufferedReader lines = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
					String line;
					while ((line = lines.readLine()) != null) {
						ShellJob job;
						synchronized (jobs) {
							job = jobs.peek();
						}
						int end = line.indexOf(END);
						if (job == null) {
							continue;
						} else if (errors) {
							job.error(line);
						} else if (end < 0) {
							job.line(line);
						} else {
							// A last line without a newline, such as printf's, arrives joined to
							// the marker, as in "two--efs-job-end-- 0 3", so the text before the
							// marker is still given to the job.
							if (end > 0)
								job.line(line.substring(0, end));
							synchronized (jobs) {
								// An aborted job is still at the head here. Its late lines are
								// dropped because it is finished, and its own marker removes it,
								// keeping later jobs' output apart.
								jobs.remove(job);
							}
							String[] idAndExit = line.substring(end + END.length()).trim().split(" ");
							job.exit(Integer.parseInt(idAndExit[1]));
						}
					}
				} catch (Throwable e) {
					RootHelper.log("RootShell", "shell output closed: " + e);
				}
				if (!errors) {
					broken = true;
					synchronized (jobs) {
						for (ShellJob job : jobs)
							job.abort("Shell closed");
						jobs.clear();
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}
}
