/*
 * Drives HomeActivity and SearchActivity under Robolectric against a fixed set of fake installed
 * apps. Each test opens a screen, waits until every adapter item has a laid-out row, taps rows by
 * label and compares Ui.rows output. In the expected rows a '# ' prefix marks a section header and
 * a ' +' suffix a locked app. The tall h2000dp screen keeps all rows on screen at once, which both
 * open and tap rely on.
 */
package aba.applock;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import aba.app.lock.applock.R;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sectioned app list, lock and unlock by tap, and search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AppListTest {

    /**
     * The third argument decides which apps show under System apps: Alpha Camera and Zeta Clock
     * do, while Settings, also marked, is listed under Recommended. The app's own package is
     * installed but never appears in the expected rows.
     */
    @Before
    public void installApps() {
        Ui.installApp(RuntimeEnvironment.getApplication().getPackageName(), "App Lock", false);
        Ui.installApp("com.example.zeta", "Zeta Clock", true);
        Ui.installApp("com.example.alpha", "Alpha Camera", true);
        Ui.installApp("com.whatsapp", "WhatsApp", false);
        Ui.installApp("com.android.settings", "Settings", true);
        Ui.installApp("com.example.notes", "notes", false);
        Ui.installApp("com.example.maps", "Maps", false);
        // Starts notes out locked, so every test begins with one row under Locked apps.
        SettingHelper.getInstance().addLock(RuntimeEnvironment.getApplication(), "com.example.notes");
    }

    /**
     * Waits until the adapter exists and the RecyclerView has one child per item; with fewer
     * children a row could be missing from Ui.rows or from tap's search.
     */
    private static <T extends HomeActivity> T open(T activity) throws InterruptedException {
        Ui.until(() -> activity.adapter != null && activity.list.getChildCount() == activity.adapter.getItemCount());
        return activity;
    }

    /**
     * Only rows whose text container is visible count. After the click it waits for the list to
     * finish relayout, because toggling a lock moves the row between sections.
     */
    private static void tap(RecyclerView list, String label) throws InterruptedException {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (label.contentEquals(text.getText()) && ((View) text.getParent()).getVisibility() == View.VISIBLE) {
                list.getChildAt(i).performClick();
                Ui.until(() -> list.getChildCount() > 0 && !list.isLayoutRequested());
                return;
            }
        }
        throw new AssertionError(label + " not on screen");
    }

    @Test
    public void appsAreListedInSortedSections() throws InterruptedException {
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class).setup().get());

        // Within each section labels sort by character code, so uppercase comes first: Maps
        // precedes notes, and Zeta Clock will precede notes once both are locked.
        assertEquals(Arrays.asList("# Locked apps", "notes +", "# Recommended", "Settings", "WhatsApp",
                "# System apps", "Alpha Camera", "Zeta Clock", "# Downloaded apps", "Maps"), Ui.rows(home.list));
    }

    @Test
    public void tappingARowLocksThenUnlocksIt() throws InterruptedException {
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class).setup().get());

        tap(home.list, "Zeta Clock");
        assertTrue(SettingHelper.getInstance().isLock("com.example.zeta"));
        assertEquals(home.getString(R.string.msg_locked, "Zeta Clock"), ShadowToast.getTextOfLatestToast());
        // Locking moves Zeta Clock from System apps into Locked apps; the other sections are
        // unchanged.
        assertEquals(Arrays.asList("# Locked apps", "Zeta Clock +", "notes +", "# Recommended", "Settings", "WhatsApp",
                "# System apps", "Alpha Camera", "# Downloaded apps", "Maps"), Ui.rows(home.list));

        tap(home.list, "notes");
        assertFalse(SettingHelper.getInstance().isLock("com.example.notes"));
        assertEquals(home.getString(R.string.msg_unlocked, "notes"), ShadowToast.getTextOfLatestToast());
        // Unlocked notes returns to Downloaded apps and sorts after Maps.
        assertEquals(Arrays.asList("# Locked apps", "Zeta Clock +", "# Recommended", "Settings", "WhatsApp",
                "# System apps", "Alpha Camera", "# Downloaded apps", "Maps", "notes"), Ui.rows(home.list));
    }

    @Test
    public void searchFiltersAllAppsAndTogglesTheLock() throws InterruptedException {
        HomeActivity home = open(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity search = open(Ui.openNext(home, SearchActivity.class).get());
        // The search list has no headers but keeps the sections' order, locked app first.
        assertEquals(Arrays.asList("notes +", "Settings", "WhatsApp", "Alpha Camera", "Zeta Clock", "Maps"),
                Ui.rows(search.list));

        TextView query = search.findViewById(R.id.search);
        // Matching ignores case and looks inside labels: CLO finds only Zeta Clock.
        query.setText("CLO");
        Ui.until(() -> search.list.getChildCount() == 1);
        assertEquals(Arrays.asList("Zeta Clock"), Ui.rows(search.list));
        query.setText("");
        Ui.until(() -> search.list.getChildCount() == 6);

        tap(search.list, "WhatsApp");
        assertTrue(SettingHelper.getInstance().isLock("com.whatsapp"));
        assertTrue(Ui.rows(search.list).contains("WhatsApp +"));
    }

    @Test
    public void lockingAndUnlockingOnTwoThreadsAtOnceFinishes() throws Exception {
        // Each thread adds and removes the same lock 500 times, so both keep contending for the
        // helper.
        Runnable toggle = () -> {
            for (int i = 0; i < 500; i++) {
                SettingHelper.getInstance().addLock(RuntimeEnvironment.getApplication(), "com.example.maps");
                SettingHelper.getInstance().removeLock(RuntimeEnvironment.getApplication(), "com.example.maps");
            }
        };
        Thread first = new Thread(toggle);
        Thread second = new Thread(toggle);
        // Daemon threads that never end cannot keep the test JVM alive, and the timed joins cap
        // each wait at ten seconds.
        first.setDaemon(true);
        second.setDaemon(true);
        first.start();
        second.start();
        first.join(10000);
        second.join(10000);
        boolean finished = !first.isAlive() && !second.isAlive();
        // Deadlocked threads would hold this helper's lock for good: the next test gets a new one.
        Field instance = SettingHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertTrue(finished);
    }
}
