package com.ads;

/**
 * A partition of the device: the block device it is read from and its name.
 */
public class PartitionInfo {
	private final String id;
	private final String name;

	/**
	 * @param byNameLink whether it was found as a by-name link rather than as a mount; kept by
	 *                   no caller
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
