/*
 * Paints report cells and float elements onto a Graphics2D and measures cell text for layout.
 * paintGridCellContent first draws small coloured corner triangles for cell attributes, using
 * per-corner counters so that markers sharing a corner sit side by side, and then paints the
 * value. The float element paths paint background, content and border in that order.
 * getLineTextCount splits into non-wrapped and wrapped line counting, and
 * analyzeCellElementPreferredHeight multiplies that count by font metrics taken at 96 dpi;
 * getPreferredWidth measures the text width the same way. clipBlockValue picks the wrapped lines
 * that fall inside a visible block, and createFontAttributeMap keeps a static cache shared by all
 * callers.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.DataUtils;
import com.fr.data.condition.ListCondition;
import com.fr.form.ui.Widget;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.BarcodeAttr;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.cell.cellattr.core.ResultSubReport;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.painter.barcode.BarcodeException;
import com.fr.report.cell.painter.barcode.BarcodeImpl;
import com.fr.report.cell.painter.barcode.core.BarCodeUtils;
import com.fr.stable.CoreConstants;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.PT;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class PaintUtils {
    
    /**
     * Private constructor: the class only offers static helpers and is never instantiated.
     */
    private PaintUtils() {
    }

	//普通单元格内容绘制
	public static void paintGridCellContent(Graphics2D g2d, TemplateCellElement cell, int width, int height, int resolution) {
		// Each counter holds how many markers are already in that corner, and the next marker
		// shifts by CELL_MARK_SIZE times it; a helper returns true only when it actually drew, so
		// the counter grows only then.
		int leftUpCount = 0, rightUpCount = 0, leftDownCount = 0;
		// The highlight mark is drawn first, at the top-left origin, so a present mark that
		// follows gets count 1 and moves right; with both marks the triangles cover x 0..6 and
		// 6..12.
		if (paintHighlightGroupMarkWhenExsit(g2d, cell, leftUpCount)) {
			leftUpCount++;
		}
		if (paintPresentMarkWhenExsit(g2d, cell, leftUpCount)) {
			leftUpCount++;
		}
		if (paintPaginationMarkWhenExsit(g2d, cell, width, rightUpCount)) {
			rightUpCount++;
		}
		//控件提示图标
		paintWidgetMarkWhenExsit(g2d, cell, width, height);
		//展开单元格属性标示
		paintExpandMarkWhenExsit(g2d, cell);

		// Markers that depend on the value come after this null check, so a cell without a value
		// still shows its attribute markers but no content.
		Object value = cell.getValue();
		if (value == null) {
			return;
		}

		// The result mark shares the top-right corner with the pagination mark; after a pagination
		// mark rightUpCount is 1, and the result triangle spans x from width-13 to width-7.
		if (paintResultMarkWhenExsit(g2d, value, width, rightUpCount)) {
			rightUpCount++;
		}

		// The parameter mark is drawn before the condition mark, so when both apply the condition
		// triangle sits 6 px further right along the bottom edge.
		if (paintDSColumnParametermarkWhenExsit(g2d, value, height, leftDownCount)) {
			leftDownCount++;
		}

		if (paintDSColumnConditionmarkWhenExsit(g2d, value, height, leftDownCount)) {
			leftDownCount++;
		}

		// A formula is shown by its content text rather than by a computed result.
		if (value instanceof Formula) {
			value = ((Formula) value).getContent();
		}

		//子报表单元格绘制
		if (value instanceof ResultSubReport) {
			// A sub-report value is replaced by a bundled icon before painting.
			value = BaseUtils.readImage("/com/fr/base/images/report/painter/subReport.png");
			// The icon size is capped at 16x16, or at the cell size when the cell is smaller, and
			// placed by the style's horizontal and vertical alignment.
			GraphHelper.paintImage(g2d, width, height, (Image) value, 1, BaseUtils.getAlignment4Horizontal(cell.getStyle(), value), cell.getStyle().getVerticalAlignment(), width > 16 ? 16 : width, height > 16 ? 16 : height);
		} else {
			// Every other value type is rendered by the style's content painter.
			Style.paintContent(g2d, value, cell.getStyle(), width, height, resolution);
		}
	}

	/**
	 * 绘制条件属性标记
	 *
	 * @param g2d 2d图形对象
	 * @param cell 单元格
	 * @param left_up_count 绘制位置
	 *
	 * @return 是否绘制成功
	 **/
	private static boolean paintHighlightGroupMarkWhenExsit(Graphics2D g2d, TemplateCellElement cell, int left_up_count) {
		//highlightGroup
		if (cell.getHighlightGroup() != null && cell.getHighlightGroup().size() > 0) {
			// The current paint is saved and restored so that the marker colour does not leak into
			// the content painted afterwards.
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(CELL_HIGHT_LIGHT_MARK_COLOR);
			// Right triangle with its corner at the cell origin and 6 px legs along the top and
			// left edges.
			GeneralPath polyline =
					new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			polyline.moveTo(0, 0);
			polyline.lineTo(0, CELL_MARK_SIZE);
			polyline.lineTo(CELL_MARK_SIZE, 0);
			GraphHelper.fill(g2d, polyline);
			g2d.setPaint(oldPaint);
			return true;
		}
		return false;
	}

	/**
	 * 绘制形态标记
	 *
	 * @param g2d 2d图形对象
	 * @param cell 单元格
	 * @param left_up_count 绘制位置
	 *
	 * @return 是否绘制成功
	 **/
	private static boolean paintPresentMarkWhenExsit(Graphics2D g2d, TemplateCellElement cell, int left_up_count) {
		//Present
		if (cell.getPresent() != null) {
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(CELL_PRESENT_MARK_COLOR);
			GeneralPath polyline =
					new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			// The x offset is left_up_count * 6; with count 1 the vertices are (6,0), (6,6) and
			// (12,0).
			polyline.moveTo(0 + left_up_count * CELL_MARK_SIZE, 0);
			polyline.lineTo(0 + left_up_count * CELL_MARK_SIZE, CELL_MARK_SIZE);
			polyline.lineTo(CELL_MARK_SIZE + left_up_count * CELL_MARK_SIZE, 0);
			GraphHelper.fill(g2d, polyline);
			g2d.setPaint(oldPaint);
			return true;
		}
		return false;
	}

	/**
	 * 绘制分页符
	 *
	 * @param g2d 2d图形对象
	 * @param cell 单元格
	 * @param width 宽度
	 * @param ringt_up_count 绘制位置
	 *
	 * @return 是否绘制成功
	 **/
	private static boolean paintPaginationMarkWhenExsit(Graphics2D g2d, TemplateCellElement cell, int width, int ringt_up_count) {
		// The right-angle vertex sits at width-1 minus the offset, and the hypotenuse runs to the
		// left; for width 80 and count 0 the vertices are (79,0), (79,6) and (73,0).
		if (PaintUtils.isRightTopMarker(cell)) {
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(CELL_PAGINATION_MARK_COLOR);
			GeneralPath polyline =
					new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			polyline.moveTo(width - 1 - ringt_up_count * CELL_MARK_SIZE, 0);
			polyline.lineTo(width - 1 - ringt_up_count * CELL_MARK_SIZE, CELL_MARK_SIZE);
			polyline.lineTo(width - 1 - (ringt_up_count + 1) * CELL_MARK_SIZE, 0);
			GraphHelper.fill(g2d, polyline);
			g2d.setPaint(oldPaint);
			return true;
		}
		return false;
	}

	/**
	 * 是否为分页符
	 *
	 * @param cell 单元格
	 * @return 是否为分页符
	 **/
	private static boolean isRightTopMarker(TemplateCellElement cell) {
		// Any one of the four page-break flags marks the cell; a missing page attribute counts as
		// no break.
		return cell.getCellPageAttr() != null
				&& (cell.getCellPageAttr().isPageAfterColumn()
				|| cell.getCellPageAttr().isPageBeforeColumn()
				|| cell.getCellPageAttr().isPageAfterRow()
				|| cell.getCellPageAttr().isPageBeforeRow());
	}

	/**
	 * 绘制结果集标记
	 *
	 * @param g2d 2d图形对象
	 * @param value 值
	 * @param width 宽度
	 * @param ringt_up_count 绘制位置
	 *
	 * @return 是否绘制成功
	 **/
	private static boolean paintResultMarkWhenExsit(Graphics2D g2d, Object value, int width, int ringt_up_count) {
		// Only a DSColumn with a non-null result that differs from the fixed marker string gets
		// this triangle.
		if (value instanceof DSColumn && ((DSColumn) value).getResult() != null && !ComparatorUtils.equals(((DSColumn) value).getResult(), "$$$")) {
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(CELL_RESULT_MARK_COLOR);
			GeneralPath polyline =
					new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			polyline.moveTo(width - ringt_up_count * CELL_MARK_SIZE - 1, 0);
			polyline.lineTo(width - ringt_up_count * CELL_MARK_SIZE - 1, CELL_MARK_SIZE);
			polyline.lineTo(width - (ringt_up_count + 1) * CELL_MARK_SIZE - 1, 0);
			GraphHelper.fill(g2d, polyline);
			g2d.setPaint(oldPaint);
			return true;
		}
		return false;

	}

	/**
	 * 绘制控件标记
	 *
	 * @param g2d 2d图形对象
	 * @param cell 单元格
	 * @param width 宽度
	 * @param height 高度
	 *
	 **/
	private static void paintWidgetMarkWhenExsit(Graphics2D g2d, TemplateCellElement cell, int width, int height) {
		if (cell.getWidget() != null) {
			Widget widget = cell.getWidget();
			// The icon is chosen by the widget's class and must be an ImageIcon for this cast to
			// succeed.
			Image img = ((ImageIcon) ReportUtils.createWidgetIcon(widget.getClass())).getImage();
			// The icon is drawn at 67% opacity as a 15x15 image in the bottom-right corner of the
			// cell.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.67f));
			g2d.drawImage(img, width - 15, height - 15, 15, 15, null);
			// The composite is set to plain opaque SRC_OVER so that later drawing is not
			// translucent.
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		}
	}

	/**
	 * 扩展单元格属性标示
	 * x----->
	 * |\
	 * | \
	 * |  \
	 * | \/
	 * |
	 * y
	 *
	 * @param g2d 2d图形对象
	 * @param cell 单元格
	 *
	 **/
	private static void paintExpandMarkWhenExsit(Graphics2D g2d, TemplateCellElement cell) {


		// Direction 0 draws a downward arrow near the left edge: a shaft at x=2 from y 0 to 5
		// (UNIT_SIZE+1) with two head strokes. Direction 1 draws the same arrow rotated to point
		// right along y=2. Any other direction draws nothing.
		CellExpandAttr cellExpandAttr = cell.getCellExpandAttr();
		if (cellExpandAttr != null) {
			if (cellExpandAttr.getDirection() == 0) {
				Paint oldPaint = g2d.getPaint();
				g2d.setPaint(CELL_DIRECTION_MARK_COLOR);
				GraphHelper.drawLine(g2d, 2, 0, 2, UNIT_SIZE + 1);
				GraphHelper.drawLine(g2d, 2, UNIT_SIZE + 1, 0, 2);
				GraphHelper.drawLine(g2d, 2, UNIT_SIZE + 1, UNIT_SIZE, 2);
				g2d.setPaint(oldPaint);
			} else if (cellExpandAttr.getDirection() == 1) {
				Paint oldPaint = g2d.getPaint();
				g2d.setPaint(CELL_DIRECTION_MARK_COLOR);
				GraphHelper.drawLine(g2d, 0, 2, UNIT_SIZE + 1, 2);
				GraphHelper.drawLine(g2d, UNIT_SIZE + 1, 2, 2, 0);
				GraphHelper.drawLine(g2d, UNIT_SIZE + 1, 2, 2, UNIT_SIZE);
				g2d.setPaint(oldPaint);
			}
		}
	}

	/**
	 * 绘制条件标记
	 *
	 * @param g2d 2d图形对象
	 * @param value 值
	 * @param height 高度
	 * @param left_dowm_count 绘制位置
	 *
	 * @return 是否绘制成功
	 **/
	private static boolean paintDSColumnConditionmarkWhenExsit(Graphics2D g2d, Object value, int height, int left_dowm_count) {
		//condition
		if (value instanceof DSColumn && ((DSColumn) value).getCondition() != null &&
				(!(((DSColumn) value).getCondition() instanceof ListCondition) || ((ListCondition) ((DSColumn) value).getCondition()).getJoinConditionCount() != 0)) {
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(CELL_CONDITION_FILTER_MARK_COLOR);
			GeneralPath polyline =
					new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			// Triangle on the bottom edge with x0 = count * 6; for count 0 and height 20 the
			// vertices are (0,19), (7,19) and (0,12).
			polyline.moveTo(0 + left_dowm_count * CELL_MARK_SIZE, height - 1);
			polyline.lineTo((left_dowm_count + 1) * CELL_MARK_SIZE + 1, height - 1);
			polyline.lineTo(0 + left_dowm_count * CELL_MARK_SIZE, height - 1 - CELL_MARK_SIZE - 1);
			GraphHelper.fill(g2d, polyline);
			g2d.setPaint(oldPaint);
			return true;
		}
		return false;
	}

	/**
	 * 绘制参数标记
	 *
	 * @param g2d 2d图形对象
	 * @param value 值
	 * @param height 高度
	 * @param left_dowm_count 绘制位置
	 *
	 * @return 是否绘制成功
	 **/
	private static boolean paintDSColumnParametermarkWhenExsit(Graphics2D g2d, Object value, int height, int left_dowm_count) {
		//parameter
		if (value instanceof DSColumn && ((DSColumn) value).getParameters() != null && ((DSColumn) value).getParameters().length > 0) {
			// Drawn only when the parameter array is non-empty, with the same bottom-left triangle
			// geometry as the condition mark.
			Paint oldPaint = g2d.getPaint();
			g2d.setPaint(CELL_PARAMETER_FILTER_MARK_CONLR);
			GeneralPath polyline =
					new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			polyline.moveTo(0 + left_dowm_count * CELL_MARK_SIZE, height - 1);
			polyline.lineTo((left_dowm_count + 1) * CELL_MARK_SIZE + 1, height - 1);
			polyline.lineTo(0 + left_dowm_count * CELL_MARK_SIZE, height - 1 - CELL_MARK_SIZE - 1);
			GraphHelper.fill(g2d, polyline);
			g2d.setPaint(oldPaint);
			return true;
		}
		return false;
	}


	//浮动单元格绘制
	public static void paintFloatElement(Graphics2D g2d, FloatElement flotEl, int width, int height, int resolution) {
		// The background goes first and the border last, so the border stays on top of the
		// content.
		Style.paintBackground(g2d, flotEl.getStyle(), width, height);
		Object value = flotEl.getValue();
		if (value instanceof Formula) {
			value = ((Formula) value).getContent();
		}
		if (value instanceof Image) {
			// Image values are composed with the style's background into a new image before
			// painting.
			value = CellUtils.value2ImageWithBackground(value, resolution, flotEl.getStyle(), width, height);
		}
		Style.paintContent(g2d, value, flotEl.getStyle(), width, height, resolution);
		Style.paintBorder(g2d, flotEl.getStyle(), width, height);
	}

	/**
	 * 绘制浮动块
	 *
	 * @param g2d g2d
	 * @param flotEl     浮动元素
	 * @param paintRectangle  要绘制的区域
	 * @param clipRectangle   paintrectangle在原bounds中的大小
	 * @param resolution  分辨率
	 */
	public static void paintFloatElement(Graphics2D g2d,
			FloatElement flotEl,
			Rectangle paintRectangle,
			Rectangle clipRectangle,
			int resolution) {

		// The clipped variant passes the raw value through, without the Formula or Image
		// conversions of the sized variant, and forwards both rectangles to every Style call.
		Style.paintBackground(g2d, flotEl.getStyle(), paintRectangle, clipRectangle);
		Style.paintContent(g2d, flotEl.getValue(), resolution, flotEl.getStyle(), paintRectangle, clipRectangle);
		Style.paintBorder(g2d, flotEl.getStyle(), paintRectangle, clipRectangle);
	}

	/**
	 * 将HTML内容转换成图片后绘制
	 *
	 * @param g2d g2d
	 * @param value HTML文本
	 * @param resolution 分辨率
	 * @param style 样式
	 * @param paintRectangle 要绘制的区域
	 * @param clipRectangle paintrectangle在原bounds中的大小
	 */
	public static void paintHTMLContent(Graphics2D g2d, String value, int resolution, Style style,
			Rectangle paintRectangle, Rectangle clipRectangle) {

		// The HTML is rasterized to an image sized by paintRectangle at offset 0,0 and then
		// painted like any image content.
		Style.paintContent(g2d, createHTMLContentBufferedImage(value, paintRectangle, 0, 0),
				resolution, style, paintRectangle, clipRectangle);
	}


	/**
	 * 生成单元格内容的HTML标签
	 *
	 * @param pt painter
	 * @param repo repository
	 * @param width 宽度
	 * @param height 高度
	 * @param style 样式
	 * @param tag tag
	 */
	public static void paintTag(Painter pt, Repository repo, int width, int height, Style style,
			                    Tag tag) {

		// A chart painter emits its JSON config as a "widget" attribute for client-side rendering,
		// aligned to the top. Other painters are rasterized at the repository resolution and
		// embedded as an image tag.
		if (pt instanceof BaseChartPainter) {
			BaseChartPainter chartPainter = (BaseChartPainter) pt;
			tag.attr("widget", chartPainter.createJSONConfig(repo, width, height).toString());
			tag.css("vertical-align", "top");
		} else {
			Image img = CellUtils.value2Image(pt, repo.getResolution(), style, width, height);
			Dimension dim = new Dimension(width, height);
			tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(img, dim, repo));
		}
	}

	//把字符串的html标签转换成图片
	public static BufferedImage createHTMLContentBufferedImage(String value,
			Rectangle paintRectangle,
			int x,
			int y) {

		// Pure delegation to Html2ImageUtils with the same arguments.
		return Html2ImageUtils.createHTMLContentBufferedImage(value, paintRectangle, x, y);
	}

	/**
	 * 获得文本元素行数
	 *
	 * @param text 文本
	 * @param style 样式
	 * @param font 特别指定要某个字体
	 * @param paintWidth 宽度
	 *
	 * @return 行数
	 */
	public static int getLineTextCount(String text, Style style, Font font, double paintWidth, boolean isShowAsHtml) {
		// Rotated text is always counted as a single line.
		if (style.getRotation() != 0) {
			return 1;//如果单元格内容倾斜,一行显示内容
		}
		int count = 0;
		// A null font falls back to the style's font.
		if (font == null) {
			font = style.getFRFont();
		}
		FontMetrics fontMetrics = GraphHelper.getFontMetrics(font);
		char[] text_chars = text.toCharArray();
		// A non-zero text style counts only explicit breaks; style 0 wraps by the measured width
		// as well.
		if (style.getTextStyle() != 0) {
			return dealNotWrapTextCount(text_chars, count);
		} else {
			return dealWrapTextCount(text_chars, count, style, fontMetrics, paintWidth);
		}
	}

	/**
	 * 计算不换行文本显示的行数
	 *
	 * @param text_chars 字符数组
	 * @param count 总行数
	 *
	 * @return 总行数
	 **/
	private static int dealNotWrapTextCount(char[] text_chars, int count) {
		// remain_chars marks a line that has text but is not yet counted. Both a real newline and
		// a backslash followed by 'n' close a line. For example, a, b, backslash, n, c, d gives 2,
		// a trailing break gives no extra line, and empty text gives 0.
		boolean remain_chars = false;//是否还有剩余字符
		for (int t = 0; t < text_chars.length; t++) {
			//换行
			if (text_chars[t] == '\\') {
				if ((t + 1 < text_chars.length) && text_chars[t + 1] == 'n') {
					// Skips the 'n' so the two-character break is consumed as one.
					t++;
					count++;
					if (remain_chars) {
						remain_chars = false;
					}
					continue;
				} else if (!remain_chars) {
					// A backslash that is not followed by 'n' counts as ordinary text.
					remain_chars = true;
				}

				//也许本身就是xml换行符
			} else if (text_chars[t] == '\n') {
				count++;
				if (remain_chars) {
					remain_chars = false;
				}

				//什么都不换,程序换行,如果换行了,本身就表示字符串尾跟了个字母数字 目前逻辑是要加1的
			} else {
				if (!remain_chars) {
					remain_chars = true;
				}
			}
		}

		// The last line is counted only if text follows the final break.
		if (remain_chars) {
			count++;
		}
		return count;
	}

	/**
	 * 计算自动换行文本显示的行数
	 *
	 * @param text_chars 字符数组
	 * @param count 总行数
	 * @param style 样式
	 * @param fontMetrics 字体对象
	 * @param paintWidth 宽度
	 *
	 * @return 总行数
	 **/
	private static int dealWrapTextCount(char[] text_chars, int count, Style style, FontMetrics fontMetrics, double paintWidth) {

		// Usable width is paintWidth minus left padding, right padding (not subtracted when it is
		// exactly 2) and left border width; for example 100 - 3 - 4 - 1 = 92.
		double width = paintWidth - style.getPaddingLeft()
				- ((style.getPaddingRight() == 2) ? 0
				: style.getPaddingRight())
				- style.getBorderLeftWidth();

		//当前位置前的文本是否已占一定长度
		boolean remain_lineText = false;
		// lineTextWidth is the committed width of the current line, wordWidth the width of the run
		// still being built, and remain_lineText says whether the line already holds text.
		int lineTextWidth = 0, wordWidth = 0;
		int len = text_chars.length;
		for (int t = 0; t < len; t++) {
			// Consecutive letters or digits grow one word. When that word alone would exceed the
			// width, a non-empty line is closed first and then one more line is counted for the
			// word.
			if (t != 0 && BaseUtils.isNumOrLetter(text_chars[t])
					&& BaseUtils.isNumOrLetter(text_chars[t - 1])) {
				if (wordWidth + fontMetrics.charWidth(text_chars[t]) > width) {
					//判断行尾是否构成整词
					if (lineTextWidth > 0) {
						count++;
						remain_lineText = false;
						lineTextWidth = 0;
					}
					count++;
					wordWidth = 0;
				}
				wordWidth += fontMetrics.charWidth(text_chars[t]);
				continue;
			}
			//td数据中有可能是用户自动输入的换行符
			if (text_chars[t] != '\n' && !isLN(text_chars, t)) {
				//当前字符是\\,且下一个字符也是\\ (\\n的时候)
				if (text_chars[t] == '\\' && t + 1 < text_chars.length) {
					if (text_chars[t + 1] == '\\') {
						// A double backslash is consumed as one character.
						t++;
					}
				}
				//当前行长度累计
				if (lineTextWidth + wordWidth > width && remain_lineText) {
					count++;
					lineTextWidth = isPunctuationAtLineHead(t, text_chars) ?
							dealLineWidthWithPunctuation(t, text_chars, fontMetrics) : 0;
				}
				remain_lineText = true;
				lineTextWidth += wordWidth;
				// The current character starts the next run; it is committed when the next
				// non-word character arrives or at the end.
				wordWidth = fontMetrics.charWidth(text_chars[t]);
				//自动换行标志符
			} else {
				//换行标志符后的不是换行符的话都不看作换行符
				if (isLN(text_chars, t)) {
					// Skips the 'n' of a two-character break.
					t++;
				}
				//当前行长度累计
				if (lineTextWidth + wordWidth > width && remain_lineText) {
					// At a break, a pending run that overflows the line means a wrapped line plus
					// the broken line, hence 2.
					count += 2;
				} else {
					count++;
				}
				remain_lineText = false;
				lineTextWidth = 0;
				wordWidth = 0;
			}
		}
		//当前行长度累计
		if (lineTextWidth + wordWidth > width && remain_lineText) {
			count += 2;
		} else {
			count++;
		}
		return count;
	}

	/**
	 * 判断标点符号构成的词是否在一行的首位位置
	 *
	 * @param t 长度循环变量
	 * @param text_chars 字符数组
	 *
	 * @return 是否在一行的首位位置
	 **/
	private static boolean isPunctuationAtLineHead(int t, char[] text_chars) {
		// True when the previous character, at index 2 or later, is punctuation.
		if (t > 1 && BaseUtils.isPunctuation(text_chars[t - 1])) {
			return true;
		}
		return false;
	}


	/**
	 * 标点构成的词将在下一行显示,缩短本行宽度
	 *
	 * @param t 长度循环变量
	 * @param text_chars 字符数组
	 * @param fontMetrics 字体对象
	 *
	 * @return 缩短的长度
	 **/
	private static int dealLineWidthWithPunctuation(int t, char[] text_chars, FontMetrics fontMetrics) {
		// Walks back from t-2 and sums widths through the run of punctuation. It also adds the
		// first non-punctuation character, which stops the loop.
		if (t < 2) {
			return 0;
		}
		int lineWidth = 0;
		for (int index = t - 2; index >= 0; index--) {
			lineWidth += fontMetrics.charWidth(text_chars[index]);
			//在一行首位处,把最开始判断的那个字符也加上去
			if (!BaseUtils.isPunctuation(text_chars[index])) {
				break;
			}
		}
		return lineWidth;
	}

	/**
	 * 是否为自动换行标志符.
	 *
	 * @param text_chars 字符数组
	 * @param t 计算到的位置
	 *
	 * @return 是否为自动换行标志符.
	 **/
	private static boolean isLN(char[] text_chars, int t) {
		// Matches backslash followed by 'n'; the bounds check keeps a trailing backslash from
		// reading past the array.
		return text_chars[t] == '\\' && (t + 1 < text_chars.length) && text_chars[t + 1] == 'n';
	}

	/**
	 * 计算单元格的建议宽度
	 *
	 * @param cell  单元格
	 * @param height  高度
	 *
	 * @return  建议的宽度
	 **/
	public static UNIT getPreferredWidth(CellElement cell, UNIT height) {
		// A null cell has zero preferred width.
		if (cell == null) {
			return UNIT.ZERO;
		}

		Object value = cell.getShowValue();
		// A formula contributes its result, or empty text if it has not been evaluated yet.
		if (value instanceof Formula) {
			if (((Formula) value).getResult() != null) {
				value = ((Formula) value).getResult();
			} else {
				value = "";
			}
		}

		Style style = cell.getStyle();
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}

		// A missing GUI attribute is replaced by a default instance, so the show-as flags read
		// their defaults.
		CellGUIAttr cg = cell.getCellGUIAttr() == null ? (new CellGUIAttr()) : cell.getCellGUIAttr();

		// 需要考虑图片类型
		value = Utils.resolveOtherValue(value, cg.isShowAsImage());

		String text = Style.valueToText(value, style.getFormat());
		FRFont frFont = style.getFRFont();
		// Metrics are taken at 96 dpi to match the pixel-to-unit conversion below.
		FontMetrics cellFM = GraphHelper.getFontMetrics(frFont.applyResolutionNP(96));
		UNIT padding = new PT(style.getPaddingLeft() + style.getPaddingRight());

		// htmlWidth
		if (cg.isShowAsHTML()) {
			// HTML width comes from the HTML renderer, and padding is not added here.
			return Html2ImageUtils.getHtmlWidth(text, height);
		}

		// Text pixel width plus 4 px, converted at 96 dpi, plus left and right padding in points;
		// 50 px of text gives 54 px plus the padding.
		return FU.valueOfPix(cellFM.stringWidth(text) + 4, 96).add(padding);
	}

	/**
	 * Normalises the cell value the same way as getPreferredWidth, then measures it either as HTML
	 * or as plain text that wraps to paintWidth.
	 */
	public static UNIT analyzeCellElementPreferredHeight(CellElement cellElement, UNIT paintWidth) {
		Object value = cellElement.getShowValue();
		Style style = cellElement.getStyle();

		if (value instanceof Formula) {
			if (((Formula) value).getResult() != null) {
				value = ((Formula) value).getResult();
			} else {
				value = "";
			}
		}

		CellGUIAttr cg = cellElement.getCellGUIAttr() == null ? (new CellGUIAttr()) : cellElement.getCellGUIAttr();

		// Strings and Integers go straight to formatting; other values are resolved through
		// DataUtils with the cell's show-as flags.
		if (!(value instanceof String) && !(value instanceof Integer)) {
			value = DataUtils.resolveOtherValue(value, cg.isShowAsImage(), cg.isShowAsDownload(), null, true);
		}

		String text = Style.valueToText(value, style.getFormat());

		if (cg.isShowAsHTML()) {
			return Html2ImageUtils.getHtmlHeight(text, paintWidth);
		}

		// HTML has already returned above, so the flag passed here is always false.
		return analyzeCellElementPreferredHeight(text, style, paintWidth, cg.isShowAsHTML());
	}

	/*
	 * 计算单元格偏好的高度.
	 *
	 * @param text     文本
	 * @param style     样式
	 * @param paintWidth  画的宽度
	 *
	 * @return  偏好的高度
	 */
	private static UNIT analyzeCellElementPreferredHeight(String text, Style style, UNIT paintWidth, boolean isShowAsHtml) {
		// A null style falls back to the default style.
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}
		if (text == null || text.length() <= 0) {
			// Empty text needs no height.
			return PT.valueOf(0.0F);
		} else if (style.getRotation() != 0) {
			// Rotated text uses the height of its rotated bounding box, with the angle negated.
			return PT.valueOf((float) GraphHelper.stringDimensionWithRotation(text, style.getFRFont(), -style.getRotation(), CoreConstants.DEFAULT_FRC).getHeight());
		}

		// The font is resized to its shown size at 96 dpi so the metrics match the pixel width
		// used for wrapping.
		Font rfont = style.getFRFont().applySize(style.getFRFont().getShowSize(96));
		int h_count = getLineTextCount(text, style, rfont, paintWidth.toPixD(96), isShowAsHtml);
		FontMetrics cellFM = GraphHelper.getFontMetrics(rfont);
		int textHeight = cellFM.getHeight();

		// Spacing before and after plus line spacing per line are in points; the font line height
		// times the line count is in pixels at 96 dpi. For 3 lines of 16 px with spacings 2, 2 and
		// 1 this is PT 7 plus 48 px.
		return PT.valueOf(style.getSpacingAfter() + style.getSpacingBefore() +
				style.getLineSpacing() * h_count).add(FU.valueOfPix(textHeight * h_count, 96));
	}

	/**
	 * 多行显示的时候ie,需要分页看见的显示不同的内容，所以会有这个方法
	 * @param value
	 * @param style
	 * @param primitiveArea
	 * @param blockArea
	 * @param resolution
	 * @return
	 */
	public static String clipBlockValue(Object value, Style style, Rectangle primitiveArea,
			Rectangle blockArea, int resolution) {
		// Null has no clipped text.
		if (value == null) {
			return null;
		}
		if (value instanceof Formula) {
			// After this step the value must be a String because of the cast below.
			value = ((Formula) value).getResult();
		}
		List linelist = new ArrayList();
		String text = "";
		int startY = 0, endY = 0, startX = 0, endX = 0;
		// A block that lies fully above or below the area yields null. Otherwise startY and endY
		// are clamped to the area; for area height 100 and block y -20 with height 50, they become
		// 0 and 30.
		if (blockArea.y >= primitiveArea.height || blockArea.y + blockArea.height <= 0) {
			return null;
		} else {
			startY = blockArea.y > 0 ? blockArea.y : 0;
			endY = blockArea.y + blockArea.height < primitiveArea.height ? blockArea.y + blockArea.height : primitiveArea.height;
		}
		// The same rejection applies horizontally, for a block that lies fully left or right of
		// the area.
		if (blockArea.x >= primitiveArea.width || blockArea.x + blockArea.width <= 0) {
			return null;
		} else {
			startX = blockArea.x > 0 ? blockArea.x : 0;
			endX = blockArea.x + blockArea.width < primitiveArea.width ? blockArea.x + blockArea.width : primitiveArea.width;
		}
		Font rfont = style.getFRFont().applyResolutionNP(resolution);
		// Text is wrapped at the full area width, so line breaks match the unclipped rendering.
		linelist = BaseUtils.getLineTextList((String) value, style, rfont, primitiveArea.width);
		if (linelist.isEmpty()) {
			return null;
		}
		double spacingBefore = PT.pt2pix(style.getSpacingBefore(), resolution);
		double spacingAfter = PT.pt2pix(style.getSpacingAfter(), resolution);
		double lineSpacing = PT.pt2pix(style.getLineSpacing(), resolution);
		// Pixel line height is the line spacing plus the font's height at the given resolution.
		double lineheight = lineSpacing + GraphHelper.getFontMetrics(style.getFRFont().applyResolutionNP(resolution)).getHeight();
		int textAllHeight = (int) (lineheight * linelist.size() + spacingBefore + spacingAfter);
		int textStartY = (int) spacingBefore;
		// With vertical alignment 3, the text start moves down by the area height minus the total
		// text height.
		if (style.getVerticalAlignment() == 3) {
			textStartY += primitiveArea.height - textAllHeight;
		}
		// A block that does not overlap the text lines yields null.
		if (endY <= textStartY || startY >= textStartY + lineheight * linelist.size()) {
			return null;
		}
		// Selected lines are joined without separators.
		int linestart = getLineStart(linelist, lineheight, textStartY, startY);
		int lineend = getLineEnd(linelist, lineheight, endY, textStartY);
		for (int i = linestart; i <= lineend; i++) {
			text += linelist.get(i);
		}
		return text;
	}

	private static int getLineStart(List linelist, double lineheight, int textStartY, int startY) {
		int linestart = 0;
		for (int i = 0; i < linelist.size(); i++) {
			if (textStartY + lineheight * i <= startY && textStartY + lineheight * (i + 1) > startY) {
				if (startY - textStartY - lineheight * i > lineheight / 2) {
					linestart = i + 1;
				} else {
					linestart = i;
				}
			}
		}
		return linestart;
	}

	private static int getLineEnd(List linelist, double lineheight, int endY, int textStartY) {
		int lineend = linelist.size() - 1;
		for (int i = 0; i < linelist.size(); i++) {
			if (textStartY + lineheight * i < endY && textStartY + lineheight * (i + 1) >= endY) {
				if (endY - textStartY - lineheight * i >= lineheight / 2) {
					lineend = i;
				} else {
					lineend = i - 1;
				}
			}
		}
		return lineend;
	}

	public static void paintBarcode(Graphics2D g2d, int width, int height, String text, Style style, BarcodeAttr barcodeAttr) {
		BarcodeImpl barcodeImpl = null;
		try {
			// If building from the attribute and text fails, a default attribute with null text is
			// tried. If that also fails, the error is logged and nothing is painted.
			barcodeImpl = BarCodeUtils.getBarcodeImpl(barcodeAttr, text);
		} catch (BarcodeException exp) {
			try {
				barcodeImpl = BarCodeUtils.getBarcodeImpl(new BarcodeAttr(), null);
			} catch (BarcodeException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				return;
			}
		}
		// The style's font and its colour become the barcode font and foreground. Only a colour
		// background is applied; other backgrounds are ignored.
		if (style.getFRFont() != null) {
			barcodeImpl.setFont(style.getFRFont());
			barcodeImpl.setForeground(style.getFRFont().getForeground());
		}
		Background background = style.getBackground();
		if (background != null && background instanceof ColorBackground) {
			barcodeImpl.setBackground(((ColorBackground) background).getColor());
		}
		//设定条形码在单元格中的居中显示位置
		int pointX = (width - barcodeImpl.getWidth()) / 2;
		int pointY = (height - barcodeImpl.getHeight()) / 2;

		barcodeImpl.draw(g2d, pointX, pointY);
	}

	/**
	 * Cache of attribute maps keyed by Font, shared by all callers of createFontAttributeMap;
	 * Hashtable synchronises each single get and put.
	 */
	private static Hashtable fontAttributeMapCache = new Hashtable();
	
	  /**
     * 将Font转换成MAP
     * @param font 字体
     * @return Map
     */
    public static Map createFontAttributeMap(Font font) {
        // On a miss, the font's own attribute map is stored and returned.
        Map returnFontAttributeMap = (Map) fontAttributeMapCache.get(font);
        if (returnFontAttributeMap == null) {
            returnFontAttributeMap = font.getAttributes();
            fontAttributeMapCache.put(font, returnFontAttributeMap);
        }

        if (font instanceof FRFont) {
            FRFont frFont = (FRFont) font;
            if (frFont.isStrikethrough()) {
                // Strikethrough is written into the cached map itself, so it stays in place for
                // later lookups of an equal font.
                returnFontAttributeMap.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
            }
        }
        return returnFontAttributeMap;
    }
	//以下是各种常量
	private static final int UNIT_SIZE = 4;

	/**
	 * Leg length in pixels of each corner triangle, and also the shift applied per stacked marker.
	 */
	public static final int CELL_MARK_SIZE = 6;
	/**
	 * Fill colours of the corner markers, one per marker kind; the direction arrow uses gray.
	 */
	public static final Color CELL_HIGHT_LIGHT_MARK_COLOR = new Color(255, 0, 55);
	public static final Color CELL_PRESENT_MARK_COLOR = new Color(0, 255, 200);
	public static final Color CELL_PAGINATION_MARK_COLOR = new Color(55, 255, 0);
	public static final Color CELL_RESULT_MARK_COLOR = new Color(200, 0, 255);
	public static final Color CELL_CONDITION_FILTER_MARK_COLOR = new Color(255, 200, 0);
	public static final Color CELL_PARAMETER_FILTER_MARK_CONLR = new Color(0, 55, 255);
	public static final Color CELL_DIRECTION_MARK_COLOR = Color.gray;
}
