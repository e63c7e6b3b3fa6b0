/*
 * Supplies default, do-nothing implementations of the Condition operations, so a subclass
 * overrides only what it needs. By default eval rejects every row, evalTableData keeps no rows,
 * dependence reports nothing, and the XML, JSON and column-row hooks leave state untouched. The
 * protected getFilterRows helper hands row filtering to a processor found through StableFactory,
 * or keeps the rows unchanged when no manager is registered.
 */
package com.fr.data.condition;

import com.fr.data.impl.IndexDataModelFilterImpl;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.general.data.DataModelFilterProcessor;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.ModColumnRowProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * 与变量有关的验证条件.比如表A全局下的B列满足什么条件.
 */
public abstract class AbstractCondition implements Condition
{
    
    private boolean emptyFlag;
    
    /**
     * 构造函数.
     */
    public AbstractCondition()
    {
        
    }
    
    /**
     * 为row行判断所有条件.
     * @param row 行.
     * @param ca 计算器.
     * @return 对应行所有条件是否满足.
     */
    public boolean eval(Object row, CalculatorProvider ca) {
        // The default is false, so a subclass that does not override eval rejects every row.
        return false;
    }

    public void analyzeCorrelative(CalculatorProvider ca, ExTool formulaExTool,
            ColumnRow cr) {
        
    }
    
    public int[] evalTableData(DataModel resultSet, int[] rowIndexArray, int columnIndex, CalculatorProvider ca) {
        // An empty array means no rows are kept: for example, candidate rows {0,1,2} yield {}.
        return new int[0];
    }
    
    protected int[] getFilterRows(DataModel rs, int columnIndex, int[] rowIndexArray, CalculatorProvider ca) {
        // The manager is looked up by the "ExtraClassManager" mark, and whether it is present
        // decides between real filtering and none.
        ExtraClassManagerProvider ecm = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
        if(ecm != null) {
            DataModelFilterProcessor dm = (DataModelFilterProcessor)ecm.getDataModelFilterProcessor();
            // A registered manager with no processor of its own falls back to
            // IndexDataModelFilterImpl, so filtering still runs.
            if(dm == null) {
                dm = new IndexDataModelFilterImpl();
            }  
            // The processor receives this condition itself, with the model, the candidate rows and
            // the calculator, and its result is returned as is.
            return dm.getFilterRowsByIndex(this, rs, rowIndexArray, ca);
        } else {
            // With no manager, the same array object comes back: rows {3,5} return as {3,5}, so
            // every candidate row counts as kept.
            return rowIndexArray;
        }
    }

        
    /**
     * 设置条件依赖项.
     * @param ca 计算器
     * @return 依赖项.
     */
    public String[] dependence(CalculatorProvider ca) {
        // The empty array reports no dependencies for a condition that does not override this
        // method.
        return new String[]{};
    }

    public void modColumnRow(ModColumnRowProvider amap) {
    }

    /**
     * 修正列号及表关联.
     * @param mod 修正函数的参数.
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
    }

    /**
     * 将公式转换为值的形式.其它不变.
     * 比如A1是公式，A1+A2转换为2+A2
     */
    public void formula2Value(Calculator c) {
    }

    /**
     * 建立各单元格的公式执行顺序集合．
     * @param list 单元格列表
     * @param c 公式管理
     */
    public void buidExecuteSequenceList(List list, Calculator c) {
    	
    }
    
    public void readXML(XMLableReader reader) {
    }
    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a subclass holding mutable state must copy that
        // state itself.
        return super.clone();
    }
    
    /**
     * 构造json对象
     */
    public JSONObject createJSON() throws Exception {
        // The JSON is empty and parseJSON reads nothing, so by default a condition carries no
        // state through JSON.
        return new JSONObject();
    }
    
    /**
     * 转换json对象
     * @throws Exception
     */
    public void parseJSON(JSONObject jo) throws Exception {
        
    }
    
}
