package com.talvitix.checkup;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talvitix.checkup.activities.MainActivity;
import com.talvitix.checkup.activities.Splash;
import com.talvitix.checkup.activities.TutorialActivity;
import com.talvitix.checkup.fragments.main.CategoryFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its launcher as a device starts it. */
public class AppStartTest extends AppTestCase {

    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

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
