/*
 * Holds one mount entry: the device, the mount point, the filesystem type and the options, which
 * are split into an ordered set. toString prints them in a mount-output style.
 */
package com.ads;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Represents a Linux file system mount.
 */
public class MountInfo {
    final File device;
    final File mountPoint;
    final String type;
    final Set<String> options;

    public MountInfo(File device, File mountPoint, String type, String options) {
        this.device = device;
        this.mountPoint = mountPoint;
        this.type = type;
        // Splits on commas and keeps first-seen order while collapsing duplicates; for example,
        // rw,noatime,rw gives [rw, noatime].
        this.options = new LinkedHashSet<String>(Arrays.asList(options.split(",")));
    }

    public File getDevice() {
        return device;
    }

    public Set<String> getOptions() {
        return options;
    }

    public File getMountPoint() {
        return mountPoint;
    }

    @Override
    public String toString() {
        return String.format("%s on %s type %s %s", device, mountPoint, type, options);
    }
    
   
}
