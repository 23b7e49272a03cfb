package com.melnevo.ide.commons.servers.services;

import com.melnevo.ide.commons.servers.EMelnevoServerState;

import java.net.URI;

/** Told of the state that each request to a Melnevo server found. */
public interface IServerStateChangeListener {

	/** Called with the server's URL, as the request was given it, and its state. */
	void stateChanged(URI serverUrl, EMelnevoServerState state);
}
