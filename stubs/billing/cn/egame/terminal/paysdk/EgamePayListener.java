/*
 * Stand-in for the listener of the China Telecom egame payment SDK, which cannot be had here.
 */
package cn.egame.terminal.paysdk;

public interface EgamePayListener {
	void paySuccess(String presetProductId);

	void payFailed(String presetProductId, int errorInt);

	void payCancel(String presetProductId);
}
