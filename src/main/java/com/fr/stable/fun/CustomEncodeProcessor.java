/*
 * Lets a plugin choose the character encoding used for command-line execution.
 */
package com.fr.stable.fun;

/**
 * 某些情况下需要插件来决定编码方式
 * 
 */
public interface CustomEncodeProcessor {
	public static final String XML_TAG="CustomEncodeProcessor";

	/**
	 * 返回命令行执行的编码
	 * @return 编码格式
	 */
	public String getCommandLineEncode();
}
