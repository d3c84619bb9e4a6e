/*
 * Immutable pair built by RootCommands from ls -l link lines: name is the link's own name and id
 * its target, so "efs -> /dev/block/mmcblk0p3" gives name efs and that device path as id.
 */
package com.ads;

/**
 * A partition of the device: the block device it is read from and its name.
 */
public class PartitionInfo {
	private final String id;
	private final String name;

	/**
	 * @param id         the block device the partition is read from
	 * @param name       the partition's name
	 * @param byNameLink true when found as a by-name link, false when found as a mount
	 */
	public PartitionInfo(String id, String name, boolean byNameLink) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
