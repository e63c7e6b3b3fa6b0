/*
 * Base class for hyperlinks that open a target frame, holding the frame name and an optional
 * window width and height. features4NewWindow turns the size into a window-feature string.
 * putExtendParameters copies report parameters into a JSON object, leaving out filter and system
 * names and names that the link's own non-empty parameters override. para2JSON writes the link's
 * own parameters. readXML and writeXML store the frame and size under TargetFrame and Features
 * tags, and equals compares the same three fields.
 */
package com.fr.js;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.DefaultValues;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.general.web.ParameterConsts;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.CodeUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * The class,the subclass of which needs a link frame.
 *
 */
public abstract class Hyperlink extends AbstractJavaScript {
    
	public static final String BLANK_FRAME = "_blank";
    /**
     * Report parameter names longer than this are skipped in putExtendParameters. A 21-character
     * name is skipped; a 20-character one is kept.
     */
    private static final int MAX_PARA_LENGTH  = 20;  
	private String targetFrame = BLANK_FRAME;
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    /**
     * A value of 0 or less means unset: features4NewWindow and writeXML leave the dimension out.
     */
    private int width = 0;
    private int height = 0;
    
    public String features4NewWindow() {
        // The size is assembled as name=value pairs. For example, width 800 and height 0 give
        // "width=800,", keeping the trailing comma.
        StringBuffer sb = new StringBuffer();
        if (width > 0) {
            sb.append(WIDTH).append('=').append(width).append(',');
        }
        if (height > 0) {
            sb.append(HEIGHT).append('=').append(height).append(',');
        }
        return sb.toString();
    }

	public void putExtendParameters(Repository repo, JSONObject jo, boolean useCJK) throws JSONException{		
		// Removals below are made on the map the repository returns, not on a copy made here.
		Map paraMap = repo.getReportParameterMap();
		/**
		 * 将paraMap中原有的过滤参数和系统参数去掉。
		*/
        String[] Extend_Paramter_Filters = BaseSessionFilterParameterManager.getFilterParameters();

        // Drops the session filter parameter names so they are not forwarded as link parameters.
        for(int i = 0, ii = Extend_Paramter_Filters.length; i < ii; i++){
            if(paraMap != null && paraMap.containsKey(Extend_Paramter_Filters[i])){
                paraMap.remove(Extend_Paramter_Filters[i]);
            }
        }
        
        // Drops the reserved system parameter names in the same way.
        for (int i = 0; i < ParameterConsts.ALL.length; i++) {
            if (paraMap != null && paraMap.containsKey(ParameterConsts.ALL[i])) {
                paraMap.remove(ParameterConsts.ALL[i]);
            }
        }
        
        ParameterProvider[] paras = getParameters();
        

		if (paraMap != null) {
			Iterator paraIterator = paraMap.entrySet().iterator();
			while (paraIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) paraIterator.next();
				// Keys are cast to String, so a non-String key raises ClassCastException.
				String key = (String) entry.getKey();
				
				Object value = entry.getValue();
				if(key.length() > MAX_PARA_LENGTH)
					continue;
				
				 // The hyperlink's own parameter of the same name, compared ignoring case, takes
				 // precedence. This holds only when its value string is non-empty. An own
				 // parameter with an empty or unset value lets the report value through, and if several
				 // names match, the last one wins.
				 String tempParaValue = "";
				/**
				 * 是否在本超链的参数中存在,存在则不再放入.
				 */
				for(int i=0 , ii = paras.length ; i<ii ; i++){
					if(key.equalsIgnoreCase(paras[i].getName())){
						tempParaValue = paras[i].getValue() == null ? "" : paras[i].getValue().toString();
					}
				}
				if(StringUtils.isEmpty(tempParaValue)){					
	                // With useCJK both the name and the value are CJK-encoded; otherwise the name
	                // is put as-is.
	                jo.put(useCJK ? CodeUtils.cjkEncode(key) : key, encodeValue(value, useCJK));
				}
			}
		}
	}
    
    
	private Object encodeValue(Object value, boolean useCJK) {
		// FArray values are passed through as objects and never encoded. Other values are
		// stringified only when useCJK is set, so a null value becomes "null" in that case.
		if(value instanceof FArray){
			return value;
		}
		return useCJK ? CodeUtils.cjkEncode(String.valueOf(value)) : value;
	}
    
    /**
     * Returns the window type the link opens up in.
     * @return the window type the link opens up in.
     */
    public String getTargetFrame() {
        return this.targetFrame;
    }
    
    /**
     * Sets the window type the link opens up in.
     * @param targetFrame The window type the link opens up in.
     */
    public void setTargetFrame(String targetFrame) {
    	// Maps the localized label or the canonical name to "_self", "_dialog" or "_blank". Any
    	// other value, including null, is stored unchanged.
    	if(ComparatorUtils.equals(targetFrame, Inter.getLocText("Hyperlink-Self_Window")) || ComparatorUtils.equals(targetFrame, "_self")){
    		this.targetFrame = "_self";
    	}
    	else if (ComparatorUtils.equals(targetFrame,  Inter.getLocText("Dialog")) || ComparatorUtils.equals(targetFrame, "_dialog")) {
    		this.targetFrame = "_dialog";
    	}else if(ComparatorUtils.equals(targetFrame, Inter.getLocText("Hyperlink-New_Window")) || ComparatorUtils.equals(targetFrame, "_blank")){
    		this.targetFrame = "_blank";
    	}else{
    		this.targetFrame = targetFrame;
    	}
    }

    /**
     * 返回宽度
     *
     * @return 返回宽度
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the width.
     * @param width The width.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 返回高度
     *
     * @return 返回高度
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the height.
     * @param height The height.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if(reader.isChildNode()){
        	if(ComparatorUtils.equals(reader.getTagName(), "TargetFrame")){
        		String tmpVal = null;
        		// A blank TargetFrame element leaves the current frame, by default "_blank", as it
        		// is.
        		if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
        			setTargetFrame(tmpVal);
        		}        		
        	}else if(ComparatorUtils.equals(reader.getTagName(), "Features")){
        		String tmpVal = null;        		
        		// Attributes are read first, defaulting to 0. Then width=/height= pairs in the
        		// element text override them; for example, "width=600,height=400" sets 600 and
        		// 400. Pieces that do not split into exactly two parts, such as "width", are
        		// ignored.
        		setWidth(reader.getAttrAsInt(WIDTH, 0));
				setHeight(reader.getAttrAsInt(HEIGHT, 0));
				
				if (StringUtils.isNotBlank(tmpVal = reader.getElementValue())) {
					String feature = tmpVal;
					String[] feArray = feature.split(",");
					for (int i = 0; i < feArray.length; i++) {
						String fe = feArray[i];
						String[] nameAndValue = fe.split("=");
						if(nameAndValue.length == 2){
							String feName = nameAndValue[0];
							String feValue = nameAndValue[1];
							if (WIDTH.equalsIgnoreCase(feName)) {
								setWidth(Utils.string2Number(feValue).intValue());
							} else if (HEIGHT.equalsIgnoreCase(feName)) {
								setHeight(Utils.string2Number(feValue).intValue());
							}
						}						
					}
				}
        	}
        }
    }
    
    /**
     * Writes each of the link's own parameters. A formula is replaced by its result, a Date is
     * formatted with the default date-time format, and a Double goes through Utils.doubleToString.
     * Any other value is converted to a string with percent signs escaped. A null value becomes an
     * empty string.
     */
    protected void para2JSON(JSONObject jo, boolean useCJK) throws JSONException {
        if (parameters != null) {
            for (int i = 0, length = parameters.length; i < length; i++) {
                ParameterProvider reportletParameter = parameters[i];
                Object parameterValue = reportletParameter.getValue();
                String parameterValueString = "";
                if (parameterValue != null) {
                    if (parameterValue == null) {
                        continue;
                    }
                    if (parameterValue instanceof Formula) {
                        parameterValue = ((Formula) parameterValue).getResult();
                    }
                    if (parameterValue instanceof Date) { // 日期按默认的日期时间格式输出
                        DefaultValues defaultValues = FRContext.getDefaultValues();
                        parameterValueString = defaultValues.getDateTimeFormat().format(parameterValue);
                    }  else if(parameterValue instanceof Double){
					    parameterValueString = Utils.doubleToString(((Double) parameterValue).doubleValue());
					} else {
                    	parameterValueString = parameterValue.toString();
						// For example, "50%" becomes "50%25", so the percent sign survives later
						// URL decoding.
						String replacement = "%25";//百分号的对应值是25；
						parameterValueString = parameterValueString.replaceAll("%",replacement);//将值中的百分号转义为%25
                    }
                }
                
                String keyString = reportletParameter.getName();
                if (useCJK) {
                   // In CJK mode the name is upper-cased before encoding, so "id" is sent as the
                   // encoded form of "ID".
                   jo.put(CodeUtils.cjkEncode(keyString.toUpperCase()), CodeUtils.cjkEncode(parameterValueString));
                } else {
                   // An FArray is put as the object itself, not as its escaped string.
                   jo.put(reportletParameter.getName(), parameterValue instanceof FArray ?
                   		parameterValue : parameterValueString);
                }
            }
        }
    }

    /**
     * Writes this object with XMLWriter.
     * @param writer the xml writer
     * @see com.fr.stable.xml.XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // A blank frame is not written, which matches readXML ignoring a blank TargetFrame.
        if(StringUtils.isNotBlank(this.getTargetFrame())){
        	writer.startTAG("TargetFrame").textNode(this.getTargetFrame()).end();
        }
        // Features is always written, but only positive sizes become attributes. A missing
        // attribute is read back as 0, so the size round-trips.
        writer.startTAG("Features");
        if (width > 0) {
            writer.attr(WIDTH, width);
        }
        if (height > 0) {
            writer.attr(HEIGHT, height);
        }
        writer.end();
    }

    /**
     * Returns false here. Subclasses can override this protected method.
     */
    protected boolean isPost() {
    	return false;
    }
    
    public boolean equals(Object obj) {
		// Two links are equal only if the superclass state, width, height and target frame all
		// match.
		return obj instanceof Hyperlink &&
				super.equals(obj) &&
				this.height == ((Hyperlink)obj).height &&
				this.width == ((Hyperlink)obj).width &&
				ComparatorUtils.equals(this.targetFrame, ((Hyperlink)obj).targetFrame);
	}
}
