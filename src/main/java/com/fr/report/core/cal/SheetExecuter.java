/*
 * An interface with nothing in it: no methods, no constants.
 */
package com.fr.report.core.cal;

public interface SheetExecuter {
}
