package com.ads;

/**
 * A wrapper around a single or a few shell commands. The reply from the
 * shell command will be available in a StringBuilder.
 */
public class ShellCommand extends ShellJob {
	/**
	 * Holds every line delivered to onLine, each one terminated by '\n'. toString returns this
	 * text.
	 */
	private StringBuilder output = new StringBuilder();

	/**
	 * Construct a ShellCommand for the given commands.
	 *
	 * @param timeoutMs the TimeOut in ms for the command.
	 * @param commands the array of commands.
	 */
	public ShellCommand(int timeoutMs, boolean scriptFlag, String ... commands) {
		super(timeoutMs, scriptFlag, commands);
	}

	/**
	 * Construct a ShellCommand for the given commands; its output is
	 * available through toString().
	 *
	 * @param timeoutMs the TimeOut in ms for the command.
	 * @param commands the array of commands.
	 */
	public ShellCommand(int timeoutMs, String ... commands) {
		super(timeoutMs, commands);
	}

	@Override
	public void onLine(int code, String line) {
		output.append(line).append('\n');
		RootHelper.log("Command", "ID: " + code + ", " + line);
	}

	/**
	 * Exit codes and error lines are discarded, so the output holds only what onLine received.
	 */
	@Override
	public void onExit(int code, int exitValue) {}

	@Override
	public void onError(int code, String line) {}

	@Override
	public String toString() {
		return output.toString();
	}
}
