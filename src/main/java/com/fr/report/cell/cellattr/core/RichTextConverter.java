package com.fr.report.cell.cellattr.core;

import com.fr.base.Style;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.general.Inter;
import com.fr.report.core.Html2ImageUtils;
import com.fr.stable.StringUtils;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.html.simpleparser.StyleSheet;
import com.lowagie.text.rtf.style.RtfFont;

import java.awt.Color;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * rich text converter, convert html to rich text.
 */
public class RichTextConverter {
	
	/**
	 * Once set, font directory registration is skipped on later conversions.
	 */
	private static boolean FONT_INIT_STATE = false;
	
	/**
	 * A chunk whose family name equals this is treated as having no font from the HTML, so it
	 * takes the cell style's font name.
	 */
	private static String DEF_FONTNAME = "unknown";
	/**
	 * A chunk size equal to this is treated as unset and replaced by the cell style's size. An
	 * explicit 12 in the HTML is replaced too.
	 */
	private static int DEF_FONTSIZE = 12;
	
	/**
	 * Each line break between elements is a new chunk of this one's text, since a conversion sets
	 * the font of its chunks.
	 */
	private static Chunk SWITCH_LINE = new Chunk("\n");
	
	//字体资源
	private static final String KAITI = "KaiTi";
	private static final String ST_XINGKAI = "STXingkai";
	private static final String ST_KAITI = "STKaiti";
	private static final String FANGSONG = "FangSong";
	private static final String FONT_ENCODE = "gb18030";
	private static final int DEFAULT_CHARSET = 134;
	
	
	public static RichText converHtmlToRichText(boolean showAsHtml,String htmlContent, Style style){
		// Plain mode keeps the whole content, tags included, as a single RichChar in the cell
		// style.
		if(!showAsHtml){
			RichChar richChar = new RichChar(htmlContent, style);
	    	return new RichText(richChar);
		}else{
			return RichTextConverter.html2RichText(htmlContent, style);
		}
	}
	
	/**
	 *<p>
	 * conver html to rich text
	 *</p>
	 *
	 * @param html
	 * @return
	 */
	public static RichText html2RichText(String html){
		return html2RichText(html, Style.DEFAULT_STYLE);
	}

	/**
	 *<p>
	 * conver html to rich text
	 *</p>
	 *
	 * @param html
	 * @param style
	 * @return
	 */
	public static RichText html2RichText(String html, Style style){
		RichText richText = new RichText();
		Chunk[] chunkArray = html2ChunkArray(html, style);
		Chunk chunk = null;
		Style _style = null;
		int len = chunkArray.length;
		for(int i = 0; i < len; i++){
			chunk = chunkArray[i];
			// Each char's style starts from Style.DEFAULT_STYLE with only the chunk font applied.
			// The cell's font name and size reach it through html2ChunkArray.
			_style = convertHtmlStyle(chunk, style);
			richText.addContent(new RichChar(chunk.getContent(), _style));
		}
	    return richText;
	}
	
	
	/**
	 * <p>
	 * 过滤小于等于字符转换的标签
	 * </p>
	 * **/
	private static String splitAndFilterString(String html){
		// Null or empty input gives an empty string.
		if(StringUtils.isEmpty(html)){
			return StringUtils.EMPTY;
		}
		// Drops tags, then every '(', ')', '/', '<' and '>' left, and turns &nbsp; into a space.
		// For example, "<b>f(a/b)</b>" becomes "fab".
		String str=html.replaceAll("<[a-zA-Z]+[1-9]?[^><]*>", StringUtils.EMPTY).
				replaceAll("</[a-zA-Z]+[1-9]?>", StringUtils.EMPTY);
		str = str.replaceAll("[(/>)<]", StringUtils.EMPTY).
				replaceAll("&nbsp;"," ");
		
		return str;
	}
	
	/**
	 *<p>
	 * convert html style 
	 * defect: only support the parts style of fr, although the parseToList support others.
	 *</p>
	 *
	 * @param chunk
	 * @return
	 */
	private static Style convertHtmlStyle(Chunk chunk, Style cellStyle){	
		Style style = Style.DEFAULT_STYLE;
		Font htmlFont = chunk.getFont();
	    String fontName = htmlFont.getFamilyname();
	    float size = htmlFont.getSize();
	    int fontStyle = htmlFont.getStyle();
	    Color color = htmlFont.getColor();
	    color = converItextColorToJava(color);
	    int underLine = htmlFont.isUnderlined() ? 1 : 0;
	    Map attributes = chunk.getAttributes();
	    boolean isSub = false, isSuper = false;
	    if(attributes != null && attributes.containsKey("SUBSUPSCRIPT")){
	    	float subsupscript = ((Number)attributes.get("SUBSUPSCRIPT")).floatValue();
	    	// When the key is present, a positive value means superscript and zero or negative
	    	// means subscript.
	    	isSuper = subsupscript > 0.0F ? true : false;
	    	isSub = !isSuper;
	    }
	   
	    FRFont font = FRFont.getInstance(fontName, fontStyle, size, color, underLine, false, false, isSuper, isSub);
	    font = font.applyName(font.getFontName());
	    style = style.deriveFRFont(font);
	    return style;
	}
	
	/**
	 *<p>
	 * convert itext color to java color, keeping only red, green and blue.
	 * a null color becomes black.
	 *</p>
	 *
	 * @param color
	 * @return
	 */
	private static Color converItextColorToJava(Color color){
		if(color == null){
			return Color.BLACK;
		}else{
			// Alpha is dropped; only red, green and blue are kept.
			return new Color(color.getRed(), color.getGreen(), color.getBlue());
		}
	}

	/**
	 * 初始化字体
	 */
	private static void initFontFactory(){
		if(!FONT_INIT_STATE){
		    FontFactory.registerDirectories();
		    FONT_INIT_STATE = true;
		}
	}
	
	/**
	 *<p>
	 * valid the chunk font, the settting style of cell signally. <br>
	 * if chunk font didn't set, used the default font name
	 * </p>
	 *
	 * @param htmlFont
	 * @param style
	 * @return
	 */
	private static Font validChunkFont(Font htmlFont, Style style) {
		String fontName = htmlFont.getFamilyname();
		float size = htmlFont.getSize();// pt mm etc
		// A font family set in the HTML keeps its own size untouched.
		if(!ComparatorUtils.equals(DEF_FONTNAME, fontName)){
			return getLocaleRFTFont(fontName, htmlFont);
		}
		fontName = style.getFRFont().getFontName();
	    htmlFont.setFamily(fontName);
	    
	    if(size == DEF_FONTSIZE){
	    	size = style.getFRFont().getSize();
	    	htmlFont.setSize(size);
	    }
	    
        return getLocaleRFTFont(fontName, htmlFont);
	}
	
    private static RtfFont getLocaleRFTFont(String familyname, Font htmlFont) {
        // Known family names are replaced by localized names before encoding.
        if (ComparatorUtils.equals(KAITI, familyname) ) {
            familyname = Inter.getLocText("FR-Engine_KaiTi");
        } else if (ComparatorUtils.equals(ST_KAITI, familyname)) {
            familyname = Inter.getLocText("FR-Engine_STKaiTi");
        } else if (ComparatorUtils.equals(ST_XINGKAI,familyname)) {
            familyname = Inter.getLocText("FR-Engine_STXingKai");
        } else if (ComparatorUtils.equals(FANGSONG,familyname)) {
            familyname = Inter.getLocText("FR-Engine_FangSong");
        }
         
        try{
            // The name's GB18030 bytes are read back as ISO-8859-1, one char per byte. If the
            // encoding is unsupported, the name stays unchanged.
            familyname = new String(familyname.getBytes(FONT_ENCODE), "ISO-8859-1");
        }catch(UnsupportedEncodingException ex){

        }
        return new RtfFont(familyname, htmlFont.getSize(), htmlFont.getStyle(), htmlFont.getColor(), DEFAULT_CHARSET);
    }
	/**
	 *<p>
	 * conver html to chucnk array
	 *</p>
	 *
	 * @param html
	 * @return
	 */
	public static Chunk[] html2ChunkArray(String html){
		return html2ChunkArray(html, Style.DEFAULT_STYLE);
	}

	/**
	 *<p>
	 * conver html to chucnk array
	 *</p>
	 *
	 * @param html
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Chunk[] html2ChunkArray(String html, Style style){
		html = Html2ImageUtils.convertPx2Pt(html);
		List<Element> elementList = null;
		try{
			initFontFactory();
			elementList = (List<Element>) HTMLWorker.parseToList(new StringReader(html), new StyleSheet());
		}catch(Exception e){//出异常时 过滤掉符号 直接当作字符串输出.
			String content = splitAndFilterString(html);
			Chunk _chunk = new Chunk(content);
			return new Chunk[]{_chunk};
		}
		List<Chunk> chunkList = new ArrayList<Chunk>();
		// This runs outside the try, so an element that dispatch rejects throws to the caller
		// instead of falling back to plain text.
		for(int i=0; i<elementList.size(); i++ ){
			Element element = elementList.get(i);
			int type = element.type();
			dispatchDifferentElems(type, i, element, chunkList);
		}
		
		return validChunksFont(chunkList, style);
	}
	
	private static Chunk[] validChunksFont(List<Chunk> chunkList, Style style){
		int len = chunkList.size();
		Chunk[] res = new Chunk[len];
		Chunk _chunk = null;
		for(int i = 0;  i < len; i++){
			_chunk = chunkList.get(i);
			_chunk.setFont(validChunkFont(_chunk.getFont(), style));
			res[i] = _chunk;
		}
		return res;
	}
	
	/**
	 * append the switch line.
	 *
	 * @param index
	 * @param chunkList
	 */
	private static void appendSwitchLine(int index, List<Chunk> chunkList){
		// The index counts all elements, so a chunk or paragraph right after a list still gets a
		// line break. For two paragraphs the result is the first paragraph's chunks, "\n", then
		// the second's.
		if(index != 0){
			chunkList.add(new Chunk(SWITCH_LINE.getContent()));
		}
	}
	
	/**
	 *<p>
	 * dispatch different element, Chunk, Paragraph etc.
	 *</p>
	 *
	 * @param type
	 * @param index
	 * @param elem
	 * @param chunkList
	 */
	private static void dispatchDifferentElems(int type, int index, Element elem, List<Chunk> chunkList){
		//todo 处理table情况。
		switch(type){
			case Element.CHUNK : 
				appendSwitchLine(index, chunkList);
				Chunk chunk = (Chunk)elem;
				chunkList.add(chunk);
				break;
			case Element.PARAGRAPH : 
				appendSwitchLine(index, chunkList);
				Paragraph _paragraph = (Paragraph)elem;
				chunkList.addAll(_paragraph.getChunks());
				break;
			case Element.LIST :
				com.lowagie.text.List _list = (com.lowagie.text.List)elem;
				chunkList.addAll(_list.getChunks());
				break;
			case Element.LISTITEM:
				ListItem _listItem = (ListItem)elem;
				chunkList.addAll(_listItem.getChunks());
				break;
			case Element.PTABLE:
				throw new UnsupportedOperationException("Unsupport tag : <table>");
			default : 
				break;
		}
		
	}
	
	/**
	 *<p>
	 * wapper the span
	 *</p>
	 *
	 * @param html
	 * @param style
	 * @return
	 */
	private static String wrapperSpan(String html, Style style){
		FRFont font = style.getFRFont();
		String fontName = font.getFontName();
		int fontSize = font.getSize();
		return "<span style='font-size:" + fontSize + "pt" + ";" + "font-family:" + fontName + ";" + "'>" + html + "</span>";
	}
	
	/**
	 * <p>
	 * 全公式模式下加{}
	 */
	public static String asFormula(String content){
		// For example, "A1" becomes "${A1}".
		return "$" + "{" + content + "}";
	}
}
