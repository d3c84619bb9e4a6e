/*
 * Shared by the screen tests: run applies stubs/device.sh with an action such as up or down,
 * settle drains background and main-thread work, and start builds a MainActivity and settles it.
 */
package ma.wanam.efs;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/**
 * Test helpers: the device stand-in (stubs/device.sh) and the host's part of running the screen.
 */
public class Device {
	public static void run(String action) throws Exception {
		if (new ProcessBuilder("sh", "stubs/device.sh", action).inheritIO().start().waitFor() != 0)
			throw new IllegalStateException("device stand-in failed: " + action);
	}

	/** Lets the background tasks end and the main thread run what they posted. */
	public static void settle() throws Exception {
		// Three rounds are used because posted results can queue more work. Each empty FutureTask
		// completes only after every earlier SERIAL_EXECUTOR task, and then 600 ms of main-looper
		// time runs what those tasks posted.
		for (int round = 0; round < 3; round++) {
			FutureTask<Void> done = new FutureTask<Void>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			done.get(60, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		}
	}

	public static MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return activity;
	}
}
