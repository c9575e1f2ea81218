/*
 * Presents the home screen's app list as one flat, searchable list. init merges the four app
 * groups into data, with each row holding its current lock state, and binds them to an AppAdapter.
 * Every edit in the search field sends the text to that adapter's filter. The parent's password
 * check, setting panel, first-run setup and ad loading are overridden to do nothing here. Both the
 * back view and the system back key close the screen with the animated exit.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextWatcher;
import android.view.View;

import hit.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends HomeActivity {
    private AppCompatEditText search;
    private View back;

    @Override
    public void onGetView() {
        super.onGetView();
        search = findView(R.id.search);
        back = findView(R.id.back);

        // Both listeners are field initialisers, so they already exist when onGetView attaches
        // them to the freshly found views.
        search.addTextChangedListener(textWatcher);
        back.setOnClickListener(onClickListener);
    }

    @Override
    protected void init(List<ResolveInfo> appLock, List<ResolveInfo> appRecommend, List<ResolveInfo> appSystem, List<ResolveInfo> appDownload) {
        // data is replaced rather than appended to, so a repeated call to init does not duplicate
        // rows. The order of the four addRange calls sets the row order before any filtering.
        data = new ArrayList<>();
        AppListHelper appListHelper = AppListHelper.getInstance();

        addRange(appLock, appListHelper);
        addRange(appRecommend, appListHelper);
        addRange(appSystem, appListHelper);
        addRange(appDownload, appListHelper);

        adapter = new AppAdapter(data, onItemClickListener);
        list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(adapter);
    }

    private void addRange(List<ResolveInfo> apps, AppListHelper appListHelper) {
        boolean lock;
        for (ResolveInfo item : apps) {
            // The lock flag is read once for each package as the list is built and is stored in
            // the Item.
            lock = SettingHelper.getInstance().isLock(item.activityInfo.packageName);
            data.add(new Item(false, appListHelper.getAppName(item.activityInfo.packageName), item, lock));
        }
    }

    @Override
    protected void checkPass() {
    }

    final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finishWithAnimation();
                    break;
                default:
                    break;
            }
        }
    };

    private final TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every text change, including deletions down to an empty field. Which rows
            // the text keeps is decided by the adapter's filter.
            adapter.getFilter().filter(s);
        }
    };

    @Override
    public int getLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void getViewForSetting() {

    }

    @Override
    protected void setUpForFirstRun() {

    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        // Wrapping through DrawableCompat lets the white tint apply on platform versions that have
        // no native background tinting.
        Drawable wrappedDrawable = DrawableCompat.wrap(search.getBackground());
        DrawableCompat.setTint(wrappedDrawable, getResources().getColor(android.R.color.white));
        search.setBackgroundDrawable(wrappedDrawable);
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }
}
