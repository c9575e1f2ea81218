/*
 * Lets the user draw an unlock pattern as one step of CreatePasswordActivity, using that
 * activity's shared footer buttons. When setting up fresh, the footer shows Back and Next with
 * Next disabled. When LockPatternViewEx reports a pattern, it is stored in the pattern field, the
 * left button becomes Clear wired to onCancelOnClick, and Next is enabled. Clear undoes those
 * three changes. Next passes the stored pattern to createPatternAndNext and then empties the grid.
 * The left button's listener therefore switches between onFooterOnClick and onCancelOnClick,
 * depending on whether a pattern is pending.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hit.util.ViewUtil;
import hit.widgets.HITFragment;
import hit.widgets.pattern.LockPatternViewEx;
import hit.widgets.pattern.OnSimplePatternListener;

public class CreatePatternFragment extends HITFragment {

	protected LockPatternViewEx lockPatternViewEx;
	protected TextView title;
	/**
	 * Holds the last detected pattern. It stays null until the first detection and is not reset by
	 * clear(), so it may hold an earlier value while Next is disabled.
	 */
	protected String pattern;
	
	private final OnSimplePatternListener onPatternListener = new OnSimplePatternListener() {

		@Override
		public void onPatternDetected(String pattern) {
			TextView left = ((CreatePasswordActivity) activity).left;
			TextView right = ((CreatePasswordActivity) activity).right;
			left.setText(getString(R.string.lbl_clear));
			left.setOnClickListener(onCancelOnClick);
			CreatePatternFragment.this.pattern = pattern;
			ViewUtil.setEnabled(right, true);
		}
	};
	private View.OnClickListener onFooterOnClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case hit.lib.R.id.left:
				back();
				break;
				
			case hit.lib.R.id.right:
				next();
				break;
			}
		}
	};
	/**
	 * Only the left id is handled: while a pattern is pending, the right button keeps
	 * onFooterOnClick and still means Next.
	 */
	private View.OnClickListener onCancelOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case hit.lib.R.id.left:
				clear();
				break;

			}
		}
	};
	
	@Override
	public void onGetView() {
		lockPatternViewEx = findView(R.id.lock);
		lockPatternViewEx.setOnPatternListener(onPatternListener);
		title = findView(hit.lib.R.id.title);
	}
	
	@Override
	public void onSetUpView(Bundle savedInstanceState) {
		super.onSetUpView(savedInstanceState);
		// The footer reset only happens on a fresh creation. On restoration this block is skipped,
		// so the grid is not cleared and Next is not disabled here.
		if (savedInstanceState==null) {
			lockPatternViewEx.clearPattern();
			((CreatePasswordActivity) activity)
			.setUpforLeftRight(getString(R.string.lbl_back),
					getString(R.string.lbl_next),View.VISIBLE,View.VISIBLE,
					onFooterOnClick, onFooterOnClick);
			ViewUtil.setEnabled(((CreatePasswordActivity) activity).right, false);
		}
		
		title.setText(getString(R.string.lbl_draw_unlock_pattern));
		((CreatePasswordActivity) activity)
				.indicator.setSelectedIndex(1);	
	}
	
	@Override
	public int getLayout() {
		return R.layout.pattern_child;
	}
	
	protected void next() {
		((CreatePasswordActivity) activity).createPatternAndNext(pattern);
		// The grid is emptied after the pattern has been handed over, so coming back to this step
		// shows a blank grid. The stored field is left as it was.
		lockPatternViewEx.clearPattern();

	}
	
	protected void back() {
		getFragmentManager().popBackStack();
	}
	
	/**
	 * Restores the left button to "Back" with the footer handler and disables Next again, undoing
	 * what onPatternDetected set.
	 */
	private void clear() {
		TextView left = ((CreatePasswordActivity) activity).left;
		lockPatternViewEx.clearPattern();
		left.setText(getString(R.string.lbl_back));
		left.setOnClickListener(onFooterOnClick);
		ViewUtil.setEnabled(((CreatePasswordActivity) activity).right, false);
	}
}
