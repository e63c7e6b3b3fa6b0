/*
 * Plugin callbacks for session creation and destruction, each given the session ID, plus a query
 * that returns the server state as a string.
 */
package com.fr.stable.fun;

/**
 * 
 * 会话调用的相关接口（会话建立释放，获取服务器状态）
 * 
 */
public interface SessionManageProcessor {
	// 插件库中当前的版本
	public static final int CURRENT_LEVEL = 1;
	public static final String XML_TAG="SessionManageProcessor";

	/**
	 * 会话创建时调用
	 */
	public void registSessionCreate(String sessionID);

	/**
	 * 会话摧毁时调用
	 */
	public void registSesssionDestroy(String sessionID);

	/**
	 * 获取服务器状态
	 * 
	 * @return
	 */
	public String getServerState();
}
