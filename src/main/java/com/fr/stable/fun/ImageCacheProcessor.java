package com.fr.stable.fun;

import java.awt.image.BufferedImage;

/**
 * 读取图片的扩展接口
 * 
 */
public interface ImageCacheProcessor {
	/**
	 * Tag name that identifies this image cache processor kind in XML.
	 */
	public static final String XML_TAG="ImageCacheProcessor";
	
	/**
	 * 读取图片，可决定是否进行缓存
	 * 
	 * @param url
	 * @param cache
	 * @return
	 */
	public BufferedImage readImage(String url, boolean cache);
}
