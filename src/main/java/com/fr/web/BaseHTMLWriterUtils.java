/*
 * Turns report Background objects into CSS for the web page. jsonBackground builds a CSS
 * background shorthand and hands it to createBackgroundJson, which packs it into a JSONObject and
 * adds properties that depend on the browser. writeBackground instead paints the background into
 * an image and writes the CSS straight onto a Tag. Every image, whether taken from the background
 * or painted, is registered through Repository.checkoutObject, and the returned string becomes the
 * CSS url or the img src. Browser checks come from repo.getBrowser(), which some paths cast to
 * Browser to reach its version tests.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.background.ColorBackground;
import com.fr.base.background.GradientBackground;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.TextureBackground;
import com.fr.general.Background;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ImageLayoutDescriptionProcessor;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * 基础的HTML网页写入方法
 *
 *
 */
public class BaseHTMLWriterUtils {
	
	
	// 纹理背景绘制成图片时使用的尺寸
	private static int imageWidth = 174;
	private static int imageHeight = 126;
	/**
	 * Side of the square tile used for painted backgrounds other than textures in jsonBackground;
	 * a gradient, for example, is painted into 160x160.
	 */
	private static int defaultSize = 160;
	
	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private BaseHTMLWriterUtils(){
		
	}
	/**
	 * 处理背景
	 * @param background 背景
	 * @return 背景的属性
	 */
	 public static JSONObject jsonBackground(Background background, Repository repo){
		 // sb collects the CSS background shorthand; a null background leaves it empty, and
		 // createBackgroundJson then returns an empty object.
		 StringBuffer sb = new StringBuffer();
		 // url stays empty for a color background; createBackgroundJson reads it only in the image
		 // and gradient branches.
		 String url = "";
		 if (background instanceof ColorBackground) {
			//颜色背景
		 	sb.append(StableUtils.javaColorToCSSColor(((ColorBackground) background).getColor()));
		 }else if (background instanceof ImageBackground) {
			// 现在传过来的图片有可能是根据现在报表块的大小进行过压缩的然后在重复按某种样式填充的那种图 片,
			ImageBackground ib = (ImageBackground) background;
			// checkoutObject registers the image and returns the text placed inside url(...); with
			// layout IMAGE_TILED the shorthand becomes "url(<returned>) repeat".
			url = repo.checkoutObject(ib.getDefaultImage(), "image");
			sb.append("url(").append(url).append(") ");
			// 各种定义的图片样式填充的格式
			sb.append(createImageLayoutDescription(ib.getLayout()));
		 }else if (background != null) {
			// These locals shadow the static fields of the same names: textures get 174x126, and
			// every other painted kind gets defaultSize by defaultSize.
			int imageWidth;
			int imageHeight;
			if (background instanceof TextureBackground) {
				imageWidth = BaseHTMLWriterUtils.imageWidth;
				imageHeight = BaseHTMLWriterUtils.imageHeight;
			}else {
				imageWidth = defaultSize;
				imageHeight = defaultSize;
			}
			BufferedImage image = CoreGraphHelper.createBufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = image.createGraphics();
			// The background paints itself over the whole tile, so the page shows this fixed-size
			// tile rather than a picture sized to the cell.
			background.paint(g2d, new Rectangle2D.Double(0,0,imageWidth,imageHeight));
			image.flush();
			g2d.dispose();
			url = repo.checkoutObject(image, "image");
			// Painted tiles are always marked repeat, so a 174x126 texture tile repeats across the
			// area it covers.
			sb.append("url(").append(repo.checkoutObject(image, "image")).append(") ").append(    "repeat ");
		 }
		 return createBackgroundJson(sb, url, background, repo);
	 }

	/**
	 * 背景的JSON表示
	 */
	private static JSONObject createBackgroundJson(StringBuffer sb, String url, Background background, Repository repo) {
		JSONObject jo = new JSONObject();
		// An empty shorthand yields an empty JSON object, never null.
		if (sb.length() > 0) {
			try {
				// Only image backgrounds with center or extend layout reach this branch; the cast
				// holds because need2AdjustBackgroundImage checks the type first.
				if (need2AdjustBackgroundImage(background)) {
					int type = ((ImageBackground) background).getLayout();
					
					// For any isIE() browser, whatever its version, background-image is set to
					// none and the same url is drawn by a scaling filter; type passes the layout
					// along with it.
					if (repo.getBrowser().isIE()) {
					    // IE 9下对背景图片拉伸时，也能正常显示
						jo.put("type", type);
						jo.put("url", url);
						jo.put("background", sb.toString());
						jo.put("background-repeat", "no-repeat");
						jo.put("background-image", "none");
						jo.put("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url
							+ "',sizingMethod='scale')");
					} else{
						jo.put("background", sb.toString());	

						// Center layout maps to background-size contain and extend to 100% 100%;
						// for extend the shorthand already ends in "no-repeat center".
						if (type == CoreGraphHelper.IMAGE_CENTER) {
							jo.put("background-size", "contain");							
						} else if (type == CoreGraphHelper.IMAGE_EXTEND) {
							jo.put("background-size", "100% 100%");
						}
					}
				}
				else if (background instanceof GradientBackground) {

					// The cast reaches Browser.isLowIEVersion, meaning isIE() with a version below
					// 9.0. A gradient arrives as a painted 160x160 tile, so it is stretched either
					// by the filter with type IMAGE_EXTEND or by 100% 100%.
					if (((Browser) repo.getBrowser()).isLowIEVersion()){   //IE 9以下
						jo.put("type", CoreGraphHelper.IMAGE_EXTEND);
						jo.put("url", url);
						jo.put("background", sb.toString());
						jo.put("background-repeat", "no-repeat");
						jo.put("background-image", "none");
						jo.put("filter", "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + url
												+ "',sizingMethod='scale')");
					} else{
						jo.put("background", sb.toString());
						jo.put("background-size", "100% 100%");
					}
				}
				else {
					jo.put("background", sb.toString());
				}
			} catch (JSONException e) {
				// A JSON error is logged, and the partly filled object is still returned.
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		return jo;
	}

	/**
	 * ie 8.0 and ie 9.0+ 只有图片背景类型 为水平垂直平铺和居中拉伸再特殊去处理
	 */
	private static boolean need2AdjustBackgroundImage(Background background) {
		// True only for an ImageBackground with layout IMAGE_CENTER or IMAGE_EXTEND; any other
		// background, null included, gives false.
		if (background instanceof ImageBackground) {
			int layout = ((ImageBackground) background).getLayout();
			return layout == CoreGraphHelper.IMAGE_CENTER || layout == CoreGraphHelper.IMAGE_EXTEND;
		} else {
			return false;
		}
	}

	 /**
	  * 创建图片背景的布局说明.
	  * @param layout 布局
	  * @return 说明字符串
	  */
	 private static String createImageLayoutDescription(int layout) {
		 // A processor registered with ExtraClassManager may supply its own CSS for a layout; its
		 // text wins only when non-empty, otherwise the built-in mapping below applies.
		 ImageLayoutDescriptionProcessor processor = 
				ExtraClassManager.getInstance().getLayoutDescriptionProcessor();
		 if (processor != null) {
			String description = processor.getCustomLayoutDescription(layout);
			 if (StringUtils.isNotEmpty(description)) {
				 return description;
			 }
		 }
		 // Adjust and center map to no-repeat, default and extend to "no-repeat center", and tiled
		 // to repeat; any other layout adds nothing after "url(...) ".
		 if (layout == CoreGraphHelper.IMAGE_ADJUST || layout == CoreGraphHelper.IMAGE_CENTER) {
			return "no-repeat";
		} else if (layout == CoreGraphHelper.IMAGE_DEFAULT) {
			return "no-repeat center";
		} else if (layout == CoreGraphHelper.IMAGE_TILED) {
			return "repeat";
		} else if(layout == CoreGraphHelper.IMAGE_EXTEND) {
			return "no-repeat center";
		} else {
			return "";
		}
	 }

    /**
     * 将指定的Background的内容写入到指定的HTML标签的背景区域
     */
    public static void writeBackground(Tag tag, Background background,
                                        Dimension dimension, boolean isRepeat,
                                       Repository repo) {
        // A null background writes no CSS.
        if(background == null){
            return;
        }
        if (background instanceof ColorBackground) {
            // A color background sets only background-color and never reads the dimension.
            tag.css("background-color", StableUtils.javaColorToCSSColor(((ColorBackground) background).getColor()));
        } else {
            int width = dimension.width;
            int height = dimension.height;
            // A zero width or height returns before painting, so the tag gets no background at
            // all.
            if(width == 0 || height == 0){
                return;
            }
            // Unlike jsonBackground, the image here is painted at the exact target size; 80x20
            // gives an 80x20 image.
            BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = bufferedImage.createGraphics();
            background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
            bufferedImage.flush();
            g2d.dispose();

            // Without repeat the image is stretched to fill the tag; with repeat these two
            // properties are left unset.
            if (!isRepeat) {
                tag.css("background-repeat", "no-repeat");
                tag.css("background-size", "100% 100%");
            } 
            boolean isNeedFilter = background instanceof ImageBackground;
            if (isNeedFilter) {
            	// The draw layout decides the filter case: default and center layouts later get
            	// the filter with sizingMethod image.
            	int layout = ((ImageBackground) background).getLayout4Draw();
            	isNeedFilter = layout == CoreGraphHelper.IMAGE_DEFAULT || layout == CoreGraphHelper.IMAGE_CENTER;
            } 

            writeTagWithImageBackground(tag, bufferedImage, repo, isNeedFilter);
        }
    }

    /**
	 * 将图片作为标签的背景写出，低版本IE怪异模式下使用滤镜
	 */
	private static void writeTagWithImageBackground(Tag tag,Image image, Repository repo, boolean isNeedFilter) {
		// The image is registered once, and its URL is reused by every branch.
		String imageURL = repo.checkoutObject(image,"image");
		Browser browser = (Browser) repo.getBrowser();
		// In quirks mode below 9.0, a default or center image gets only the filter, with no
		// background property.
		if(isNeedFilter && browser.isLowIEVersionQuicksModel()){
			tag.css("filter" , "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + imageURL + "',sizingMethod='image')" );					
		}else if(repo.getDevice().isMobile()) {
			// On mobile devices the value is the bare URL, without url(...) or a repeat keyword.
			tag.css("background", imageURL);
		} else{
			// Desktop browsers get a non-repeating url background.
			tag.css("background", "url(" + imageURL + ") no-repeat");
			// In low-version quirks mode, images not taken by the first branch also get a scaling
			// filter.
			if(browser.isLowIEVersionQuicksModel() && !isNeedFilter){
				tag.css("filter" , "progid:DXImageTransform.Microsoft.AlphaImageLoader(src='" + imageURL + "',sizingMethod='scale')" );		
			}
		}
	
	}

    /**
     * 创建Image形式的标签来展现
     * @param image 图片
     * @param dimension 图片大小
     * @param repo 仓库
     * @return 图片标签
     */
    public static Tag createImageTag4RepoWithCheckVml(Image image,
                                                      Dimension dimension,
                                                      Repository repo){
        // The onload hook is added only when shouldConsiderVML holds, meaning isIE() with a
        // version below 7.0.
        Tag tag = createNormaImageTag(image, dimension, repo);
        //IE6或7时需要检查VML图，此时才加载FR.correctPNG
        if(repo.getBrowser().shouldConsiderVML()){
            tag.attr("onload", "FR.correctPNG(this)");
        }
        return tag;
    }

    public static Tag createImageTag4RepoWithoutCheckVml(Image image,
                                                      Dimension dimension,
                                                      Repository repo){
        return createNormaImageTag(image, dimension, repo);
    }

    public static Tag createEmptyImageTag4RepoWithoutCheckVml(Dimension dimension, Repository repo){
        // With a null image the src is whatever checkoutObject returns for null.
        return createNormaImageTag(null, dimension, repo);
    }

    /**
     * 创建Image形式的标签来展现
     * @param repo 仓库
     */
    private static Tag createNormaImageTag(Image image,
                                         Dimension dimension,
                                         Repository repo){
        // Width and height come from the dimension in pixels, so 80x20 gives width 80px and height
        // 20px, and the border is set to 0.
        return new Tag("img").css("width", dimension.width + "px").
                css("height", dimension.height + "px").css("border", "0").
                attr("src", image == null ? repo.checkoutObject(null, "image") : repo.checkoutObject(image, "image"));
    }

}
