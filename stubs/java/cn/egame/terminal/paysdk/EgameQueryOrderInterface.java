/* Stand-in for the China Telecom egame pay SDK order query callback (outside code, not shipped here). */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgameQueryOrderInterface {
	void callBack(Map<String, String> result, int code);
}
