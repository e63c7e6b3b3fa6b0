package com.fr.stable.fun;

/**
 * 超链文件路径的转换接口
 * 
 */
public interface HyperLinkPathProcessor {
	/**
	 * Tag name that identifies this hyperlink path processor kind in XML.
	 */
	public static final String XML_TAG="HyperLinkPathProcessor";
	
	/**
	 * 转换超链的文件路径
     * @param path - 文件路径
     * @return 结果路径
     */
    public String convertPath(String path);
}
