/*
 * Keeps process-wide static state: the application context captured at startup, the
 * storage-location flag, a raw file list, and the default shared preferences that MainActivity
 * assigns.
 */
package ma.wanam.efs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class MainApplication extends Application {
	private static Context appContext;
	/**
	 * Defaults to true, matching the preference default used in MainActivity.
	 */
	private static boolean storeOnInternalSd = true;
	private static ArrayList fileList;
	public static SharedPreferences preferences;
	
	public static Context getAppContext() {
		return appContext;
	}
	
	public static ArrayList getFileList() {
		return fileList;
	}
	public static void setFileList(ArrayList arrayList) {
		MainApplication.fileList = arrayList;
	}
	/**
	 * @param storeOnInternalSd the storeOnInternalSd to set
	 */
	public static void setStoreOnInternalSd(boolean storeOnInternalSd) {
		MainApplication.storeOnInternalSd = storeOnInternalSd;
	}

	@Override
	 public void onCreate() {
	  super.onCreate();
	  // Unlike MainActivity's field, this is the application context, which outlives activities.
	  appContext = getApplicationContext();
	  }
}
