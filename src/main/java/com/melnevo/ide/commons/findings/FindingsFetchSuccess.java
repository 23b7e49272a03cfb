/*
 * Immutable result of a successful fetch, holding the findings and the per-file warnings.
 * FetchFindingsTask caches the findings and hands the whole object to listeners.
 */
package com.melnevo.ide.commons.findings;

import java.util.List;

/** The server's answer to a pre-commit analysis, with fields named as in its JSON. */
public class FindingsFetchSuccess {

	private final List<Finding> findings;

	private final List<FileAnalysisWarning> warnings;

	public FindingsFetchSuccess(List<Finding> findings, List<FileAnalysisWarning> warnings) {
		this.findings = findings;
		this.warnings = warnings;
	}

	public List<Finding> getFindings() {
		return findings;
	}

	public List<FileAnalysisWarning> getFileSpecificWarnings() {
		return warnings;
	}
}
