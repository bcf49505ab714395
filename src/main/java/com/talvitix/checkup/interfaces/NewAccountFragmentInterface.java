/*
 * Extends FragmentInterface with one call that receives a Bundle for the next activity.
 */
package com.talvitix.checkup.interfaces;

import android.os.Bundle;

public interface NewAccountFragmentInterface extends FragmentInterface {

    void LaunchNextActivity(Bundle bundle);

}
