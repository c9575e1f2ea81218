/*
 * Drives a four-digit PIN pad. Each digit tap fills the pass array at index current, and the four
 * indicator images light up as digits arrive. Once four digits are in, the joined string goes to
 * the LockListener. Erase steps current back by one and clear resets it to zero; both refresh the
 * indicators. onSetUpView must run, through init, before any other method touches the views.
 */
package aba.applock.behaviour;

import aba.app.lock.applock.R;
import aba.applock.ThemeUtil;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import hit.util.DebugLog;
import hit.widgets.HITApp;

public class PasscodeBehaviour extends BaseBehaviour {

	public static final int PASSCODE_LENGHT = 4;

	protected View background_them_passcode;
	protected TextView message, button0, button1, button2, button3, button4, button5, button6, button7, button8, button9,
			button_erase, button_clear;
	protected View keys, footer, view, ll_passcodes;
	protected ImageView passcode_1, passcode_2, passcode_3, passcode_4, vertical_1, vertical_2;
	protected TableLayout tl_keys;

	/**
	 * Count of digits entered, kept between 0 and PASSCODE_LENGHT; it is also the next index
	 * written in pass.
	 */
	protected int current;

	/**
	 * One digit string per slot; del leaves old values in place, so only the first current slots
	 * count.
	 */
	protected String[] pass = new String[PASSCODE_LENGHT];

	private View.OnClickListener onFooterOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DebugLog.i("parentView id: %d", v.getId());
			switch (v.getId()) {
				case R.id.button_erase:
					del();
					break;
				case R.id.button_clear:
					clear();
					break;
			}
		}
	};

	private LockListener listener;

	private View.OnClickListener btnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps are ignored once four digits are in, so pass is never written past its end.
			if (current < PASSCODE_LENGHT) {
				String value;
				// Each button id maps to its digit, e.g. a tap on button7 stores "7" in the next
				// slot.
				int i = -1;
				switch (v.getId()) {
					case R.id.button1:
						i = 1;
						break;
					case R.id.button2:
						i = 2;
						break;
					case R.id.button3:
						i = 3;
						break;
					case R.id.button4:
						i = 4;
						break;
					case R.id.button5:
						i = 5;
						break;
					case R.id.button6:
						i = 6;
						break;
					case R.id.button7:
						i = 7;
						break;
					case R.id.button8:
						i = 8;
						break;
					case R.id.button9:
						i = 9;
						break;
					case R.id.button0:
						i = 0;
						break;
				}
				value = String.valueOf(i);
				pass[current] = value;
				// After the fourth digit, current reaches 4 and updateCurrent hands the code on.
				if (current < PASSCODE_LENGHT)
					current++;
				updateCurrent();
			}
		}
	};

	@Override
	public void onSetUpView() {
		background_them_passcode = findView(R.id.background_them_passcode);
		message = findView(R.id.tv_message);
		keys = findView(R.id.keys);
		passcode_1 = findView(R.id.passcode_1);
		passcode_2 = findView(R.id.passcode_2);
		passcode_3 = findView(R.id.passcode_3);
		passcode_4 = findView(R.id.passcode_4);
		tl_keys = findView(R.id.tl_keys);
		ll_passcodes = findView(R.id.ll_passcodes);
		footer = findView(R.id.footer_pin);
		vertical_1 = findView(R.id.vertical_1);
		vertical_2 = findView(R.id.vertical_2);
		button0 = findView(R.id.button0);
		button1 = findView(R.id.button1);
		button2 = findView(R.id.button2);
		button3 = findView(R.id.button3);
		button4 = findView(R.id.button4);
		button5 = findView(R.id.button5);
		button6 = findView(R.id.button6);
		button7 = findView(R.id.button7);
		button8 = findView(R.id.button8);
		button9 = findView(R.id.button9);

		button0.setOnClickListener(btnListener);
		button1.setOnClickListener(btnListener);
		button2.setOnClickListener(btnListener);
		button3.setOnClickListener(btnListener);
		button4.setOnClickListener(btnListener);
		button5.setOnClickListener(btnListener);
		button6.setOnClickListener(btnListener);
		button7.setOnClickListener(btnListener);
		button8.setOnClickListener(btnListener);
		button9.setOnClickListener(btnListener);
		// Footer wiring is a separate overridable step so subclasses can supply their own buttons.
		onSetUpFooter();
		playAnimation();
	}

	protected void playAnimation() {
		// Animations are skipped entirely when HITApp.context is not set.
		Context context = HITApp.context;
		if (context != null) {
			message.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_from_top));
			keys.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_from_bottom));
			ll_passcodes.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_from_top));
			// The footer animates only when the layout has one and it is visible.
			if (footer != null && footer.getVisibility() == View.VISIBLE)
				footer.startAnimation(AnimationUtils.loadAnimation(context, R.anim.show_from_bottom_de));
		}
	}

	protected void onSetUpFooter() {
		button_clear = findView(R.id.button_clear);
		button_erase = findView(R.id.button_erase);
		button_clear.setOnClickListener(onFooterOnClick);
		button_erase.setOnClickListener(onFooterOnClick);
	}

	@Override
	public void updateViewTheme() {
		ThemeUtil.updatePassword(passcode_1, passcode_2, passcode_3, passcode_4);
		ThemeUtil.updateText(button0, button1, button2, button3, button4, button5, button6, button7, button8, button9,
				button_erase, button_clear, message);
		ThemeUtil.updateTextSpecifyForClassis(button0, button1, button2, button3, button4, button5, button6, button7,
				button8, button9, message);
		ThemeUtil.updateBackground(background_them_passcode);
		ThemeUtil.updateDividerHorizontal(tl_keys);
		ThemeUtil.updateDividerVertical(vertical_1, vertical_2);
	}

	/**
	 * Indicator n is selected when more than n-1 digits are in, e.g. current 2 selects passcode_1
	 * and passcode_2 only; the null checks let layouts leave indicators out.
	 */
	private void updateCurrent() {
		if (passcode_1 != null)
			passcode_1.setSelected(current > 0);
		if (passcode_2 != null)
			passcode_2.setSelected(current > 1);
		if (passcode_3 != null)
			passcode_3.setSelected(current > 2);
		if (passcode_4 != null)
			passcode_4.setSelected(current > 3);
		// The caller must call clear or del to accept new input, since further digit taps are
		// ignored at four.
		if (current >= PASSCODE_LENGHT)
			onPasscodeInputed();
	}

	protected void onPasscodeInputed() {
		// Concatenates the four slots, e.g. 1, 9, 0, 5 gives "1905"; nothing is sent when no
		// listener is set.
		String p = pass[0] + pass[1] + pass[2] + pass[3];
		if (listener != null) {
			listener.onCheckLock(p);
		}
	}

	/**
	 * Resets to no digits and unlights every indicator.
	 */
	public void clear() {
		current = 0;
		for (int i = 0; i < pass.length; i++) {
			pass[i] = "";
		}
		updateCurrent();
	}

	public void del() {
		// Steps back one digit, stopping at zero; the old digit stays in pass until a new tap
		// overwrites it.
		current--;
		if (current < 0)
			current = 0;
		updateCurrent();
	}

	public LockListener getListener() {
		return listener;
	}

	public void setListener(LockListener listener) {
		this.listener = listener;
	}

}
