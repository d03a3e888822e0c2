/*
 * Callback that gets a server reply together with its request id.
 */
package com.synetro.gdzieonjest.communication;

public interface ServerResponseReceiver {

	public void ServerReponseReceived(String result, int requestId);
}
