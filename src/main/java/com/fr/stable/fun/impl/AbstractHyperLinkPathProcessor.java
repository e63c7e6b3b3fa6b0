package com.fr.stable.fun.impl;

import com.fr.stable.fun.HyperLinkPathProcessor;

/**
 * 默认实现类在此实现
 * 
 */
public abstract class AbstractHyperLinkPathProcessor implements HyperLinkPathProcessor
{		
}
