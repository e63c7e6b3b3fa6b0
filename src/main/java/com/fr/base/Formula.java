/*
 * Holds a spreadsheet-style formula as text without its leading "=", plus an optional computed
 * result and two boolean execution flags. Callers read the text either with "=" prepended or
 * stripped. The same state round-trips through Java serialization and an XML form whose defaults
 * mirror each other. Column/row references are found by parsing the text, and they are rewritten
 * by passing it through a ModColumnRowProvider.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import antlr.ANTLRException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Formula implements FormulaProvider, XMLable, ColumnRowRelated {

	/**
	 * Stored without a leading "=" whenever setContent saw one after trimming, so "  =A1+1" is
	 * kept as "A1+1".
	 */
	private String content = "";
	/**
	 * 公式的结果
	 */
	private transient Object result = null;
    /**
     * Not serialized at all, unlike result, which writeObject writes by hand.
     */
    private transient Object originResult = null;
    /**
     * The defaults false and true here match the defaults readXML applies when the XML attributes
     * are absent.
     */
    private boolean reserveInResult = false;
    private boolean reserveOnWriteOrAnaly = true;

    /**
     * 构造函数
     */
    public Formula() {
    }

    /**
     * 设置公式的内容
     * @param content 公式内容
     */
    public Formula(String content) {
        setContent(content);
    }

    /**
     * Strips only the first character, so it relies on StableUtils.canBeFormula accepting just
     * strings that start with the formula marker.
     */
    public static String getPureFormulaContent(String target) {
        if(StableUtils.canBeFormula(target)) {
            return target.substring(1);
        } else {
            return target;
        }
    }

    /**
     * 返回公式的内容
     * @return 公式内容
     */
    public String getContent() {
        // Content with no "=" gets one prepended, so "A1+1" yields "=A1+1" and an empty content
        // yields "=".
        if (content.trim().startsWith("=")) {
            return content;
        } else {
            return "=" + content;
        }
    }

    public String getPureContent() {
        // Strips one further "=", so after setContent("==A1") stores "=A1", this returns "A1".
        if (content.trim().startsWith("=")) {
            return content.substring(1);
        } else {
            return content;
        }
    }

    /**
     * 设置公式的内容
     * @param content 公式内容
     */
    public void setContent(String content) {
        this.content = content;
        // Text with no leading "=" is stored untrimmed, while text with one is trimmed and then
        // loses it.
        if (this.content.trim().startsWith("=")) {
            this.content = this.content.trim().substring(1);
        }
    }

    public Object getResult() {
        return result;
    }

    /**
     * 设置公式的结果
     * @param o 公式的结果
     */
    public void setResult(Object o) {
        this.result = o;
    }

    /**
     * 基于当前值的计算结果
     */
    public Object getResultForCurrentValue() {
        // Primitive.NULL is treated the same as a Java null, so either one falls back to result.
        return originResult == null || originResult == Primitive.NULL ? result : originResult;
    }

    /**
     * 是否在结果界面执行
     * @return 在结果界面执行
     */
    public boolean isReserveInResult() {
        return reserveInResult;
    }

    /**
     * 设置结果界面执行
     * @param reserve 是否在结果界面执行
     */
    public void setReserveInResult(boolean reserve) {
        this.reserveInResult = reserve;
    }

    /**
     * 是否要保留在填报/分析界面执行
     * @return 保留在填报/分析界面执行
     */
    public boolean isReserveOnWriteOrAnaly() {
        return reserveOnWriteOrAnaly;
    }

    /**
     * 是否要保留在填报/分析界面执行
     * @param reserveOnWriteOrAnaly 是否要保留在填报/分析界面执行
     */
    public void setReserveOnWriteOrAnaly(boolean reserveOnWriteOrAnaly) {
        this.reserveOnWriteOrAnaly = reserveOnWriteOrAnaly;
    }

    /**
     * Determine if the formula is empty.
     * @return True if the content is "=".
     */
    public boolean isEmpty() {
        // True only for an empty content; blank content such as " " yields "= " and is not empty.
        return ComparatorUtils.equals("=", getContent());
    }

    /**
     * Whether this formula is a result formula.
     * @return Always false.
     */
    public boolean isResult() {
        return false;
    }

    /**
     * 修正模板行列
     */
    public void modColumnRow(ModColumnRowProvider mod) {
        if (StringUtils.isNotBlank(content)) {
            // The provider receives and returns text without the leading "=", and setContent
            // strips one again if the result has it.
            setContent(mod.mod_fm_statement(content));
        }
    }

    public ColumnRow[] getRelatedColumnRows() {
        if (StringUtils.isNotBlank(content)) {
            try {
                // A parse failure is logged and falls through to the empty array, the same as
                // blank content.
                return CalculatorUtils.relatedColumnRowArray(content);
            } catch (ANTLRException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        return new ColumnRow[0];
    }

    /**
     * Deserialize the formula.
     * @param s The serialize stream.
     * @throws ClassNotFoundException File lost the necessary class.
     * @throws IOException Exception happens when IO.
     */
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        // Must read in the order writeObject writes: default fields first, then the transient
        // result.
        s.defaultReadObject();

        result = s.readObject();
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();

        // The result is written explicitly even though the field is transient, so the value must
        // itself be serializable.
        stream.writeObject(result);
    }

    /**
     * Get Tag.
     * @return XML Tag.
     */
    public String getXmlTag() {
        return "Formula";
    }

    /**
     * Read.
     * @param reader Stable reader
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Attributes".equals(tmpName)) {
                // A missing attribute restores the field default, which is why writeXML omits
                // values equal to those defaults.
                setReserveInResult(reader.getAttrAsBoolean("reserveExecute", false));
                setReserveOnWriteOrAnaly(reader.getAttrAsBoolean("reserveInWeb", true));
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    setContent(tmpVal);
                }
            } else if ("O".equals(tmpName)) {
                // Reads the result written by GeneralXMLTools.writeObject after the Attributes
                // element.
                setResult(GeneralXMLTools.readObject(reader));
            }
        }
    }

    /**
     * Write.
     * @param writer Stable writer
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        // Writes only the non-default true value, so absence on read means false.
        if (isReserveInResult()) {
            writer.attr("reserveExecute", isReserveInResult());
        }
        if (!isReserveOnWriteOrAnaly()) {
            writer.attr("reserveInWeb", isReserveOnWriteOrAnaly());
        }
        writer.textNode(getContent());
        writer.end();

        // With a null result no child is written, and readXML then leaves result unchanged.
        if (result != null) {
            GeneralXMLTools.writeObject(writer, result);
        }        
    }

    public boolean equals(Object obj) {
        // Compares the two flags and the "="-prefixed content; result and originResult play no
        // part.
        return obj instanceof Formula 
        		? ((isReserveInResult() == ((Formula) obj).isReserveInResult()
                && (isReserveOnWriteOrAnaly() == ((Formula) obj).isReserveOnWriteOrAnaly())
                && (ComparatorUtils.equals(getContent(), ((Formula) obj).getContent()))))
                : false;
    }

    public String toString(){
        return getContent();
    }

    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }

	public String[] dependence(CalculatorProvider calculatorProvider) {
		// The CalculatorProvider argument is unused; dependencies come only from the text without
		// "=".
		String content = getPureContent();
		return BaseScriptUtils.getDependenceByFormula(content);
	}

	public void setOriginResult(Object originResult) {
		this.originResult = originResult;
	}
  
}
