/*
 * RootShell.startRootShell takes a mode; RootShell.defaultMode is NORMAL.
 */
package com.ads;

/**
 * How a root shell is opened. Only the plain su shell is used.
 */
public enum ShellMode {
	NORMAL
}
