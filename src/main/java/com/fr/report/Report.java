/*
 * An interface with no members; Submiter.execute takes one as its report argument.
 */
package com.fr.report;

public interface Report {
}
