/*
 * An empty interface: no methods, so any class may implement it.
 */
package com.fr.report;

public interface TemplateReport {
}
