/*
 * Chooses a workbook reader from the file name's ending: ".xls" and ".et" use the older Excel
 * importer and ".xlsx" the 2007 importer. The match is case-sensitive, and any other ending
 * returns null instead of throwing.
 */
package com.fr.write.web.excel;

import com.fr.io.importer.Excel2007ReportImporter;
import com.fr.io.importer.ExcelReportImporter;
import com.fr.main.TemplateWorkBook;
import com.fr.report.fun.ExcelImportProcessor;

import java.io.InputStream;
import java.util.Map;

public class DefaultExcelImporterProcessor implements ExcelImportProcessor {

	@Override
	public TemplateWorkBook generateWorkBookByStream(InputStream is, String name, Map<String, Object> paraMap)
			throws Exception {
		TemplateWorkBook template = null;
		if (name.endsWith(".xls") || name.endsWith(".et")) {
			template = new ExcelReportImporter().generateWorkBookByStream(is, paraMap);
		} else if (name.endsWith(".xlsx")) {
			template = new Excel2007ReportImporter().generateWorkBookByStream(is, paraMap);
		}
		return template;
	}

}
