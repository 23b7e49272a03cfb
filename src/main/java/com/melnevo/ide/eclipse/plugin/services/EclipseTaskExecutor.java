/*
 * Hands each task to a new background Eclipse job named "Melnevo" and returns without waiting for
 * it.
 */
package com.melnevo.ide.eclipse.plugin.services;

import com.melnevo.ide.commons.plugin.services.ITaskExecutor;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;

/** {@link ITaskExecutor} that runs each task as an Eclipse {@link Job}. */
public class EclipseTaskExecutor implements ITaskExecutor {

	@Override
	public void execute(Runnable task) {
		// The job's progress monitor is never passed on, so the task can't see cancellation
		// through it.
		Job.create("Melnevo", (ICoreRunnable) monitor -> task.run()).schedule();
	}
}
