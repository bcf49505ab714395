/*
 * Single-method callback asking an implementer to refresh its images, with no arguments.
 */
package com.talvitix.checkup.interfaces;

public interface ImagesInterface {

	void refreshImages();

}
