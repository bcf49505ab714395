/*
 * Callback with two boolean calls, one for GPS and one for third party.
 */
package com.talvitix.checkup.interfaces;

public interface OnEnableGpsClick {
	void enableGps(boolean b);
	void enableThirdParty(boolean b);
}
