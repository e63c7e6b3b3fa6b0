package com.fr.stable.fun.impl;

import com.fr.stable.fun.SessionCloseProcessor;

/**
 * 默认实现类
 * 
 */
public abstract class AbstractSessionCloseProcessorImpl implements SessionCloseProcessor{
	
	
}
