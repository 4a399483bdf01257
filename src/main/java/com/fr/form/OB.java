/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.fr.form;

public interface OB {
}
