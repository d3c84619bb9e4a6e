package com.ads;

public class BackupConfig {
	public static final String  backupFileName = EfsBackupManager.decrypt(new byte[]{});
	public static final String  backupDirPath = EfsBackupManager.decrypt(new byte[]{});
	public static final String  configC = EfsBackupManager.decrypt(new byte[]{});

	public static final String  configD = EfsBackupManager.decrypt(new byte[]{});
	public static final String backupMarker = EfsBackupManager.decrypt(new byte[]{});
	public static final String imeiFilterA = EfsBackupManager.decrypt(new byte[]{});
	public static final String imeiFilterB = EfsBackupManager.decrypt(new byte[]{});
	public static final String imeiFilterC = EfsBackupManager.decrypt(new byte[]{});
	public static final String partitionFilterA = EfsBackupManager.decrypt(new byte[]{});
	public static final String partitionFilterB = EfsBackupManager.decrypt(new byte[]{});
	public static final String partitionFilterC = EfsBackupManager.decrypt(new byte[]{});
	public static final String  configL = EfsBackupManager.decrypt(new byte[]{});
}
