/*
 * Holds the app's fixed strings, each produced once at class load by passing a byte array to
 * EfsBackupManager.decrypt. ScanPartitionsTask joins backupDirPath and backupFileName into a file
 * path, passes backupMarker to a command check, and matches the partition and IMEI filters as
 * substrings against lowercased names.
 */
package com.ads;

public class BackupConfig {
	/**
	 * The fields are computed in declaration order during static initialization, so an exception
	 * from decrypt stops the class from loading and fails every later access to it.
	 */
	public static final String  backupFileName = EfsBackupManager.decrypt(new byte[]{-116, 85, -6, -9, -57, 117, 22, -25, 26, -80, 75, -127, 28, 41, -90, 17});
	public static final String  backupDirPath = EfsBackupManager.decrypt(new byte[]{94, 31, 15, 16, -115, -73, 8, -30, -45, -79, -16, -78, 45, -16, -51, 48});
	public static final String  configC = EfsBackupManager.decrypt(new byte[]{-27, 98, -108, 21, 92, -85, 124, -87, 102, 34, -57, -71, -97, 108, -24, 16});

	public static final String  configD = EfsBackupManager.decrypt(new byte[]{61, 98, -60, -57, 20, -102, 74, 74, 82, 33, -12, -66, -27, 57, 76, 109});
	public static final String backupMarker = EfsBackupManager.decrypt(new byte[]{-89, 31, -11, -106, -71, 98, 81, -41, 62, 67, 92, 5, 107, 96, 127, 117});
	public static final String imeiFilterA = EfsBackupManager.decrypt(new byte[]{55, 86, -22, -111, 60, 106, 106, 103, -45, 24, 13, 103, 64, -97, 35, 53});
	public static final String imeiFilterB = EfsBackupManager.decrypt(new byte[]{75, 66, -75, 62, 40, 15, 75, -3, -1, -28, 122, 67, 106, 46, 17, -127});
	public static final String imeiFilterC = EfsBackupManager.decrypt(new byte[]{-104, 124, 124, -42, 81, -2, 89, 95, -86, 87, -114, 93, -34, 0, 76, -102});
	/**
	 * A mount is kept when its lowercased device path contains any one of the three partition
	 * filters.
	 */
	public static final String partitionFilterA = EfsBackupManager.decrypt(new byte[]{57, 36, 56, 15, 23, -42, 8, -120, 108, -47, 32, 90, -49, 54, 117, -22});
	public static final String partitionFilterB = EfsBackupManager.decrypt(new byte[]{34, 64, -24, -39, -46, 97, 88, 38, 94, 76, 119, -99, -7, 52, -10, 26});
	public static final String partitionFilterC = EfsBackupManager.decrypt(new byte[]{-55, -42, -48, -108, -1, 27, -120, 126, 85, 27, -77, -41, -49, 71, 49, 0});
	public static final String  configL = EfsBackupManager.decrypt(new byte[]{113, -18, 99, 3, 45, 120, -122, 120, 75, 77, 31, -49, -51, -99, 60, -23, 36, -15, -107, -84, -41, 89, -102, 14, -9, 68, -106, -76, -36, 69, -36, 13, -65, -41, 92, -99, 109, 39, 39, -72, 82, 41, 62, 64, 71, -60, 5, 114});
}
