/*
 * Any change in the group calls applyStorageChoiceFor with whether the static sdCardRadio is
 * checked; group and checkedId are not read.
 */
package com.ads;

import android.widget.RadioGroup;

import ma.wanam.efs.MainActivity;

public class StorageChoiceListener implements RadioGroup.OnCheckedChangeListener {
	final MainActivity activity;

	public StorageChoiceListener(MainActivity context){
		activity = context;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		MainActivity.applyStorageChoiceFor(activity, MainActivity.sdCardRadio.isChecked());
	}
}
