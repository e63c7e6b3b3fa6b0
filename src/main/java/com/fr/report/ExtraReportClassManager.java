/*
 * Keeps one lazily built instance that loads its settings from the file named by fileName when it
 * is first requested. readXML sends each child tag to a loader that creates the named class by
 * reflection. The loaders collect client actors, a single Excel import processor, and the
 * JavaScript file paths reported by handlers. A listener registered at class load clears the
 * instance when the environment changes, so the next getInstance builds a new one and reads the
 * file again. A failure to load one class is logged and skipped; it never stops the rest of the
 * file from being read.
 */
package com.fr.report;

import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.report.fun.ActorProvider;
import com.fr.report.fun.ExcelImportProcessor;
import com.fr.stable.Actor;
import com.fr.stable.ArrayUtils;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 额外的自定义类管理器.
 */
public class ExtraReportClassManager extends XMLFileManager {
    //xml tag.
    private static final String XML_TAG = "ExtraReportClassManager";
    //管理器实例.
    private static ExtraReportClassManager reportClassManager;
    //获得配置文件管理器实例.
    public static synchronized ExtraReportClassManager getInstance() {
        // getInstance is synchronized, so concurrent callers create and read only one instance.
        // readXMLFile runs before the instance is returned, so callers get it with its settings
        // loaded.
        if (reportClassManager == null) {
            reportClassManager = new ExtraReportClassManager();
            reportClassManager.readXMLFile();
        }
        return reportClassManager;
    }
    //环境变化.
    private static synchronized void envChanged() {
       // Only drops the reference. The next getInstance call does the rebuilding.
       reportClassManager = null;
    }
    static {
        // Runs once, when the class is loaded, so the listener is registered a single time.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                ExtraReportClassManager.envChanged();
            }
        });
    }

    // web客户端需要的客户类
    private List<Actor> actors = new ArrayList<Actor>();

    //excel导入
    private ExcelImportProcessor excelImportProcessor = null;
    
    //JavaScript文件路径
    private Set<String> javaScriptFileHandlers = null;

    @Override
    public String fileName() {
        return "report.xml";
    }

    /**
     * 获取所有JavaScript文件路径
     * @return 所有JavaScript文件路径
     */
    public String[] getJavaScriptFiles() {
        // A null set means no handler was configured, and the method returns an empty array.
        // Because the set is a HashSet, the order of the returned paths is not defined.
        if (javaScriptFileHandlers == null) {
            return ArrayUtils.EMPTY_STRING_ARRAY;
        }
        return javaScriptFileHandlers.toArray(new String[javaScriptFileHandlers.size()]);
    }

    /**
     * 增加JavaScript文件处理者
     * @param className JavaScript文件处理类
     */
    private void addJavaScriptFileHandler(String className){
        if(StringUtils.isNotBlank(className)) {
            try {
                // The set is created before the class is loaded, so even a handler that fails to
                // load leaves an empty, non-null set.
                if (javaScriptFileHandlers == null) {
                    javaScriptFileHandlers = new HashSet<String>();
                }
                Class<?> clazz = GeneralUtils.classForName(className);
                JavaScriptFileHandler handler = (JavaScriptFileHandler)clazz.newInstance();
                for (String path : handler.pathsForFiles()) {
                	javaScriptFileHandlers.add(path);
                }
            } catch (Exception e) {
                // Paths added before the failure stay in the set.
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

    /**
     * 设置web actor provider.
     */
    public void setActorProvider(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                ActorProvider actorProvider = (ActorProvider) clazz.newInstance();
                // One provider can add several actors, and each is appended after any actors
                // already loaded.
                for (Actor actor : actorProvider.createActor()) {
                    actors.add(actor);
                }
            } catch (Exception e) {
                // Only the message is logged here, with no stack trace, unlike the JavaScript
                // handler loader.
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }

    /**
     * 获取web端的actor list.
     * @return 所有actor
     */
    public Actor[] getActors() {
        return actors.toArray(new Actor[actors.size()]);
    }

    private void addActor(String className) {
        if (StringUtils.isNotBlank(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                // A class that is not an Actor throws ClassCastException, which this catch logs
                // like any other failure.
                actors.add((Actor) clazz.newInstance());
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
    }
    
    /**
     * 获取excel导入处理器.
     * @return excel导入处理器
     */
    public ExcelImportProcessor getExcelImportProcessor(){
    	return excelImportProcessor;
    }
    
    /**
     * 设置excel导入处理器.
     */
    public void setExcelImportProcessor(String className){
    	if (StringUtils.isNotBlank(className)) {
	    	try {
	    		Class<?> clazz = GeneralUtils.classForName(className);
	            // A later ExcelImportProcessor tag replaces the earlier processor. If loading
	            // fails, the earlier value is kept.
	            excelImportProcessor = (ExcelImportProcessor)clazz.newInstance();
	        } catch (Exception e) {
	            FRLogger.getLogger().error(e.getMessage());
	        }
    	}
    }

    /**
     * 读取重写方法.
     */
    public void readXML(XMLableReader reader) {
        // Tags that are not child nodes, and child tags not listed here, are ignored. A missing
        // class attribute becomes an empty string, which each loader's blank check rejects.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ActorProvider")) {
                setActorProvider(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (tagName.equals("WebActor")) {
                addActor(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (tagName.equals("ExcelImportProcessor")) {
                setExcelImportProcessor(reader.getAttrAsString("class", StringUtils.EMPTY));
            } else if (tagName.equals("JavaScriptFileHandler")) {
                addJavaScriptFileHandler(reader.getAttrAsString("class", StringUtils.EMPTY));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {

    }
}
