package com.melnevo.ide.commons.findings.services;

import com.melnevo.ide.commons.findings.FindingsFetchFailure;
import com.melnevo.ide.commons.findings.FindingsFetchSuccess;
import com.melnevo.ide.commons.model.ResourceReference;

/** Told of the result of each findings fetch. */
public interface IFindingsListener {

	/** Called when the findings of the resource were fetched. */
	void onFindingsFetchSucceeded(ResourceReference fetchResource, FindingsFetchSuccess fetchResult);

	/** Called when the findings of the resource could not be fetched. */
	default void onFindingsFetchFailed(ResourceReference fetchResource, FindingsFetchFailure fetchResult) {
		// Most listeners only care for fetched findings.
	}
}
