package com.fr.report.write;

/**
 * A submit's parameters do not meet the submitter's condition.
 */
public class MismatchException extends Exception {

	private static final long serialVersionUID = 1L;
}
