/*
 * A sample of a user's submit class, for the submit host stand-in: it prints what it receives.
 */
import com.fr.data.TableDataSource;
import com.fr.report.Report;
import com.fr.report.write.Submiter;

import java.util.Map;

public class SampleSubmiter implements Submiter {

	public void execute(Report report, TableDataSource ds, Map userParas) {
		System.out.println("SampleSubmiter received " + userParas);
	}
}
