/*
 * Checks that the manifest's launcher is Splash and that a first run ends in TutorialActivity, and
 * that a user who starts logged in goes through to MainActivity showing CategoryFragment.
 */
package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;


import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.Splash;
import com.talvitix.checkup.activities.TutorialActivity;
import com.talvitix.checkup.fragments.main.CategoryFragment;

import org.junit.Test;

/** The app starts from its launcher as a device starts it. */
public class AppStartTest extends AppTestCase {

    @Test
    public void firstRunShowsTheTutorial() {
        assertEquals(Splash.class.getName(), launcher().getComponent().getClassName());
        launch(Splash.class, launcher());
        follow(TutorialActivity.class);
    }

    @Test
    public void storedTokenGoesThroughInitToTheMainScreen() {
        MainActivity main = startLoggedIn("0501234567");
        shown(main, CategoryFragment.class);
    }
}
