/*
 * Keeps one process-wide registry of toolbar icons keyed by lowercase name, and serves them to web
 * pages as CSS classes plus PNG bytes. Built-in icons are registered while the class initialises;
 * others come in through addIcon or readXML, and writeXML writes them back. On first use after any
 * change, checkInit paints every icon that has an image into one vertical sprite, encodes it as
 * PNG and builds two style sheets. One sheet places each icon by background-position inside the
 * sprite; the other loads each icon on its own through a filter. process answers this service's op
 * and returns either the sprite or one icon's PNG, chosen by the id parameter.
 */
package com.fr.base;

import com.fr.data.DataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.ListMap;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 用于模板中定义的图标.
 * 所有显示的图片都将不考虑加载失败的操作
 */
public class IconManager implements XMLable, Service{
	
	/**
	 * Tag that writeXML wraps around the list of user icons.
	 */
	public final static String  XML_TAG="IM";
	
	//在一个模板内，图标的名字每个都是唯一的。
	//因为缓存中的图标以名字进行查找的，所以图标名以小写字符串保存成员属性
	private static ListMap iconMap = new ListMap();
	
	//系统图标的名字
	private static List systemIconList = new ArrayList();
	
	//默认的系统图标
	public final static Icon SUBMIT=getDefaultIcon("submit", "/com/fr/web/images/save.png");
	/**
	 * Each default icon is lowercased and its image is read right away. It is put into iconMap in
	 * declaration order and marked as a system icon, so writeXML skips it. SUBMITALL uses the same
	 * image file as SUBMIT under another name.
	 */
	public final static Icon SUBMITALL=getDefaultIcon("submitall", "/com/fr/web/images/save.png");
	public final static Icon SUBMITFORCILY=getDefaultIcon("submitforcily", "/com/fr/web/images/save2.png");
	public final static Icon FIRST=getDefaultIcon("first", "/com/fr/web/images/first.png");
	public final static Icon PREVIOUS=getDefaultIcon("previous", "/com/fr/web/images/previous.png");
	public final static Icon NEXT=getDefaultIcon("next", "/com/fr/web/images/next.png");
	public final static Icon LAST=getDefaultIcon("last", "/com/fr/web/images/last.png");
	public final static Icon RELOAD=getDefaultIcon("reload", "/com/fr/web/images/reload.png");
	
	public final static Icon PAGESETUP=getDefaultIcon("pagesetup", "/com/fr/web/images/pageSetup.png");
	
	public final static Icon FLASHPRINT=getDefaultIcon("flashprint", "/com/fr/web/images/flashPrint.png");
	public final static Icon PDFPRINT=getDefaultIcon("pdfprint", "/com/fr/web/images/pdfPrint.png");
	public final static Icon APPLETPRINT=getDefaultIcon("appletprint", "/com/fr/web/images/appletPrint.png");
	public final static Icon PDF=getDefaultIcon("pdf", "/com/fr/web/images/pdf.png");
	public final static Icon EXCEL=getDefaultIcon("excel", "/com/fr/web/images/excel.png");
	public final static Icon WORD=getDefaultIcon("word", "/com/fr/web/images/word.png");
	public final static Icon IMAGE=getDefaultIcon("image", "/com/fr/web/images/image.png");
	public final static Icon HTML=getDefaultIcon("html", "/com/fr/web/images/bmp.png");
	public final static Icon BMP=getDefaultIcon("bmp", "/com/fr/web/images/bmp.png");
	public final static Icon JPG=getDefaultIcon("jpg", "/com/fr/web/images/jpg.png");
	public final static Icon GIF=getDefaultIcon("gif", "/com/fr/web/images/gif.png");
	public final static Icon PNG=getDefaultIcon("png", "/com/fr/web/images/png.png");
	
	public final static Icon PRINT=getDefaultIcon("print", "/com/fr/web/images/print.png");
	public final static Icon EXPORT=getDefaultIcon("export", "/com/fr/web/images/export.png");
	public final static Icon EMAIL=getDefaultIcon("email", "/com/fr/web/images/email.png");
	/**
	 * Registered under the name "frozzen", so lookups and the CSS class use that spelling:
	 * getCssInfo("frozzen") gives "css:x-emb-frozzen".
	 */
	public final static Icon FROZEN=getDefaultIcon("frozzen", "/com/fr/web/images/frozen.png");
	public final static Icon DEFAULT=getDefaultIcon("default", "/com/fr/web/images/default.png");
	
	
	public final static Icon DELETECOLUMN=getDefaultIcon("deletecolumn", "/com/fr/web/images/deleteColumn.png");
	public final static Icon DELETEROW=getDefaultIcon("deleterow", "/com/fr/web/images/deleteRow.png");
	public final static Icon APPENDCOLUMN=getDefaultIcon("appendcolumn", "/com/fr/web/images/appendColumn.png");
	public final static Icon APPENDROW=getDefaultIcon("appendrow", "/com/fr/web/images/appendRow.png");
	
	public final static Icon VERIFY=getDefaultIcon("verify", "/com/fr/web/images/verify.gif");

	public final static Icon WRITEOFFLINE=getDefaultIcon("writeoffline", "/com/fr/web/images/writeOffline.png");
	public final static Icon CLEAR=getDefaultIcon("clear", "/com/fr/web/images/writeClear.png");
	public final static Icon UNDO=getDefaultIcon("undo", "/com/fr/web/images/writeUndo.png");
	public final static Icon REDO=getDefaultIcon("redo", "/com/fr/web/images/writeRedo.png");
	
	
	public final static Icon VIEWPROCESS=getDefaultIcon("viewprocess", "/com/fr/web/core/process/reportprocess/web/images/viewprocess.png");
	
	public final static Icon ADD=getDefaultIcon("add", "/com/fr/web/images/add.png");
	public final static Icon DELETE=getDefaultIcon("delete", "/com/fr/web/images/delete.png");
	public final static Icon OK=getDefaultIcon("ok", "/com/fr/web/images/ok.png");
	public final static Icon PREVIEW=getDefaultIcon("preview", "/com/fr/web/images/preview.png");
	public final static Icon EDIT=getDefaultIcon("edit", "/com/fr/web/images/edit.png");
	
	public final static Icon SORT=getDefaultIcon("sort", "/com/fr/web/images/sort.png");
	public final static Icon ASCEND=getDefaultIcon("ascend", "/com/fr/web/images/ascend.png");
	public final static Icon DESCEND=getDefaultIcon("descend", "/com/fr/web/images/descend.png");
	public final static Icon FILTER = getDefaultIcon("filter", "/com/fr/web/images/filter.png");
	
	public final static Icon SETPRINTEROFFSET = getDefaultIcon("setprinteroffset", "/com/fr/web/images/pianyi.png");
	
	/**
	 * getDefaultIcon lowercases the name, so this icon is stored and looked up as "formpre".
	 */
	public final static Icon FORM_PREVIOUS = getDefaultIcon("formPre", "/com/fr/web/images/formPre.png");
	public final static Icon FORM_NEXT = getDefaultIcon("formNext", "/com/fr/web/images/formNext.png");

	/**
	 * Operation id that actionOP reports for routing, and the op parameter in every image URL the
	 * style sheets point at.
	 */
	public  final static String OP = "toolbar_icon";

	
	
	//需要显示所有定义图标的图片和对应该图片的CSS设置字符串.
	private IconInfo iis[] = null;
	//如果支持透明化,所有的图标都在这个图片上
	private byte [] allInOneImageBytes = null;
	//如果不支持透明化,每个图片都是原始图片.
	private Map iconImageBytesCacheMap = new HashMap();
	
	//css,第一类css,支持透明化的浏览器支持.
	private StringBuffer iconCss = new StringBuffer();
	//css,第二类css,不支持透明化的浏览器支持.
	private StringBuffer iconCss2 = new StringBuffer();
	//初始化了
	private int mark4Init = 0;	//0表示还未初始化,>0表示成功初始化,<0表示无法初始化.
	
	
	/**
	 * Fallback size for the sprite layout when an image does not yet report its width or height,
	 * which getWidth and getHeight signal by returning -1.
	 */
	public final static int DEFAULT_ICONWIDTH = 16;
	public final static int DEFAULT_ICONHEIGHT = 16;

	/**
	 * Prefix of per-icon ids, of the form icon_name_<name>; process uses it to tell single-icon
	 * requests from the sprite request.
	 */
	public final static String ICONRESOURCE = "icon_name_";
		
	/**
	 * Prefix of the CSS class each icon gets; getCssInfo and both style sheets build class names
	 * from it.
	 */
	private static final String ICONCLASSNAME = "x-emb-";
	/**
	 * Two icons 16 and 24 pixels high sit at y=0 and y=18, and the sprite ends 44 pixels tall.
	 */
	private static final int SPACING = 2;//拼接图片时，各个图片之间的空隙，px
	/**
	 * Time of the latest add or remove, starting at class load; read through getLastModified.
	 */
	private static long lastModified = System.currentTimeMillis(); 
	/**
	 * Set to true by every successful add or remove; it is cleared only from outside, through
	 * setCssChange.
	 */
	private static boolean cssChange = false;
	
	private static IconManager manager = null;
	
	 /**
	  * Creates the shared instance on the first call; synchronized so that concurrent first calls
	  * get one object.
	  */
	 public static synchronized IconManager getIconManager() {
		 
		 if (manager == null) {
			 manager = new IconManager();
		 }
		 return manager;
		 
	 }
	 
	 /**
	  * 私有的单例实现方式
	  */
	 private IconManager() {
		 
	 }
	 
	 
	 /**
	  * Clearing the init mark makes the next checkInit redraw the sprite and rebuild the style
	  * sheets.
	  */
	 public void refreshCss() {
		 this.mark4Init = 0;
		 this.iconCss = new StringBuffer();
	 }
	
	/**
	 * Runs during static initialisation. iconMap and systemIconList must already exist by then,
	 * which holds because they are declared above the icon constants.
	 */
	private static Icon getDefaultIcon(String name, String path) {
		
		name = name.toLowerCase();
		Icon icon = new Icon(name, path);

		icon.setImage(getIconManager().getDefaultIconImage(icon));
		
		iconMap.put(name, icon);
		systemIconList.add(name);
		
		return icon;
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	//初始化所需要显示的所有的Icon图片和Icon的CSS
	///////////////////////////////////////////////////////////////////////////////////
	private void init4Image() {
		
        // Starts at zero size; collectImageInfo grows it as it stacks the images.
        Dimension bigImageSize = new Dimension(0, 0);
        // Both arrays are indexed like iconMap, so slot i in each refers to the same icon. A slot
        // stays null for an icon that was skipped or has no image.
        iis = new IconInfo[iconMap.size()];
        ImageInfo[] imageinfos = new ImageInfo[iconMap.size()];
        collectImageInfo(imageinfos, bigImageSize);
        // The sprite is created at the final accumulated size, so every slot rectangle fits inside
        // it.
        BufferedImage allInOne = CoreGraphHelper.createBufferedImage(bigImageSize.width, bigImageSize.height);
        Graphics2D g2d = allInOne.createGraphics();
        
        for (int i = 0; i < iis.length; i++) {
        	if (imageinfos[i] != null) {
        		   Rectangle shape = imageinfos[i].getRectangle();
        		   Image image = imageinfos[i].getImage();
        		   // Clipping to the slot keeps an image from painting over its neighbours; the
        		   // old clip is restored before the next icon is drawn.
        		   Shape oldClip = g2d.getClip();
                   g2d.clip(shape);
                   g2d.drawImage(image, shape.x, shape.y, null);
                   g2d.setClip(oldClip);
        	}
		}
        
        allInOne.flush();
        g2d.dispose();
        
        //每次init4Image可能会读出同样的image来，可能可以用比较image的width\height等等来缓存最后结果，
        //另外，好像如果是缓存需要注意线程安全，但如果不缓存，也没有什么危害，也不会影响到中间效果
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These encoded bytes are what process returns for the id toolbar-image.png.
        GeneralUtils.writeImage(allInOne, "png", out);
        allInOneImageBytes = out.toByteArray();
        
        for (int i = 0; i < iis.length; i++) {
        	// Only icons with both a name entry and a placed image get a position. The others keep
        	// a null css and are left out of both style sheets.
        	if (imageinfos[i] != null && iis[i] != null) { //两个都要非空才能继续
        		Rectangle shape = imageinfos[i].getRectangle();
        		// Value for background-position: an icon at y=18 gets "0px -18px", which shifts
        		// the sprite up so that its slot shows. x is always 0 in this layout.
        		iis[i].setCss(shape.x + "px " + "-" + shape.y + "px");
       	}
		}
    
	}
	
	/**
	 * Walks iconMap in index order and fills both arrays. Each image is stacked below the previous
	 * one, and bigImageSize is grown in place for the caller.
	 */
	private void collectImageInfo(ImageInfo[] imageinfos, Dimension bigImageSize) {

		try {
			Image image = null;
			for (int i = 0; i < iconMap.size(); i++) {
				Icon icon = (Icon) iconMap.getByIndex(i);
				String imageUrl = icon.getPath();
                String iconName = icon.getName();
                // A blank name gets no IconInfo, so getCssInfo cannot find that icon.
                if (StringUtils.isBlank(iconName)) {
                	continue;
                }
                if(isSystemIcon(iconName)) {
                    //系统那几个图片,以系统的方法生成图片
                    if (!imageUrl.startsWith("/") && !imageUrl.startsWith("\\")) {
                        imageUrl = File.separator + imageUrl;
                    }
                    image = BaseUtils.readImage(imageUrl);
                    icon.setImage(image);
                } else {
                	// Custom icons use the image they were given when added.
                	image = icon.getImage();
                    if (image != null) {
                    	imageUrl = ICONRESOURCE + iconName;
                    }
                }
				// The IconInfo path is the request id that the filter-based style sheet puts into
				// its URL.
				iis[i] = new IconInfo(iconName, ICONRESOURCE + iconName);
				if (image != null) {
					int imageWidth = image.getWidth(null);
					// A width of -1 means the width is not yet known, so 16 is used instead; the
					// height is handled the same way.
					imageWidth = imageWidth > -1 ? imageWidth
							: DEFAULT_ICONWIDTH;
					int imageHeight = image.getHeight(null);
					imageHeight = imageHeight > -1 ? imageHeight
							: DEFAULT_ICONHEIGHT;
					// Each image goes at x=0 at the current sprite height; the height then moves
					// past it by the image height plus SPACING. The width tracks the widest image
					// seen so far.
					Rectangle rectangle = new Rectangle(0,
							bigImageSize.height, imageWidth, imageHeight);
					bigImageSize.height += imageHeight + SPACING;
					bigImageSize.width = bigImageSize.width > imageWidth ? bigImageSize.width
							: imageWidth;
					imageinfos[i] = new ImageInfo(image, rectangle);
				} else {
					imageinfos[i] = null;
				}
			}

		} catch (Exception e) {
			
		}
	}
	
    ///////////////////////////////////////////////////////////////////////////////////
    //初始化所需要显示的css文件
    ///////////////////////////////////////////////////////////////////////////////////
    private void init4Css(String servletURL) {          
        // The css is built anew from the sheet, so rules of a former build are not kept.
        iconCss = new StringBuffer();
        iconCss2 = new StringBuffer();
        // Entries without a css position are skipped in both sheets, so both sheets list the same
        // icons in iconMap order.
        for (int i = 0; i < iis.length; i++) {
                if (iis[i] == null || iis[i].getCss() == null) {
                	continue;
                }
                //支持透明化的浏览器: 从拼接后的大图中按位置取图标
                iconCss.append('.').append(ICONCLASSNAME).append(iis[i].getName()).append("{background-image:").
                	    append("url(").append(getAllInOneImageUrl(servletURL)).append(") !important;").
                	    append("background-repeat:no-repeat !important;").
                	    append("background-position:").append(iis[i].getCss()).append(" !important").append(";").
                        append("\n}\n");
                    
                //不支持透明化的浏览器: 用滤镜加载单个原始图标
                iconCss2.append('.').append(ICONCLASSNAME).append(iis[i].getName()).append("{\n").
                		append("filter: progid:DXImageTransform.Microsoft.AlphaImageLoader(src=").append("'").
                		append(getAllInOneImagePath(servletURL, iis[i].getPath())).append("'").append(")").append(" !important").append(";\n").
                		append("}\n");
    	}
    } 

	
	/**
	 * 根据Icon的名称得到对应的css类名
	 */
	public String getCssInfo(String name, String servletURL) {
		// A null name gives an empty string, as does a name that has no entry in the sprite.
		if (name == null) {
			return "";
		}
		// Names are compared in lowercase, so "Submit" finds the submit icon and returns
		// "css:x-emb-submit".
		name = name.toLowerCase();
        //和原来的一样,还是要初始化的，如果初始化失败,返回的iis和css肯为空
        checkInit(servletURL);
        //返回的是"css:"加上图标的css类名
        if (iis != null) {
                for (int i = 0; i < iis.length; i++) {
                        if (iis[i] != null && iis[i].getName() != null) {
                                if (ComparatorUtils.equals(iis[i].getName(), name)) {
                                        return "css:" + ICONCLASSNAME + iis[i].getName();
                                }
                        }
                }
        } 
        return "";
	}
	 
    /**
     * Rebuilds whenever mark4Init is zero or below, and then the sprite is always redrawn. The
     * mark is set only when a servlet URL is given, so a call with a blank URL rebuilds each time
     * and leaves the style sheets as they were. Synchronized so that two requests do not rebuild
     * at the same time.
     */
    private synchronized void checkInit(String servletURL) {
        if(mark4Init <= 0) {
            init4Image();
            //css需要servletURL才能生成，只有生成了css才算初始化完成
            if (StringUtils.isNotBlank(servletURL)) {
                init4Css(servletURL);
                mark4Init = 1;
            }
        } 
    }
	
	
    /**
     * 返回CSS文件,该css文件和之前模板中的css相比,
     * x-xxxx{background-image:url();
     * 不同点在于background-image的内容不同,这个css可以以外部文件的方式保存
     * 
     * css控制的图片全部在一个图片上，以提高效率
     * 对不支持png透明化的浏览器另外处理
     */
	public String getCssFile(String servletURL, BrowserProvider browser) {
        // Makes sure the sheets exist, then chooses the background-position sheet or the filter
        // sheet by whether the browser supports transparent images.
        checkInit(servletURL);
		
	    if(browser.supportTransparentImage()) {
	        return iconCss.toString();
	    } else {
	    	return iconCss2.toString();
	    }
	}
    
    //如果css不是fr.css而是运行中添加的icon的css，那么css的修改时间应该是icon修改的时间，而不是服务器启动时间
    public static long getLastModified() {
    		return lastModified;
    }
    
    public static boolean isCssChange() {
    		return cssChange;
    }
    
    public static void setCssChange(boolean change) {
    		cssChange = change;
    }

	/**
	 * Gives an empty array rather than null when no sprite has been encoded.
	 */
	public byte[] getAllInOneImageBytes(String servletURL) {
        checkInit(servletURL);
		if (allInOneImageBytes != null) {
        	return allInOneImageBytes;
        }
		return new byte[0];
	}
	
	public byte[] getIconImage4Web(String servletURL, String urlName) {
        checkInit(servletURL);
		// Strips the icon_name_ prefix, so "icon_name_submit" gives "submit". The id must carry
		// that prefix, which process checks before calling.
		String name = urlName.substring(ICONRESOURCE.length());
		if (name == null) {
			return new byte[0];
        }
		name = name.toLowerCase();
		// Encoded bytes are cached under the lowercase name until the icon is added again or
		// removed.
		if (iconImageBytesCacheMap.containsKey(name)) {
			return (byte[])iconImageBytesCacheMap.get(name);
		} else {
			// The lookup loads the image from the icon's path if it has none yet. An unknown name
			// gives null here and an empty array as the result.
			Image image = getIconImage(name);
			if (image != null) {
				  ByteArrayOutputStream out = new ByteArrayOutputStream();
	              GeneralUtils.writeImage(image, "png", out);
	              byte[] bytes = out.toByteArray();
	              // The bytes are cached under the lowercase name until an add or remove of that
	              // name drops them.
	              iconImageBytesCacheMap.put(name, bytes);
	              return bytes;
			}  
		}
		return new byte[0];
	}
	
	/**
	 * For a servlet URL S this gives S?op=toolbar_icon&id=toolbar-image.png, which process answers
	 * with the sprite.
	 */
	private String getAllInOneImageUrl(String servletURL) {
                //../OI?op=toolbar_icon&id=toolbar-image.png
		return new StringBuffer().append(servletURL).append("?op=").append(OP).append("&id=").append("toolbar-image.png").toString();
	}
	
	/**
	 * Same form with a per-icon id, for example S?op=toolbar_icon&id=icon_name_submit.
	 */
	private String getAllInOneImagePath(String servletURL, String path) {
		//..OI?op=toolbar_icon&id=icon_name_xxxx.png
		return new StringBuffer().append(servletURL).append("?op=").append(OP).append("&id=").append(path).toString();
	}
	
	/**
	 * 用于判断名名字为name的图标是否存在
	 */
	public boolean contains(String name) {
        if (name == null) {
                return false;
        }
		// Keys are stored in lowercase, so the check ignores the case of name.
		name = name.toLowerCase();
		return iconMap.containsKey(name);
	}
	
	/**
	 * 添加Icon
	 * @param icon, 添加的图标,name应该是唯一的
	 * @param cover 是否覆盖已有的,如果cover值为false,
	 *   icon的name已经存在,那么将不添加
	 */
	public synchronized boolean addIcon(Icon icon, boolean cover) {
		// Rejects a missing icon, a blank name or a missing image, so every added icon can be
		// drawn into the sprite.
		if (icon == null || StringUtils.isBlank(icon.getName()) ||
				icon.getImage() == null) {
			return false;
		} 
		String name = icon.getName().toLowerCase();
		// The icon's own name is rewritten to lowercase so that it matches its key.
		icon.setName(name);
		if (iconMap.containsKey(name) && !cover) {
			return false;
		}
		iconMap.put(name, icon);
		// Dropping the cached bytes and the init mark makes the next request re-encode this icon
		// and rebuild the sprite and sheets.
		iconImageBytesCacheMap.remove(name);
        mark4Init = 0;
        lastModified = System.currentTimeMillis();//更新时间
        cssChange = true;
		return true;
	}
	
	/**
	 * 删除某个Icon
	 * @return 是否删除成功;
	 *         如果name为空或者cache中没有
	 *         name对应的Icon,那么返回false
	 */
	public synchronized boolean removeIcon(String name) {
		if (StringUtils.isBlank(name)) {
			return false;
		}
		name = name.toLowerCase();
		// State changes only when the name was present. Nothing here keeps system icons from being
		// removed.
		if (iconMap.remove(name) != null) {
			iconImageBytesCacheMap.remove(name);
	        mark4Init = 0;
	        lastModified = System.currentTimeMillis();//更新时间
	        cssChange = true;
			return true;
		}
		return false;
	}
	
	/**
	 * 返回目前Cache中的Icon的个数
	 */
	public int getIconCount() {
		return iconMap.size();
	}
	
	/**
	 * 判断name是否是系统定义的图标名
	 */
	public boolean isSystemIcon(String name) {
		if (name == null) {
			return false;
		}
		name = name.toLowerCase();
		// System names are stored in lowercase, so this check also ignores case.
		return systemIconList.contains(name);
	}	

	/**
	 * 返回name的图片对象
	 * 必须保证name是cache中的key
	 * 如果name重复了,返回第一个
	 */
	public Image getIconImage(String name) {
        if (name == null) {
                return null;
        }
		name = name.toLowerCase();
		// Uses the stored instance, not a clone, so the image loaded below stays on the registry's
		// icon for later calls.
		Icon icon = getIcon4Self(name);
		if (icon == null) {
			return null;
		}
		
		Image iconImage = null;
		if (icon.getImage() != null) {
			iconImage = icon.getImage();
		} else {
			String imageUrl = icon.getPath();
			if (StringUtils.isBlank(imageUrl)) {
				return null;
			}
			// A relative path gets a leading separator before it is read.
			if (!imageUrl.startsWith("/") && !imageUrl.startsWith("\\")) {
				imageUrl = File.separator + imageUrl;
			}
			iconImage = BaseUtils.readImage(imageUrl);
			icon.setImage(iconImage);
		}
		
		return iconImage;
	}
	
	/**
	 * 返回icon的图片对象
	 */
	public Image getDefaultIconImage(Icon icon) {
		// Same lazy loading as getIconImage, but it takes the icon itself, so it works for one not
		// yet in the registry; getDefaultIcon relies on this during static setup.
		Image iconImage = null;
		if (icon.getImage() != null) {
			iconImage = icon.getImage();
		} else {
			String imageUrl = icon.getPath();
			if (StringUtils.isBlank(imageUrl)) {
				return null;
			}
			if (!imageUrl.startsWith("/") && !imageUrl.startsWith("\\")) {
				imageUrl = File.separator + imageUrl;
			}
			iconImage = BaseUtils.readImage(imageUrl);
			icon.setImage(iconImage);
		}
		
		return iconImage;
	}
	
	
	/**
	 * 返回一个新的Icon,该Icon是缓存中Icon的clone
	 * @param name 图标的名字
	 */
	public Icon getIcon(Object name) throws CloneNotSupportedException{
		// A null or non-string name gives null. A found icon is cloned so that callers cannot
		// change the stored one.
		if (name != null && name instanceof String) {
			String iconName = ((String)name).toLowerCase();
			return iconMap.get(iconName) == null ? null : (Icon)((Icon)iconMap.get(iconName)).clone();
		}
		return null;
	}
	
	/**
	 * 返回图标,不clone
	 */
	private Icon getIcon4Self(Object name) {
		if (name != null && name instanceof String) {
			String iconName = ((String)name).toLowerCase();
			return (Icon)iconMap.get(iconName);
		}
		return null;
	}
	
	
	/**
	 * 返回目前所有图标的名字
	 */
	public Object[] getIconNames() {
		// Names come back in lowercase and in map order, system icons included.
		return iconMap.keySet().toArray();
	}
	
	/**
	 * 读取XML
	 */
	public void readXML(XMLableReader reader) {
		// Called once per child element. Each one becomes a new icon that is added without
		// replacing an existing name, and addIcon drops any icon that lacks a name or an image.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			Icon icon = new Icon();
			if (Icon.XML_TAG.equals(tagName)) {
				reader.readXMLObject(icon);
			}
			addIcon(icon, false);
		}
	}
	
	/**
	 * 输出XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		// Only user icons are written, each through its own writeXML, inside one IM element;
		// system icons come back from the constants when the class loads.
		writer.startTAG(XML_TAG);
		if (iconMap != null && iconMap.size() > 0) {
			for (int i = 0; i <iconMap.size(); i++) {
				Icon icon = (Icon)iconMap.getByIndex(i);
				if (!isSystemIcon(icon.getName())) {
					icon.writeXML(writer);
				}
			}
		}
		writer.end();
	}
	
	/**
	 * 复制
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The icon registry is static, so every copy made here shares the same icons.
		IconManager newIconManager = (IconManager)super.clone();
		return newIconManager;
	}	
	
	//////////////////////////////////////////////////////////////////
	//private class
	
	private static class IconInfo {
        /**
         * Per-icon entry: name for lookup, the icon_name_ request id as path, and css holding the
         * background-position once collectImageInfo has placed the icon.
         */
        private String name;
        private String path;
        private String css;
        
        public IconInfo(String name, String path, String css) {
                setName(name);
                setPath(path);
                setCss(css);
        }
        public IconInfo(String name, String path) {
                this(name, path, null);
        }
		public String getCss() {
			return css;
		}
		public void setCss(String css) {
			this.css = css;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}

    private static class ImageInfo {
        /**
         * One image and its slot in the sprite, set by collectImageInfo and read both when drawing
         * and when writing positions.
         */
        private Image image;
        private Rectangle rectangle;
        public ImageInfo(Image image, Rectangle rectangle) {
            setImage(image);
            setRectangle(rectangle);
        }
        public Image getImage() {
            return image;
        }
        public void setImage(Image image) {
            this.image = image;
        }
        
        public Rectangle getRectangle() {
            return rectangle;
        }
        public void setRectangle(Rectangle rectangle) {
            this.rectangle = rectangle;
        }
	}

	@Override
	public String actionOP() {
		// The op this service answers, the same value placed in every image URL.
		return OP;
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op, String sessionID) throws Exception {
		// Always declared as PNG, even when the body ends up empty.
		res.setContentType("image/png");
		
		String id = DataUtils.getHTTPRequestParameter(req, "id");
		byte[] bytes = null;
		
		if (id != null) {
			// An id with the icon_name_ prefix gets one icon's PNG, the exact id toolbar-image.png
			// gets the sprite, and any other id, or none, gets an empty body.
			if (id.startsWith(ICONRESOURCE)) {
				bytes = getIconImage4Web(DataUtils.createServletURL(req), id);
			} else if (ComparatorUtils.equals(id, "toolbar-image.png")) {
				bytes = getAllInOneImageBytes(DataUtils.createServletURL(req));
			}
		}
		
		if (bytes == null) {
			bytes = new byte[0];
		}
		OutputStream out = res.getOutputStream();
		try {
			out.write(bytes);
		} catch (Exception e) {
			
		}
	}
}
