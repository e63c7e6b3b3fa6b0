/*
 * A base for encoding plugins that reports GBK as the command-line encoding unless it is
 * overridden.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.CustomEncodeProcessor;

/**
 * 默认实现类
 * 
 */
public abstract class AbstractCustomEncodeProcessor implements CustomEncodeProcessor {
	public String getCommandLineEncode(){
		return "GBK";
	};
}
