/*
 * Runs the inherited submit step, then loads a Submiter class by its stored name and passes the
 * same report, data source and parameters to it. The class name is read from and written to a
 * "Class" XML node.
 */
package com.fr.report.write;

import com.fr.base.core.FRCoreContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;
import com.fr.report.Report;

import java.sql.Connection;
import java.util.Map;

public class ClassSubmiter extends AbstractSubmiter{
	
	private String className ;
	
	public ClassSubmiter(){
	}
	
	public ClassSubmiter(String classname){
		this.setClassName(classname);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void execute(Report report, TableDataSource ds, Map userParas) throws Exception {
		try {
			super.execute(report, ds, userParas);
		} catch (MismatchException e1) {
			// A MismatchException from the inherited step ends the submit quietly, without loading
			// the named class.
			return ;
		}
		// Each call creates a new instance through the no-argument constructor, and the cast fails
		// unless the class implements Submiter.
		Submiter csub = (Submiter)FRCoreContext.classForName(this.getClassName()).newInstance();
		csub.execute(report, ds, userParas);
	}
    
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()){
            String tagName = reader.getTagName();
            if (tagName.equals("Class")) {
                String className = reader.getAttrAsString("className", null);
                // A missing attribute leaves the current class name unchanged.
                if (className != null) {
                	this.setClassName(className);
                }
            }
        }         
    }
    
    public void setConnection(Connection connection) {
	}

	/**
	 * No connection is held, so this always returns null.
	 */
	public Connection getConnection() {
		return null;
	}
    
    public void writeXML(XMLPrintWriter writer) {
    	writer.startTAG("Class").attr("className", getClassName()).end();
        super.writeXML(writer);
    }	

}
