/*
 * Lets the user turn the fake screen on or off and shows a preview of it. Flipping the switch
 * stores the choice through SettingHelper, fires ACTION_USING_FAKE_SCREEN and enables or disables
 * the preview view. In the preview, the OK button shows one toast on a tap and another on a long
 * press. onSetUpView sets the transition animations and then shows the stored state.
 */
package aba.applock;

import aba.app.lock.applock.R;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import hit.util.ViewUtil;
import hit.widgets.HITActivity;

public class SettingFakeActivity extends HITActivity {
    private View fake;
    private TextView fake_message_text;
    private View fake_ok;
    private View back;
    private SwitchCompat fake_screen;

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
    private final EventFake eventFake = new EventFake();
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The new state is saved before the notification fires.
            SettingHelper.getInstance().setFake(isChecked);
            usingFakeScreen();
            ViewUtil.setEnabled(fake, isChecked);
        }
    };

    @Override
    public void onGetView() {
        super.onGetView();
        fake = findView(R.id.fake);
        back = findView(R.id.back);
        fake_message_text = findView(R.id.fake_message_text);
        fake_ok = findView(R.id.fake_ok_button);
        fake_screen = findView(R.id.fake_screen);

    }

    @Override
    public int getLayout() {
        return R.layout.activity_fake_screen;
    }

    @Override
    public void onSetUpView(Bundle savedInstanceState) {
        super.onSetUpView(savedInstanceState);
        // These inherited fields choose the hit.lib animations that finishWithAnimation and the
        // screen's entry use.
        enter_anim_out = hit.lib.R.anim.out_to_left;
        enter_anim_in = hit.lib.R.anim.in_from_right;
        exit_anim_out = hit.lib.R.anim.out_to_right;
        exit_anim_in = hit.lib.R.anim.in_from_left;

        back.setOnClickListener(onClickListener);
        fake_ok.setOnClickListener(eventFake);
        fake_ok.setOnLongClickListener(eventFake);
        fake_screen.setOnCheckedChangeListener(onCheckedChangeListener);
        fake_message_text.setText(getString(R.string.lbl_fake_message, "Application"));

        boolean isFake = SettingHelper.getInstance().isFake();
        // The listener is already attached at this point. A stored true therefore flips the switch
        // and runs the listener once, which saves true again and fires the notification.
        fake_screen.setChecked(isFake);
        // Called explicitly because a stored false leaves the switch unchanged and fires no
        // listener.
        ViewUtil.setEnabled(fake, isFake);
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    private class EventFake implements View.OnLongClickListener, View.OnClickListener {
        @Override
        public void onClick(View v) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_not_valid), Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_long_click_okay), Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so onClick's toast does not follow it.
            return true;
        }
    }

    private void usingFakeScreen() {
        BroadCastLib.fireNotify(this, BroadCastLib.ACTION_USING_FAKE_SCREEN);
    }
}
