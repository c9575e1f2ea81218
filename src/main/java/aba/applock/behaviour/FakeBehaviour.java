/*
 * Shows a decoy screen over a parent view. A plain tap on its OK button sends the user to the home
 * screen and then hides the PassCode. A long press asks the PassCode to show its real entry screen
 * instead.
 */
package aba.applock.behaviour;

import aba.app.lock.applock.R;
import aba.applock.PassCode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public class FakeBehaviour extends BaseBehaviour {

	protected TextView fake_message_text;
	private final EventFake eventFake = new EventFake();

	private PassCode passCode;
	private Context context;

	public FakeBehaviour(PassCode callback, Context context) {
		super();
		this.passCode = callback;
		this.context = context;
	}

	public void showHome(Context context) {
		try {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startMain);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the PassCode is hidden 200 ms later even if starting the home
			// screen threw.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					passCode.hide();
				}
			}, 200);
		}
	}

	/**
	 * Works only after init has run onSetUpView; before that the text view is null.
	 */
	public void updateTitle(String message) {
		this.fake_message_text.setText(message);
	}

	@Override
	public void onSetUpView() {
		fake_message_text = findView(R.id.fake_message_text);
		View view = findView(R.id.fake_ok_button);
		view.setOnClickListener(eventFake);
		view.setOnLongClickListener(eventFake);
	}

	private class EventFake implements View.OnLongClickListener, View.OnClickListener {

		@Override
		public void onClick(View v) {
			showHome(context);
		}

		@Override
		public boolean onLongClick(View v) {
			passCode.showPassCode();
			return true;
		}
	}
}
