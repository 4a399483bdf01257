/*
 * Stand-in for the report engine's submit step: reads a ClassSubmiter from an XML file and hands it a submit with the
 * name=value parameters given.
 * Usage: SubmitHost FILE [name=value ...]
 */
import com.fr.base.xml.XMLableReader;
import com.fr.report.write.ClassSubmiter;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SubmitHost {

	public static void main(String[] args) throws Exception {
		ClassSubmiter submiter = new ClassSubmiter();
		try (InputStream input = new FileInputStream(args[0])) {
			new XMLableReader(input).readXMLObject(submiter);
		}
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 1; i < args.length; i++) {
			parameters.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
		}
		submiter.execute(null, null, parameters);
	}
}
