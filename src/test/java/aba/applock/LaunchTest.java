/*
 * Checks that the process runs AppLockApplication and that HITApp.context points at it. It then
 * checks that, on a fresh install with no setting changed, HomeActivity's first act is to start
 * CreatePasswordActivity.
 */
package aba.applock;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hit.widgets.HITApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void freshInstallOpensLockSetup() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppLockApplication);
        assertEquals(RuntimeEnvironment.getApplication(), HITApp.context);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // Only the first started activity is examined; anything HomeActivity starts after it is
        // not checked.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CreatePasswordActivity.class.getName(), next.getComponent().getClassName());
    }
}
