/*
 * Checked exception that carries only a message string.
 */
package com.ads;

public class BackupException extends Exception {
    public BackupException(String msg) {
        super(msg);
    }
}
