/*
 * Runs a pattern lock screen: it looks up the pattern view, title, footer and background, forwards
 * each detected pattern string to the LockListener, and plays entry animations. Theme updates and
 * clear act on the same views, so init must run before them.
 */
package aba.applock.behaviour;

import aba.app.lock.applock.R;
import aba.applock.ThemeUtil;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import hit.widgets.HITApp;
import hit.widgets.pattern.LockPatternViewEx;
import hit.widgets.pattern.OnSimplePatternListener;

public class PatternBehaviour extends BaseBehaviour {

	private TextView title;
	private View footer, backround;
	private LockPatternViewEx lock;

	private LockListener listener;
	private final OnSimplePatternListener onPatternListener = new OnSimplePatternListener() {

		@Override
		public void onPatternDetected(String password) {
			// Patterns detected while no listener is set are dropped.
			if (listener != null)
				listener.onCheckLock(password);
		}

	};

	public void updateViewTheme() {
		ThemeUtil.updateBackground(backround);
		ThemeUtil.updateText(title);
		ThemeUtil.updateTextSpecifyForClassis(title);
		ThemeUtil.updatePatternView(lock);
	};

	public void onSetUpView() {
		lock = findView(R.id.lock);
		title = findView(hit.lib.R.id.title);
		footer = findView(R.id.footer_pattern);
		backround = findView(R.id.background_theme_pattern);
		// The title gets its theme text style at setup, before any full updateViewTheme call.
		ThemeUtil.updateTextSpecifyForClassis(title);
		lock.setOnPatternListener(onPatternListener);
		playAnimation();
	}

	private void playAnimation() {
		Context context = HITApp.context;
		// No animation runs when HITApp.context is unset; the footer animates only if it is
		// present and visible.
		if (context != null) {
			title.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_from_top));
			lock.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_from_bottom));
			if (footer != null && footer.getVisibility() == View.VISIBLE)
				footer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_from_bottom_de));
		}
	}

	public void clear() {
		// Does nothing before onSetUpView has found the pattern view.
		if (lock != null)
			lock.clearPattern();
	}

	public LockListener getListener() {
		return listener;
	}

	public void setListener(LockListener listener) {
		this.listener = listener;
	}

}
