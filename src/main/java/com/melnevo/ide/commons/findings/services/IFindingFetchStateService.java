package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.FindingsFetchFailure;
import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.model.ResourceReference;

/** Hands the results of findings fetches on to its listeners. */
public interface IFindingFetchStateService {

	/** Adds a listener, which is called after those added before it. */
	void addListener(IFindingsListener listener);

	/** Tells the listeners that the findings of the resource were fetched. */
	void reportSuccess(ResourceReference resource, FindingsFetchSuccess success);

	/** Tells the listeners that the findings of the resource could not be fetched. */
	void reportFailure(ResourceReference resource, FindingsFetchFailure failure);
}
