/*
 * Exercises report write mode. The first two tests build a one-row sheet and execute it with the
 * "write" actor. Each then appends a row after the cell at column 2, row 2, and checks the new
 * row. The first test checks the values set by the insert policy, and the second checks the widget
 * dictionary references, which shift down one row. The third test reads web attributes with an
 * empty write section and checks the mobile attribute JSON.
 */
package com.fr.write;

import com.fr.base.ModuleContext;
import com.fr.data.impl.FormulaDictionary;
import com.fr.form.ui.ComboBox;
import com.fr.form.ui.DictionaryContainer;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.report.ECReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.WorkSheet;
import com.fr.json.JSONObject;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLTools;
import com.fr.web.TestRequest;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.write.main.WriteRWorkBook;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

public class WriteTest extends TestCase {
    public void testInsertPolicy(){
        ModuleContext.startModule("com.fr.report.module.EngineModule");
        WorkSheet report = new WorkSheet();
        TemplateCellElement cell22 = new DefaultTemplateCellElement(2, 2);
        report.addCellElement(cell22);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte)0);
        cell22.setCellExpandAttr(expand);
        cell22.setValue("cell22");


        TemplateCellElement cell32 = new DefaultTemplateCellElement(3, 2);
        CellInsertPolicyAttr policy = new CellInsertPolicyAttr();
        policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_COPY);
        cell32.setCellInsertPolicyAttr(policy);
        // Both cells share one policy object, so each later setInsertPolicy call changes both
        // without rebuilding the sheet.
        cell22.setCellInsertPolicyAttr(policy);
        cell32.setValue("cell32");
        report.addCellElement(cell32);

        WorkBook wb = new WorkBook(report);
        // The workbook is executed again after each policy change, so every check runs against a
        // report built with the current policy.
        ECReport executed_report = (ECReport)wb.execute(new HashMap(), ActorFactory.getActor("write")).getReport(0);

        // With the copy policy, the new row repeats the template values: column 2 gets "cell22"
        // and column 3 gets "cell32".
        checkInsert(executed_report, 2, 2, "cell22", "cell32");

        policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_DEFAULT);
        policy.setDefaultInsertValue("new cell");
        executed_report = (ECReport)wb.execute(new HashMap(), ActorFactory.getActor("write")).getReport(0);

        // With the default policy, both inserted cells get the default insert value, whatever
        // their template values were.
        checkInsert(executed_report, 2, 2, "new cell", "new cell");

        policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_NULL);
        executed_report = (ECReport)wb.execute(new HashMap(), ActorFactory.getActor("write")).getReport(0);

        checkInsert(executed_report, 2, 2, null, null);
    }

    /**
     * Appends one row after (col, row), then expects value1 at col and value2 at col+1 on row+1. A
     * WriteException becomes a test failure that carries its message.
     */
    private static void checkInsert(ECReport rt, int row, int col, Object value1, Object value2){
        try{
            ((WriteECReport)rt).simpleAppendData(ColumnRow.valueOf(col, row), false, 1, true, false);

            assertEquals(rt.getCellValue(col, row + 1), value1);
            assertEquals(rt.getCellValue(col +1, row + 1),value2);
        }catch (WriteException e){
            assertTrue(e.getMessage(), false);
        }
    }

    /**
     * Index (2, 2) is C3 in A1 notation, so the combo box at column 4 depends on the cells at
     * columns 2 and 3 of the same row through "=C3+D3".
     */
    public void testInsertWidgetRelation(){
        WorkSheet report = new WorkSheet();
        TemplateCellElement cell22 = new DefaultTemplateCellElement(2, 2);
        report.addCellElement(cell22);
        CellExpandAttr expand = new CellExpandAttr();
        expand.setDirection((byte)0);
        cell22.setCellExpandAttr(expand);
        cell22.setValue("cell22");


        TemplateCellElement cell32 = new DefaultTemplateCellElement(3, 2);
        TemplateCellElement cell42 = new DefaultTemplateCellElement(4, 2);
        CellInsertPolicyAttr policy = new CellInsertPolicyAttr();
        policy.setInsertPolicy(CellInsertPolicyAttr.INSERT_POLICY_COPY);
        cell32.setCellInsertPolicyAttr(policy);
        cell22.setCellInsertPolicyAttr(policy);
        cell42.setCellInsertPolicyAttr(policy);
        cell32.setValue("cell32");
        ComboBox box = new ComboBox();
        FormulaDictionary dic = new FormulaDictionary();
        dic.setProduceFormula("=C3+D3");
        box.setDictionary(dic);
        cell42.setWidget(box);

        report.addCellElement(cell32);
        report.addCellElement(cell42);

        WorkBook wb = new WorkBook(report);
        WriteECReport executed_report = ((WriteRWorkBook)wb.execute(new HashMap(), ActorFactory.getActor("write"))).getWriteReport(0);

        try{
            executed_report.simpleAppendData(ColumnRow.valueOf(2, 2), false, 1, true, false);
            // The copied widget now sits at column 4, row 3. Its dependence map shows that C3 and
            // D3 were redirected to C4 and D4 in the appended row.
            Map attr = ((DictionaryContainer)executed_report.getWriteCellElement(4, 3).getWidget()).getDependenceMap();
            assertEquals(attr.get("C3"), "C4");
            assertEquals(attr.get("D3"), "D4");
        }catch (WriteException e){
            assertTrue(e.getMessage(), false);
        }

    }

    // A write view whose settings name no toolbars has no submit button on a mobile.
    public void testMobileAttributesWithoutToolbars() throws Exception {
        ReportWebAttr attr = new ReportWebAttr();
        XMLTools.readInputStreamXML(attr, new ByteArrayInputStream("<ReportWebAttr><WebWrite/></ReportWebAttr>".getBytes("UTF-8")));
        WorkBook wb = new WorkBook(new WorkSheet());
        wb.setReportWebAttr(attr);
        Actor actor = ActorFactory.getActor("write");
        // The request has no parameters, and the session binds the workbook to the same actor that
        // builds the JSON.
        JSONObject jo = actor.createReportWebAttr4Mobile(TestRequest.of(Collections.<String, String>emptyMap()),
                new ReportSessionIDInfor("m", "m.cpt", wb, actor, null));
        assertFalse(jo.getBoolean("hasSubmitButton"));
    }
}
