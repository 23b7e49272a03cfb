/*
 * Keeps the listeners in a CopyOnWriteArrayList, so each broadcast iterates over a snapshot. A
 * listener added or removed during a broadcast takes effect from the next one, and a listener
 * added twice is told twice.
 */
package com.melnevo.ide.commons.servers.services.impl;

import com.melnevo.ide.commons.servers.EMelnevoServerState;
import com.melnevo.ide.commons.servers.services.IServerStateBroadcastService;
import com.melnevo.ide.commons.servers.services.IServerStateChangeListener;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** {@link IServerStateBroadcastService} whose listeners may come and go while a state is broadcast. */
public class ServerStateBroadcastService implements IServerStateBroadcastService {

	private final List<IServerStateChangeListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(IServerStateChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IServerStateChangeListener listener) {
		// Removes only the first occurrence of an equal listener.
		listeners.remove(listener);
	}

	@Override
	public void broadcastStateChange(URI serverUrl, EMelnevoServerState state) {
		listeners.forEach(listener -> listener.stateChanged(serverUrl, state));
	}
}
