/*
 * Fans fetch results out to listeners. Each report calls every listener in turn on the reporting
 * thread, and a listener that throws stops the ones after it and passes the exception to the
 * reporter.
 */
package com.melnevo.ide.commons.findings.services.impl;

import com.melnevo.ide.commons.findings.FindingsFetchFailure;
import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.findings.services.IFindingFetchStateService;
import com.melnevo.ide.commons.findings.services.IFindingsListener;
import com.melnevo.ide.commons.model.ResourceReference;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** {@link IFindingFetchStateService} that calls its listeners in the order they were added. */
public class FindingFetchStateService implements IFindingFetchStateService {

	/**
	 * Copy-on-write, so a listener added while a report is running is not called for that report,
	 * and the add does not disturb the iteration.
	 */
	private final List<IFindingsListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addListener(IFindingsListener listener) {
		listeners.add(listener);
	}

	@Override
	public void reportSuccess(ResourceReference resource, FindingsFetchSuccess success) {
		listeners.forEach(listener -> listener.onFindingsFetchSucceeded(resource, success));
	}

	@Override
	public void reportFailure(ResourceReference resource, FindingsFetchFailure failure) {
		listeners.forEach(listener -> listener.onFindingsFetchFailed(resource, failure));
	}
}
