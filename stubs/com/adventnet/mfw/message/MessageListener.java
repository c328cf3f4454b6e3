/* Stand-in for the framework's message subscriber (outside code, not served by any registry). */
package com.adventnet.mfw.message;

public interface MessageListener
{
	void onMessage(Object message);
}
