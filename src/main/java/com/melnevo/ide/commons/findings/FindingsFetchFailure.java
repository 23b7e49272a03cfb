/*
 * Handed to listeners when a fetch fails. FetchFindingsTask fills it from its cache, so the list
 * is empty when no fetch for the file ever succeeded.
 */
package com.melnevo.ide.commons.findings;

import java.util.List;

/** A failed fetch, with the findings that were last fetched for the file. */
public class FindingsFetchFailure {

	private final List<Finding> findingsOfPreviousCommit;

	public FindingsFetchFailure(List<Finding> findingsOfPreviousCommit) {
		this.findingsOfPreviousCommit = findingsOfPreviousCommit;
	}

	public List<Finding> getFindingsOfPreviousCommit() {
		return findingsOfPreviousCommit;
	}
}
