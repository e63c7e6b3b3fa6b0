/*
 * Exposes the processor objects that plugins supply for each extension point, such as request
 * parameter handling, database dialects, HTTP authentication, table data, hyperlink paths,
 * encoding and image reading, with one getter per point. Callers ask this provider for the
 * processor in use instead of finding plugins themselves. Several of these processor types, such
 * as CustomEncodeProcessor and HyperLinkPathProcessor, each carry their own XML_TAG constant next
 * to the one here.
 */
package com.fr.stable.plugin;

import com.fr.stable.fun.CustomEncodeProcessor;
import com.fr.stable.fun.DialectCreator;
import com.fr.stable.fun.FilterProcessor;
import com.fr.stable.fun.HttpAuthProcessor;
import com.fr.stable.fun.HyperLinkPathProcessor;
import com.fr.stable.fun.ImageCacheProcessor;
import com.fr.stable.fun.RequestParameterHandler;
import com.fr.stable.fun.TableDataProcessor;

/**
 * 获取插件扩展类的接口
 */
public interface ExtraClassManagerProvider {
    public static final String XML_TAG = "ExtraClassManager";

    /**
     * 获取当前请求参数处理器
     * @return RequestParameterHandler
     */
    public RequestParameterHandler getRequestParameterHandler();

    /**
     * 获取当前选中的数据库方言类型列表。
     * 
     * @return - 方言类型列表
     */
    public DialectCreator getDialectCreator();
    /**
     * 当前选中的认证控制器。
     * @return - 当前选中的认证控制器
     */
	public HttpAuthProcessor getHttpAuthProcessor();

	/**
	 * 当前选中的Servlet表单提交数据获取接口。
	 * @return - Servlet表单提交数据获取接口
	 */
	public TableDataProcessor getTableDataProcessor();

	/**
	 * 当前选中的数据集模型修改处理接口。
	 * @return - 数据集模型修改处理接口
	 */
	public FilterProcessor getDataModelFilterProcessor();

	/**
	 * 超链路径修改接口
	 * @return - 超链路径修改接口
	 */
	public HyperLinkPathProcessor getHyperLinkPathProcessor();

	/**
	 * 编码处理接口
	 * @return - 编码处理接口
	 */
	public CustomEncodeProcessor getEncodeProcessor();

	/**
	 * 图片缓存接口
	 * @return - 图片缓存接口
	 */
	public ImageCacheProcessor getImageCacheProcessor();
}
