/*
 * Binds a behaviour to an inflated parent view, then lets subclasses look up and wire their child
 * views through findView.
 */
package aba.applock.behaviour;

import android.view.View;

public abstract class BaseBehaviour {

	protected View parentView;

	public void init(View parent) {
		this.parentView = parent;
		onSetUpView();
	}

	public abstract void onSetUpView();

	public <V extends View> V findView(int id) {
		return (V) parentView.findViewById(id);
	}

	public void updateViewTheme() {

	}

}
