package aba.applock;

/**
 * Extra keys, and the action of the install notification's Lock button.
 */
public class ConstainKey {
    public static final String INDEX = "INDEX";
    public static final String DATA = "DATA";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String ACTION_ADD = "ACTION_ADD";
}
