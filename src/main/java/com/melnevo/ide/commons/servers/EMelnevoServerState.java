/*
 * Three states, each with a readable description that getDescription returns; the connector maps a
 * 401 answer to UNAUTHORIZED, any other answer to REACHABLE, and an I/O failure to NOT_REACHABLE.
 */
package com.melnevo.ide.commons.servers;

/** The state of a Melnevo server, as the last request to it found it. */
public enum EMelnevoServerState {

	/** The server answered and accepted the credentials. */
	REACHABLE("the server is reachable"),

	/** The server rejected the credentials. */
	UNAUTHORIZED("the username or the access key is wrong"),

	/** The server could not be reached. */
	NOT_REACHABLE("the server is not reachable");

	private final String description;

	EMelnevoServerState(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
