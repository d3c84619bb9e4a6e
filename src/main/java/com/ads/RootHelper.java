package com.ads;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class RootHelper{

  /**
   * Enables logging through {@link #log(String, String, int, Exception)}
   */
  public static boolean logEnabled = false;
  public static List output = new ArrayList();
  public static boolean isClassInPath = true;
  public static int cacheTimeoutMs = 3600000;
  
 
  
  /**
   * Opens a shell, as root when requested.
   * 
   * @param isRooted
   *          <code>true</code> to open a root shell
   * @return the opened shell
   * @throws BackupException
   * @throws TimeoutException 
   * @throws IOException
   */
    public static RootShell openShell(boolean isRooted) throws BackupException, IOException, TimeoutException{
    	return openShell(isRooted, 0);
    }
    
    public static RootShell openShell(boolean isRooted, int timeout) throws BackupException, IOException, TimeoutException{
    	return openShell(isRooted, timeout, RootShell.defaultMode , 3);
    }
      
  
    public static RootShell openShell(boolean isRooted, int timeout, final ShellMode mode, 
    		int retryCount) throws BackupException, IOException, TimeoutException {
    	return isRooted ? RootShell.startRootShell(timeout, mode, retryCount) : RootShell.startShell(timeout);
    }
  
  /**
   * Returns the shared instance, creating it if needed.
   * 
   * @return the shared instance
   */

    private static RootCommands instance = null;
  
    private static final  RootCommands getInstance() {
    if (instance == null){
    	RootCommands.initialize();
    }
    
    return instance;
  }

  
  /**
	 * Returns the device's mounts, as reported by the shared instance.
	 * 
	 * @throws BackupException
	 * @throws TimeoutException 
	 * @throws IOException 
	 * @return
	 */
	public static ArrayList getMounts() throws BackupException, IOException, TimeoutException {
		return getInstance().getMounts();
	}
	
	/**
	 * Get directories included in the PATH environment variable 
	 * @return
	 */
	public static List getPathDirectories(){
		return Arrays.asList(System.getenv("PATH").split(":"));
	}
	
	/**
	 * Sets the shared instance.
	 * @param instance
	 */
	
	public static void setInstance(RootCommands instance) {
		RootHelper.instance = instance;
	}
	
	
/*****************************
 *                           *
 *                           *
 *          Logging          *
 *                           *
 *                           *
 *****************************/  

	/**
	 * Log a message
	 * 
	 * @param msg The message you would like logged
	 */
	public static void log(String msg)
	{
		log(null, msg, Log.DEBUG, null);
	}
	
	
	/**
	 * Log a message
	 * 
	 * @param msg The message you would like logged
	 * @param type The type of log message 
	 * @param e An exception to be logged
	 */
	public static void log(String msg, int type, Exception e)
	{
		log(null, msg, type, e);
	}
	
	
	/**
	 * Log a message
	 * 
	 * @param msg The message you would like logged
	 */
	public static void log(String tag, String msg)
	{
		log(tag, msg, Log.DEBUG, null);
	}
	
	
	/**
	 * Log a message
	 * 
	 * @param msg The message you would like logged
	 * @param type The type of log message: 1 verbose, 2 error, 3 debug
	 * @param e An exception to be logged
	 */
	public static void log(String tag, String msg, int type, Exception e)
	{
		if (msg != null && !msg.equals(""))
		{
			if(logEnabled )
			{
				if( tag == null )
					tag = "RootTools v3.6";
				
				switch (type)
				{
				case 2:
					Log.e(tag, msg, e);
					break;
				case 3:
					Log.d(tag, msg);
					break;
				case 1:
					Log.v(tag, msg);
				}
			}
		}
	}
	
	
/******************************
 *                            *
 *                            *
 *      Root-Related          *
 *                            *
 *                            *
 ******************************/
	
	
   /**
   * Check for superuser permissions on the device
   * 
   * @return <code>true</code> if Superuser permissions were found
   */
	public static boolean hasRootAccess()
	{
		return getInstance().hasRootAccess();
	}
		
		
  /**
   * Check if a binary exists
   * 
   * @param binaryName
   *          The name of the executable (or non-executable) to check for
   * @return <code>true</code> if it was found, <code>false</code> if it was not found
   */
	public static boolean isBinaryInstalled(String binaryName)
	{
		return checkBinary(binaryName, false);
	}
	
	
	/**
	 * Check if permissions contain certain characters
	 * 
	 * @param permissions
	 * @param type
	 * @return true if the given characters are found in the permissions
	 */
	public static boolean checkPermissions(String permissions, String type)
	{
		return new PermissionChecker().checkPermissions(permissions, type);
	}
	
	
	/**
	 * Check if a binary exists, optionally as superuser.
	 * 
	 * @param binaryName
	 * @param suNeeded
	 * @return <code>true</code> if it was found
	 */
	public static boolean checkBinary(String binaryName, boolean suNeeded){
		return getInstance().checkBinary(binaryName, suNeeded);
	}
	

    /**
     * List symlinks reported by the shared instance.
     * @throws TimeoutException 
     * @throws IOException 
     * @throws BackupException 
     */
    public static ArrayList getSymlinks() throws BackupException, IOException, TimeoutException {
    	return getInstance().getSymlinks();
    }
    
    /**
     * Test if we can successfully execute commands via Superuser.
     */
    public static boolean hasSuAccess(){
    	return canExecute("");
    }
    
    /**
     * Test if we can successfully execute commands via Superuser.
     */
    public static boolean canExecute(String endCommand){
    	return getInstance().canExecute(endCommand);
    }

    /**
     * List busybox files reported by the shared instance.
     * @throws TimeoutException 
     * @throws IOException 
     * @throws BackupException 
     */
    public static ArrayList getBusyboxFiles() throws BackupException, IOException, TimeoutException {
    	return getInstance().getBusyboxFiles();
    }
}
