/*
 * Reuses the pattern drawing screen as the confirm step and sends the drawn pattern to the host's
 * confirmPatternAndNext.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.os.Bundle;

import hit.util.ViewUtil;

public class ConfirmPatternFragment extends CreatePatternFragment {
    @Override
    protected void next() {
        CreatePasswordActivity.class.cast(getActivity()).confirmPatternAndNext(pattern);
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        // Only on a fresh start does the right button read Confirm, start disabled, and the
        // drawing get cleared; after recreation the restored state is left as it is.
        if (savedInstanceState == null) {
            CreatePasswordActivity.class.cast(activity).right.setText(getString(R.string.lbl_confirm));
            ViewUtil.setEnabled(CreatePasswordActivity.class.cast(activity).right, false);
            lockPatternViewEx.clearPattern();
        }
        title.setText(getString(R.string.lbl_draw_pattern_again));
        CreatePasswordActivity.class.cast(activity).indicator.setSelectedIndex(2);
    }
}
