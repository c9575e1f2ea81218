/*
 * Callback that receives an entered passcode or pattern string for checking.
 */
package aba.applock.behaviour;

public interface LockListener {

	void onCheckLock(String pass);
}
