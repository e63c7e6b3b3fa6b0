/*
 * Static chart helpers that wrap label text by measured width, turn formulas and dates into
 * numbers, serialize GeneralPath segments to JSON or a delimited string, build per-series colors,
 * encode backgrounds, images and formats for web or mobile output, and rasterize shapes. The
 * methods keep no state and share only the constants below. date2Int and long2Date use the same
 * unit codes (6 seconds, 5 minutes, 4 hours, anything else days), counted from the base date
 * DateUtils.createDate(1970, 1, 1). background2JS hands image-bearing backgrounds to image2JS,
 * which picks an encoding from the repository's device and browser; for IE it calls addImageAsEmb,
 * which stores the PNG in AttachmentSource and returns its id.
 */
package com.fr.chart.base;

import com.fr.base.Base64;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TextFormat;
import com.fr.base.Utils;
import com.fr.base.background.ImageBackground;
import com.fr.base.background.PatternBackground;
import com.fr.base.background.TextureBackground;
import com.fr.cache.Attachment;
import com.fr.cache.AttachmentSource;
import com.fr.general.Background;
import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.core.UUID;
import com.fr.stable.web.Repository;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChartBaseUtils {

    /**
     * Unit code that makes getTwoDateLength and long2Date count seconds; formula2Number uses it so
     * that date results become seconds.
     */
    private static final int SECOND_TYPE = 6;//精确到秒数

    /**
     * Factor applied to saturation in saturationDown, so a saturation of 0.5 becomes 0.15.
     */
    private static final double BAOHE = 0.3;

    /**
     * Span of the alpha drop in createColorsWithAlpha and of the brightness drop for gray colors
     * in getSaturationSeriesColor.
     */
    private static final double GAP = 0.8;

    /**
     * Starting brightness for gray colors, and span of the saturation drop for other colors, in
     * getSaturationSeriesColor.
     */
    private static final double MORE_BAO = 0.9;

    /**
     * 图表元素的圆角统一为10
     */
    private static final double CHART_BOUNDER = 10;

    /**
     * 按标签宽度给文字自动换行, maxWidth由传入
     *
     * @param labelString String传入的文字
     * @param textAttr    TextAttr传入的文字属性,如fontsize
     * @param resolution  int 分辨率
     * @param maxWidth    double 标签宽度
     */
    public static String dealLabelStringAutoWrap(String labelString, TextAttr textAttr, int resolution, double maxWidth) {
        // Greedy wrap: after each character, the pending chunk plus a trailing space is measured.
        // Once it is wider than maxWidth, the chunk is flushed with a newline, so the character
        // that overflowed stays on the line it widened. A backslash never triggers a break. Empty
        // input returns an empty string.
        StringBuffer splitString = new StringBuffer();
        StringBuffer tmpString = new StringBuffer();
        int length = labelString.length();
        for (int i = 0; i < length; i++) {
            char letter = labelString.charAt(i);
            tmpString.append(letter);
            Dimension2D dim = GlyphUtils.calculateTextDimensionWithNoRotation(tmpString + " ", textAttr, resolution);
            if (dim.getWidth() > maxWidth && letter != '\\') {
                splitString.append(tmpString + "\n");
                tmpString.delete(0, tmpString.length());
            }
        }
        // Characters left after the last break form the final line.
        splitString.append(tmpString);

        return Utils.objectToString(splitString);
    }

    /**
     * 公式转数字
     *
     * @param formula Formula
     */
    public static Number formula2Number(Formula formula) {
        if (formula == null) {
            return null;
        }

        // An evaluated result takes precedence over the formula text.
        if (formula.getResult() != null) {
            String resultString = Utils.objectToString(formula.getResult());
            Number number = Utils.string2Number(resultString);
            // If the result text is not numeric but parses as a date, it is returned as seconds
            // from the base date, boxed as a Double. If it is neither, null is returned.
            if (number == null) {
                Date date = DateUtils.string2Date(resultString, true);
                if (date != null) {
                    return Double.valueOf(date2Int(date, SECOND_TYPE));
                }
            }
            return number;
        } else {
            // With no result, a leading "=" is stripped and the rest is parsed, so "=12" yields
            // 12.
            String content = formula.getContent();
            if (content.startsWith("=")) {
                content = content.substring(1);
            }
            return Utils.string2Number(content);
        }
    }

    /**
     * GeneralPath变成JS数据
     */
    public static JSONObject generalPath2JS(GeneralPath path) throws JSONException {
        // Builds four parallel arrays with one entry per segment: the end point in x and y, the
        // PathIterator type code, and the control points in ctrl. The identity transform leaves
        // coordinates unchanged.
        JSONObject js = new JSONObject();
        JSONArray x = new JSONArray();
        JSONArray y = new JSONArray();
        JSONArray types = new JSONArray();
        JSONArray ctrls = new JSONArray();
        double[] coords = new double[6];
        int type = -1;
        for (PathIterator pi = path.getPathIterator(new AffineTransform()); !pi.isDone(); pi.next()) {
            type = pi.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                x.put(coords[0]);
                y.put(coords[1]);
                types.put(type);
                ctrls.put("");
            } else if (type == PathIterator.SEG_CLOSE) {
                // SEG_CLOSE has no coordinates; the zero placeholders keep the four arrays
                // aligned.
                x.put(0);
                y.put(0);
                types.put(type);
                ctrls.put("");
            } else if (type == PathIterator.SEG_QUADTO) {
                // For a quadratic segment, coords[0..1] is the control point and coords[2..3] is
                // the end point.
                x.put(coords[2]);
                y.put(coords[3]);
                types.put(type);

                JSONObject ctrl = new JSONObject();
                ctrl.put("x", coords[0]);
                ctrl.put("y", coords[1]);
                ctrls.put(ctrl);
            } else if (type == PathIterator.SEG_CUBICTO) {
                // For a cubic segment, the end point is in coords[4..5] and the two control points
                // come first.
                x.put(coords[4]);
                y.put(coords[5]);
                types.put(type);

                JSONObject ctrl = new JSONObject();
                ctrl.put("x0", coords[0]);
                ctrl.put("y0", coords[1]);

                ctrl.put("x1", coords[2]);
                ctrl.put("y1", coords[3]);
                ctrls.put(ctrl);
            }
        }
        js.put("x", x);
        js.put("y", y);
        js.put("type", types);
        js.put("ctrl", ctrls);
        return js;
    }

    /**
     * Makes the same per-segment walk as generalPath2JS, but into four strings. Each entry ends in
     * "_" and the sections are joined by "_pt_". Example: moveTo(1,2) followed by a close gives
     * "1.0_0__pt_2.0_0__pt_0_4__pt_ __". A move or line adds a space to ctrl, while a close adds
     * nothing before the underscore.
     */
    public static String generalPath2Android(GeneralPath path) {
        String x = "";
        String y = "";
        String types = "";
        String ctrls = "";
        String value = "_";
        double[] coords = new double[6];
        int type = -1;

        for (PathIterator pi = path.getPathIterator(new AffineTransform()); !pi.isDone(); pi.next()) {
            type = pi.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                x += coords[0] + value;
                y += coords[1] + value;
                types += type + value;
                ctrls += " " + value;
            } else if (type == PathIterator.SEG_CLOSE) {
                x += 0 + value;
                y += 0 + value;
                types += type + value;
                ctrls += "" + value;
            } else if (type == PathIterator.SEG_QUADTO) {
                x += coords[2] + value;
                y += coords[3] + value;
                types += type + value;
                ctrls += coords[0] + "qt" + coords[1] + value;
            } else if (type == PathIterator.SEG_CUBICTO) {
                x += coords[4] + value;
                y += coords[5] + value;
                types += type + value;
                ctrls += coords[0] + "ct" + coords[1] + "ct"
                        + coords[2] + "ct" + coords[3] + value;
            }
        }

        String tt = "_pt_";

        return x + tt + y + tt + types + tt + ctrls;
    }

    /**
     * 把颜色的饱和度降低为原来的.3f倍
     */
    public static Color saturationDown(Color color) {
        // Only saturation is scaled; hue and brightness are kept.
        float HSB[] = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), new float[3]);
        HSB[1] *= BAOHE;
        return Color.getHSBColor(HSB[0], HSB[1], HSB[2]);
    }

    /**
     * 通过AttrFillStyle对象返回对应的颜色数组
     *
     * @param fillStyle    AttrFillStyle 传入的AttrFillStyle对象
     * @param seriesNumber int 序列数
     * @return Color[] 返回的Color数组
     */
    public static Color[] createFillColorArray(AttrFillStyle fillStyle, int seriesNumber) {
        // Null or color style 0 falls back to the preset style from ChartUtils. If that is also
        // null or 0, colors cycle through CHART_COLOR_ARRAY. Style 1 reads getColorIndex(i) for
        // each series. Style 2 fills the array only when exactly two colors are set; otherwise,
        // and for any other style value, the entries stay null.
        Color use4Series[] = new Color[seriesNumber];
        //如果默认颜色填充未采用 || 采用全部填充
        if (fillStyle == null || fillStyle.getColorStyle() == 0) {
            AttrFillStyle currentStyle = ChartUtils.getColorFillStyleInPre();
            if (currentStyle == null || currentStyle.getColorStyle() == 0) {
                for (int i = 0; i < seriesNumber; i++) {
                    use4Series[i] = ChartConstants.CHART_COLOR_ARRAY[i % ChartConstants.CHART_COLOR_ARRAY.length];
                }
            } else {
                // The preset style's color style is not 0 on this path, so this recursion does not
                // come back here.
                return createFillColorArray(currentStyle, seriesNumber);
            }
        } else if (fillStyle.getColorStyle() == 1) {
            for (int i = 0; i < seriesNumber; i++) {
                use4Series[i] = fillStyle.getColorIndex(i);
            }
        } else if (fillStyle.getColorStyle() == 2) {
            // 在首尾两种颜色之间渐变
            if (fillStyle.getColorSize() == 2) {
                for (int i = 0; i < seriesNumber; i++) {
                    // Series are spread evenly from the first color to the second: with 3 series,
                    // index 0 is the start, index 2 is the end and index 1 is the HSB midpoint.
                    use4Series[i] = getSeriesColor(fillStyle.getColorIndex(0), fillStyle.getColorIndex(1), i, seriesNumber);
                }
            }
        }
        return use4Series;
    }

    /**
     * 为给出的颜色创建同样颜色不同alpha值的颜色数组
     *
     * @param number int 要创建的Color数组的个数
     * @return Color[] 返回的Color数组
     */
    public static Color[] createColorsWithAlpha(Color color, int number) {
        // A null color yields an array of nulls. With number 1 the input color is returned as is,
        // keeping its own alpha, before the division by number - 1 could run.
        Color colors[] = new Color[number];
        if (color == null) {
            return colors;
        }
        int r = color.getRed();
        int g = color.getGreen();
        int b = color.getBlue();
        int alpha = 255;
        if (number == 1) {
            colors[0] = color;
            return colors;
        }
        // Alpha falls linearly from 255 toward 255*0.2 for the last entry. For example, number 3
        // gives a gap of 0.4, so the alphas are 255, 153 and about 51 after truncation by the int
        // cast.
        double gap = GAP / (number - 1);
        for (int i = 0; i < number; i++) {
            alpha = (int) (255 * (1 - i * gap));
            if (alpha < 0) {
                alpha = 0;
            } else if (alpha > 255) {
                alpha = 255;
            }
            colors[i] = new Color(r, g, b, alpha);
        }

        return colors;
    }

    /**
     * For gray input (r = g = b), brightness runs from 0.9 down to 0.1 across the series. For
     * other colors, saturation runs from 1 down to 0.1. Hue is kept in both cases.
     */
    private static Color getSaturationSeriesColor(Color oneColor, int seriesNumber, int allSeriesNumber) {
        if (allSeriesNumber <= 1) {
            return oneColor;//不除以1，否则异常
        }

        float HSB[] = Color.RGBtoHSB(oneColor.getRed(), oneColor.getGreen(), oneColor.getBlue(), new float[3]);

        if (oneColor.getRed() == oneColor.getBlue() && oneColor.getBlue() == oneColor.getGreen()) {
            HSB[2] = (float) (MORE_BAO - (GAP / (allSeriesNumber - 1)) * seriesNumber);
        } else {
            HSB[1] = (float) (1 - (MORE_BAO / (allSeriesNumber - 1)) * seriesNumber);
        }

        return Color.getHSBColor(HSB[0], HSB[1], HSB[2]);
    }

    private static Color getSeriesColor(Color colorStart, Color colorEnd, int seriesNumber, int allSeriesNumber) {
        if (allSeriesNumber <= 1) {
            return colorStart;//不除以1，否则异常
        }
        // Each HSB channel is interpolated linearly from the start to the end color, in proportion
        // to seriesNumber / (allSeriesNumber - 1).
        float HSB1[] = Color.RGBtoHSB(colorStart.getRed(), colorStart.getGreen(), colorStart.getBlue(), new float[3]);
        float HSB2[] = Color.RGBtoHSB(colorEnd.getRed(), colorEnd.getGreen(), colorEnd.getBlue(), new float[3]);
        float HSB[] = new float[3];

        for (int i = 0; i < 3; i++) {
            HSB[i] = HSB1[i] - ((HSB1[i] - HSB2[i]) / (allSeriesNumber - 1)) * seriesNumber;
        }

        // The integer part is subtracted from the interpolated hue before the color is built.
        return Color.getHSBColor(HSB[0] - (int) HSB[0], HSB[1], HSB[2]);
    }

    /**
     * Integral values print without ".0": 3.0 gives "3" and 2.5 gives "2.5". Values outside int
     * range fail the cast comparison and print in double form, e.g. "1.0E10".
     */
    public static String generalFormat(double number) {
        String r = "";
        if (number == (int) number) {
            r = "" + (int) number;
        } else {
            r = "" + number;
        }

        return r;
    }

    /**
     * 传入时间，将其换算成相对1970-01-01的秒、分、小时或天数
     */
    public static double date2Int(Date date, int dayType) {
        // A null date means the current time.
        if (date == null) {
            date = new Date();
        }

        Date baseDate = DateUtils.createDate(1970, 1, 1);
        /*此时间设为所有毫秒的基准数*/
        return getTwoDateLength(date, baseDate, dayType);
    }

    /**
     * 计算两个时间相差的秒、分、小时或天数
     */
    private static double getTwoDateLength(Date date1, Date date2, int type) {
        // The default divisor is one day in milliseconds. Because the division is long by long,
        // the result is truncated toward zero before it widens to double; 90 seconds with type 5
        // gives 1.0.
        long typeNumber = 86400000L;
        if (type == SECOND_TYPE) {
            typeNumber = 1000;//秒
        } else if (type == 5) {
            typeNumber = 1000 * 60;//分
        } else if (type == 4) {
            typeNumber = 1000 * 60 * 60;//小时
        }
        /*计算date1比date2多的单位数*/
        return (date1.getTime() - date2.getTime()) / typeNumber;
    }

    /**
     * 传入数字，按格式转为时间
     */
    public static Date long2Date(long number, int dateType) {
        // Works as the inverse of date2Int: number units are converted to milliseconds and added
        // to the base date, using the same unit codes.
        Date baseDate = DateUtils.createDate(1970, 1, 1);
        long typeNumber = 86400000L;
        if (dateType == SECOND_TYPE) {
            typeNumber = 1000;//秒
        } else if (dateType == 5) {
            typeNumber = 1000 * 60;//分
        } else if (dateType == 4) {
            typeNumber = 1000 * 60 * 60;//小时
        }
        long dateTime = number * typeNumber + baseDate.getTime();

        return new Date(dateTime);
    }

    /**
     * 按下标循环取数组元素
     */
    public static Object getObject(int index, Object objArray[]) {
        // Indices wrap around, so index 5 on a length-3 array returns element 2. The index must be
        // non-negative, because a negative remainder is not a valid position.
        if (objArray != null && objArray.length > 0) {
            int newIdx = index % objArray.length;
            return objArray[newIdx];
        }
        return null;
    }

    /**
     * 矩形变圆角矩形
     * isTo 得到的是圆角矩形,如果为false,则直接返回该矩形
     */
    public static RectangularShape rectangle2RoundRectangle(Rectangle2D rectangle2D, boolean isTo) {
        RectangularShape roundRect;

        // The corner arc width and height are both CHART_BOUNDER. When isTo is false, the original
        // rectangle object is returned instead.
        roundRect = new RoundRectangle2D.Double(rectangle2D.getX(), rectangle2D.getY(), rectangle2D.getWidth(),
                rectangle2D.getHeight(), CHART_BOUNDER, CHART_BOUNDER);

        return isTo ? roundRect : rectangle2D;
    }

    /**
     * Starts from the background's own JSON and adds image data for image, pattern and texture
     * backgrounds. A JSONException is logged, and js is then returned as it stood.
     */
    public static JSONObject background2JS(Repository repo, Background background) {
        JSONObject js = null;
        try {
            js = background.toJSONObject();
            if (background instanceof ImageBackground) {
                ImageBackground imageBackground = (ImageBackground) background;
                image2JS(repo, js, imageBackground.getImage());
            } else if (background instanceof PatternBackground) {
                PatternBackground patternBackground = (PatternBackground) background;
                image2JS(repo, js, patternBackground.getImage());
            } else if (background instanceof TextureBackground) {
                TextureBackground textureBackground = (TextureBackground) background;
                image2JS(repo, js, textureBackground.getImage());
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        return js;
    }

    public static void image2JS(Repository repo, JSONObject js, Image image) throws JSONException {
        if (image == null) {
            return;
        }
        // Mobile devices get raw base64 under "src", IE gets an attachment id under "iesrc", and
        // other browsers get a PNG data URI under "src".
        if (repo.getDevice().isMobile()) {
            js.put("src", Base64.encode(image, "png"));
        } else if (repo.getBrowser().isIE()) {
            js.put("iesrc", addImageAsEmb(image));
        } else {
            js.put("src", ("data:image/png;base64," + Base64.encode(image, "png")));
        }
    }

    /**
     * Encodes the image as PNG and registers it in AttachmentSource under a new random UUID. The
     * caller receives that id to reference the image later.
     */
    public static String addImageAsEmb(Image image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GeneralUtils.writeImage(image, "png", out);
        String id = UUID.randomUUID().toString();
        Attachment attach = new Attachment(id, "image", "attach.png", out.toByteArray());
        AttachmentSource.putAttachment(id, attach);
        return id;
    }

    /**
     * 格式化类转JS格式
     */
    public static String format2JS(Format format, Repository repo) {
        if (format == null) {
            return null;
        }

        String result = "";
        // Encoding: "D" plus the date pattern, the decimal pattern as is, "T" for TextFormat, and
        // an empty string for any other format. Mobile output is the base64 of these bytes in the
        // platform default charset.
        if (format instanceof SimpleDateFormat) {
            result = "D" + ((SimpleDateFormat) format).toPattern().trim();
        } else if (format instanceof DecimalFormat) {
            result = ((DecimalFormat) format).toPattern().trim();
        } else if (format instanceof TextFormat) {
            result = "T";
        }
        return repo.getDevice().isMobile() ? Base64.encode(result.getBytes()) : result;
    }

    public static BufferedImage shapeToImage(Shape shape, int strokeSize) {
        // The image measures the shape's integer bounds plus a strokeSize margin on each side.
        BufferedImage image =
                new BufferedImage((int) shape.getBounds().getWidth() + 2 * strokeSize,
                        (int) shape.getBounds().getHeight() + 2 * strokeSize,
                        BufferedImage.TYPE_INT_ARGB
                );
        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.BLACK); // 这里随便
        // Moves the shape's bounds origin to the image origin. A stroked shape is shifted a
        // further strokeSize so that the stroke, which extends beyond the outline, lands inside
        // the margin. A strokeSize of 0 or less fills the shape instead of stroking it.
        g2.translate(-shape.getBounds().getX(), -shape.getBounds().getY());
        if (strokeSize <= 0) {
            g2.fill(shape);
        } else {
            g2.translate(strokeSize, strokeSize);
            g2.setStroke(new BasicStroke(strokeSize));
            g2.draw(shape);
            g2.translate(-strokeSize, -strokeSize);
        }
        // Undoes the first translation before the graphics context is disposed.
        g2.translate(shape.getBounds().getX(), shape.getBounds().getY());
        image.flush();
        g2.dispose();
        return image;
    }

    /**
     * Formula对象深克隆出副本，其他类型返回null
     */
    public static Object cloneObject(Object object) throws CloneNotSupportedException {
        // Only a Formula is cloned; any other object, including null, yields null.
        if (object instanceof Formula) {
            return ((Formula) object).clone();
        }

        return null;
    }
}
