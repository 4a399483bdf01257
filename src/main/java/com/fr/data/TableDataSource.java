/*
 * An interface with no members; Submiter.execute takes one as its data source.
 */
package com.fr.data;

public interface TableDataSource {
}
