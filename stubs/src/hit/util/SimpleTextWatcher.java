// Replacement for hit.util.SimpleTextWatcher of the maker's library hit.*, which is not served.
package hit.util;

import android.text.Editable;
import android.text.TextWatcher;

/** A TextWatcher with empty bodies, to override what is needed. */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
