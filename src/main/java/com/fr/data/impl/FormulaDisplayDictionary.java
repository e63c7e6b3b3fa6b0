/*
 * Maps key values to display values read from a table data source, and can replace each value with
 * a formula evaluated against its key. Subclasses supply the source through asTableData. createKVS
 * previews that source with parameters resolved from the calculator, turns each row into an MV
 * pair via createMV, and caches the list in kvs. get scans that list in order and entrys iterates
 * over it. The cache is kept until reset clears it, unless a subclass overrides isShareAvailable,
 * and columns are found by index, with a lookup by name when the index is -1.
 */
package com.fr.data.impl;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.ParameterProvider;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于显示的字典, 这个就是一个公式不设置键-值对.
 *
 */
public abstract class FormulaDisplayDictionary implements Dictionary {

    /**
     * Supplies the parameter dependences and is saved in XML; createKVS in this class does not
     * apply it to the rows.
     */
    protected Condition condition; //过滤条件

    /**
     * -1 means the column is found through keyColumnName instead; readXML uses -1 as its default.
     */
    protected int keyColumnIndex;
    protected String keyColumnName;
    protected String valueColumnName;
    /**
     * -1 means the column is found through valueColumnName, as for the key.
     */
    protected int valueColumnIndex;
    /**
     * When set, each row's value becomes this formula evaluated with the row's key bound to $$$.
     */
    protected FormulaProvider formula;
    
    // 缓存的key-value pair.
    protected transient List kvs;

    //获取key所在列.
    public int getKeyColumnIndex() {
        return keyColumnIndex;
    }

    //设置key所在列.
    public void setKeyColumnIndex(int keyColumnIndex) {
        this.keyColumnIndex = keyColumnIndex;
    }

    //获取value所在列.
    public int getValueColumnIndex() {
        return valueColumnIndex;
    }

    //设置value所在列.
    public void setValueColumnIndex(int valueColumnIndex) {
        this.valueColumnIndex = valueColumnIndex;
    }

    /**
     * 获取列名
     *
     * @return 列名
     */
    public String getKeyColumnName() {
        return keyColumnName;
    }

    /**
     * 设置列名
     *
     * @param keyColumnName 列名
     */
    public void setKeyColumnName(String keyColumnName) {
        this.keyColumnName = keyColumnName;
    }

    /**
     * 获取列名
     *
     * @return 列名
     */
    public String getValueColumnName() {
        return valueColumnName;
    }

    /**
     * 设置列名
     *
     * @param valueColumnName 列名
     */
    public void setValueColumnName(String valueColumnName) {
        this.valueColumnName = valueColumnName;
    }


    /**
     * 获取value所设定的公式.
     */
    public FormulaProvider getFormula() {
        return formula;
    }

    /**
     * 设置value的公式.
     */
    public void setFormula(FormulaProvider formula) {
        this.formula = formula;
    }


    /**
     * 设置过滤条件.
     *
     * @param condition 过滤条件
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }


    /**
     * 获取过滤条件.
     *
     * @return 过滤条件
     */
    public Condition getCondition() {
        return condition;
    }


    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
    }


    /**
     * 依赖的参数的名称数组.
     */
    public String[] dependence(CalculatorProvider ca) {
        // With no condition, the dictionary depends on no parameters and returns an empty array.
        if (condition != null) {
            return condition.dependence(ca);
        }
        return new String[0];
    }

    /**
     * 获取key相关的view.
     *
     * @return the associative view.
     */
    public Object get(Object key, Calculator c) {
        // The cache is filled first if needed, then keys are compared in list order. The first
        // match wins, so with duplicate keys only the first row's view is returned, and null is
        // returned when no key matches.
        createKVS(c);

        int len = kvs.size();
        for (int i = 0; i < len; i++) {
            MV entry = (MV) kvs.get(i);
            if (ComparatorUtils.equals(entry.getModel(), key)) {
                return entry.getView();
            }
        }
        return null;
    }

    /**
     * 获取所有的entry的iterator.
     *
     * @return 所有的entry的iterator
     */
    public Iterator entrys(Calculator c) {
        createKVS(c);
        return new EntryIterator();
    }


    /**
     * A range is loaded only when the cache is empty. A cache that is already filled is reused
     * whatever range it holds, and later get calls search that same list.
     */
    public Iterator entrys(Calculator c, int startIdx, int endIdx) {
        createKVS(c, startIdx, endIdx);
        return new EntryIterator();
    }

    /**
     * 迭代器.
     */
    private class EntryIterator implements Iterator {
        /**
         * Position in kvs. hasNext and next read the field kvs on each call rather than a list
         * captured at creation.
         */
        private int next = 0;

        public boolean hasNext() {
            return next < kvs.size();
        }


        public Object next() {
            Object res = kvs.get(next);
            next++;
            return res;
        }

        /**
         * Removal is ignored, so the cached list is never changed through the iterator.
         */
        public void remove() {

        }
    }

    private void createKVS(Calculator c) {
        // The cache is rebuilt only when it is unavailable. A null source yields the immutable
        // empty list, so get returns null and iteration yields nothing.
        if (!isShareAvailable(c)) {
            TableData td = asTableData(c);
            if (td == null) {
                kvs = Collections.EMPTY_LIST;
                return;
            }

            kvs = new ArrayList();
            Map parameterMap4Preview = getParameterMap4Preview(c, td);
            
            try {
                // A failing preview is logged and replaced by TableData.EMPTY_TABLEDATA, so the
                // cache ends up empty instead of the call throwing.
                td = (TableData) GeneralContext.getEnvProvider().previewTableData(td, parameterMap4Preview, -1);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            	td = TableData.EMPTY_TABLEDATA;
            }
            DataModel rs = td.createDataModel(null);

            try {
                // A TableDataException on some row stops the loop, and the rows already added stay
                // in the cache.
                int len = rs.getRowCount();
                for (int i = 0; i < len; i++) {
                    kvs.add(createMV(rs, i, c));
                }
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }


            try {
                // The model is released whether or not a TableDataException occurred, and release
                // errors are only logged.
                rs.release();
            } catch (Exception exp) {
                FRLogger.getLogger().error(exp.getMessage(), exp);
            }
        }
    }


    private void createKVS(Calculator c, int startIdx, int endIdx) {
        if (!isShareAvailable(c)) {
            TableData td = asTableData(c);
            if (td == null) {
                kvs = Collections.EMPTY_LIST;
                return;
            }

            kvs = new ArrayList();
            Map parameterMap4Preview = getParameterMap4Preview(c, td);
            
            try {
                // Unlike the full load, the preview is also given the row range plus the key and
                // value column names and indexes.
                td = (TableData) GeneralContext.getEnvProvider().previewTableData(td, parameterMap4Preview, startIdx, endIdx,
                        new String[]{keyColumnName, valueColumnName}, new int[]{keyColumnIndex, valueColumnIndex});
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
                td = TableData.EMPTY_TABLEDATA;
            }
            DataModel rs = td.createDataModel(null);

            try {
                int len = rs.getRowCount();
                for (int i = 0; i < len; i++) {
                    kvs.add(createMV(rs, i, c));
                }
            } catch (TableDataException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }


            try {
                rs.release();
            } catch (Exception exp) {
                FRLogger.getLogger().error(exp.getMessage(), exp);
            }
        }

    }
    
    /**
     * Without a calculator the map is empty. Otherwise each parameter of the source is mapped by
     * name to its resolved value, and a later parameter with the same name overwrites an earlier
     * one.
     */
    private Map getParameterMap4Preview(Calculator c, TableData td) {
    	Map parameterMap4Preview = new HashMap();
    	if (c == null) {
    		return parameterMap4Preview;
    	}
        ParameterProvider[] parameters4Preview = td.getParameters(c);
        int len = ArrayUtils.getLength(parameters4Preview);
        for (int i = 0; i < len; i++) {
        	ParameterProvider p = parameters4Preview[i];
        	Object value = evalParaValue(c, parameterMap4Preview, p);
        	parameterMap4Preview.put(p.getName(), value);
        }
        return parameterMap4Preview;
    }

	/**
	 * The calculator's current value for the parameter name comes first. When that is null or
	 * Primitive.NULL, the parameter's own default is used, and a formula default is evaluated. If
	 * either evaluation throws UtilEvalError, the raw default is returned, which may be the
	 * formula object itself.
	 */
	private Object evalParaValue(Calculator c, Map parameterMap4Preview,
			ParameterProvider p) {
		try {
			Object value = c.evalValue(p.getName());
			if (value == null || value == Primitive.NULL) {
				value = p.getValue();
				if (value instanceof FormulaProvider) {
					return c.eval((FormulaProvider)value);
				}
			}
			return value;
		} catch (UtilEvalError e) {
		}
		return p.getValue();
	}

    /**
     * A null result makes the dictionary empty.
     */
    protected abstract TableData asTableData(Calculator c);


    /**
     * Once built, the cache is reused; a subclass can override this to force a rebuild for a given
     * calculator.
     */
    protected boolean isShareAvailable(Calculator c) {
        return kvs != null;
    }

    protected MV createMV(DataModel rs, int rowIndex, Calculator c) throws TableDataException {
        int columnCount = rs.getColumnCount();
        HashMap kvMap = new HashMap();
        for (int i = 0; i < columnCount; i++) {
            kvMap.put(rs.getColumnName(i), new Integer(i));
        }

        Object key = rs.getValueAt(rowIndex, getKeyColumnIndex(rs));
        // With a formula and no value column named, a row's value is the formula's alone.
        int valueIndex = getValueColumnIndex(rs);
        // The key comes from the resolved key column.
        Object value = getFormula() != null && valueIndex < 0 ? null : rs.getValueAt(rowIndex, valueIndex);

        // When a formula is set, its result replaces any value read from the column. If evaluation
        // fails, the error is logged and the column value, or null, is kept.
        if (getFormula() != null) {
            if (c == null) {
                // A missing calculator is replaced by a fresh one so the formula can still run. A
                // passed-in calculator keeps $$$ bound to the last row's key afterwards.
                c = Calculator.createCalculator();
            }
            c.set("$$$", key);
            try {
                value = c.evalValue(getFormula());
            } catch (UtilEvalError e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }

        MV result = new MV(key, value);
        return result;
    }

    /**
     * Builds a name-to-index map, so with duplicate column names the last index wins. A null
     * model, an unknown name or any exception gives -1.
     */
    public int getDataModelColumnIndex(DataModel dm, String columnName) {

        try {
            if (dm == null) {
                return -1;
            }
            int columnCount = dm.getColumnCount();
            HashMap kvMap = new HashMap();
            for (int i = 0; i < columnCount; i++) {
                kvMap.put(dm.getColumnName(i), new Integer(i));
            }
            Integer idx = (Integer) kvMap.get(columnName);

            return idx == null ? -1 : Integer.parseInt(idx.toString());
        } catch (Exception e) {
            return -1;
        }
    }


    public int getKeyColumnIndex(DataModel dm) {
        // An explicit index other than -1 is used as is. Example: ki -1 with kiName "id" over
        // columns name, id resolves to 1, and an absent name gives -1.
        int keyIndex = getKeyColumnIndex();
        if (keyIndex == -1) {
            keyIndex = getDataModelColumnIndex(dm, getKeyColumnName());
        }
        return keyIndex;
    }


    public int getValueColumnIndex(DataModel dm) {
        // Same rule as for the key: only -1 falls back to a lookup by valueColumnName.
        int valueIndex = getValueColumnIndex();
        if (valueIndex == -1) {
            valueIndex = getDataModelColumnIndex(dm, getValueColumnName());
        }
        return valueIndex;
    }


    /**
     * 重置, 释放掉缓存的数据.
     */
    public void reset() {
        // Drops the cache so that the next get or entrys reloads from the source.
        kvs = null;
    }

    /**
     * 读取XML.
     */
    public void readXML(XMLableReader reader) {

        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("FormulaDictAttr".equals(tmpName)) {
                // Absent indexes default to -1 and absent names to empty, so a file holding only
                // names resolves its columns by name.
                setKeyColumnIndex(reader.getAttrAsInt("ki", -1));
                setValueColumnIndex(reader.getAttrAsInt("vi", -1));
                setKeyColumnName(reader.getAttrAsString("kiName", ""));
                setValueColumnName(reader.getAttrAsString("viName", ""));
                String tmpVal;
                if ((tmpVal = reader.getAttrAsString("formula", null)) != null) {
                    // The formula is created through the factory's registered Formula XML type and
                    // given the attribute text as its content.
                    FormulaProvider fp = (FormulaProvider) StableFactory.createXmlObject("Formula");
                    fp.setContent(tmpVal);

                    setFormula(fp);
                }

                //读入条件属性.
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {

                        // A nested Condition element is assigned to the field directly.
                        if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
                            condition = DataCoreXmlUtils.readCondition(reader);
                        }
                    }
                });
            }
        }
    }

    /**
     * 写入XML.
     */
    public void writeXML(XMLPrintWriter writer) {
        int keyColumnIndex = getKeyColumnIndex();
        String keyColumnName = getKeyColumnName();
        int valueColumnIndex = getValueColumnIndex();
        String valueColumnName = getValueColumnName();
        // A non-empty key name is written instead of the index, and a formula instead of any value
        // column, so the omitted items come back as -1 or empty when read. Example: kiName "id"
        // with ki 2 writes only kiName; reading it back gives ki -1, which still resolves by name.
        if (StringUtils.isNotEmpty(keyColumnName)) {
            writer.startTAG("FormulaDictAttr").attr("kiName", keyColumnName);
        } else {
            writer.startTAG("FormulaDictAttr").attr("ki", keyColumnIndex);
        }

        if (formula != null) {
            writer.attr("formula", getFormula().getContent());
        } else {
            if (StringUtils.isNotEmpty(valueColumnName)) {
                writer.attr("viName", valueColumnName);
            } else {
                writer.attr("vi", valueColumnIndex);
            }
        }

        // The condition is written inside the open FormulaDictAttr tag, matching readXML, which
        // reads it as a child of that tag.
        if (condition != null) {
            DataCoreXmlUtils.writeXMLCondition(writer, condition);
        }

        writer.end();
    }

    /**
     * 覆盖equals方法.
     *
     * @param obj 比较的对象
     * @return 对象是否相等
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FormulaDisplayDictionary)) {
            return false;
        }

        // Compares both column indexes and names, the formula and the condition; the cached pairs
        // take no part.
        return this.getKeyColumnIndex() == ((FormulaDisplayDictionary) obj).getKeyColumnIndex()
                && this.getValueColumnIndex() == ((FormulaDisplayDictionary) obj).getValueColumnIndex()
                && ComparatorUtils.equals(this.formula, ((FormulaDisplayDictionary) obj).getFormula())
                && this.keyColumnIndex == ((FormulaDisplayDictionary) obj).keyColumnIndex
                && this.valueColumnIndex == ((FormulaDisplayDictionary) obj).valueColumnIndex
                && ComparatorUtils.equals(this.keyColumnName, ((FormulaDisplayDictionary) obj).keyColumnName)
                && ComparatorUtils.equals(this.valueColumnName, ((FormulaDisplayDictionary) obj).valueColumnName)
                && ComparatorUtils.equals(this.condition, ((FormulaDisplayDictionary) obj).condition);

    }

    /**
     * 转化成字符串.
     *
     * @return 转化成的字符串
     */
    @Override
    public String toString() {
        StringBuffer s = new StringBuffer();
        // Shows only the formula content, or null when no formula is set.
        s.append("formula:" + (this.formula == null ? null : this.formula.getContent()));
        return s.toString();
    }

    /**
     * 克隆对象.
     *
     * @throws java.lang.CloneNotSupportedException 不支持克隆对象异常
     * @return 克隆返回的Object
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields shallowly, so the copy shares the formula and any cached
        // kvs list with the original; only the condition is cloned.
        FormulaDisplayDictionary cloned = (FormulaDisplayDictionary) super.clone();
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        return cloned;
    }
}
