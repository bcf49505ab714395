/*
 * Pairs a string id with a subject; toString returns the subject.
 */
package com.talvitix.checkup.models;

public class SuggestionBoxMailList {

	public String Id;
	public String Subject;
	
	@Override
	public String toString() {
		return Subject;
	}
}
