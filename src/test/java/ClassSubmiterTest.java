/*
 * Checks ClassSubmiter by XML: a Submiter root names Recorder in a Class child and a save
 * condition in a Condition child. One test executes it with matching and mismatching parameters
 * and expects only the matching map in RECEIVED; the other writes it back and expects the same
 * text.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.report.write.ClassSubmiter;
import com.fr.report.write.Submiter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ClassSubmiterTest {

	/**
	 * No spaces between tags, as XMLPrintWriter writes, so the written text can equal it exactly.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Submiter>"
			+ "<Class className=\"ClassSubmiterTest$Recorder\"/><Condition name=\"action\" value=\"save\"/></Submiter>";
	private static final List<Map> RECEIVED = new ArrayList<Map>();

	public static class Recorder implements Submiter {
		public void execute(Report report, TableDataSource ds, Map userParas) {
			RECEIVED.add(userParas);
		}
	}

	@Test
	void executeRunsTheNamedClassOnlyWhenTheConditionHolds() throws Exception {
		ClassSubmiter submiter = read(XML);
		submiter.execute(null, null, Map.of("action", "save"));
		// Passes only if this call returns without throwing and without reaching Recorder.
		submiter.execute(null, null, Map.of("action", "delete"));
		assertEquals(List.of(Map.of("action", "save")), RECEIVED);
	}

	@Test
	void writeXMLReadBackKeepsClassNameAndCondition() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLPrintWriter writer = XMLPrintWriter.create(out);
		read(XML).writeXML(writer.startTAG("Submiter"));
		writer.end();
		writer.close();
		assertEquals(XML, out.toString(StandardCharsets.UTF_8));
	}

	private static ClassSubmiter read(String xml) {
		ClassSubmiter submiter = new ClassSubmiter();
		new XMLableReader(xml).readXMLObject(submiter);
		return submiter;
	}
}
