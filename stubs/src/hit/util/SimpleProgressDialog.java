// Replacement for hit.util.SimpleProgressDialog of the maker's library hit.*, which is not served.
package hit.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * An indeterminate progress dialog that can't be cancelled by the user.
 */
public class SimpleProgressDialog extends ProgressDialog {

    private SimpleProgressDialog(Activity activity) {
        super(activity);
        setIndeterminate(true);
        setCancelable(false);
    }

    public static SimpleProgressDialog newInstance(Activity activity) {
        return new SimpleProgressDialog(activity);
    }
}
