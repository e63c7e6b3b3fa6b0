/*
 * Holds a single shared set of plugin-supplied implementations, each built by reflection from a
 * class name in the extra.xml configuration. getInstance creates the manager on first use and
 * reads the file; readXML maps each child element's tag to a setter or adder that loads the class
 * named in its "class" attribute and stores the new instance. Lookups then go through the getters,
 * which return null when no plugin supplied that kind of class. An environment-change listener
 * discards the shared instance, so the next getInstance call builds a fresh one and reads the file
 * again. writeXML emits only an empty root tag.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.fun.CellValueProcessor;
import com.fr.stable.fun.CustomEncodeProcessor;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.EmailProvider;
import com.fr.stable.fun.ExcelExportCellValueProvider;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.HyperLinkPathProcessor;
import com.fr.stable.fun.ImageCacheProcessor;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.fun.JavaScriptChanger;
import com.fr.stable.fun.NoPrivilegeDirector;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.fun.ReportPretreatment;
import com.fr.stable.fun.RequestParameterCollector;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.fun.SessionCloseProcessor;
import com.fr.stable.fun.SessionManageProcessor;
import com.fr.stable.fun.TableDataProcessor;
import com.fr.stable.fun.WebFileImporter;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理插件加入的类
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ExtraClassManager extends XMLFileManager implements ExtraClassManagerProvider {


    // Root element name; writeXML writes only this tag.
    private static final String XML_TAG = "ExtraClassManager";
    // Shared instance. It is null before the first getInstance call and again after each
    // environment change.
    private static ExtraClassManager classManager;

    /**
     * 获取单例
     *
     * @return ExtraClassManager 单例
     */
    public static synchronized ExtraClassManager getInstance() {
        // The method is synchronized on the class, the same lock envChanged uses, so concurrent
        // first calls build and read only one manager. readXMLFile runs before the instance is
        // returned, so callers see the loaded configuration.
        if (classManager == null) {
            classManager = new ExtraClassManager();
            classManager.readXMLFile();
        }
        return classManager;
    }


    //环境变量变化的通知
    private static synchronized void envChanged() {
        // Clearing the reference makes the next getInstance build a new manager and reread the
        // file. Code that already holds the old instance keeps using it and its loaded objects.
        classManager = null;
    }

    // Keyed by the file name each changer reports about itself, so there is at most one changer
    // per file name. A later changer reporting the same name replaces the earlier one.
    private Map<String, JavaScriptChanger> jsChangerMap = new HashMap<String, JavaScriptChanger>();
    // Each single-slot field below stays null until a matching tag loads its class. When the same
    // tag appears twice, the later successful load wins. If the later class fails to load, the
    // earlier instance is kept.
    private AttachmentDownloader attachmentDownLoader = null;
    private EmailProvider emailProvider = null;
    private ExcelExportCellValueProvider exportCellValueProvider = null;
    private CellValueProcessor cellValueProcessor = null;
    private PrintCellValueProvider printCellValueProvider = null;
    private RequestParameterHandler requestParameterHandler = null;
    private RequestParameterCollector requestParameterCollector = null;
    private NoPrivilegeDirector noPrivilegeDirector = null;

    // Unlike the single slots, every WebService entry is appended here in file order. For example,
    // two entries naming A and B give getServices the array [A, B].
    private List<Service> services = new ArrayList<Service>();
    private ReportPretreatment pretreatment = null;
    private DialectCreator dialectCreator = null;
    private HttpAuthProcessor httpAuthProcessor = null;
    private TableDataProcessor tableDataProcessor = null;
    private ImageLayoutDescriptionProcessor layoutDescriptionProcessor = null;
    private DataModelFilterProcessor dataModelFilterProcessor = null;
    private HyperLinkPathProcessor hyperLinkPathProcessor = null;
    private SessionCloseProcessor sessionCloseProcessor = null;
    private CustomEncodeProcessor encodeProcessor = null;
    private ImageCacheProcessor imageCacheProcessor = null;

    // Declared public, so it can be assigned directly as well as through the setter that takes a
    // class name.
    public SessionManageProcessor sessionManageProcessor = null;



    public SessionManageProcessor getSessionManageProcessor() {
        return sessionManageProcessor;
    }

    // Only empty or null names are skipped here, so a whitespace-only name still goes on to
    // loading. The class is resolved through GeneralUtils.classForName rather than Class.forName,
    // and a failure logs just the class name without the exception.
    public void setSessionManageProcessor(String className) {
        if (StringUtils.isNotEmpty(className)) {
            try {
                Class clazz = GeneralUtils.classForName(className);
                // newInstance needs an accessible no-argument constructor. A class that does not
                // implement the interface throws ClassCastException, which the catch below also
                // absorbs.
                sessionManageProcessor = (SessionManageProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRContext.getLogger().error("Error to load:" + className);
            }

        }
    }

    public ImageCacheProcessor getImageCacheProcessor() {
        return imageCacheProcessor;
    }

    // Pattern shared by the class-name setters: blank names are ignored, and any failure to find,
    // construct or cast the class is logged. On failure the field keeps its previous value instead
    // of being cleared.
    public void setImageCacheProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                imageCacheProcessor = (ImageCacheProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public SessionCloseProcessor getSessionCloseProcessor() {
        return sessionCloseProcessor;
    }

    public void setSessionCloseProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                sessionCloseProcessor = (SessionCloseProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public CustomEncodeProcessor getEncodeProcessor() {
        return encodeProcessor;
    }

    public void setEncodeProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                encodeProcessor = (CustomEncodeProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public HyperLinkPathProcessor getHyperLinkPathProcessor() {
        return hyperLinkPathProcessor;
    }

    public void setHyperLinkPathProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                hyperLinkPathProcessor = (HyperLinkPathProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public DataModelFilterProcessor getDataModelFilterProcessor() {
        return dataModelFilterProcessor;
    }

    public void setDataModelFilterProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                dataModelFilterProcessor = (DataModelFilterProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public AttachmentDownloader getAttachmentDownLoader() {
        return attachmentDownLoader;
    }

    public void setAttachmentDownLoader(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                attachmentDownLoader = (AttachmentDownloader) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public EmailProvider getEmailProvider() {
        return emailProvider;
    }

    public void setEmailProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                emailProvider = (EmailProvider) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ExcelExportCellValueProvider getExportCellValueProvider() {
        return exportCellValueProvider;
    }

    public CellValueProcessor getCellValueProcessor() {
        return cellValueProcessor;
    }


    public void setCellValueProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                cellValueProcessor = (CellValueProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public TableDataProcessor getTableDataProcessor() {
        return tableDataProcessor;
    }

    public void setTableDataProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                tableDataProcessor = (TableDataProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }


    public ImageLayoutDescriptionProcessor getLayoutDescriptionProcessor() {
        return layoutDescriptionProcessor;
    }

    public void setLayoutDescriptionProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                layoutDescriptionProcessor = (ImageLayoutDescriptionProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public void setExportCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                exportCellValueProvider = (ExcelExportCellValueProvider) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    private WebFileImporter webFileImporter = null;

    static {
        // Runs once, when the class is initialized, so exactly one listener is registered however
        // many managers are built later.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraClassManager.envChanged();
            }
        });
    }

    public PrintCellValueProvider getPrintCellValueProvider() {
        return printCellValueProvider;
    }

    public void setPrintCellValueProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                printCellValueProvider = (PrintCellValueProvider) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }


    public NoPrivilegeDirector getNoPrivilegeDirector() {
        return noPrivilegeDirector;
    }

    public void setNoPrivilegeDirector(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                noPrivilegeDirector = (NoPrivilegeDirector) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }


    // Returns null when no changer was registered for this file name.
    public JavaScriptChanger getJSChanger(String fileName) {
        return jsChangerMap.get(fileName);
    }
    // Adds to the map instead of replacing a single field, so several changers can coexist as long
    // as they report different file names.
    public void addJSChanger(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                JavaScriptChanger jc = (JavaScriptChanger) clazz.newInstance();
                // The key comes from the freshly built instance, not from the configuration. A
                // failure in getFileName is caught like a loading failure, and nothing is stored.
                jsChangerMap.put(jc.getFileName(), jc);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取webFileImporter
     */
    public WebFileImporter getWebFileImporter() {
        return webFileImporter;
    }

    /**
     * 设置webFileImporter
     */
    public void setWebFileImporter(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                webFileImporter = (WebFileImporter) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取requestParameterHandler
     */
    public RequestParameterHandler getRequestParameterHandler() {
        return requestParameterHandler;
    }

    /**
     * 设置requestParameterHandler
     */
    public void setRequestParameterHandler(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                requestParameterHandler = (RequestParameterHandler) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 获取requestParameterCollector
     */
    public RequestParameterCollector getRequestParameterCollector() {
        return requestParameterCollector;
    }

    /**
     * 设置requestParameterCollector
     */
    public void setRequestParameterCollector(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                requestParameterCollector = (RequestParameterCollector) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public Service[] getServices() {
        // Returns a new array on each call, so callers can change it without touching the internal
        // list. With no services loaded it returns an empty array, not null.
        return services.toArray(new Service[services.size()]);
    }

    // Private, and reached only from readXML's WebService branch.
    private void addService(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                services.add((Service) clazz.newInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public ReportPretreatment getPretreatment() {
        return pretreatment;
    }

    public void setPretreatment(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                pretreatment = (ReportPretreatment) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public DialectCreator getDialectCreator() {
        return dialectCreator;
    }

    public void setDialectCreator(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class clazz = Class.forName(className);
                dialectCreator = (DialectCreator) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public HttpAuthProcessor getHttpAuthProcessor() {
        return httpAuthProcessor;
    }

    public void setHttpAuthProcessor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                // Like the session-manage setter, this one resolves the class through
                // GeneralUtils.classForName rather than Class.forName.
                Class clazz = GeneralUtils.classForName(className);
                httpAuthProcessor = (HttpAuthProcessor) clazz.newInstance();
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }


    /**
     * 返回文件的路径
     * @return 文件的路径
     */
    public String fileName() {
        // Name of the configuration file this manager reads its entries from.
        return "extra.xml";
    }

    /**
     * 读取xml
     * @param reader 读取xml的reader
     */
    public void readXML(XMLableReader reader) {
        // Only child elements are handled, so the root element itself triggers nothing. Tags that
        // match no branch below are skipped silently.
        if (reader.isChildNode()) {
            // Every branch reads the "class" attribute with an empty default. A missing attribute
            // therefore reaches the setter as an empty string, which the setter ignores.
            if (reader.getTagName().equals("AttachmentDownloader")) {
                this.setAttachmentDownLoader(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("EmailProvider")) {
                this.setEmailProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("ExcelExportCellValueProvider")) {
                this.setExportCellValueProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("PrintCellValueProvider")) {
                this.setPrintCellValueProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
             } else if (reader.getTagName().equals("JavaScriptChanger")) { 
                // Uses the adder, so each JavaScriptChanger element adds a map entry instead of
                // overwriting a single slot.
                this.addJSChanger(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("WebFileImporter")) {
                this.setWebFileImporter(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("RequestParameterHandler")) {
                this.setRequestParameterHandler(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if(reader.getTagName().equals("RequestParameterCollector")) {
                this.setRequestParameterCollector(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("NoPrivilegeDirector")) {
                this.setNoPrivilegeDirector(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("WebService")) {
                // The WebService tag feeds the services list through addService, so the tag name
                // differs from the Service type it loads.
                this.addService(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("ReportPretreatment")) {
                this.setPretreatment(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("DialectCreator")) {
                this.setDialectCreator(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("HttpAuthProcessor")) {
                this.setHttpAuthProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("CellValueProcessor")) {
                this.setCellValueProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("TableDataProcessor")) {
                this.setTableDataProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            }else if (reader.getTagName().equals("ImageLayoutDescriptionProcessor")) {
                this.setLayoutDescriptionProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));

            }else if (reader.getTagName().equals("DataModelFilterProcessor")) {
                this.setDataModelFilterProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("HyperLinkPathProcessor")) {
                this.setHyperLinkPathProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            }  else if (reader.getTagName().equals("SessionCloseProcessor")) {
                this.setSessionCloseProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            }else if (reader.getTagName().equals("CustomEncodeProcessor")) {
                this.setEncodeProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("ImageCacheProcessor")) {
                this.setImageCacheProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (reader.getTagName().equals("SessionManageProcessor")){
                // This is the one setter reached from here that accepts whitespace-only names,
                // because it checks isNotEmpty instead of isNotBlank.
                this.setSessionManageProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            }
         }
    }


    /**
     * 写xml
     * @param writer 写xml的writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes only an empty root element. No loaded class names are written, so saving through
        // this method produces a file with no entries.
        writer.startTAG(XML_TAG);
        writer.end();
    }
}
