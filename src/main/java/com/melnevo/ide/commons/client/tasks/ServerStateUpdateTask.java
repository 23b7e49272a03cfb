/*
 * Runnable that asks the connector for one server's state with fixed credentials. The returned
 * state is dropped, and nothing is caught, so an unchecked exception from the connector ends the
 * run.
 */
package com.melnevo.ide.commons.client.tasks;

import com.melnevo.ide.commons.client.services.IMelnevoConnectorService;
import com.melnevo.ide.commons.plugin.IServiceRegistry;
import com.melnevo.ide.commons.servers.MelnevoServerCredentials;

/** Asks a Melnevo server for its state. The connector broadcasts what it finds. */
public class ServerStateUpdateTask implements Runnable {

	private final IServiceRegistry serviceRegistry;

	private final MelnevoServerCredentials credentials;

	public ServerStateUpdateTask(IServiceRegistry serviceRegistry, MelnevoServerCredentials credentials) {
		this.serviceRegistry = serviceRegistry;
		this.credentials = credentials;
	}

	@Override
	public void run() {
		serviceRegistry.getService(IMelnevoConnectorService.class).getServerState(credentials);
	}
}
