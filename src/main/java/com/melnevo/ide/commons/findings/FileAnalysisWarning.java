/*
 * Immutable pair of a warning kind and the server's message for one file, delivered alongside
 * findings in FindingsFetchSuccess.
 */
package com.melnevo.ide.commons.findings;

/** A warning of the Melnevo server about the analysis of one file. */
public class FileAnalysisWarning {

	/** The kinds of warning. */
	public enum EWarningType {
		/** The file is excluded from analysis on the server. */
		FILE_EXCLUDED
	}

	/**
	 * FILE_EXCLUDED is the only kind, so each warning states that the file is excluded from
	 * analysis.
	 */
	private final EWarningType type;

	private final String message;

	public FileAnalysisWarning(EWarningType type, String message) {
		this.type = type;
		this.message = message;
	}

	public EWarningType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
