/*
 * A callback that a plugin implements to act after a session has closed.
 */
package com.fr.stable.fun;

/**
 * 
 * 会话关闭调用接口
 * 
 */
public interface SessionCloseProcessor {
	public static final String XML_TAG="SessionCloseProcessor";
	
	/**
	 * 会话关闭后调用的方法
	 */
	public void actionAfterSessionClose();
}
