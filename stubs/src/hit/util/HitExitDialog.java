// Replacement for hit.util.HitExitDialog of the maker's library hit.*, which is not served.
package hit.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import hit.lib.R;

/**
 * Asks whether to leave; the listener is told the answer ("exit" or "cancel"), and on exit the
 * activity finishes.
 */
public class HitExitDialog {
    private final AlertDialog dialog;
    private SelectedEventListener listener;

    private HitExitDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.hit_exit_message)
                .setPositiveButton(R.string.hit_exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        select("exit");
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.hit_exit_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        select("cancel");
                    }
                })
                .create();
    }

    public static HitExitDialog newInstance(Activity activity) {
        return new HitExitDialog(activity);
    }

    private void select(String name) {
        if (listener != null) {
            listener.onSelectedEvent(name);
        }
    }

    public void setListener(SelectedEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface SelectedEventListener {
        void onSelectedEvent(String name);
    }
}
