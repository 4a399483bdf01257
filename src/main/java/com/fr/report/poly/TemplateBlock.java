/*
 * Declares a report block that extends Block and OB and adds four operations: recalculating its
 * size, setting its PolyBlockAttr, resetting, and creating a SheetExecuter.
 */
package com.fr.report.poly;

import com.fr.form.OB;
import com.fr.report.TemplateReport;
import com.fr.report.block.Block;
import com.fr.report.core.cal.BlockSequenceExecuter;
import com.fr.report.core.cal.SheetExecuter;

import java.util.Map;

public interface TemplateBlock extends Block, OB {

    public void reCalculateBlockSize();

        
    /**
     * set block attributes
     * @param blockAttr  block attributes
     */
    public void setBlockAttr(PolyBlockAttr blockAttr);

    /**
     * The executer is built from the workbook, the parameter map and the sequence executer passed
     * in by the caller.
     */
    public SheetExecuter createExecuter(TemplateReport workBook, Map parameters, BlockSequenceExecuter sequenceExecuter);
    
    public void reset();
}
