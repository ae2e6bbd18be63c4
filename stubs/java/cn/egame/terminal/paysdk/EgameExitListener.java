/* Stand-in for the China Telecom egame pay SDK exit listener (outside code, not shipped here). */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
