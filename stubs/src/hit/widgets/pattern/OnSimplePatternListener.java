// Replacement for hit.widgets.pattern.OnSimplePatternListener of the maker's library hit.*, which
// is not served.
package hit.widgets.pattern;

/**
 * Told the pattern drawn on a LockPatternViewEx when the finger lifts.
 */
public interface OnSimplePatternListener {
    void onPatternDetected(String pattern);
}
