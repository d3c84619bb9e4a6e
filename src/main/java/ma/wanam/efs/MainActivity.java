/*
 * Runs the main screen of a backup tool. onCreate binds views into static fields and restores the
 * internal-versus-external storage choice from default shared preferences. It then shows a shared
 * progress dialog and starts an asynchronous partition scan, with a 20-second timeout runnable
 * posted on a main-looper handler. Static fields and static bridge methods let the listener and
 * task classes reach the views, the handler and this activity's private methods. Menu actions show
 * an about dialog or a notice dialog, set the preference that hides ads, or open a browser, and
 * each pause calls remountSystemReadOnly on the backup manager.
 */
package ma.wanam.efs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ads.BackupPathUpdater;
import com.ads.DismissListener;
import com.ads.MarketPartitionsListener;
import com.ads.SafeDismissListener;
import com.ads.RateAppListener;
import com.ads.DonateListener;
import com.ads.ScanPartitionsTask;
import com.ads.EfsBackupManager;
import com.ads.AdManager;
import com.ads.RootCheckRunnable;
import com.ads.StorageChoiceListener;
import com.ads.BackupClickListener;

import java.lang.reflect.Field;

public class MainActivity extends FragmentActivity   {
	/**
	 * Static so other classes can reach the view through getPartitionText after onCreate has bound
	 * it.
	 */
	private static TextView partitionText = null;
	public static TextView backupPathText = null;
	/**
	 * Created only when null, so the first instance survives later activity instances;
	 * scheduleRootCheckTimeout posts on it, so it must exist before checkRootAccess runs.
	 */
	public static Handler handler = null;
	private PackageInfo packageInfo;
	public static RadioButton sdCardRadio = null;
	public static RadioButton extSdCardRadio = null;
	public static RadioGroup sdCardGroup = null;
	/**
	 * Holds the activity itself, not the application context, because dialogs are built from it;
	 * it stays null until onCreate assigns it.
	 */
	private static Context appContext;
	/**
	 * One shared instance, so the object posted on the handler is the same one getRootCheckTimeout
	 * returns.
	 */
	private static Runnable rootCheckTimeout = new RootCheckRunnable();
	private AlertDialog dialog;
	
	public static Context getAppContext() {
		return appContext;
	}
	public static TextView getPartitionText() {
		return partitionText;
	}
	public static Runnable getRootCheckTimeout() {
		return rootCheckTimeout;
	}
	
	/**
	 * Uses reflection to set ViewConfiguration's private permanent-menu-key flag to false, so the
	 * menu is offered as an on-screen overflow; any failure, such as the field not existing on a
	 * platform, is swallowed and the default stays.
	 */
	private void disablePermanentMenuKey() {
		try {
		 ViewConfiguration config = ViewConfiguration.get(this);
	     Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	     if(menuKeyField != null) {
	         menuKeyField.setAccessible(true);
	         menuKeyField.setBoolean(config, false);
	         }
		} catch (Throwable e){
			// ignore
		}
	}
	/**
	 * Static bridges let classes outside the activity invoke its private methods on a given
	 * instance.
	 */
	public static void showRootDialogFor(MainActivity m) {
		m.showRootDialog();

	}

	public static void applyStorageChoiceFor(MainActivity m, boolean b) {
		m.applyStorageChoice(b);
		
	}

	/**
	 * Saves the choice in MainApplication and resolves the backup directory for it, then posts a
	 * BackupPathUpdater carrying that path and choice with a 500 ms delay on the backup manager's
	 * handler.
	 */
	private void applyStorageChoice(boolean isChecked) {
		
		MainApplication.setStoreOnInternalSd(isChecked);
		String path = EfsBackupManager.findBackupDir(MainActivity.appContext, isChecked);
		
		EfsBackupManager.getHandler().postDelayed(new BackupPathUpdater(this,path, isChecked), 500);						
	}

	private void checkRootAccess() {
		// Reuses the progress dialog created in onCreate, so this must run after it; show is
		// skipped while the activity is finishing.
		EfsBackupManager.progressDialog.setMessage(getString(R.string.checking_root_access_));
		EfsBackupManager.progressDialog.setCancelable(false);
		if(!isFinishing())
			EfsBackupManager.progressDialog.show();
		 new ScanPartitionsTask(this).execute();
		 // The scan starts before the timeout is armed; the runnable fires 20000 ms, i.e. 20 s,
		 // later.
		 scheduleRootCheckTimeout();
	}
	
	private void scheduleRootCheckTimeout() {
		handler.postDelayed(rootCheckTimeout, 20000);
	}
	
	private void showRootDialog() {
		// Does nothing until onCreate has set appContext; any exception while building or showing
		// is printed and dropped.
		if(appContext  != null){
			AlertDialog.Builder alertDialog;
		try {
		alertDialog = new AlertDialog.Builder(appContext);
		//Setting Dialog Title
		alertDialog.setTitle(R.string.app_name);
		//Setting Dialog Message
		alertDialog.setMessage(R.string.root_info).setPositiveButton(android.R.string.ok,
				new DismissListener(this)).setCancelable(false);
			
		
		// The same field is reused by the credits dialog, so it holds whichever dialog was built
		// last.
		dialog = alertDialog.create();
		//Showing Alert Message
		if(!isFinishing())
			dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		}
	}
	
	 @Override 
	    public void onConfigurationChanged(Configuration newConfig) {
		 // Reapplies the menu-key override each time the configuration changes.
		 disablePermanentMenuKey();
	        super.onConfigurationChanged(newConfig);
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		partitionText = findViewById(R.id.txtEFSPartition);
		backupPathText = findViewById(R.id.txtBackupPath);
		sdCardGroup = findViewById(R.id.rdgExtSdCard);
		sdCardRadio = findViewById(R.id.rdbSdCard);
		extSdCardRadio = findViewById(R.id.rdbExtSdCard);
		// Must be set before showRootDialog or the credits dialog use it.
		appContext = this;
		MainApplication.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The default of true means a fresh install stores on internal storage and checks the
		// first radio button.
		MainApplication.setStoreOnInternalSd(
				MainApplication.preferences.getBoolean("store_on_internal_sd", true));
		if(MainApplication.preferences.getBoolean("store_on_internal_sd", true)){
					((RadioButton) findViewById(R.id.rdbSdCard)).setChecked(true);
				} else 
					((RadioButton) findViewById(R.id.rdbExtSdCard)).setChecked(true);
				
				sdCardGroup.setEnabled(true);
				disablePermanentMenuKey();
				// The listener is attached after the saved choice is checked, so restoring it does
				// not call applyStorageChoice.
				sdCardGroup.setOnCheckedChangeListener(new StorageChoiceListener(this));
				
				// Shared statically through EfsBackupManager; checkRootAccess reuses this
				// instance.
				EfsBackupManager.progressDialog = new ProgressDialog(this);
				EfsBackupManager.progressDialog.setMessage(getString(R.string.checking_root_access_));
				EfsBackupManager.progressDialog.setCancelable(false);
				EfsBackupManager.progressDialog.show();
				if(handler == null)
					handler = new Handler(Looper.getMainLooper());
				try {
				    // If this fails, packageInfo stays null, and the credits title then throws
				    // inside its own catch, so no dialog appears.
				    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// init ads
				try {
					// removeAds defaults to false, so ads are initialised unless the remove-ads
					// menu item has been used.
					if (!MainApplication.preferences.getBoolean("removeAds", false))// if the premium version is not used
						AdManager.initAds(this);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// root access asynchronous check
				checkRootAccess();
				findViewById(R.id.btnBackup).setOnClickListener(new BackupClickListener(this));
				

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem item = menu.findItem(R.id.menu_remove_ads);
		// Hidden once removeAds is true, the value the menu_remove_ads case writes.
		item.setVisible(!MainApplication.preferences.getBoolean("removeAds", false));// show if the premium version is not used
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_credits:
			try {
			if (!isFinishing()) {
				// Set the app name and version as title
				// show about info as a message body
				TextView tv = new TextView(appContext);
				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				// The title is the app name, a space and the version name, e.g. "App" and "1.2"
				// give "App 1.2".
				builder.setTitle(getResources().getString(R.string.app_name) + " " + packageInfo.versionName);
				final SpannableString s = 
				        new SpannableString(appContext.getText(R.string.about_info));
				// Turns web URLs in the about text into links; the movement method set below is
				// what makes them respond to taps.
				Linkify.addLinks(s, Linkify.WEB_URLS);
				tv.setText(s);
				tv.setTextSize(16);
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setGravity(Gravity.CENTER);
				builder.setView(tv)
				.setCancelable(true)
				.setPositiveButton(R.string.rate_app, 
						new RateAppListener(this))
				.setNeutralButton(R.string.donate, new DonateListener(this))
	           .setNegativeButton(R.string.no_thanks,new SafeDismissListener(this));
				dialog = builder.create();
				if (!isFinishing()) {
					dialog.show();
				}
			}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
			case R.id.action_more_features:
				 AlertDialog movedFeatureDialog = new AlertDialog.Builder(this)
		            .setTitle(R.string.partitions_backup)
		            .setMessage(R.string.this_feature_was_moved_to_partitions_backup)
		            .setIcon(android.R.drawable.ic_dialog_info)
		            .setPositiveButton(R.string.download, new MarketPartitionsListener(this))
		            .setNegativeButton(android.R.string.cancel, new SafeDismissListener(this))
		            .create();
				 movedFeatureDialog.show();

				break;
				
			case R.id.menu_remove_ads:
				// commit writes synchronously; ads are skipped from the next onCreate, and the
				// item hides when onCreateOptionsMenu next runs.
				MainApplication.preferences.edit().putBoolean("removeAds", true).commit();
				break;
			case R.id.menu_donate:
				try {
				// Opens the donation page in a browser; a failure, such as no app handling the
				// intent, is printed and ignored.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID"));
				startActivity(browserIntent);
				} catch(Throwable e) {
					e.printStackTrace();
				}
				break;
		default:
			// Unhandled items fall through to the framework's result.
			result = super.onOptionsItemSelected(item);
		};
		return result;
	}
	

	@Override
	public void onPause() {
		// Runs before super.onPause on every pause, whichever screen state led to it.
		EfsBackupManager.remountSystemReadOnly();
		super.onPause();
	
	}
	
	@Override
	public void onResume(){
		super.onResume();

	}
}
