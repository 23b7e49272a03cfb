package com.melnevo.ide.commons.plugin.services;

/** Runs tasks in the background. */
public interface ITaskExecutor {

	/** Runs the task asynchronously. */
	void execute(Runnable task);
}
