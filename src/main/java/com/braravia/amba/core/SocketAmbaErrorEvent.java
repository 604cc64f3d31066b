/*
 * Callback through which an implementer receives an integer error code.
 */
package com.braravia.amba.core;

public interface SocketAmbaErrorEvent {

	void ambaError(int rval);
	
}
