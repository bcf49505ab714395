/*
 * Callback receiving a chosen name as a String; instances are passed to
 * FragmentInterface.displayMultiSelectList.
 */
package com.talvitix.checkup.interfaces;

public interface SelectedInterface {

	public void selected(String name);

}
