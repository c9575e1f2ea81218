package aba.applock;

/**
 * Extra keys. DATA carries the first-setting flag that CreatePasswordActivity reads.
 */
public class ConstainKey {
    public static final String INDEX = "INDEX";
    public static final String DATA = "DATA";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String ACTION_ADD = "ACTION_ADD";
}
