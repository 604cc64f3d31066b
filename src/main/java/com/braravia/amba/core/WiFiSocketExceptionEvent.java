/*
 * Callback through which an implementer receives an integer socket-exception code.
 */
package com.braravia.amba.core;

public interface WiFiSocketExceptionEvent {

	void socketException(int rval);
	
}
