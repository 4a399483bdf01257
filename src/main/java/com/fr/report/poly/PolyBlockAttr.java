/*
 * An empty class: no fields, and only the default constructor.
 */
package com.fr.report.poly;

public class PolyBlockAttr {
}
