package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.base.LocalEnv;
import com.fr.base.ModuleContext;
import com.fr.file.CacheManager;
import com.fr.general.GeneralContext;
import com.fr.module.BaseModule;
import com.fr.plugin.ExtraClassManager;
import com.fr.record.DBRecordManager;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.web.core.AttachmentService;
import com.fr.web.core.ExportService;
import com.fr.web.core.ReportViewService;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelUploadService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report server's servlet: points the environment at WEB-INF (or the folder named by the init
 * parameter "env"), starts the modules and answers each request with the service of its op; a
 * request for a template (reportlet) with no op, or the op of an actor (page, write...), opens the
 * report view of the template.
 */
public class ReportServlet extends HttpServlet {

    // Class names of the modules started with the server.
    private static final String[] MODULES = {"com.fr.report.module.EngineModule", "com.fr.chart.module.ChartModule"};

    private final Map<String, Service> services = new HashMap<String, Service>();

    public void init() throws ServletException {
        // The env init parameter, when given, takes the place of WEB-INF as the environment
        // folder.
        String env = getInitParameter("env");
        if (env == null) {
            env = getServletContext().getRealPath("/WEB-INF");
        }
        // The environment is set first, because the settings and records below are read from and
        // written under it.
        GeneralContext.setEnvProvider(new LocalEnv(env));
        // the server's settings: which records are written
        ConfigManager.getInstance().readXMLFile();
        // statistics records go to the log database under the environment from now on
        FRContext.getLogger().setRecordManager(new DBRecordManager());
        ExtraClassManager extra = ExtraClassManager.getInstance();
        // Marked before the modules start and before any service is registered.
        StableFactory.registerMarkedObject("ExtraClassManager", extra);
        for (String module : MODULES) {
            ModuleContext.startModule(module);
        }
        // Services are kept by op. A later registration with the same op replaces an earlier one,
        // so module services take over built-in ops and plugin services take over both.
        register(IconManager.getIconManager());
        register(new ReportViewService());
        register(new AttachmentService());
        register(new ExcelUploadService());
        register(new ExportService());
        for (BaseModule module : ModuleContext.getStartedModules()) {
            for (Service service : module.service4Register()) {
                register(service);
            }
        }
        for (Service service : extra.getServices()) {
            register(service);
        }
    }

    /**
     * The server stops: the data-model cache, if it was ever made, frees its models and folder.
     */
    public void destroy() {
        CacheManager.shutdownIfCreated();
    }

    private void register(Service service) {
        // A second service with the same op replaces the first.
        services.put(service.actionOP(), service);
    }

    protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // An actor is looked up only when a reportlet is given, and a missing op then means
        // "page". Without a reportlet, the op can name only a service.
        Actor actor = reportlet == null ? null : ActorFactory.getActor(op == null ? "page" : op);
        Service service = op == null ? null : services.get(op);
        // Both missing, including a request with neither op nor reportlet, gives 404.
        if (actor == null && service == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No service for op: " + op);
            return;
        }
        try {
            // With a reportlet, an actor for the op is used even when a service has the same op.
            if (actor != null) {
                ReportViewService.dealWithReportlet(req, res, reportlet, actor);
            } else {
                service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, "sessionID"));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Once the response is committed, no error status can be sent, so the failure is only
            // logged.
            if (!res.isCommitted()) {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }
        }
    }
}
