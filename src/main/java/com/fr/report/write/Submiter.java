/*
 * Runs one submit action with the report, data source and parameters.
 */
package com.fr.report.write;

import com.fr.data.TableDataSource;
import com.fr.report.Report;

import java.util.Map;

public interface Submiter {

	public void execute(Report report, TableDataSource ds, Map userParas) throws Exception;
}
