/*
 * Turns an HTTP multipart upload into a report workbook. SmartUpload parses the request, and the
 * "fileIndex" parameter picks one file. That file's bytes are handed to the processor registered
 * with ExtraReportClassManager, or to DefaultExcelImporterProcessor when none is registered. A
 * null result means no file was uploaded or the processor returned null.
 */
package com.fr.write.web.excel;

import com.fr.base.Utils;
import com.fr.main.TemplateWorkBook;
import com.fr.report.ExtraReportClassManager;
import com.fr.report.fun.ExcelImportProcessor;
import com.fr.stable.StringUtils;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理web上传excel的工具类
 */
@SuppressWarnings("rawtypes")
public class WebExcelUtils {
	/**
	 * 上传的Excel文件类型不支持时抛出的异常
	 */
	public static class ExcelUploadException extends Exception {
		/**
		 * The constructor is private, so only code inside WebExcelUtils can create this exception;
		 * callers can catch it but not throw it.
		 */
		private ExcelUploadException(String msg) {
			super(msg);
		}
	}

	/**
	 * 处理上传excel的方法
	 * @param req 请求
	 * @param res 返回
	 * @throws Exception 失败时抛出
	 */
	public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res, Map paraMap) throws Exception {
		ServletContext servletContext = req.getSession().getServletContext();
		SmartUpload smartUpload = new SmartUpload();
		smartUpload.initialize(servletContext, req, res);
		smartUpload.upload();
		SmartFiles uploadFiles = smartUpload.getFiles();
		if (uploadFiles.getSize() == 0) {
			return null;
		}

		//获得请求中的Excel文件编号
		Object fileIndex = WebUtils.getHTTPRequestParameter(req, "fileIndex");
		// A missing index selects the first file, and a non-numeric one makes parseInt throw. An
		// out-of-range index, for example 3 with two files, is reset to 0 below.
		int idx = fileIndex == null ? 0 : Integer.parseInt(Utils.objectToString(fileIndex));
		if (idx < 0 || idx >= uploadFiles.getSize()) {
			idx = 0;
		}
		SmartFile smartFile = uploadFiles.getFile(idx);

		String type = smartFile.getContentType();
		InputStream is = null;
		TemplateWorkBook template = null;
		try {
			is = new ByteArrayInputStream(smartFile.getBytes());
			if (StringUtils.isBlank(type)) {
				throw new ExcelUploadException("typewrong");
			}

			// Lowercasing first lets a name like "Book.XLSX" pass the case-sensitive ".xlsx" check
			// in the default processor.
			String name = smartFile.getFileName().toLowerCase();
			ExcelImportProcessor processor = ExtraReportClassManager.getInstance().getExcelImportProcessor();
			
			if(processor == null){
				processor = new DefaultExcelImporterProcessor();
			}
			template = processor.generateWorkBookByStream(is, name, paraMap);
			
		} finally {
			// Closing in finally also runs when the blank-type check or the import throws.
			if (is != null) {
				is.close();
			}
		}
		return template;
	}
	
	public static TemplateWorkBook dealWithUploadExcel(HttpServletRequest req, HttpServletResponse res) throws Exception {
		return dealWithUploadExcel(req,  res, new HashMap());
	}
	

}
