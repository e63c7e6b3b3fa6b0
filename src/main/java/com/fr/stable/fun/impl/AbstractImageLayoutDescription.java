/*
 * A base for image-layout description plugins; by default it returns an empty string for any
 * layout value it is given.
 */
package com.fr.stable.fun.impl;

import com.fr.stable.fun.ImageLayoutDescriptionProcessor;

/**
 * 默认实现类
 * 
 */
public abstract class AbstractImageLayoutDescription implements ImageLayoutDescriptionProcessor {

	public String getCustomLayoutDescription(int layout) {
		return "";
	}
}
