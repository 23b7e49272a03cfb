package com.melnevo.ide.commons.findings;

import java.util.List;

/**
 * The answer of the Melnevo server to a pre-commit analysis: the file's findings and warnings. The fields are
 * named as in the server's JSON.
 */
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
