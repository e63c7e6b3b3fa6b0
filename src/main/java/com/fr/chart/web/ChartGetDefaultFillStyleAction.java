/*
 * Handles the "chart_get_style" command by looking up a named preset chart style and writing its
 * fill style to the response as JSON. Nothing is written when the name is unknown or the preset
 * has no fill style.
 */
package com.fr.chart.web;

import com.fr.base.ChartPreStyleServerManager;
import com.fr.chart.base.ChartPreStyle;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartGetDefaultFillStyleAction implements ActionCMD {

	/**
	 * 返回ACTION的CMD.
	 * @return 命令
	 */
	public String getCMD() {
		return "chart_get_style";
	}


	/**
	 * 处理当前命令
	 * @param req request
	 * @param res response
	 * @param sessionID 会话ID
	 * @throws Exception e
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID)
			throws Exception {
        // The style name arrives CJK-encoded in the "fillStyleName" parameter and is decoded
        // before the lookup.
        String styleName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "fillStyleName"));
        // getPreStyle is reached only for names that containsName accepts.
        if(ChartPreStyleServerManager.getInstance().containsName(styleName)){
            ChartPreStyle style = ChartPreStyleServerManager.getInstance().getPreStyle(styleName);
            if(style.getAttrFillStyle() != null){

				SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

		        // The repository wraps the request and session so that the fill style can build
		        // its JSON in that context.
		        Repository repo = new RepositoryDeal(req, sessionIDInfor, 96);//包装成Repository实现代理
                PrintWriter writer = WebUtils.createPrintWriter(res);

				writer.print(style.getAttrFillStyle().toJSONObject(repo));

				writer.flush();
				writer.close();
            }
        }
	}
}
