/*
 * Holds the look of a report cell (format, font, background, four bordered sides with colours,
 * alignment, text layout, padding and spacing) as a value that derive methods never edit but
 * replace with another instance. Every derive call builds a candidate Style and resolves it
 * through a shared concurrent map keyed by equality, so equal styles share one object; image
 * backgrounds skip that map. Each constructor also precomputes CSS class strings plus maps of
 * inline CSS for content and borders, which toJSONObject and the getters expose for web output.
 * The static paint methods draw a cell's background, borders and content onto a Graphics2D. Along
 * the way they turn values into text through a Format and shrink or grow the font for the
 * fit-to-cell text styles.
 */
package com.fr.base;

import com.fr.base.background.ImageBackground;
import com.fr.data.DataUtils;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.DefaultValues;
import com.fr.general.FRFont;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.PT;
import com.fr.stable.web.Repository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.InvalidObjectException;
import java.io.Serializable;
import java.sql.Clob;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 单元格的样式属性，包含有格式和FR字体的属性。注意，Style是不可更改的。
 */
public class Style implements Serializable, Cloneable {

	// 文本的显示风格
	// 自动换行
	public final static int TEXTSTYLE_WRAPTEXT = 0;
	// 单行显示
	public final static int TEXTSTYLE_SINGLELINE = 1;
	// 单行缩小字体填充
	public final static int TEXTSTYLE_SINGLELINEADJUSTFONT = 2;
	// 多行缩小字体填充
	public final static int TEXTSTYLE_MULTILINEADJUSTFONT = 3;

	// 只支持水平和垂直文字
	public final static int VERTICALTEXT = 1; // 垂直文本
	public final static int HORIZONTALTEXT = 0; // 水平文本(默认)

	// 只支持从左到右和从右到左
	public final static int LEFT_TO_RIGHT = 1; // 从左到右
	public final static int RIGHT_TO_LEFT = 0; // 从右到左

	//Default padding value
	public final static int PADDING_ARG = 27;
	/**
	 * Padding of 2 is the default for both sides. toJSONObject omits padding equal to it, and
	 * contentStyle2class uses it as the boundary between a padding class and an inline
	 * padding-left or padding-right rule.
	 */
	public final static int DEFAULT_PADDING = 2;

	public final static Style NULL_STYLE = null;
	/**
	 * Built at class load by the protected constructor with the default font; this object itself
	 * is not put in the intern table, but the styles derived from it are.
	 */
	public static Style DEFAULT_STYLE = new Style();
	/**
	 * Starts as a plain default style and is replaced in the static block by a derived copy with
	 * thin black lines on all four sides.
	 */
	public static Style BORDER_STYLE = new Style();

	private static final long serialVersionUID = -1675056857456167839L;

	/**
	 * Upper bound on font size when mulitiLineAdjustFont grows text to fill a cell.
	 */
	private static final int MAX_FONT_SIZE = 100; //最大的字号



	/**
	 * 默认字号
	 */
	private static final int N_SIZE = 9;
	/**
	 * 用class表示的最小字号
	 */
	private static final int MIN_SIZE = 8;
	/**
	 * 用class表示的最大字号
	 */
	private static final int MAX_SIZE = 26;
	private static final int STYLE_NO = 2;
	private static final int INDEX = 4;

	/**
	 * Together with LINE_HEIGHT_FIX2 gives the 4/3 ratio that font2Class applies when turning a
	 * line height plus line spacing into a CSS px value.
	 */
	private static final int LINE_HEIGHT_FIX = 4;
	private static final int LINE_HEIGHT_FIX2 = 3;

	/**用来记录相应的行扩展（newLineTextList）、相应的字体（style）、相应的字高（newTextHeight）
	 */
	private static class ContentLineGroup{
        /**
         * The style carries the adjusted font to draw with, the list holds the lines to draw in
         * order, and newTextHeight is the advance from one baseline to the next.
         */
        Style style;
        List newLineTextList;
        int newTextHeight;

        public ContentLineGroup(Style style, List list, int height) {
            this.style = style;
            this.newLineTextList = list;
            this.newTextHeight = height;
        }

        /**
         * Height of all lines without paragraph or line spacing, e.g. 3 lines of height 15 give
         * 45; _drawContentLineGroup uses it for centring and bottom alignment.
         */
        public int totalHeight(){
            return this.newTextHeight *newLineTextList.size();
        }
    }

	/**
	 * Filled lazily by getclsFontFamily. Java runs static initializers in textual order, so this
	 * assignment runs after DEFAULT_STYLE and BORDER_STYLE are constructed. Any map built while
	 * they were constructed is dropped here and rebuilt on next use.
	 */
	private static Map clsFontFamily = null;

	/**
	 * Intern table in which each Style is both key and value, so a lookup with an equal candidate
	 * returns the shared instance; nothing in this class removes entries. It must be initialized
	 * before the static block below, whose derive calls go through getInstance.
	 */
	private static Map initializeStyle = new ConcurrentHashMap() ;

	// 格式属性
	private Format format = null;

	// 字体
	private FRFont frFont = null;

	// 背景
	private com.fr.general.Background background = null;

	// 边框风格(上)
	private byte border_top = 0;

	// 边框风格(左)
	private byte border_left = 0;

	// 边框风格(下)
	private byte border_bottom = 0;

	// 边框风格(右)
	private byte border_right = 0;

	// 边框颜色(上)
	private Color border_top_color = Color.BLACK;

	// 边框颜色(左)
	private Color border_left_color = Color.BLACK;

	// 边框颜色(下)
	private Color border_bottom_color = Color.BLACK;

	// 边框颜色(右)
	private Color border_right_color = Color.BLACK;

	// 水平对齐方式
	private int horizontal_alignment = -1;

	// 垂直对齐方式
	private int vertical_alignment = 0;

	// 文本样式
	private int textStyle = TEXTSTYLE_WRAPTEXT;

	// 是否为垂直字体
	private int verticalText = HORIZONTALTEXT;

	// 书写方向
	private int textDirection = 0;

	// 旋转角度
	private int rotation = 0;

	// 图片布局方式
	private byte imageLayout = 1;

	// Text与Cell左部的距离
	private int paddingLeft = DEFAULT_PADDING;

	// Text与Cell右部的距离
	private int paddingRight = DEFAULT_PADDING;

	// 段前间距
	private byte spacingBefore = 0;

	// 段后间距
	private byte spacingAfter = 0;

	// 行距
	private byte lineSpacing = 0;

	/**
	 * Class list computed once in the constructor from alignment, text style, font and padding;
	 * properties that have no class go into contentStyleCssMap as inline CSS.
	 */
	private String contentClsCss = "";
	private Map contentStyleCssMap = new HashMap();

	/**
	 * Border class list from border2Class; the colour of any side that is not black is written to
	 * borderStyleCssMap instead.
	 */
	private String borderClsCss = "";
	private Map borderStyleCssMap = new HashMap();

	/**
	 * Builds a style with every field at its default and the current default font. The field
	 * initializers for the two maps run before this body, so the maps exist when the CSS builders
	 * fill them.
	 */
	protected Style() {
		DefaultValues defaultValues = FRContext.getDefaultValues();
        this.frFont = defaultValues.getFRFont();
		contentClsCss = contentStyle2class(contentStyleCssMap);
		borderClsCss = border2Class(borderStyleCssMap);
	}

	/**
	 * Narrows each integer into its field's type, so out-of-range inputs wrap: a spacingBefore of
	 * 200 is stored as -56, and horizontal_alignment passes through a byte cast before widening
	 * back to int. Only getInstance and deriveBackground call it.
	 */
	private Style(Background background,
				 Format format,
				 FRFont frFont,
				 int border_top,
				 Color border_top_color,
				 int border_bottom,
				 Color border_bottom_color,
				 int border_left,
				 Color border_left_color,
				 int border_right,
				 Color border_right_color,
				 int horizontal_alignment,
				 int vertical_alignment,
				 int textStyle,
				 int verticalText,
				 int textDirection,
				 int rotation,
				 int imageLayout,
				 int paddingLeft,
				 int paddingRight,
				 int spacingBefore,
				 int spacingAfter,
				 int lineSpacing) {

		this.background = background;
		this.format = format;
		this.frFont = frFont;
		this.border_top = (byte) border_top;
		this.border_top_color = border_top_color;

		this.border_bottom = (byte) border_bottom;
		this.border_bottom_color = border_bottom_color;

		this.border_left = (byte) border_left;
		this.border_left_color = border_left_color;

		this.border_right = (byte) border_right;
		this.border_right_color = border_right_color;

		this.horizontal_alignment = (byte) horizontal_alignment;
		this.vertical_alignment = (byte) vertical_alignment;

		this.textStyle = (byte) textStyle;
		this.verticalText = (byte) verticalText;
		this.textDirection = (byte) textDirection;
		this.rotation = (short) rotation;
		this.imageLayout = (byte) imageLayout;
		this.paddingLeft = paddingLeft;
		this.paddingRight = paddingRight;
		this.spacingBefore = (byte)spacingBefore;
		this.spacingAfter = (byte)spacingAfter;
		this.lineSpacing = (byte)lineSpacing;

		// Must stay after every field assignment, since both CSS builders read the fields just
		// set.
		contentClsCss = contentStyle2class(contentStyleCssMap);
		borderClsCss = border2Class(borderStyleCssMap);
	}

	/**
	 * Maps a font family name to a short CSS class token; font2Class writes any family missing
	 * here into an inline font-family rule instead. The map is built on the first call and reused
	 * afterwards.
	 */
	private static Map getclsFontFamily() {
		if (clsFontFamily == null) {
			clsFontFamily = new HashMap() {
				{
					put("Arial Black", "fnab");
					put("Basic Sans SF", "fnbs");
					put("Book Antiqua", "fnba");
					put("Calibri", "fnci");
					put("Comic Sans MS", "fncs");
					put("Courier New", "fncn");
					put("Elementary SF", "fnes");
					put("Garamond", "fngd");
					put("Georgia", "fnga");
					put("Letter Gothic", "fnlg");
					put("Lucida Console", "fnlc");
					put("Marigold", "fnmd");
					put("MS Sans Serif", "fnms");
					put("MS Gothic", "fnmg");
					put("MS PGothic", "fnmpg");
					put("MS Mincho", "fnmm");
					put("MS P Mincho", "fnmpm");
					put("MingLiU", "fnml");
					put("SimHei", "fnsh");
					put("System", "fnsm");
					put("Tahoma", "fnta");
					put("Times New Roman", "fntn");
					put("Trebuchet MS", "fntms");
					put("Verdana", "fnva");
					put("SimSun", "fnss");//默认字体，不输出对应的class
					put("Arial", "fnar");
					put("Microsoft YaHei", "fnyh");
					put("KaiTi", "fnkt");
				}
			};
		}

		return clsFontFamily;
	}

	/**
	 * Like every derive method, copies all current attributes, swaps in the given one and returns
	 * what getInstance gives back, which may be an already cached style equal to the result.
	 */
	public Style deriveFormat(Format newFormat) {
		return getInstance(background, newFormat, frFont,
				border_top, border_top_color, border_bottom,
				border_bottom_color, border_left, border_left_color,
				border_right, border_right_color, horizontal_alignment,
				vertical_alignment, textStyle, verticalText, textDirection,
				rotation, imageLayout, paddingLeft, paddingRight, spacingBefore,
				spacingAfter,lineSpacing);
	}

	/**
	 * Starts from DEFAULT_STYLE, so all attributes other than the format take their default
	 * values.
	 */
	public static Style getInstance(Format format) {
		return DEFAULT_STYLE.deriveFormat(format);
	}

	public Style deriveFRFont(FRFont newFRFont) {
		return getInstance(background, format, newFRFont,
				border_top, border_top_color, border_bottom,
				border_bottom_color, border_left, border_left_color,
				border_right, border_right_color, horizontal_alignment,
				vertical_alignment, textStyle, verticalText, textDirection,
				rotation, imageLayout, paddingLeft, paddingRight, spacingBefore,
				spacingAfter,lineSpacing);
	}

	/**
	 * 初始化构造默认样式
	 */
	private static void initStyle() {
		DefaultValues defaultValues = FRContext.getDefaultValues();
		DEFAULT_STYLE = DEFAULT_STYLE.deriveFRFont(defaultValues.getFRFont());
	}

	static {
		// Placed after the static fields above, so initializeStyle already exists when initValue
		// derives through getInstance.
		initValue();
	}

	private static void initValue() {
		DefaultValues defaultValues = FRContext.getDefaultValues();
		// 初始化带边框的样式：默认字体，四边黑色细线
		BORDER_STYLE = BORDER_STYLE.deriveFRFont(defaultValues.getFRFont());
		// The font-derived style is derived again, giving the default font plus style-1 lines in
		// black on every side; the result is held in the intern table.
		BORDER_STYLE = BORDER_STYLE.deriveBorder(
											1, Color.black,
											1, Color.black,
											1, Color.black,
											1, Color.black);
	}

	/**
	 * 得到默认的Style
	 *
	 * @return Style
	 */
	public static Style getInstance() {
		// 相同的样式只保留一份，先查缓存
		Style newStyle = new Style();
		// The candidate is built first and then used as the lookup key; when an equal style is
		// already cached, the candidate is discarded.
		Object valueStyle = initializeStyle.get (newStyle) ;
		if (valueStyle != null) {
			return (Style)valueStyle;
		}
		initializeStyle.put (newStyle , newStyle) ;
		return newStyle;
	}

	/**
	 * Central factory behind the derive methods: returns a cached equal style if there is one,
	 * otherwise caches and returns the candidate. The lookup calls hashCode, which dereferences
	 * all four border colours, so a null colour throws NullPointerException here.
	 */
	private static Style getInstance(Background newBackground,
									 Format newFormat,
									 FRFont newFRFont,
									 int newBorder_top,
									 Color newBorder_top_color,
									 int newBorder_bottom,
									 Color newBorder_bottom_color,
									 int newBorder_left,
									 Color newBorder_left_color,
									 int newBorder_right,
									 Color newBorder_right_color,
									 int newHorizontal_alignment,
									 int newVertical_alignment,
									 int newTextStyle,
									 int newVerticalText,
									 int newTextDirection,
									 int newRotation,
									 int newImageLayout,
									 int newPaddingLeft,
									 int newPaddingRight,
									 int newSpacingBefore,
									 int newSpacingAfter,
									 int newLineSpacing) {
		// 相同的样式只保留一份，先查缓存
		Style newStyle = new Style(newBackground,
				newFormat,
				newFRFont,
				newBorder_top,
				newBorder_top_color,
				newBorder_bottom,
				newBorder_bottom_color,
				newBorder_left,
				newBorder_left_color,
				newBorder_right,
				newBorder_right_color,
				newHorizontal_alignment,
				newVertical_alignment,
				newTextStyle,
				newVerticalText,
				newTextDirection,
				newRotation,
				newImageLayout,
				newPaddingLeft,
				newPaddingRight,
				newSpacingBefore,
				newSpacingAfter,
				newLineSpacing);

		Object valueStyle = initializeStyle.get(newStyle);
		if (valueStyle != null) {
			return (Style) valueStyle;
		}
		initializeStyle.put(newStyle, newStyle);
		return newStyle;
	}

	/**
	 * 根据字体得到Style，字体为空时返回默认的Style
	 *
	 * @return Style
	 */
	public static Style getInstance(FRFont frFont) {
		if (frFont == null) {
			return getInstance();
		}
		// Non-null fonts are applied to DEFAULT_STYLE, so the result differs from the default
		// style only in its font.
		return DEFAULT_STYLE.deriveFRFont(frFont);
	}

	/**
	 * Image backgrounds get a fresh Style on each call and are never put in the intern table;
	 * every other background, null included, goes through getInstance.
	 */
	public Style deriveBackground(com.fr.general.Background newBackground) {
		if (newBackground instanceof ImageBackground) { // 图片背景不走缓存，每次新建Style
			return new Style(newBackground, format, frFont,
					border_top, border_top_color, border_bottom,
					border_bottom_color, border_left, border_left_color,
					border_right, border_right_color, horizontal_alignment,
					vertical_alignment, textStyle, verticalText, textDirection,
					rotation, imageLayout, paddingLeft, paddingRight, spacingBefore,
					spacingAfter,lineSpacing);
		}
		return getInstance(newBackground, format, frFont,
				border_top, border_top_color, border_bottom,
				border_bottom_color, border_left, border_left_color,
				border_right, border_right_color, horizontal_alignment,
				vertical_alignment, textStyle, verticalText, textDirection,
				rotation, imageLayout, paddingLeft, paddingRight, spacingBefore,
				spacingAfter,lineSpacing);
	}

	public static Style getInstance(com.fr.general.Background newBackground) {
		return DEFAULT_STYLE.deriveBackground(newBackground);
	}

	/**
	 * Clears the background and sets all four line styles to 0, but keeps the existing border
	 * colours, so only the line types are reset.
	 */
	public Style deriveBorderBackgroundNone() {
		return getInstance(null, format, frFont,
				0,
				border_top_color,
				0,
				border_bottom_color,
				0,
				border_left_color,
				0,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * Sets all four sides at once; every other attribute is carried over unchanged.
	 */
	public Style deriveBorder(int newBorder_top, Color newBorder_top_color,
							  int newBorder_bottom, Color newBorder_bottom_color,
							  int newBorder_left, Color newBorder_left_color,
							  int newBorder_right, Color newBorder_right_color) {
		return getInstance(background, format, frFont,
				newBorder_top,
				newBorder_top_color,
				newBorder_bottom,
				newBorder_bottom_color,
				newBorder_left,
				newBorder_left_color,
				newBorder_right,
				newBorder_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * Changes only the top side's line style and colour; the bottom, left and right variants below
	 * follow the same pattern for their own side.
	 */
	public Style deriveBorderTop(int newBorder_top, Color newBorder_top_color) {
		return getInstance(background, format, frFont,
				newBorder_top,
				newBorder_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}


	public Style deriveBorderBottom(int newBorder_bottom, Color newBorder_bottom_color) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				newBorder_bottom,
				newBorder_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	public Style deriveBorderLeft(int newBorder_left, Color newBorder_left_color) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				newBorder_left,
				newBorder_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}


	public Style deriveBorderRight(int newBorder_right, Color newBorder_right_color) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				newBorder_right,
				newBorder_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * Stores the raw code. equals compares the value after BaseUtils.getAlignment4Horizontal
	 * resolves it, and contentStyle2class turns the resolved 0 into tac and 4 into tar.
	 */
	public Style deriveHorizontalAlignment(int newHorizontal_alignment) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				newHorizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * The vertical codes read elsewhere in this class are 1 for top, 0 for centre and 3 for
	 * bottom.
	 */
	public Style deriveVerticalAlignment(int newVertical_alignment) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				newVertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * Takes one of the TEXTSTYLE_ constants; paintCellStyleString does its own font fitting only
	 * for the two ADJUSTFONT values.
	 */
	public Style deriveTextStyle(int newTextStyle) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				newTextStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	public Style deriveTextDirection(int newTextDirection) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				newTextDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	public Style deriveVerticalText(int newVerticalText) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				newVerticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * Narrowed to a short in the constructor. paintCellStyleString takes the rotated drawing path
	 * only when this is non-zero and the text is horizontal.
	 */
	public Style deriveRotation(int newRotation) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				newRotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * paintContent passes this code to CoreGraphHelper.changeImageLayout4Draw before drawing an
	 * image value.
	 */
	public Style deriveImageLayout(int newImageLayout) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				newImageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	public Style derivePadding(int newPaddingLeft, int newPaddingRight) {
		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				newPaddingLeft,
				newPaddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	public Style derivePaddingLeft(int newPaddingLeft) {

		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				newPaddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}
	public Style derivePaddingRight(int newPaddingRight) {

		return getInstance(background, format, frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				newPaddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * 段前间距
	 * @param spacingBefore 段前间距
	 * @return style
	 */
	public Style deriveSpacingBefore(int spacingBefore){
		// The parameter shadows the field of the same name, so the new value fills the
		// spacingBefore slot while spacingAfter and lineSpacing still read the fields.
		return getInstance(background,format,frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * 段后间距
	 * @param spacingAfter 段后间距
	 * @return style
	 */
	public Style deriveSpacingAfter(int spacingAfter){
		// As in deriveSpacingBefore, the parameter shadows its field, so only the spacingAfter
		// slot takes the new value.
		return getInstance(background,format,frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * 行距
	 * @param lineSpacing 行距
	 * @return style
	 */
	public Style deriveLineSpacing(int lineSpacing){
		// The lineSpacing parameter shadows the field and fills only that slot; the byte cast in
		// the constructor wraps values outside -128 to 127.
		return getInstance(background,format,frFont,
				border_top,
				border_top_color,
				border_bottom,
				border_bottom_color,
				border_left,
				border_left_color,
				border_right,
				border_right_color,
				horizontal_alignment,
				vertical_alignment,
				textStyle,
				verticalText,
				textDirection,
				rotation,
				imageLayout,
				paddingLeft,
				paddingRight,
				spacingBefore,
				spacingAfter,
				lineSpacing);
	}

	/**
	 * Writes only attributes that differ from their defaults, under short keys, so a style with
	 * all defaults and the default font gives an empty object. The font is skipped when it equals
	 * the current default font from FRContext.
	 */
	public JSONObject toJSONObject(Repository repo, Dimension imageSize) throws JSONException {
		JSONObject jo = new JSONObject();

		if (background != null){
			jo.put("background", background.toJSONObject(repo, imageSize));
		}
		if (frFont != null && !frFont.equals(FRContext.getDefaultValues().getFRFont())) {
			jo.put("font", frFont.toJSONObject(repo));
		}
		// Border data is omitted only when all four line styles are 0; colours on their own never
		// produce a border entry.
		if (!checkLeftRightTopBottom4b0()){
			jo.put("border", border2JSONObject());
		}
		if (horizontal_alignment != -1){
			jo.put("ha", horizontal_alignment);
		}
		if (vertical_alignment != 0){
			jo.put("va", vertical_alignment);
		}
		if (textStyle != TEXTSTYLE_WRAPTEXT){
			jo.put("ts", textStyle);
		}
		if (verticalText != HORIZONTALTEXT){
			jo.put("vt", verticalText);
		}
		if (textDirection != 0){
			jo.put("td", textDirection);
		}
		if (rotation != 0){
			jo.put("ro", rotation);
		}
		if (imageLayout != 1){
			jo.put("il", imageLayout);
		}
		if (paddingLeft != DEFAULT_PADDING){
			jo.put("pl", paddingLeft);
		}
		if (paddingRight != DEFAULT_PADDING){
			jo.put("pr", paddingRight);
		}
		if (spacingBefore != 0){
			jo.put("sb", spacingBefore);
		}
		if (spacingAfter != 0){
			jo.put("sa", spacingAfter);
		}
		if (lineSpacing != 0){
			jo.put("ls", lineSpacing);
		}
		return jo;
	}

	/**
	 * Falls back to the current default font and stores it in the field, so the first call on a
	 * style with a null font fixes which default that style keeps.
	 */
	public FRFont getFRFont() {
	    if (this.frFont == null) {
	    	this.frFont = FRContext.getDefaultValues().getFRFont();
		}
		return this.frFont;
	}

	public Format getFormat() {
		return format;
	}

	public com.fr.general.Background getBackground() {
		return background;
	}

	public int getBorderTop() {
		return border_top;
	}

	/**
	 * Converts the stored line style code into a width through GraphHelper.getLineStyleSize; the
	 * left and right variants do the same for their sides.
	 */
	public int getBorderTopWidth() {
		return GraphHelper.getLineStyleSize(this.getBorderTop());
	}

	public int getBorderLeft() {
		return border_left;
	}

	public int getBorderLeftWidth() {
		return GraphHelper.getLineStyleSize(this.getBorderLeft());
	}

	public int getBorderRightWidth() {
		return GraphHelper.getLineStyleSize(this.getBorderRight());
	}


	public int getBorderBottom() {
		return border_bottom;
	}

	public int getBorderRight() {
		return border_right;
	}

	public Color getBorderTopColor() {
		return border_top_color;
	}

	public Color getBorderLeftColor() {
		return border_left_color;
	}

	public Color getBorderBottomColor() {
		return border_bottom_color;
	}

	public Color getBorderRightColor() {
		return border_right_color;
	}

	public int getHorizontalAlignment() {
		return horizontal_alignment;
	}

	public int getVerticalAlignment() {
		return vertical_alignment;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public int getVerticalText() {
		return verticalText;
	}

	public int getTextDirection() {
		return textDirection;
	}

	public int getRotation() {
		return rotation;
	}

	public int getImageLayout() {
		return imageLayout;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public byte getSpacingBefore() {
		return spacingBefore;
	}

	public byte getSpacingAfter() {
		return spacingAfter;
	}

	public byte getLineSpacing() {
		return lineSpacing;
	}

	public String getContentClsCss() {
		return this.contentClsCss;
	}

	/**
	 * Recomputes the class list with horizontal alignment resolved against the given cell value.
	 * Any inline CSS goes into this style's own contentStyleCssMap, not into a new map.
	 */
	public String getContentClsCss(Object object) {
		return contentStyle2class(contentStyleCssMap, object);
	}

	/**
	 * Returns the instance's own map as filled by the constructor, so changes made through it are
	 * seen by every holder of this interned style.
	 */
	public Map getContentStyleCssMap() {
		return this.contentStyleCssMap;
	}

	public String getBorderClsCss() {
		return this.borderClsCss;
	}

	public Map getBorderStyleCssMap() {
		return this.borderStyleCssMap;
	}

	private String contentStyle2class(Map contentCssMap) {
		return contentStyle2class(contentCssMap, null);
	}


	/**
	 * 样式转换成css
	 * @param contentCssMap st
	 * @param object object
	 * @return sb
	 */
	private String contentStyle2class(Map contentCssMap, Object object) {
		// Builds a space-separated class list that always starts with fh. Every later token is
		// appended with a leading space, and the final trim removes any space left at the edges.
		StringBuffer sb = new StringBuffer();

		sb.append("fh");

		// Alignment is resolved through BaseUtils, with the object (null when called from the
		// constructor) letting it depend on the cell value; only the resolved codes 0 and 4 add a
		// class.
		int horizontal_alignment = BaseUtils.getAlignment4Horizontal(this, object);

		switch(horizontal_alignment) {
			case 0: {
				sb.append(" tac");
				break;
			}
			case 4: {
				sb.append(" tar");
				break;
			}
			default: break;
		}

		switch(vertical_alignment) {
			case 1: {
				sb.append(" vat");
				break;
			}
			case 3: {
				sb.append(" vab");
				break;
			}
			default : break;
		}

		// Wrapping and multi-line fitting both break words (bw); the two single-line styles get
		// nw.
		if (textStyle == TEXTSTYLE_WRAPTEXT || textStyle == TEXTSTYLE_MULTILINEADJUSTFONT){
			sb.append(" bw"); // use break-word style
		} else {
			sb.append(" nw");
		}

		FRFont font = this.getFRFont();
		if (font != null) {
			sb.append(font2Class(font, contentCssMap,this.lineSpacing));
		}

		int lit = paddingLeft;
		int rit = paddingRight;

		// Left padding of 2 or less becomes a class such as pl2 or pl0. Larger values become an
		// inline rule, e.g. 5 gives padding-left: 5pt.
		if (lit <= 2) {
			sb.append(" pl" + lit);
		} else {
			contentCssMap.put("padding-left", lit + "pt");
		}

		// Right padding works differently: exactly 2 adds nothing, below 2 gives a class such as
		// pr1, and above 2 gives an inline padding-right rule.
		if (rit < DEFAULT_PADDING) {
			sb.append(" pr" + rit);
		} else if (rit > DEFAULT_PADDING) {
			contentCssMap.put("padding-right", rit + "pt");
		}
		return sb.toString().trim();
	}

	private JSONObject border2JSONObject() throws JSONException {
		JSONObject borderJSON = new JSONObject();

		// Thin black lines on all four sides collapse into b1: true; otherwise each side is
		// written separately under t, l, b and r.
		if (checkLeftRightTopBottom4b1()) {
			borderJSON.put("b1", true);
		} else {
			border2JSONObject(borderJSON, border_top, border_top_color, "t");
			border2JSONObject(borderJSON, border_left, border_left_color, "l");
			border2JSONObject(borderJSON, border_bottom, border_bottom_color, "b");
			border2JSONObject(borderJSON, border_right, border_right_color, "r");
		}

		return borderJSON;
	}

	/**
	 * A thin black line is written as {w:1}. Other styles get a width, a colour only when not
	 * black, and a line token; a side is omitted when BaseUtils gives it zero width.
	 */
	private void border2JSONObject(JSONObject jo, byte border_style, Color border_color, String position) throws JSONException {
		if (border_style == 1 && ComparatorUtils.equals(border_color, Color.black)) {
			jo.put(position, new JSONObject().put("w", 1));
		}  else {
			int bw = BaseUtils.getBorderWidth(border_style);
			if (bw > 0) {
				JSONObject extra = new JSONObject();

				extra.put("w", bw);

				if (!ComparatorUtils.equals(border_color, Color.black)) {
					extra.put("c", StableUtils.javaColorToCSSColor(border_color));
				}

				extra.put("s", borderLine2String(border_style));

				jo.put(position, extra);
			}
		}
	}

	/**
	 * Short line-type tokens for the JSON s key; any code not listed, such as 3, falls back to
	 * dash.
	 */
	private String borderLine2String(int borderStyle) {
		switch (borderStyle) {
			case 1:
				return "t";
			case 2:
				return "m";
			case 5:
				return "tk";
			case 6:
				return "de";
			case 7:
				return "dt";
			case 9:
				return "dadt";
			case 11:
				return "ddd";
		}
		return "dash";
	}

	/**
	 * 边框转css
	 * @param borderCssMap
	 * @return sb
	 */
	private String border2Class(Map borderCssMap) {
		StringBuffer sb = new StringBuffer();

		// Shortcuts come first: b0 when no side has a line, b1 for four thin black sides.
		// Otherwise each side adds its own classes in the order right, bottom, left, top.
		if(checkLeftRightTopBottom4b0()) {
			sb.append(" b0");
			return sb.toString().trim();
		}

		if(checkLeftRightTopBottom4b1()) {
			sb.append(" b1");
			return sb.toString().trim();
		}

		visible_border_css(border_right, border_right_color, sb, borderCssMap, "r");
		visible_border_css(border_bottom, border_bottom_color, sb, borderCssMap, "b");
		visible_border_css(border_left, border_left_color, sb, borderCssMap, "l");
		visible_border_css(border_top, border_top_color, sb, borderCssMap, "t");

		return sb.toString().trim();
	}

	/**
	 * True only when all four line styles are 0; colours play no part.
	 */
	private boolean checkLeftRightTopBottom4b0() {
		return border_left  == 0 &&
				border_right == 0 &&
				border_top == 0 &&
				border_bottom == 0;
	}

	private boolean checkLeftRightTopBottom4b1() {
		return border_left == 1 &&
				border_right == 1 &&
				border_top == 1 &&
				border_bottom == 1 &&
				ComparatorUtils.equals(border_left_color, Color.black) &&
				ComparatorUtils.equals(border_right_color, Color.black) &&
				ComparatorUtils.equals(border_top_color, Color.black) &&
				ComparatorUtils.equals(border_bottom_color, Color.black);
	}

	/**
	 * A thin black side gets the b{pos}1 class and, when BaseUtils reports a positive width, also
	 * width, line-type and colour classes. For example, a black right side of style 5 gives brw
	 * plus its width, brss and brcb. Colours other than black go into the map under the side's
	 * colour property; a zero width gives b{pos}0.
	 */
	private static void visible_border_css(byte border_style, Color border_color, StringBuffer classBuf, Map borderCssMap, String border_position) {
		if (border_style == 1 && ComparatorUtils.equals(border_color, Color.black)) {
			classBuf.append(" b" + border_position + "1");
		}

		int bw = BaseUtils.getBorderWidth(border_style);

		if (bw > 0) {
			classBuf.append(" b" + border_position + "w" + bw);

			classBuf.append(" " + __border2Class( border_style, border_position));

			if (ComparatorUtils.equals(border_color, Color.black)) {
				classBuf.append(" b" + border_position + "cb");
			} else {
				borderCssMap.put(_position2Colorcss(border_position), StableUtils.javaColorToCSSColor(border_color));
			}
		} else {
			classBuf.append(" b" + border_position + "0");
		}
	}

	/**
	 * Positions other than r, b, l and t fall back to the shorthand border-color.
	 */
	private static String _position2Colorcss(String border_position) {
		if (ComparatorUtils.equals(border_position, "r")) {
			return "border-right-color";
		}

		if (ComparatorUtils.equals(border_position, "b")) {
			return "border-bottom-color";
		}

		if (ComparatorUtils.equals(border_position, "l")) {
			return "border-left-color";
		}

		if (ComparatorUtils.equals(border_position, "t")) {
			return "border-top-color";
		}

		return "border-color";
	}

	//多种线型共用同一个cls
	private static  String __border2Class(int borderStyle, String d) {
		// Several codes share a class: 1, 2 and 5 give ss, 6 gives sd, 7, 9 and 11 give sdo, and
		// every other code sda, so a right side of style 9 yields brsdo.
		switch(borderStyle) {
			case 1: return "b" + d + "ss";
			case 2: return "b" + d + "ss";
			case 5: return "b" + d + "ss";
			case 6: return "b" + d + "sd";
			case 7: return "b" + d + "sdo";
			case 9: return "b" + d + "sdo";
			case 11: return "b" + d + "sdo";
			default: return "b" + d + "sda";
		}
	}


	/**
	 * 字体转换成css
	 */
	private static String font2Class(Font font, Map cssMap, byte lineSpacing) {
		StringBuffer sb = new StringBuffer();

		if (font.isBold()) {
			sb.append(" fwb");
		}

		if (font.isItalic()) {
			sb.append(" fsi");
		}

		// Known families become their class token, except SimSun's fnss, which emits nothing;
		// unknown families go into an inline font-family rule.
		String fontName = font.getName();
		String cls = (String) getclsFontFamily().get(fontName);

		if (cls == null) {
			cssMap.put("font-family", fontName);
		} else {
			if (!ComparatorUtils.equals(cls, "fnss")) {
				sb.append(" " + cls);
			}
		}

		// Size 9 emits nothing. Sizes below 8 or above 26 become an inline rule such as 30.0pt.
		// Sizes in between are rounded by Utils.round5 and written with the dot replaced, so a
		// rounded 10.5 gives f10-5 and 12.0 gives f12-0.
		float size = font.getSize2D();
		if (size != N_SIZE) {
			if (size < MIN_SIZE || size > MAX_SIZE) {
				cssMap.put("font-size", font.getSize2D() + "pt");
			} else {
				size = Utils.round5(size);
				sb.append(" f" + String.valueOf(size).replace('.', '-'));
			}
		}

        // Line spacing is added to the font's metric height and the sum is scaled by 4/3 in
        // integer arithmetic. Height 12 plus spacing 3 gives 15 * 4 / 3 = 20px, while a sum of 14
        // gives 56 / 3 = 18px.
        if(lineSpacing != 0){
           FontMetrics cellFM = GraphHelper.getFontMetrics(font);
           cssMap.put("line-height", (cellFM.getHeight() + lineSpacing) * LINE_HEIGHT_FIX / LINE_HEIGHT_FIX2 + "px");
        }

        font2ClassOnFRFont(font, cssMap, sb);

		return sb.toString();
	}

	/*
	* 处理FRFont特有的样式
	 */
	private static void font2ClassOnFRFont(Font font, Map cssMap, StringBuffer sb){
		//处理文字特殊样式:删除线、下划线、上下标、阴影和颜色

		if(font instanceof FRFont){
			// Strikethrough and underline together use one combined class, tdstu; either one alone
			// uses tdst or tdu.
			if (((FRFont)font).isStrikethrough()) {
				if (((FRFont)font).getUnderline() != 0) {
					sb.append(" tdstu");
				} else {
					sb.append(" tdst");
				}
			} else {
				if (((FRFont)font).getUnderline() != 0) {
					sb.append(" tdu");
				}
			}

			// Subscript takes precedence; superscript is checked only when subscript is off.
			if (((FRFont)font).isSubscript()) {
				sb.append(" suber");
			} else if (((FRFont)font).isSuperscript()) {
				sb.append(" super");
			}
			//处理阴影样式
			if (((FRFont)font).isShadow()) {
				sb.append(" shadow");
			}

			Color color = ((FRFont)font).getForeground();

			// Black and null foregrounds emit nothing; any other colour becomes an inline color
			// rule.
			if (!ComparatorUtils.equals(color, Color.black) && color != null) {
				cssMap.put("color", StableUtils.javaColorToCSSColor(color));
			}

		}
	}

	@Override
	public int hashCode() {
	    // Combines the int attributes with XOR, so equal values in two fields cancel, e.g. top and
	    // bottom both 1 contribute nothing. Format is not mixed in, so styles that differ only in
	    // format hash alike and equals tells them apart.
	    int code = border_top ^ border_bottom ^ border_left ^ border_right ^
	            border_top_color.hashCode() ^ border_bottom_color.hashCode() ^ border_left_color.hashCode() ^ border_right_color.hashCode() ^
	            horizontal_alignment ^ imageLayout ^ verticalText ^ paddingLeft ^ paddingRight ^ rotation ^ textDirection ^ textStyle ^ vertical_alignment;

	    if (frFont != null) {
	        code ^= frFont.hashCode();
	    }

	    if (background != null) {
	        // The background folds its own part in through fixHashCode instead of a plain XOR.
	        code = background.fixHashCode(code);
	    }

	    // SpacingBefore SpacingAfter LineSpacing 不参与hashcode计算
	    return code;
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}

		if (!(object instanceof Style)) {
			return false;
		}

		Style newStyle = (Style) object;
		// Compares every attribute, format and the three spacing values included. Horizontal
		// alignment is compared after BaseUtils.getAlignment4Horizontal resolves it, not as the
		// stored code, and fonts are read through getFRFont, which first fills a null font with
		// the default.
		return (
				ComparatorUtils.equals(
						newStyle.getFormat(),
						this.getFormat()
				) &&
						ComparatorUtils.equals(
								newStyle.getFRFont(),
								this.getFRFont()
						) &&
						ComparatorUtils.equals(
								newStyle.getBackground(),
								this.getBackground()
						) &&
						newStyle.getBorderTop() == this.getBorderTop() &&
						newStyle.getBorderLeft() == this.getBorderLeft() &&
						newStyle.getBorderBottom() == this.getBorderBottom() &&
						newStyle.getBorderRight() == this.getBorderRight() &&
						ComparatorUtils.equals(
								newStyle.getBorderTopColor(),
								this.getBorderTopColor()
						) &&
						ComparatorUtils.equals(
								newStyle.getBorderLeftColor(),
								this.getBorderLeftColor()
						) &&
						ComparatorUtils.equals(
								newStyle.getBorderBottomColor(),
								this.getBorderBottomColor()
						) &&
						ComparatorUtils.equals(
								newStyle.getBorderRightColor(),
								this.getBorderRightColor()
						) &&
						BaseUtils.getAlignment4Horizontal(newStyle) == BaseUtils.getAlignment4Horizontal(this) &&
						newStyle.getVerticalAlignment() == this.getVerticalAlignment() &&
						newStyle.getTextStyle() == this.getTextStyle() &&
						newStyle.getVerticalText() == this.getVerticalText() &&
						newStyle.getTextDirection() == this.getTextDirection() &&
						newStyle.getRotation() == this.getRotation() &&
						newStyle.getImageLayout() == this.getImageLayout() &&
						newStyle.getPaddingLeft() == this.getPaddingLeft() &&
						newStyle.getPaddingRight() == this.getPaddingRight() &&
						newStyle.getSpacingBefore() == this.getSpacingBefore() &&
						newStyle.getSpacingAfter() == this.getSpacingAfter() &&
						newStyle.getLineSpacing() == this.getLineSpacing()
		);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns the same instance, since styles are shared through the intern table and derive
		// methods produce new objects instead of changing this one.
		return this;
	}

	/**
	 * Called by Java serialization after a Style is read. It swaps the read object for the
	 * interned equal instance, or interns it, so deserialized styles keep one instance per value;
	 * instances of subclasses are rejected with InvalidObjectException.
	 */
	protected Object readResolve() throws InvalidObjectException {
		if (getClass() != Style.class) {
			throw new InvalidObjectException("subclass didn't correctly implement readResolve");
		}

		Object res = initializeStyle.get(this);

		if (res == null) {
			res = this;
			initializeStyle.put(this, res);
		}

		return res;
	}

	/**
	 * 绘制内容
	 * @param g2d  画笔
	 * @param value    cell值
	 * @param style     格式属性
	 * @param width     宽
	 * @param height     高
	 * @param resolution 输出精度
	 */
	public static void paintContent(Graphics2D g2d, Object value, Style style, int width, int height, int resolution) {
		// Nothing is painted for a null value or a zero width or height.
		if (value == null || width == 0 || height == 0) {
			return;
		}

		if (style == null) {
			// Without a style, the default style with image layout 1 is used.
			style = DEFAULT_STYLE.deriveImageLayout(1);
		}

		// Formulas are unwrapped once to their result, which then takes the Painter, Image or text
		// route below.
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}

		if (value instanceof Painter) {
			((Painter) value).paint(g2d, width, height, resolution, style);
		} else if (value instanceof Image) {
			// value is image
			// 调整布局
			int imageLayout = CoreGraphHelper.changeImageLayout4Draw((Image) value, style.getImageLayout(), width, height);

			int defaultResolution = 96;
			// Ratio of output to screen resolution; for example, 192 gives 2.0, so a width of 100
			// becomes 50 logical units, which the scaled graphics draws back at 100 device pixels.
			double scale = (resolution * 1.0) / defaultResolution;//输出与屏幕比

			width = (int) (width / scale);
			height = (int) (height / scale);

			g2d.scale(scale, scale);

			GraphHelper.paintImage(g2d, width, height, (Image) value, imageLayout, style.getHorizontalAlignment(), style.getVerticalAlignment(), -1, -1);

			// Multiplies by 96 / resolution to undo the earlier scale, so later drawing on g2d is
			// not magnified.
			g2d.scale((defaultResolution * 1.0) / resolution, (defaultResolution * 1.0) / resolution);
		} else {
			// value is Object
			String text = valueToText(value, style.getFormat());

			paintCellStyleString(g2d, width, height, text, style, resolution);
		}
	}

	public static void paintContent(Graphics2D g2d, Object value, int resolution, Style style, Rectangle paintRectangle, Rectangle clipRectangle) {
		Shape oldClip = g2d.getClip();

		g2d.translate(paintRectangle.getX(), paintRectangle.getY());

		// The clip is applied after the translate, so clipRectangle is read relative to the paint
		// rectangle's origin; the translation and the old clip are restored afterwards.
		g2d.clip(clipRectangle);

		paintContent(g2d, value, style, paintRectangle.width, paintRectangle.height, resolution);

		g2d.translate(-paintRectangle.getX(), -paintRectangle.getY());

		g2d.setClip(oldClip);
	}

	/**
	 * 绘制背景
	 * @param g2d         画笔
	 * @param style        格式属性
	 * @param width        宽度(整数部分)
	 * @param height       高度(整数部分)
	 */
	public static void paintBackground(Graphics2D g2d, Style style, double width, double height) {
		if (style == null) {
			return;
		}

		Background background = style.getBackground();

		if (background != null) {
			// Tells the background its integer size before painting, truncating fractions, e.g.
			// 80.9 becomes 80.
			background.layoutDidChange((int) width, (int) height);

			background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
		}
	}

	/**
	 * 在裁剪范围内绘制背景
	 * @param g2d
	 * @param style
	 * @param rect1
	 * @param rect2
	 */
	public static void paintBackground(Graphics2D g2d, Style style, Rectangle rect1, Rectangle rect2) {
		if (style == null) {
			style = DEFAULT_STYLE;
		}

		Background background = style.getBackground();

		if (background != null) {
			// Paints at rect2's size, placed at rect2's origin shifted by rect1's origin.
			background.paint(g2d, new Rectangle(rect1.x + rect2.x, rect1.y + rect2.y, rect2.width, rect2.height));
		}
	}

	/**
	 * 绘制边框
	 * @param g2d   画笔
	 * @param style 格式属性
	 * @param width  宽度(整数部分)
	 * @param height 高度(整数部分)
	 */
	public static void paintBorder(Graphics2D g2d, Style style, double width, double height) {
		if (style == null) {
			return;
		}

		// Each line is extended by half the width of the lines it meets, using integer division,
		// so a 3-pixel side adds 1 pixel at each end and the corners are covered.
		double left = 0;
		double right = 0;

		if (style.getBorderLeft() != 0) {
			int borderLeftSize = GraphHelper.getLineStyleSize(style.getBorderLeft());

			left = (borderLeftSize / 2);
		}

		if (style.getBorderRight() != 0) {
			int borderRightSize = GraphHelper.getLineStyleSize(style.getBorderRight());

			right = (borderRightSize / 2);
		}

		double top = 0;
		double bottom = 0;

		if (style.getBorderTop() != 0) {
			int bSize = GraphHelper.getLineStyleSize(style.getBorderTop());
			top = (bSize / 2);
		}

		if (style.getBorderBottom() != 0) {
			int bSize = GraphHelper.getLineStyleSize(style.getBorderBottom());

			bottom = (bSize / 2);
		}

		// Sides are drawn top, left, bottom, right, so at a shared corner the colour of the later
		// side ends up on top.
		if (style.getBorderTop() != 0) {
			g2d.setPaint(style.getBorderTopColor());

			GraphHelper.drawLine(g2d, 0 - left, 0, width + right, 0, style.getBorderTop());
		}

		if (style.getBorderLeft() != 0) {
			g2d.setPaint(style.getBorderLeftColor());

			GraphHelper.drawLine(g2d, 0, 0 - top, 0, height + bottom, style.getBorderLeft());
		}

		if (style.getBorderBottom() != 0) {
			g2d.setPaint(style.getBorderBottomColor());

			GraphHelper.drawLine(g2d, 0 - left, height, width + right, height, style.getBorderBottom());
		}

		if (style.getBorderRight() != 0) {
			g2d.setPaint(style.getBorderRightColor());

			GraphHelper.drawLine(g2d, width, 0 - top, width, height + bottom, style.getBorderRight());
		}
	}

	/**
	 * 绘制边框
	 * @param g2d              画笔
	 * @param style            格式属性
	 * @param paintRectangle      绘制位置
	 * @param clipRectangle       绘制裁剪范围
	 */
	public static void paintBorder(Graphics2D g2d, Style style, Rectangle paintRectangle, Rectangle clipRectangle) {
		// An empty paint rectangle draws nothing and leaves the transform untouched.
		if (paintRectangle.width == 0 || paintRectangle.height == 0) {
			return;
		}

		g2d.translate(paintRectangle.getX(), paintRectangle.getY());

		Rectangle realPaintRect = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);

		// clipRectangle is in paint-rectangle coordinates; the borders are drawn around the
		// visible intersection, not around the full rectangle.
		if (clipRectangle != null) {
			realPaintRect = realPaintRect.intersection(clipRectangle);
		}

		g2d.translate(realPaintRect.getX(), realPaintRect.getY());

		if (style == null) {
			style = DEFAULT_STYLE;
		}

		paintBorder(g2d, style, realPaintRect.getWidth(), realPaintRect.getHeight());

		// Both translations are undone in reverse order, so the caller's transform is restored.
		g2d.translate(-realPaintRect.getX(), -realPaintRect.getY());

		g2d.translate(-paintRectangle.getX(), -paintRectangle.getY());
	}

	/**
	 * 按格式把值转换成文本
	 * @param value  值
	 * @param format 格式属性
	 * @return 返回字符串
	 */
	public static String valueToText(Object value, Format format) {
		// Without a format, the value is only converted with Utils.objectToString.
		if (format == null) {
			return Utils.objectToString(value);
		}

		Object valueToPaint = value;

		String text = null;

		// Infinite values short-circuit to the text that StableUtils.checkInfinity returns, before
		// any formatting is tried.
		String checkInfinity = StableUtils.checkInfinity(value);

		if (StringUtils.isNotEmpty(checkInfinity)) {
			return checkInfinity;
		}

		if (value != null) {
			if (value instanceof Formula) {
				Formula formula = (Formula)value;

				// 公式结果为空时返回空串
				if (StableUtils.isNull(formula.getResult())) {
					return "";
				}
				valueToPaint = formula.getResult();

			} else if (value instanceof Clob) {
				// sql结果是Clob时，字段值改为String类型
				valueToPaint = DataUtils.clob2String((Clob) value);
			}

			if (format != null) {
				// DateFormat and NumberFormat have dedicated helpers with their own fallbacks. Any
				// other Format is applied directly, and an exception falls back to plain string
				// conversion.
				if (format instanceof DateFormat) {
					text = valueInDateFormat(format, valueToPaint);
				} else if (format instanceof NumberFormat) {
					text = valueInNumberFormat(format, valueToPaint);
				} else {
					try {
						text = format.format(valueToPaint);
					} catch (Exception exp) {
						text = Utils.objectToString(valueToPaint);
					}
				}
			} else {
				text = Utils.objectToString(valueToPaint);
			}
		} else {
			// A null value with a format yields an empty string.
			text = "";
		}

		return text;
	}

	protected static String valueInNumberFormat(Format format, Object valueToPaint) {
		// Converts the value to a Number first; CoreDecimalFormat then formats with rounding mode
		// up and other formats format normally. Values that are not numbers and formatting
		// failures both end with the plain string.
		Number number = GeneralUtils.objectToNumber(valueToPaint, true);

		if (number != null) {
			try {
				if (format instanceof CoreDecimalFormat) {
					return ((CoreDecimalFormat) format).formatRoundingModeUp(number);
				} else {
					return format.format(number);
				}
			} catch (Exception exp) {
				// 格式化失败时直接转换成字符串
			}
		}

		return Utils.objectToString(valueToPaint);
	}

	private static String valueInDateFormat(Format format, Object valueToPaint) {
		String result = StringUtils.EMPTY;
		Date date2Format = null;
		if (format instanceof DateFormat) {
			try {
				// Parsing the value's text with the same format first lets strings already in that
				// pattern round-trip; failures are ignored and DateUtils.object2Date is tried
				// next.
				date2Format = ((DateFormat) format).parse(Utils.objectToString(valueToPaint));
			} catch (Exception ignore) {}
		}

		if (date2Format == null) {
			date2Format = DateUtils.object2Date(valueToPaint, true);
		}

		if (date2Format != null) {
			result = format.format(date2Format);
		} else {
			// 如果绑定的不是日期格式，则直接输出绑定的值
			result = Utils.objectToString(valueToPaint);
		}

		return result;
	}

	/**
	 * 绘制文字内容，文字的处理涉及到一些属性的处理，因此抽象出来一个方法
	 * @param g2d         画笔
	 * @param width   宽
	 * @param height  高
	 * @param text   文字内容
	 * @param style   格式属性
	 * @param resolution   屏幕分辨率
	 */
	public static void paintCellStyleString(Graphics2D g2d, int width, int height, String text, Style style, int resolution) {
		// Blank text paints nothing and leaves the caller's paint as it was.
		if (StringUtils.isBlank(text)) {
			return;
		}

		Paint oldPaint = g2d.getPaint();

		// 如果没有设置cellstyle 就默认为缺省的cellstyle
		if (style == null) {
			style = DEFAULT_STYLE;
		}

		// Font for this resolution, used below to split the text into lines for the fit-to-cell
		// styles.
		Font rfont = BaseUtils.getStyleFont(g2d, style, resolution);

		// Rotated horizontal text and every text style other than the two ADJUSTFONT ones are
		// drawn by BaseUtils; only the remaining cases reach the fitting code below.
		if (style.getRotation() != 0 && style.getVerticalText() == HORIZONTALTEXT) {
			BaseUtils.drawStringStyleInRotation(g2d, width, height, text, style, resolution);
		} else if(!(style.getTextStyle() == Style.TEXTSTYLE_SINGLELINEADJUSTFONT ||
				(style.getTextStyle() == Style.TEXTSTYLE_MULTILINEADJUSTFONT))) {
			BaseUtils.drawStringStyleInRotation(g2d, width, height, text, style, resolution);
		}else{

			List lineTextList = BaseUtils.getLineTextList(text, style, rfont, height, width);

			if(width <= 0 || lineTextList.isEmpty()){
				return;
			}

			int textAscent = g2d.getFontMetrics().getAscent();
			int textHeight = g2d.getFontMetrics().getHeight();
			int textY = 0;
			int textAllHeight = textHeight * lineTextList.size();
			double spacingBefore = PT.pt2pix(style.getSpacingBefore(),resolution);
			double spacingAfter = PT.pt2pix(style.getSpacingAfter(),resolution);
			double lineSpacing = PT.pt2pix(style.getLineSpacing(),resolution);
			// Spacing is converted from points to pixels at the given resolution, and line spacing
			// counts once per line. The compound assignment truncates the double sum back into the
			// int total.
			textAllHeight += spacingBefore+ spacingAfter + lineSpacing * lineTextList.size();
			//  文本Y坐标，垂直对齐
			//  * 1 顶端对齐
			//  * 0 居中对齐
			//  * 3 底部对齐
			if(style.getVerticalAlignment() == 1) {
				textY = 0;
			} else if(style.getVerticalAlignment() == 0) {
				// Centring applies only when the text fits; taller text stays at the top. For
				// example, height 100 and 3 lines of 15 with no spacing give (100 - 45) / 2 = 27.
				if (height > textAllHeight) {
					textY = (height - textAllHeight) / 2;
				}
			} else if(style.getVerticalAlignment() == 3)
			{
				// Bottom alignment goes negative when the text is taller than the cell.
				textY = height - textAllHeight;
			}

			//加上ascent,保证画一行信息时是在上边框的下方合适位置
			textY += textAscent;
			// _drawContentLineGroup recomputes textY for alignments 1, 0 and 3, so the value built
			// here is kept only for other vertical codes.
			textY += spacingBefore + lineSpacing;
			// 自动调整字体大小
			if (style.getTextStyle() == TEXTSTYLE_SINGLELINEADJUSTFONT) {

				// fontScale true keeps the font at the resolution-scaled size it was measured at.
				ContentLineGroup contentLineGroup = singleLineAdjustFont(style, lineTextList, width, height, g2d, resolution, true);
				_drawContentLineGroup(contentLineGroup, g2d, textY, height, width, BaseUtils.getAlignment4Horizontal(style, text));
			}else if (style.getTextStyle() == TEXTSTYLE_MULTILINEADJUSTFONT) {
				ContentLineGroup contentLineGroup = mulitiLineAdjustFont(style, lineTextList, width, height, g2d, resolution, true);
				_drawContentLineGroup(contentLineGroup, g2d, textY, height, width, BaseUtils.getAlignment4Horizontal(style, text));
			}
		}

		g2d.setPaint(oldPaint);

	}

	/**
	 * Draws each line of the group with the group's adjusted font, baseline to baseline, then
	 * restores the graphics' original font.
	 */
	private static void _drawContentLineGroup(ContentLineGroup contentLineGroup, Graphics2D g2d, int textY, int height, int width, int horizontalAlignment){
		Style style = contentLineGroup.style;

		// 自动调整字体大小
		Font oldFRFont = g2d.getFont();
		g2d.setFont(style.getFRFont());

		//垂直对齐: 1 顶端, 0 居中, 3 底部
		if(style.getVerticalAlignment() == 1) {
			textY = 0;
		} else if(style.getVerticalAlignment() == 0) {
			// Unlike the caller, centring here falls back to 0 when the lines are taller than the
			// cell.
			if (height > contentLineGroup.totalHeight()) {
				textY = (height - contentLineGroup.totalHeight()) / 2;
			} else {
				textY = 0;
			}
		} else if(style.getVerticalAlignment() == 3) {
			textY = height - contentLineGroup.totalHeight();
		}
		textY += g2d.getFontMetrics().getAscent();

		for (int i = 0; i < contentLineGroup.newLineTextList.size(); i++) {
			// Starts at the left padding. Codes other than 0, 2 and 4 keep this value, including
			// single-character lines under distributed alignment (6).
			double textX = style.getPaddingLeft();
			int textWidth = GraphHelper.getFontMetrics(style.getFRFont()).stringWidth((String) contentLineGroup.newLineTextList.get(i));
			//水平对齐方式: 2 左对齐, 0 居中, 4 右对齐
			if(horizontalAlignment == 2) {
				textX = style.getPaddingLeft();
			} else if(horizontalAlignment == 0) {
				//居中时:用width-textWidth计算出剩余的空白，除以2记为一侧需要放置的空格textX
				textX = (width - textWidth + style.getPaddingLeft() - style.getPaddingRight()) / 2.0;
			} else if(horizontalAlignment == 4) {
				//右对齐时,文字从右侧padding处向左放置
				textX = width - style.getPaddingRight() - textWidth;
			}

			// Distributed alignment spreads the characters so the last one ends at the right
			// padding. The spacing expression is all int and truncates: width 100, padding 2 and
			// 2, a last character 10 wide and 5 characters give 86 / 4 = 21.
			if(horizontalAlignment == 6 && ((String) contentLineGroup.newLineTextList.get(i)).length() > 1) {
				String lineText = (String)contentLineGroup.newLineTextList.get(i);
				//对齐方式为分散对齐时，最后一个字符的字宽不参与字符平均宽度的计算。
				double charSpace = (width - style.getPaddingLeft() - style.getPaddingRight() -
						g2d.getFontMetrics().charWidth(lineText.charAt(lineText.length() - 1)))
						/ (lineText.length() - 1);
				for (int charIndex = 0; charIndex < lineText.length(); charIndex++) {

					char tmpChar = lineText.charAt(charIndex);
					String tmpString = new String(new StringBuffer().append(tmpChar));
					// Each character starts a fixed step from the left padding, whatever the
					// widths of the characters before it.
					double charX = style.getPaddingLeft() + charIndex * charSpace;
					GraphHelper.drawString(g2d, tmpString, charX, textY);
				}

			}else{
				GraphHelper.drawString(g2d, (String) contentLineGroup.newLineTextList.get(i), textX, textY);
			}

			// Lines advance by the group's line height only; paragraph and line spacing are not
			// added here.
			textY += contentLineGroup.newTextHeight;
		}
		g2d.setFont(oldFRFont);
	}

	/**
	 * 缩小字体填充
	 * 缩小字体填充,对于较长的文本，调整字体大小，保持字体大小相同。
	 * @param style
	 * @param lineTextList
	 * @param width
	 * @param height
	 * @param g2d
	 * @param resolution
	 * @param fontScale
	 */
	private static ContentLineGroup singleLineAdjustFont(Style style, List lineTextList, int width, int height, Graphics2D g2d, int resolution, boolean fontScale) {

		// Applies the resolution first, so all measuring is done at output size.
		FRFont newFRFont = style.getFRFont().applyResolutionNP(resolution);
		FontMetrics oriFontMetrics = null;
		int maxTextWidth = 0;
		oriFontMetrics = GraphHelper.getFontMetrics(newFRFont);
		int maxTextHeight = oriFontMetrics.getHeight() * lineTextList.size();
		String examle_text = "";
		//查找最长的字符串
		for (int i = 0; i < lineTextList.size(); i++) {
			// Only the line that is widest at the starting size is kept, and only it is
			// re-measured while shrinking.
			if(oriFontMetrics.stringWidth((String) lineTextList.get(i)) > maxTextWidth) {
				examle_text = (String) lineTextList.get(i);
				maxTextWidth = oriFontMetrics.stringWidth((String) lineTextList.get(i));
			}
		}

		if(maxTextWidth > 0 || maxTextHeight > 0) {
			// Shrinks one point at a time until the widest line fits between the paddings and all
			// lines fit the height, or the size reaches 1. For example, a 120-wide line in a
			// 100-wide cell with padding 2 and 2 steps down to the first size where it is at most
			// 96.
			if (maxTextWidth > width - style.getPaddingLeft() - style.getPaddingRight() || maxTextHeight > height) {
				while(newFRFont.getSize() > 1) {
					newFRFont = newFRFont.applySize(newFRFont.getSize() - 1.0F);
					maxTextWidth = GraphHelper.getFontMetrics(newFRFont).stringWidth(examle_text);
					maxTextHeight = GraphHelper.getFontMetrics(newFRFont).getHeight()*lineTextList.size();
					if((maxTextWidth <= width - style.getPaddingLeft() - style.getPaddingRight())&&
							(maxTextHeight <= height)) {
						break;
					}
				}
			} else if (maxTextWidth < width - style.getPaddingLeft() - style.getPaddingRight() && maxTextHeight < height) {
			}
		}

		// With fontScale false, FRFont.convResolution converts the size back from the output
		// resolution, so modCellStyleString gets a style at design size.
		FRFont returnFont = style.getFRFont().applySize(
				fontScale ? newFRFont.getSize2D() : FRFont.convResolution(newFRFont.getSize2D(), resolution));

		// The line height comes from the shrunk resolution font, measured against g2d.
		return new ContentLineGroup(style.deriveFRFont(returnFont), lineTextList, GraphHelper.getFontMetrics(newFRFont, g2d).getHeight());
	}

	/**
	 * 多行缩小字体填充，按单元格宽度断行，调整字号使文本高度尽量填满单元格
	 * @param style
	 * @param lineTextList
	 * @param width
	 * @param height
	 * @param g2d
	 * @param resolution 分辨率
	 * @return 最新样式和内容
	 */
	private static ContentLineGroup mulitiLineAdjustFont(Style style, List lineTextList, int width, int height, Graphics2D g2d, int resolution, boolean fontScale) {

		FRFont newFRFont = style.getFRFont().applyResolutionNP(resolution);//获取样式中的Font

		List newLineTextList = new ArrayList();
		// Wrapping is done with DEFAULT_STYLE set to wrap text. The returned style is the caller's
		// with the adjusted font size, as in singleLineAdjustFont.
		Style tmpStyle = DEFAULT_STYLE;
		tmpStyle = tmpStyle.deriveTextStyle(TEXTSTYLE_WRAPTEXT);
		//相当于Style.TEXTSTYLE_WRAPTEXT的情况，按cell宽度来断行
		int newTextHeight = GraphHelper.getFontMetrics(newFRFont,g2d).getHeight();
		// Re-wraps every input line to the cell width at the current size; the result is what gets
		// drawn.
		newLineTextList = resovleLineTextListByStyle(newFRFont, lineTextList, tmpStyle, width);

		//总高度超出则逐级缩小字体，否则逐级放大字体直到再大就放不下
		if (newLineTextList.size() * newTextHeight > height) {
			while (newFRFont.getSize() > 1) {
				newFRFont = newFRFont.applySize(newFRFont.getSize() - 1.0F);
				newLineTextList = resovleLineTextListByStyle(newFRFont, lineTextList, tmpStyle, width);
				newTextHeight = GraphHelper.getFontMetrics(newFRFont,g2d).getHeight();
				if ((newLineTextList.size() * newTextHeight <= height)) {
					break;
				}
			}

		} else if (newLineTextList.size() * newTextHeight < height) {

			// Shorter than the cell: grow a point at a time up to MAX_FONT_SIZE, and step the
			// first size that overflows back by one and re-wrap. For example, with height 60 and 2
			// lines of 14, growth stops when, say, 3 lines of 21 give 63, and the previous size is
			// kept. Text exactly as tall as the cell is left unchanged.
			while (newFRFont.getSize() < MAX_FONT_SIZE) {
				// 放大后超出高度时退回上一个字号
				newFRFont = newFRFont.applySize(newFRFont.getSize() + 1.0F);
				newLineTextList = resovleLineTextListByStyle(newFRFont, lineTextList, tmpStyle, width);
				newTextHeight = GraphHelper.getFontMetrics(newFRFont,g2d).getHeight();
				if (newLineTextList.size() * newTextHeight > height) {
					newFRFont = newFRFont.applySize(newFRFont.getSize() - 1);
					newLineTextList = resovleLineTextListByStyle(newFRFont, lineTextList, tmpStyle, width);
					newTextHeight = GraphHelper.getFontMetrics(newFRFont,g2d).getHeight();
					break;
				}
			}
		}

		// Same size conversion as in singleLineAdjustFont; the returned lines are the re-wrapped
		// ones, not the input.
		FRFont returnFont = style.getFRFont().applySize(fontScale ? newFRFont.getSize2D() : FRFont.convResolution(newFRFont.getSize2D(),resolution));
		return new ContentLineGroup(style.deriveFRFont(returnFont), newLineTextList, newTextHeight);
	}

	//对文字进行分割处理
	private static List resovleLineTextListByStyle(Font font, List lineTextList, Style tmpStyle, int width) {
		// Flattens the wrapped pieces of every input line into one list, keeping their order.
		List newLineTextList = new ArrayList();
		for (int i = 0; i < lineTextList.size(); i++) {
			List tmpLineTextList = BaseUtils.getLineTextList((String) lineTextList.get(i), tmpStyle, font, width);
			for (int j = 0; j < tmpLineTextList.size(); j++) {
				newLineTextList.add(tmpLineTextList.get(j));
			}
		}
		return newLineTextList;
	}

	/**
	 * Works out the style actually used for a fit-to-cell text style without drawing anything. No
	 * graphics is passed, and fontScale is false, so the font size is converted back from the
	 * resolution; other text styles return the given style unchanged.
	 */
	public static Style modCellStyleString(int width, int height, String text, Style style, int resolution) {

		List lineTextList = BaseUtils.getLineTextList(text, style, null , height, width);

		// 根据字体大小/分辨率获取真实显示的style
		if (style.getTextStyle() ==  TEXTSTYLE_SINGLELINEADJUSTFONT) {

			style = singleLineAdjustFont(style, lineTextList, width, height, null, resolution, false).style;

		} else if (style.getTextStyle() == TEXTSTYLE_MULTILINEADJUSTFONT) {

			// Multi Line
			style = mulitiLineAdjustFont(style, lineTextList, width, height, null, resolution, false).style;
		}
		return style;
	}
}
