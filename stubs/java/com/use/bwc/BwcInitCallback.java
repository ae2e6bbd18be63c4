/* Stand-in for the bwc operator module callback (outside code, not shipped here). */
package com.use.bwc;

public interface BwcInitCallback {
	void initOperator(String type);
}
