/*
 * Builds a SQL WHERE clause from conditions kept in parallel lists, with one entry per condition
 * in each list except the relation list, which has one entry per joint between neighbouring
 * conditions. toStatementSQLString writes each value as a "?" placeholder and records which null
 * equality conditions became "is null". applyColumnTypeValue then binds the remaining values, so
 * it must run after toStatementSQLString on the same object. toNormalSQLString instead writes the
 * values inline as escaped literals, and toString uses it with the default dialect. clearAllColumn
 * empties every list, including the recorded null positions.
 */
package com.fr.data.core.db.dml;

import com.fr.cache.list.IntList;
import com.fr.data.core.db.DBConstants;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.MySQLDialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 通用WHERE语句。<br>
 */
public class Where implements Fragment {

    /**
     * Column names, column SQL types, compare types and values share one index per condition;
     * addColumn appends to all four together, so they stay the same length.
     */
    private List columnNameList = new ArrayList();
    private IntList columnTypeList = new IntList();
    /**
     * 比较类型，即=,>,<,LIKE等等
     */
    private IntList compareTypeList = new IntList();
    private List columnValueList = new ArrayList();

    /**
     * Entry i-1 joins condition i-1 to condition i: 0 writes AND and any other value writes OR.
     * The list is always one shorter than the name list.
     */
    private IntList relationTypeList = new IntList();


    /**
     * Holds the indexes of conditions that toStatementSQLString wrote as "is null" with no
     * placeholder; applyColumnTypeValue skips them.
     */
    private ArrayList ignoreList = new ArrayList();

    /**
     * Creats a <code>Where</code>
     */
    public Where() {
    }

    /**
     * 添加默认类型列名
     *
     * @param columnName  列名
     * @param columnValue 值
     */
    public void addColumn(String columnName, Object columnValue) {
        // Defaults to a VARCHAR column, compare type 0 and an AND joint.
        this.addColumn(columnName, Types.VARCHAR, 0, columnValue, 0);
    }

    /**
     * 添加指定类型列名
     *
     * @param columnName  列名
     * @param columnValue 值
     * @param columnType  int *
     * @param compareType 比较类型
     */
    public void addColumn(String columnName, int columnType, int compareType, Object columnValue) {
        this.addColumn(columnName, columnType, compareType, columnValue, 0);
    }

    /**
     * 添加指定类型列名
     *
     * @param columnName   列名
     * @param columnType   int
     * @param columnValue  Object
     * @param compareType  比较类型
     * @param relationType 关联类型
     */
    public void addColumn(String columnName,
                          int columnType, int compareType, Object columnValue,
                          int relationType) {
        // A null name adds nothing. The first condition's relationType is dropped, because there
        // is no earlier condition for it to join.
        if (columnName != null) {
            if (this.getColumnSize() > 0) {
                this.relationTypeList.add(relationType);
            }
            this.columnNameList.add(columnName);
            this.columnTypeList.add(columnType);
            this.compareTypeList.add(compareType);
            this.columnValueList.add(columnValue);
        }
    }


    /**
     * 得到Column的长度
     *
     * @return Column的长度
     */
    public int getColumnSize() {
        return (this.columnNameList == null) ? 0 : this.columnNameList.size();
    }


    /**
     * True only for a non-null Where that holds at least one condition.
     */
    public static boolean validate(Where where) {
        return where != null && where.getColumnSize() > 0;
    }

    /**
     * With no conditions this returns an empty string; otherwise it returns " WHERE " followed by
     * each column from column2SQL4WhereSQL and its operator.
     */
    public String toStatementSQLString(Dialect dialect) {
        if (dialect == null) {
            dialect = DialectFactory.getDefaultDialect();
        }
        StringBuffer wherebuffer = new StringBuffer();

        int wSize = this.getColumnSize();
        if (wSize > 0) {
            wherebuffer.append(" WHERE ");
            for (int i = 0; i < wSize; i++) {
                if (i != 0) {
                    int relationType = this.relationTypeList.get(i - 1);
                    wherebuffer.append((relationType == 0) ? " AND " : " OR ");
                }
                wherebuffer.append(dialect.column2SQL4WhereSQL((String) this.columnNameList.get(i),
                        this.columnTypeList.get(i)));
                String[] op_value = null;
                int compareType = this.compareTypeList.get(i);
                // A null value with compare type 0 becomes " is null" and takes no parameter. For
                // example, with conditions (a, null, 0) and (b, 5, 0), index 0 is recorded and
                // only b gets a "?".
                if (DBUtils.isNULL(this.columnValueList.get(i)) && compareType == 0) {
                    this.ignoreList.add(new Integer(i));
                    op_value = new String[]{" is ", "null"};
                } else {
                    op_value = SQLUtils.getOPAndValueString(this.compareTypeList.get(i), "?");
                }
                compareType = this.compareTypeList.get(i);
                wherebuffer.append(op_value[0]);
                wherebuffer.append(op_value[1]);
            }
        }
        return wherebuffer.toString();
    }

    /**
     * Binds values starting at JDBC parameter startColumnIndex and returns the next free index.
     * Nothing is bound for a null statement or for an index below 1.
     */
    public int applyColumnTypeValue(Dialect dialect, Connection conn, Table table,
                                    PreparedStatement pstmt, int startColumnIndex) throws SQLException {
        if ((pstmt != null) && (startColumnIndex > 0)) {
            int wSize = this.columnNameList.size();
            for (int i = 0; i < wSize; i++) {
                if (this.ignoreList.contains(new Integer(i))) {
                    // Each skipped condition shifts later ones down one slot. With start 1 and
                    // condition 0 skipped, start becomes 0, condition 1 binds at 0+1=1, and the
                    // method returns 0+2=2.
                    startColumnIndex--;
                    continue;
                }
                DBUtils.applyColumnTypeValue(dialect, conn, table, (String) this.columnNameList.get(i), pstmt,
                        (startColumnIndex + i),
                        columnTypeList.get(i), this.columnValueList.get(i));
            }
            return startColumnIndex + wSize;
        }

        return startColumnIndex;
    }

    /**
     * Conditions of stream type are left out entirely. needRelation keeps the first written
     * condition from getting a leading joint, and each joint still comes from the relation entry
     * just before its condition.
     */
    public String toNormalSQLString(Dialect dialect) {
        if (dialect == null) {
            dialect = DialectFactory.getDefaultDialect();
        }
        int wSize = this.columnNameList.size();
        StringBuffer wherebuffer = new StringBuffer();
        if (wSize > 0) {
            wherebuffer.append(" WHERE ");
            boolean needRelation = false;
            for (int i = 0; i < wSize; i++) {
                //防止二进制字符串的值进入SQL拼接语句, 和防止字符串中的单引号使得sql语句迭合
                int columnType = this.columnTypeList.get(i);
                int frColumnType = DBUtils.getColumnFRType(columnType);
                if (frColumnType != DBConstants.FR_STREAM) {
                    Object value = this.columnValueList.get(i);
                    // A java.util.Date is written in the JDBC form (yyyy-mm-dd hh:mm:ss.f), as a
                    // Timestamp; a null as null, compared with "is" as in toStatementSQLString.
                    if (value != null && value.getClass() == java.util.Date.class) {
                        value = new java.sql.Timestamp(((java.util.Date) value).getTime());
                    }
                    boolean isNull = DBUtils.isNULL(value);
                    String valueString = isNull ? "null" : String.valueOf(value);
                    // Quotes are doubled, and on MySQL backslashes too, so the value stays one literal.
                    if (dialect instanceof MySQLDialect) {
                        // For example, O'Brien becomes O''Brien, and on MySQL a\b first becomes
                        // a\\b.
                        valueString = valueString.replace("\\", "\\\\");
                    }
                    valueString = valueString.replace("'", "''");
                    // 第i列与前一列之间的关联类型存放在 i - 1 处
                    int relationType = (this.relationTypeList.size() > 0 && i > 0) ?
                            this.relationTypeList.get(i - 1) : 0;
                    if (needRelation) {
                        wherebuffer.append((relationType == 0) ? " AND " : " OR ");
                    }
                    needRelation = true;
                    int compareType = this.compareTypeList.get(i);
                    String[] op_value = isNull && compareType == 0 ? new String[]{" is ", valueString}
                            : SQLUtils.getOPAndValueString(compareType, valueString);
                    String opString = op_value[0];
                    valueString = op_value[1];

                    wherebuffer.append(dialect.column2SQL(((String) this.columnNameList
                            .get(i))));
                    wherebuffer.append(opString);
                    // Only non-null values of string type are wrapped in single quotes; other
                    // types, and null, are written as they are.
                    if (frColumnType == DBConstants.FR_STRING && !isNull) {
                        wherebuffer.append('\'').append(valueString).append('\'');
                    } else {
                        wherebuffer.append(valueString);
                    }
                }
            }
        }
        return wherebuffer.toString();
    }

    /**
     * 清空列
     */
    public void clearAllColumn() {
        this.columnNameList.clear();
        this.columnTypeList.clear();
        this.compareTypeList.clear();
        this.columnValueList.clear();
        this.relationTypeList.clear();
        this.ignoreList.clear();
    }

    public String toString() {
        return this.toNormalSQLString(null);
    }

}
