/*
 * execute here only checks the condition read from a Condition child: it throws MismatchException
 * when the named parameter is present with another value, and otherwise returns; writeXML writes
 * that Condition back.
 */
package com.fr.report.write;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.Report;

import java.util.Map;

/**
 * A submitter with an optional condition: a parameter's name and the value it must hold.
 */
public abstract class AbstractSubmiter implements Submiter, XMLable {

	private String conditionName;
	private String conditionValue;

	public void execute(Report report, TableDataSource ds, Map userParas) throws Exception {
		// Compares as text: Integer 5 matches "5", a null parameter value is "null", and an absent
		// parameter passes.
		if (conditionName != null && userParas.containsKey(conditionName)
				&& !String.valueOf(userParas.get(conditionName)).equals(conditionValue)) {
			throw new MismatchException();
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode() && reader.getTagName().equals("Condition")) {
			// Missing attributes read as null.
			conditionName = reader.getAttrAsString("name", null);
			conditionValue = reader.getAttrAsString("value", null);
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (conditionName != null) {
			writer.startTAG("Condition").attr("name", conditionName).attr("value", conditionValue).end();
		}
	}
}
