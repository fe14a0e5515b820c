/*
 * Receives each string passed to MessageDispatcher.dispatch, in registration order.
 */
package com.lormevio.update;

public interface MessageListener {
    public void onMessage(String message);
}
