package com.talvitix.checkup.interfaces;

/**
 * Callbacks for manager report screens.
 */
public interface IManagerReport {
	/**
	 * Called by fragments to indicate a data change on them.
	 */
	public void dataChanged();
	
	public void add();

	/**
	 * Jumps straight to the given entry, unlike next() and previous().
	 */
	public void moveTo(int position);
	
	public void next();
	
	public void previous();
	
	public void delete();
}
