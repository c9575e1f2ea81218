/*
 * Collects a numeric passcode as one step of CreatePasswordActivity, which must host this fragment
 * because `activity` is cast to it throughout. A PasscodeCreateBehaviour drives the keypad inside
 * the ll_applock layout and reports the entered key through onInputListener. Once the key reaches
 * PasscodeBehaviour.PASSCODE_LENGHT characters, it is handed to the activity's
 * createPasswordAndNext. The activity's shared left and right footer buttons act here as back,
 * which pops the back stack, and erase, which calls del on the behaviour.
 */
package aba.applock;

import aba.applock.behaviour.LockListener;
import aba.applock.behaviour.PasscodeBehaviour;
import aba.applock.behaviour.PasscodeCreateBehaviour;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import hit.lib.R;
import hit.util.DebugLog;
import hit.util.ViewUtil;
import hit.widgets.HITFragment;

public class CreatePasswordFragment extends HITFragment {
	private PasscodeBehaviour passcodeBehaviour;
	private View parent;

	LockListener onInputListener = new LockListener() {

		@Override
		public void onCheckLock(String lockKey) {
			checkPassCode(lockKey);
		}
	};

	protected void checkPassCode(String lockKey) {
		// A null key or one of any other length is ignored, so the behaviour can report partial
		// input without advancing the flow.
		if (lockKey != null && lockKey.length() == PasscodeBehaviour.PASSCODE_LENGHT) {
			((CreatePasswordActivity) activity).createPasswordAndNext(lockKey);
		}
	}

	protected TextView title;
	private View.OnClickListener onFooterOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The footer ids come from hit.lib.R rather than the app's R, because the buttons
			// belong to the activity's shared footer.
			switch (v.getId()) {
			case R.id.left:
				cancel();
				break;

			case R.id.right:
				passcodeBehaviour.del();
				break;
			}

		}
	};

	private void cancel() {
		getFragmentManager().popBackStack();
	}

	@Override
	public void onGetView() {
		// title is only looked up here and is first written at the end of onSetUpView, so this
		// lookup must run before that method.
		title = findView(aba.app.lock.applock.R.id.tv_message);
	}

	@Override
	public void onSetUpView(Bundle savedInstanceState) {
		TextView left = ((CreatePasswordActivity) activity).left;
		TextView right = ((CreatePasswordActivity) activity).right;
		// A new behaviour is built on every setup and bound to the current parent view, so any
		// keys typed before a recreation are not carried over.
		passcodeBehaviour = new PasscodeCreateBehaviour();
		DebugLog.i("class: %s ", getClass().getSimpleName());
		parent = findView(aba.app.lock.applock.R.id.ll_applock);
		passcodeBehaviour.init(parent);
		passcodeBehaviour.setListener(onInputListener);
		((PasscodeCreateBehaviour) passcodeBehaviour)
				.setOnFooterOnClick(onFooterOnClick);

		((CreatePasswordActivity) activity)
				.setUpforLeftRight(getString(aba.app.lock.applock.R.string.lbl_back),getString(aba.app.lock.applock.R.string.lbl_earse),View.VISIBLE,View.VISIBLE,null,null);
		((PasscodeCreateBehaviour) passcodeBehaviour)
				.setButtonFooter(left, right);
		
		((CreatePasswordActivity) activity).indicator
		.setSelectedIndex(1);
		// The fragment sets its own prompt each time it is set up, so whatever message a previous
		// step left in the shared title is replaced.
		title.setText(aba.app.lock.applock.R.string.lbl_enter_your_passcode);
		ViewUtil.setEnabled(left, true);
		ViewUtil.setEnabled(right, true);
	}

	@Override
	public int getLayout() {
		return aba.app.lock.applock.R.layout.passcode_child;
	}

}
