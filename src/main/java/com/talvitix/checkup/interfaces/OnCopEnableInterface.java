/*
 * Single-method callback passing a boolean checked state to onCopEnable.
 */
package com.talvitix.checkup.interfaces;

public interface OnCopEnableInterface {
	void onCopEnable(boolean checked);
}
