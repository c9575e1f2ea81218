/*
 * Main screen of the app lock. It shows installed apps in sections (locked, recommended, system,
 * downloaded), lets a tap lock or unlock an app, and starts CheckApplicationService. onGetView
 * looks up the views and must run before onSetUpView, which uses them. onSetUpView loads the list,
 * asks for a password on first run and registers a receiver that rebuilds the list on broadcasts.
 * Each onResume calls checkPass, which shows the PassCode overlay unless isNotNeedToCheck was set
 * just before opening one of the app's own screens or an ad.
 */
package aba.applock;

import aba.app.lock.applock.R;
import aba.applock.service.CheckApplicationService;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hit.util.DebugLog;
import hit.util.HitExitDialog;
import hit.util.ListUtil;
import hit.widgets.AdHelper;
import hit.widgets.HITActivity;
import hit.widgets.HITApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends HITActivity {
    private static final int REQUEST_CREATE_PASSWORD = 1001;
    private static final int REQUEST_CHANGE_PASSWORD = 1002;
    private static final int REQUEST_SEARCH = 1003;
    /**
     * These three request codes carry results that onActivityResult forwards to settingBehaviour
     * when they succeed.
     */
    public static final int REQUEST_PICK_FROM_GALLERY_BACKGROUND = 1004;
    public static final int REQUEST_TAKE_CAMERA_BACKGROUND = 1005;
    public static final int REQUEST_CROP = 1006;
    protected AppAdapter adapter;
    protected PackageManager pm;
    protected RecyclerView list;
    protected List<Item> data;
    public ActivityManager manager;
    public View setting_parent;
    /**
     * One-shot flag that skips the passcode overlay on the next onResume. It is set before opening
     * the app's own screens, an ad, or after a cancelled picker, so coming back does not ask for
     * the password again. checkPass clears it once it has been used.
     */
    public boolean isNotNeedToCheck = false;
    private AdView adView;
    public View button_setting;
    private HitExitDialog exitDialog;
    private Toolbar toolbar;
    private InterstitialAd interstitialAd;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A single unregister removes both filters that onSetUpView registered on this receiver.
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the settings panel, then toggles the exit dialog. exitDialog is built
        // in onSetUpView, so it is non-null here.
        if (settingBehaviour.isShowing())
            settingBehaviour.hide();
        else {
            if (exitDialog.isShowing()) exitDialog.dismiss();
            else {
                FlurryAgent.logEvent("show_ads_popup_when_back");
                exitDialog.show();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After the first password is created, the monitoring service starts unless it is already
        // running. A cancelled creation does not start it from here.
        if (requestCode == REQUEST_CREATE_PASSWORD && resultCode == RESULT_OK) {
            if (!isRunning()) run();
        } else if (requestCode == REQUEST_CHANGE_PASSWORD && resultCode == RESULT_OK) {
            // A changed password or lock type is broadcast so other components reload it.
            BroadCastLib.fireNotify(this, BroadCastLib.ACTION_CHANGE_LOCK_TYPE);
        } else if (requestCode == REQUEST_TAKE_CAMERA_BACKGROUND) {
            if (resultCode == RESULT_OK) {
                settingBehaviour.onTakeCameraBackgroundActivityResult(data);
            } else {
                // onActivityResult runs before onResume, so setting the flag here keeps the
                // cancelled camera or gallery return from showing the lock.
                isNotNeedToCheck = true;
            }
        } else if (requestCode == REQUEST_PICK_FROM_GALLERY_BACKGROUND) {
            if (resultCode == RESULT_OK) {
                settingBehaviour.onChooseGalleryBackgroundActivityResult(data);
            } else {
                isNotNeedToCheck = true;
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK)
                settingBehaviour.onCropActivityResult(data);
            else {
                isNotNeedToCheck = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from screens this activity started.
        checkPass();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onGetView() {
        super.onGetView();
        // Looks up the views and system services that onSetUpView and later callbacks rely on.
        // getViewForSetting then creates the settings behaviour once.
        manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        pm = getPackageManager();
        list = findView(R.id.list);
        setting_parent = findView(R.id.setting_parent);
        button_setting = findView(R.id.button_setting);
        toolbar = findView(R.id.toolbar);
        adView = findView(R.id.adview);
        getViewForSetting();

    }

    private class Holder {
        private SwitchCompat check;
        private ImageView image;
        private TextView text;
        private View parent;
        private View child;
    }

    @SuppressLint("NewApi")
    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setItemAnimator(new DefaultItemAnimator());
        // loadData fills the list before setUpForFirstRun may open password creation on top of it.
        loadData();
        setUpForFirstRun();
        IntentFilter filterUpdate = new IntentFilter(BroadCastLib.ACTION_UPDATE_APPLICATION_LIST);
        IntentFilter filterAddToLock = new IntentFilter(BroadCastLib.ACTION_ADD_NEW_APP_LOCK);
        // Both actions go to the same receiver, which tells them apart by intent action.
        registerReceiver(receiver, filterUpdate);
        registerReceiver(receiver, filterAddToLock);
        loadAdv();
        // The exit dialog is built once. Its listener logs the name of the option the user picked.
        if (exitDialog == null) {
            exitDialog = HitExitDialog.newInstance(this);
            exitDialog.setListener(new HitExitDialog.SelectedEventListener() {
                @Override
                public void onSelectedEvent(String name) {
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("source", name);
                    FlurryAgent.logEvent("button_ads_popup_click", articleParams);
                }
            });
        }

        // Get tracker.
        HITApp application = (HITApp) getApplication();
        Tracker t = application.getDefaultTracker();
        t.setScreenName("new session");
        // Sends one screen-view hit per setup of this activity.
        t.send(new HitBuilders.ScreenViewBuilder().build());
        if (toolbar != null) {
            // Only action_search is handled by onMenuItemClick.
            toolbar.inflateMenu(R.menu.menu_home);
            toolbar.setOnMenuItemClickListener(onMenuItemClick);
        }
    }

    /**
     * Called again from checkPass on each resume that skips the lock, so a new interstitial and a
     * new retry counter are created each time.
     */
    protected void loadAdv() {
        AdHelper.loadAdBanner(adView);
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.key_admod_interstitial));
        interstitialAd.loadAd(AdHelper.genAdRequest());
        interstitialAd.setAdListener(new AdListener() {
            // Counts load failures. Retries happen while the count is below 3: failures one, two
            // and three (count 0, 1, 2) each reload, and the fourth (count 3) does not, so there
            // are at most three retries per listener.
            int countFull = 0;

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No reload is attempted once the activity is finishing.
                if (!HomeActivity.this.isFinishing()) {
                    if (countFull < 3 && interstitialAd != null)
                        interstitialAd.loadAd(AdHelper.genAdRequest());
                    countFull++;
                } else DebugLog.i("not need to load adv");
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_home;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // SettingHelper is initialised before init reads lock states through addRange.
            SettingHelper.getInstance().init(getApplicationContext());
            AppListHelper alh = AppListHelper.getInstance();
            if (BroadCastLib.ACTION_UPDATE_APPLICATION_LIST.equals(action)) {
                DebugLog.i("update list app");
                // Drops the cached app lists, then loadData fetches them again and rebuilds the
                // list in its callback.
                alh.resetListApp();
                loadData();
            } else if (BroadCastLib.ACTION_ADD_NEW_APP_LOCK.equals(action)) {
                DebugLog.i("add new lock app");
                // Rebuilds from the lists AppListHelper already holds, without fetching them
                // again.
                HomeActivity.this.init(alh.getAppsLock(), alh.getAppsRecommend(), alh.getAppsSystem(),
                        alh.getAppsDownload());

            }
        }
    };

    public void run() {
        Intent real = new Intent(this, CheckApplicationService.class);
        startService(real);
    }


    protected void init(List<ResolveInfo> appLock, List<ResolveInfo> appRecommend,
                        List<ResolveInfo> appSystem, List<ResolveInfo> appDownload) {
        // data is null only before the first build. The adapter is created once, and later builds
        // pass the new list to it through setData.
        boolean isFirst = data == null;
        data = new ArrayList<Item>();
        AppListHelper appListHelper = AppListHelper.getInstance();
        addRange(appLock, getString(R.string.lbl_app_lock), appListHelper);
        addRange(appRecommend, getString(R.string.lbl_app_recommed), appListHelper);
        addRange(appSystem, getString(R.string.lbl_app_system), appListHelper);
        addRange(appDownload, getString(R.string.lbl_app_downloaded), appListHelper);
        if (isFirst)
            adapter = new AppAdapter(data, onItemClickListener);
        else adapter.setData(data);
        DebugLog.i("app size: %s", adapter.getItemCount());
        list.setAdapter(adapter);
    }

    /**
     * Adds a header item and the given apps to data.
     */
    private void addRange(List<ResolveInfo> apps, String name,
                          AppListHelper appListHelper) {
        // A section with no apps gets no header. Header rows hold no ResolveInfo, so onItemCLick
        // ignores taps on them.
        if (!ListUtil.isEmpty(apps)) {
            data.add(new Item(true, name, null, false));
            for (ResolveInfo item : apps) {
                // Each row's checked state is read from SettingHelper by package name.
                boolean lock = SettingHelper
                        .getInstance().isLock(item.activityInfo.packageName);
                if (lock)
                    DebugLog.i("lock app: %s",
                            item.activityInfo.packageName);
                data.add(new Item(false, appListHelper
                        .getAppName(item.activityInfo.packageName), item,
                        lock));
            }
        }
    }

    public boolean isRunning() {
        // Finds the service by comparing class names across all running services.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (CheckApplicationService.class.getName().equals(
                    service.service.getClassName()))
                return true;
        }
        return false;
    }

    protected final AppHolder.ItemClickListener onItemClickListener = new AppHolder.ItemClickListener() {

        @Override
        public void onItemCLick(View itemView, Item item, int position) {
            // Header rows have a null info, and taps on them do nothing.
            ResolveInfo info = item.getInfo();
            if (info != null) {
                String name = info.activityInfo.packageName;
                String label = info.loadLabel(pm).toString();
                // The new state is the inverse of the stored one: a locked app becomes unlocked
                // and the other way round.
                boolean isChecked = !SettingHelper.getInstance().isLock(name);
                showMessage(isChecked, label);
                if (isChecked)
                    SettingHelper.getInstance().addLock(HomeActivity.this, name);
                else
                    SettingHelper.getInstance().removeLock(HomeActivity.this,
                            name);
                item.setChecked(isChecked);
                AppListHelper alh = AppListHelper.getInstance();
                List<ResolveInfo> appLocks = alh.getAppsLock();
                List<ResolveInfo> appRecommed = alh.getAppsRecommend();
                List<ResolveInfo> appSystem = alh.getAppsSystem();
                List<ResolveInfo> appDownload = alh.getAppsDownload();
                boolean isSystem = (info.activityInfo.applicationInfo.flags
                        & ApplicationInfo.FLAG_SYSTEM) != 0;
                // Moves info between AppListHelper's lists. Locking removes it from recommended if
                // it is there, otherwise from system when FLAG_SYSTEM is set, otherwise from
                // downloaded.
                if (isChecked) {
                    appLocks.add(info);
                    if (appRecommed.contains(info))
                        appRecommed.remove(info);
                    else if (isSystem)
                        appSystem.remove(info);
                    else
                        appDownload.remove(info);
                } else {
                    appLocks.remove(info);
                    // On unlock, the target section comes from membership of the package name in
                    // APP_RECOMMEND, not from where the app was before. A system app named in
                    // APP_RECOMMEND goes back to recommended, not to system.
                    List<String> recommedApps = Arrays
                            .asList(AppListHelper.APP_RECOMMEND);
                    if (recommedApps.contains(name)) {
                        appRecommed.add(info);
                    } else if (isSystem)
                        appSystem.add(info);
                    else
                        appDownload.add(info);
                }
                // All four lists are sorted again by label before init rebuilds the rows from
                // them.
                AppComparator comparator = new AppComparator();
                Collections.sort(appSystem, comparator);
                Collections.sort(appDownload, comparator);
                Collections.sort(appRecommed, comparator);
                Collections.sort(appLocks, comparator);
                init(appLocks, appRecommed, appSystem, appDownload);
                adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
                DebugLog.i("name : %s", name);

            }
        }
    };

    /**
     * Opens password creation to change the lock. A successful result broadcasts
     * ACTION_CHANGE_LOCK_TYPE. The flag keeps the lock from showing on return.
     */
    public void changeLockType() {
        settingBehaviour.hide();
        Intent intent = new Intent(this, CreatePasswordActivity.class);
        startActivityForResult(intent, REQUEST_CHANGE_PASSWORD);
        isNotNeedToCheck = true;
        showAdv();
    }

    private void showMessage(boolean isChecked, String label) {
        // The message string is formatted with the app label.
        Toast.makeText(HomeActivity.this,
                getString(isChecked ? R.string.msg_locked : R.string.msg_unlocked, label),
                Toast.LENGTH_SHORT).show();
    }

    private void loadData() {
        final AppListHelper alh = AppListHelper.getInstance();
        // On onFail the list is left as it was.
        alh.getListApp(this, new AppListHelper.GetDataListener() {

            @Override
            public void onSuccess(List<ResolveInfo> appLock,
                                  List<ResolveInfo> appRecommend, List<ResolveInfo> appSystem,
                                  List<ResolveInfo> appDownload) {
                init(appLock, appRecommend, appSystem, appDownload);
            }

            @Override
            public void onFail() {
            }
        });

    }

    /**
     * Created lazily in getViewForSetting. onBackPressed and onActivityResult assume it is
     * non-null.
     */
    private SettingBehaviour settingBehaviour;

    protected void getViewForSetting() {
        if (settingBehaviour == null) {
            settingBehaviour = new SettingBehaviour(this);
        }
    }

    protected void setUpForFirstRun() {
        // Until the helper has been launched, opens CreatePasswordActivity with the DATA extra set
        // to true; the service then starts from the result. Otherwise the service starts directly
        // if it is not running.
        boolean isFirstHelperLaunched = SettingHelper.getInstance()
                .isLaunchedHelper();
        if (!isFirstHelperLaunched) {
            final Intent intent = new Intent(this, CreatePasswordActivity.class);
            intent.putExtra(ConstainKey.DATA, true);
            startActivityForResult(intent, REQUEST_CREATE_PASSWORD);
        } else {
            if (!isRunning())
                run();
        }
    }

    protected void checkPass() {
        // The overlay is shown only when a password exists and the flag is clear. It is passed
        // this app's own package name. Otherwise the flag is cleared and the ads reload.
        final boolean isShowCheckPass = SettingHelper.getInstance()
                .hasPassword() && !isNotNeedToCheck;
        if (isShowCheckPass) {
            PassCode.getInstance().show(this, getPackageName());
        } else {
            isNotNeedToCheck = false;
            loadAdv();
        }
    }

    /**
     * Sorts by label using String.compareTo, which is case-sensitive. For example, "Zoom" sorts
     * before "calendar" because upper-case letters come before lower-case ones.
     */
    class AppComparator implements Comparator<ResolveInfo> {

        @Override
        public int compare(ResolveInfo lhs, ResolveInfo rhs) {
            String o1 = lhs.loadLabel(HITApp.packageManager).toString();
            String o2 = rhs.loadLabel(HITApp.packageManager).toString();
            return o1.compareTo(o2);
        }

    }


    public void changeTheme() {
        settingBehaviour.hide();
        isNotNeedToCheck = true;
        startActivity(new Intent(getApplicationContext(), ThemeActivity.class));
        showAdv();

    }

    /**
     * The ad is shown only once it has loaded. Because it covers this activity, the flag is set so
     * the resume that follows skips the lock.
     */
    public void showAdv() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                isNotNeedToCheck = true;
            }
        }
    }

    /**
     * Search opens SearchActivity with the flag set. Any other item returns false and is left to
     * other handlers.
     */
    Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Handle the menu item
            if (menuItem.getItemId() == R.id.action_search) {
                Intent i = new Intent(getApplicationContext(), SearchActivity.class);
                startActivityForResult(i, REQUEST_SEARCH);
                isNotNeedToCheck = true;
                return true;
            }
            return false;

        }
    };

    /**
     * Opens fake-screen settings the same way changeTheme does: hide the panel, skip the next
     * lock, then try the interstitial.
     */
    public void usingFakeScreen() {
        settingBehaviour.hide();
        isNotNeedToCheck = true;
        startActivity(new Intent(getApplicationContext(), SettingFakeActivity.class));
        showAdv();
    }

}
