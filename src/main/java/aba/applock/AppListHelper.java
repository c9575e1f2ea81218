/*
 * Collects the device's launchable apps in the background, sorts them into four groups and hands
 * them to a listener, and loads app icons into image views. One shared instance holds the four
 * group lists and a package-to-label map. getListApp starts a GetDataTask that resets this state,
 * fills it from the package manager, and reports through GetDataListener. The getters and
 * getAppName read the same shared state, so they reflect the latest scan, and the lists are null
 * until the first reset.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import hit.util.DebugLog;
import hit.util.SimpleProgressDialog;
import hit.widgets.HITApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListHelper {
    /**
     * resetListApp replaces these four lists rather than clearing them, so a reference obtained
     * earlier keeps its old contents.
     */
    List<ResolveInfo> appsSystem;
    List<ResolveInfo> appsDownload;
    List<ResolveInfo> appsRecommend;
    List<ResolveInfo> appsLock;
    private static AppListHelper instance = new AppListHelper();
    /**
     * Packages that go into the recommended group when not locked; the repeated entries make no
     * difference to contains.
     */
    public static String[] APP_RECOMMEND = new String[]{"com.facebook.katana", "com.android.vending", "com.android.settings", "com.google.android.gm", "com.google.android.dialer", "com.android.mms", "com.android.contacts",
            "com.facebook.orca", "com.android.settings", "com.android.vending", "com.viber.voip", "com.whatsapp", "com.twitter.android", "com.google.android.apps.messaging", "com.zing.zalo", "com.google.android.apps.photos"};
    /**
     * Package name to display label; it also serves as the seen-set that keeps only the first
     * launcher activity of each package.
     */
    private Map<String, String> mapAppName = new HashMap<>();

    public static synchronized AppListHelper getInstance() {
        return instance;
    }

    private AppListHelper() {

    }

    public String getAppName(String packageName) {
        if (mapAppName != null) {
            // Returns null for a package the last scan did not record.
            return mapAppName.get(packageName);
        }
        return "";
    }

    private GetDataTask getDataTask;

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest task
     * reaches its listener. Returns false in every case; results arrive only through the listener.
     */
    public boolean getListApp(Context context, GetDataListener listener) {
        // Cancel running task(s)
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
        getDataTask = new GetDataTask(context, listener);
        getDataTask.execute();
        return false;
    }

    /**
     * Called from doInBackground on the worker thread at the start of each scan.
     */
    public void resetListApp() {
        appsSystem = new ArrayList<>();
        appsDownload = new ArrayList<>();
        appsRecommend = new ArrayList<>();
        appsLock = new ArrayList<>();
        mapAppName.clear();
    }

    public interface GetDataListener {

        public void onSuccess(List<ResolveInfo> appsLock, List<ResolveInfo> appsRecommend, List<ResolveInfo> appsSystem, List<ResolveInfo> appsDownload);

        public void onFail();
    }

    /**
     * Call order: onPreExecute on the UI thread shows a progress dialog, doInBackground scans on a
     * worker thread, then onPostExecute on the UI thread dismisses the dialog and calls the
     * listener.
     */
    public class GetDataTask extends AsyncTask<Void, Void, List<ResolveInfo>> {

        private SimpleProgressDialog dialog;
        private boolean running;
        private boolean isResultError;
        private Context context;
        private GetDataListener listener;

        public GetDataTask(Context context, GetDataListener listener) {
            this.context = context;
            this.listener = listener;
        }

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            isResultError = false;
            dismissDialog();
            // A dialog needs an Activity, so with any other Context the scan runs without one;
            // errors from show are printed and ignored.
            if (context != null && Activity.class.isInstance(context)) {
                dialog = SimpleProgressDialog.newInstance(Activity.class.cast(context));
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            running = true;
        }

        @Override
        protected List<ResolveInfo> doInBackground(Void... voids) {
            List<ResolveInfo> result = new ArrayList<>();
            try {
                String packageName = context.getPackageName();
                List<String> recommedApps = Arrays.asList(APP_RECOMMEND);
                resetListApp();
                String name;
                boolean isSystem = false;
                boolean isLock = false;
                PackageManager pm = context.getPackageManager();
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Only activities matching MAIN plus LAUNCHER are returned, so packages with no
                // launcher entry are never listed.
                List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES);
                ResolveInfo item;
                for (int i = 0; i < apps.size(); i++) {
                    item = apps.get(i);
                    // The app's own package is left out of all groups.
                    if (!TextUtils.equals(packageName, item.activityInfo.packageName)) {
                        name = item.activityInfo.packageName;
                        isSystem = ((item.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                        isLock = SettingHelper.getInstance().isLock(name);
                        // Each new package goes to the first group it fits: locked, then
                        // recommended, then system, then downloaded. For example, an unlocked
                        // package with FLAG_SYSTEM that is in APP_RECOMMEND lands in
                        // appsRecommend.
                        if (!mapAppName.containsKey(name)) {
                            mapAppName.put(name, item.loadLabel(HITApp.packageManager).toString());
                            if (isLock) {
                                appsLock.add(item);
                            } else {
                                if (recommedApps.contains(item.activityInfo.packageName)) {
                                    appsRecommend.add(item);
                                } else {
                                    if (isSystem) {
                                        appsSystem.add(item);
                                    } else {
                                        appsDownload.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                // Each group is sorted by label on its own, so the group order itself stays fixed.
                AppComparator comparator = new AppComparator();
                Collections.sort(appsSystem, comparator);
                Collections.sort(appsDownload, comparator);
                Collections.sort(appsRecommend, comparator);
                Collections.sort(appsLock, comparator);

                // The combined list follows group order; onPostExecute only checks it for null and
                // passes the four group lists on.
                result.addAll(0, appsLock);
                result.addAll(result.size(), appsRecommend);
                result.addAll(result.size(), appsSystem);
                result.addAll(result.size(), appsDownload);

            } catch (Exception e) {
                // Any exception during the scan makes onPostExecute call onFail, even if some
                // groups were already filled.
                isResultError = true;
                DebugLog.e("Where get All app " + e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<ResolveInfo> result) {

            dismissDialog();
            if (listener != null) {
                // The listener itself is the lock, so its callbacks do not overlap with other code
                // synchronized on the same listener.
                synchronized (listener) {

                    if (result != null && !isResultError) {
                        listener.onSuccess(appsLock, appsRecommend, appsSystem, appsDownload);
                    } else {
                        listener.onFail();
                    }
                }
            }
            running = false;
        }
    }

    /**
     * Orders by label with String.compareTo, which is case-sensitive: "Zoom" sorts before "app"
     * because uppercase letters have lower codes. Labels are loaded again on every comparison.
     */
    class AppComparator implements Comparator<ResolveInfo> {

        @Override
        public int compare(ResolveInfo object1, ResolveInfo object2) {
            String nameA = object1.loadLabel(HITApp.packageManager).toString();
            String nameB = object2.loadLabel(HITApp.packageManager).toString();
            return nameA.compareTo(nameB);
        }
    }

    public void loadIcon(ImageView image, ResolveInfo resolver) {
        try {
            if (resolver == null) {
                DebugLog.e("resolver null");
            } else {
                // Builds an android.resource URI from the package name and the numeric icon
                // resource id, so Picasso loads the icon from that package's resources; the
                // placeholder shows until it arrives.
                String urlString = "android.resource://" + resolver.activityInfo.packageName + "/" + resolver.getIconResource();
                Picasso.with(image.getContext()).load(Uri.parse(urlString)).placeholder(R.drawable.ic_default_loader_icon).into(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<ResolveInfo> getAppsSystem() {
        return appsSystem;
    }

    public List<ResolveInfo> getAppsDownload() {
        return appsDownload;
    }

    public List<ResolveInfo> getAppsRecommend() {
        return appsRecommend;
    }

    public List<ResolveInfo> getAppsLock() {
        return appsLock;
    }
}
