/*
 * A publish-subscribe contract: a listener registered with addListener receives every state passed
 * to broadcastStateChange until it is removed again.
 */
package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.net.URI;

/** Hands the server states that requests find on to the listeners. */
public interface IServerStateBroadcastService {

	void addListener(IServerStateChangeListener listener);

	void removeListener(IServerStateChangeListener listener);

	/** Tells all listeners of the server's state. */
	void broadcastStateChange(URI serverUrl, EMelnevoServerState state);
}
