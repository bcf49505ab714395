/*
 * Suggestion with a subject, a message body and an attached PersonalDetails record.
 */
package com.talvitix.checkup.models;

public class Suggestion {

	public PersonalDetails personalDetails;
	public String SuggestionSubject;
	public String SuggestionMessage;
	
	
}
