/*
 * Immutable message-and-line pair; nothing here fixes whether lines count from zero or one.
 */
package com.melnevo.ide.commons.findings;

/** A finding of the Melnevo server, on one line of a file. */
public class Finding {

	private final String message;

	private final int line;

	public Finding(String message, int line) {
		this.message = message;
		this.line = line;
	}

	public String getMessage() {
		return message;
	}

	public int getLine() {
		return line;
	}
}
