/*
 * An interface without members; implementing it requires no methods.
 */
package com.fr.report.block;

public interface Block {
}
