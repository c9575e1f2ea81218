/*
 * Covers the package-added and package-removed path. A fake app is installed or removed in the
 * shadow package manager and the matching broadcast is delivered through Ui.deliver. Each test
 * then checks the tagged notification, the lock in SettingHelper and the rows HomeActivity shows.
 * Every test starts with Maps installed and the home list showing its header and Maps.
 */
package aba.applock;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import aba.app.lock.applock.R;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new app is offered for locking in a notification; a removed one loses its lock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InstallTest {
    private static final String CHAT = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private HomeActivity home;

    @Before
    public void openHome() throws InterruptedException {
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        SettingHelper.getInstance().setLaunchedHelper(true);
        Ui.installApp("com.example.maps", "Maps", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitForRows(2);
    }

    private void waitForRows(int rows) throws InterruptedException {
        // Also waits for pending layout, so Ui.rows reads the list after its last update rather
        // than at an earlier matching count.
        Ui.until(() -> home.list.getChildCount() == rows && !home.list.isLayoutRequested());
    }

    private Notification install() throws Exception {
        // The label is styled text; the notification text and the list row are still compared as
        // plain Chat.
        Ui.installApp(CHAT, Ui.bold("Chat"), false);
        Ui.deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT)));
        waitForRows(3);
        // The offer is posted under tag hit and id 1001; the shadow returns null when nothing is
        // posted there.
        return notifications.getNotification("hit", 1001);
    }

    @Test
    public void installedAppIsOfferedAndListed() throws Exception {
        Notification offer = install();

        assertEquals(app.getString(R.string.lbl_new_app_install), offer.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.lbl_new_app_install_detail, "Chat"),
                offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.lbl_lock), offer.actions[0].title.toString());
        assertEquals(Arrays.asList("# Downloaded apps", "Chat", "Maps"), Ui.rows(home.list));
    }

    @Test
    public void lockActionLocksTheAppAndRemovesTheNotification() throws Exception {
        // Sends the notification's first action, the Lock button, then idles so its handling
        // finishes.
        install().actions[0].actionIntent.send();
        Ui.idle();

        assertTrue(SettingHelper.getInstance().isLock(CHAT));
        assertNull(notifications.getNotification("hit", 1001));
        waitForRows(3);
        assertEquals(Arrays.asList("# Downloaded apps", "Chat +", "Maps"), Ui.rows(home.list));
    }

    @Test
    public void removedAppLosesItsLockAndLeavesTheList() throws Exception {
        install();
        SettingHelper.getInstance().addLock(app, CHAT);
        // Both the package and its launcher entry are dropped, so a reload of the list no longer
        // finds Chat.
        shadowOf(app.getPackageManager()).removePackage(CHAT);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), CHAT);

        Ui.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CHAT)));

        // The removal broadcast alone clears the lock and cancels the offer.
        assertFalse(SettingHelper.getInstance().isLock(CHAT));
        assertNull(notifications.getNotification("hit", 1001));
        waitForRows(2);
        assertEquals(Arrays.asList("# Downloaded apps", "Maps"), Ui.rows(home.list));
    }
}
