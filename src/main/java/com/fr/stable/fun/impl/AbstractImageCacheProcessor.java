package com.fr.stable.fun.impl;

import com.fr.stable.fun.ImageCacheProcessor;

/**
 * 默认实现类
 * 
 */
public abstract class AbstractImageCacheProcessor implements ImageCacheProcessor{

}
