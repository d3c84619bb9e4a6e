/*
 * Checks RootShell against the host's sh: each job gets its own lines and exit value, a timed-out
 * job does not spill into the next, and a dead shell aborts its jobs.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RootShellTest {
	static class Recorder extends ShellJob {
		final List<String> lines = new ArrayList<String>();
		/**
		 * Stays -1 when onExit never runs, that is, when the job was aborted.
		 */
		int exitValue = -1;

		Recorder(int timeoutMs, String... commands) {
			super(timeoutMs, commands);
		}

		public void onLine(int id, String line) { lines.add(line); }

		public void onExit(int id, int exitValue) { this.exitValue = exitValue; }

		public void onError(int id, String line) {}
	}

	@Test
	public void jobsGetTheirOwnOutputAndExitEvenAfterATimedOutOne() throws Exception {
		RootShell shell = RootShell.startShell(0);
		// printf leaves "two" on the marker's line, and "(exit 3)" makes $? equal 3.
		Recorder first = new Recorder(5000, "echo one", "printf two", "(exit 3)");
		shell.execute(first);
		EfsBackupManager.waitFor(first);
		assertEquals(List.of("one", "two"), first.lines);
		assertEquals(3, first.exitValue);

		// slow's 300 ms limit runs out during "sleep 2", while next is queued behind it.
		Recorder slow = new Recorder(300, "sleep 2", "echo late");
		Recorder next = new Recorder(10000, "echo next");
		long start = System.currentTimeMillis();
		shell.execute(slow);
		shell.execute(next);
		EfsBackupManager.waitFor(slow);
		// The bound is well under the 2 s sleep, so waitFor returned on the abort and not on the
		// marker.
		assertTrue("the waiter is woken by the abort", System.currentTimeMillis() - start < 1500);
		assertEquals(-1, slow.exitValue);
		EfsBackupManager.waitFor(next);
		assertEquals(List.of(), slow.lines);
		assertEquals(List.of("next"), next.lines);
		assertEquals(0, next.exitValue);
	}

	@Test
	public void aDeadShellIsBrokenAndAbortsItsJobs() throws Exception {
		RootShell shell = RootShell.startShell(0);
		// "exit" ends sh before the marker is echoed, so only the reader's cleanup can end this
		// job.
		Recorder pending = new Recorder(60000, "exit");
		shell.execute(pending);
		EfsBackupManager.waitFor(pending);
		assertTrue(pending.isDone());
		assertEquals(-1, pending.exitValue);
		assertTrue(shell.broken);
	}
}
