/*
 * A PIN pad variant whose footer buttons come from outside. onSetUpFooter and the entry animation
 * do nothing here. setButtonFooter adopts the given views, attaches the listener set earlier and
 * relabels them as cancel and erase.
 */
package aba.applock.behaviour;

import aba.app.lock.applock.R;

import android.view.View;
import android.widget.TextView;

import hit.widgets.HITApp;

public class PasscodeCreateBehaviour extends PasscodeBehaviour {

    private View.OnClickListener onFooterOnClick;

    public void setOnFooterOnClick(View.OnClickListener listener) {
        onFooterOnClick = listener;
    }

    @Override
    protected void onSetUpFooter() {

    }

    /**
     * setOnFooterOnClick must come first, because its listener is attached here and not later.
     */
    public void setButtonFooter(View clear, View earse) {
        button_clear = TextView.class.cast(clear);
        button_erase = TextView.class.cast(earse);
        button_clear.setOnClickListener(onFooterOnClick);
        button_erase.setOnClickListener(onFooterOnClick);
        button_clear.setText(HITApp.context.getString(R.string.lbl_cancel));
        button_erase.setText(HITApp.context.getString(R.string.lbl_earse));
    }

    @Override
    protected void playAnimation() {

    }
}
