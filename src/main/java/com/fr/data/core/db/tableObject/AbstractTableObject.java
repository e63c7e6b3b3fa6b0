/*
 * Defines one database table and creates it only when no matching table already exists. The
 * constructor calls initColumns, where a subclass fills columnsList through addColumn; the
 * subclass's field initialisers have not yet run at that point. createTable first probes with
 * checkExist and drops a same-name table that fails the full check. It then builds a CreateTable
 * from the columns and any unique keys, executes and commits it, and on Oracle creates a trigger.
 * checkTable is the shared probe: it runs a Select on the table, listing every column unless only
 * the name is checked, and reports whether the query ran.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.OracleDialect;
import com.fr.data.core.db.dml.CreateTable;
import com.fr.data.core.db.dml.Select;
import com.fr.data.dao.UniqueKey;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public abstract class AbstractTableObject implements TableObject {

    protected List columnsList = new ArrayList(); // 列
    /**
     * Set to true only after this object's CREATE TABLE has executed and been committed.
     */
    protected boolean newTable = false;

    /**
     * Created on the first addUniqueKey. It stays null when no key is added, and createTable then
     * adds no unique keys.
     */
    protected List uniqueKeyList = null;


    protected abstract void initColumns();

    public AbstractTableObject() {
        this.initColumns();
    }


    public String foreignReference() {
        return null;
    }

    protected Column getColumn(int i) {
        return (Column) columnsList.get(i);
    }

    /**
     * 添加表的列
     *
     * @param column 列
     */
    protected void addColumn(Column column) {
        if (column != null) {
            this.columnsList.add(column);
        }
    }

    /**
     * 添加表的列
     *
     * @param columnName 列名称
     * @param columnType 列数据类型
     * @param cs         列精度
     */
    protected void addColumn(String columnName, int columnType, ColumnSize cs) {
        // The shorter overloads default to nullable, not a primary key and not self-increasing.
        this.addColumn(columnName, columnType, cs, true);
    }

    /**
     * 添加表的列
     *
     * @param columnName 列名称
     * @param columnType 列数据类型
     * @param cs         列精度
     * @param allowNull  列是否允许为null
     */
    protected void addColumn(String columnName, int columnType,
                             ColumnSize cs, boolean allowNull) {
        this.addColumn(columnName, columnType, cs, allowNull, false);
    }

    protected void addColumn(String columnName, int columnType,
                             ColumnSize cs, boolean allowNull, boolean primaryKey) {
        this.addColumn(columnName, columnType, cs, allowNull, primaryKey, false);
    }


    /**
     * 添加表的列
     *
     * @param columnName    列名称
     * @param columnType    列数据类型
     * @param cs            列精度
     * @param allowNull     列是否允许为null
     * @param primaryKey    是否为主键
     * @param selfIncreased 是否为自增长
     */
    protected void addColumn(String columnName, int columnType,
                             ColumnSize cs, boolean allowNull, boolean primaryKey,
                             boolean selfIncreased) {
        Column c = new Column(columnName, columnType, cs, null, allowNull,
                primaryKey, selfIncreased);
        this.columnsList.add(c);

    }


    /**
     * 兼容旧版本新增列
     *
     * @param cn      数据库连接
     * @param dialect 数据库类型
     */
    public void addNewColumnCompatibleOld(Connection cn, Dialect dialect) {
        //默认不执行
    }

    /**
     * The default level 1 makes checkExist require every listed column to be queryable, not just
     * the table name.
     */
    protected int checkTableExistLevel = CHECK_TABLE_EXSIT_ON_TABLECOLUMNNAME;

    /**
     * 仅依据表名
     */
    public static final int CHECK_TABLE_EXSIT_ON_TABLENAME = 0;
    /**
     * 表名和所有列名
     */
    public static final int CHECK_TABLE_EXSIT_ON_TABLECOLUMNNAME = 1;

    /**
     * 默认依据checkTableExistLevel字段的表和字段存在情况判断是否存在改表
     *
     * @param cn 数据库连接
     * @return 是否存在
     */
    public boolean checkExist(Connection cn) {
        return this.checkTable(cn, this.checkTableExistLevel == CHECK_TABLE_EXSIT_ON_TABLENAME);
    }


    public boolean checkTable(Connection cn, boolean onlytablename) {
        // The anonymous subclass swaps the statement text for noResultSQL(), so only whether the
        // query can run matters, not the rows it returns.
        Select select = new Select(this.getTable(), DialectFactory.generateDialect(cn)) {
            public String toStatementSQLString(Dialect dialect) {
                return super.noResultSQL();
            }
        };
        if (!onlytablename) {
            int len = this.columnsList.size();
            for (int i = 0; i < len; i++) {
                select.addColumnName(this.getColumn(i)
                        .getName());
            }
        }

        PreparedStatement ps;
        try {
            ps = select.createPreparedStatement(cn);
        } catch (SQLException e) {
            // A failure to prepare the statement counts as the table not existing.
            return false;
        }

        try {
            ps.executeQuery();
            ps.close();
            return true;
        } catch (SQLException e) {
            try {
                ps.close();
            } catch (SQLException e1) {
                FRLogger.getLogger().error(e1.getMessage(), e1);
            }
            return false;
        }
    }

    /**
     * 默认相同表名检查
     *
     * @param cn 数据库连接
     * @return 是否存在相同的表名
     */
    public boolean checkSameNameTableExist(Connection cn) {
        return this.checkTable(cn, true);
    }

    public void addUniqueKey(UniqueKey key) {

        if (key == null) {
            return;
        }
        if (uniqueKeyList == null) {
            uniqueKeyList = new ArrayList();
        }
        uniqueKeyList.add(key);
    }

    /**
     * 创建表
     *
     * @param cn 数据库连接
     */
    public void createTable(Connection cn) {

        // At level 1, checkExist false but the same-name check true means the name exists while
        // the query with all columns failed, so that table is dropped and recreated, losing its
        // rows. At level 0 both checks run the same query, so the drop is never reached.
        if (this.checkExist(cn)) {
            return;
        }
        if (this.checkSameNameTableExist(cn)) {
            try {
                dropTable(cn);
            } catch (Exception e) {
                FRLogger.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        PreparedStatement ps = null;

        Dialect dialect = DialectFactory.generateDialect(cn);

        CreateTable ct = new CreateTable(this.getTable(), dialect);
        int len = this.columnsList.size();
        for (int i = 0; i < len; i++) {
            ct.addColumn(this.getColumn(i));
        }
        if (this.uniqueKeyList != null) {
            Iterator it = this.uniqueKeyList.iterator();
            while (it.hasNext()) {
                ct.addUniqueKey((UniqueKey) it.next());
            }
        }

        // A failed create is logged and not rethrown, and newTable then stays false.
        try {
            ps = ct.createPreparedStatement(cn);
            ps.execute();
            cn.commit();
            FRLogger.getLogger()
                    .info("Table " + this.getTable().getName() + " has been created successfully!");
            newTable = true;
            ps.close();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e1) {
                FRLogger.getLogger().error(e1.getMessage(), e1);
            }
        }

        // This runs whenever no matching table existed, whether the create succeeded or not.
        if (dialect instanceof OracleDialect) {
            ((OracleDialect) dialect).createTrigger(cn);
        }
    }

    public void dropTable(Connection cn) throws Exception {
        PreparedStatement ps = null;
        try {
            // The table name goes through the dialect's column2SQL before it is appended to DROP
            // TABLE.
            ps = cn.prepareStatement("DROP TABLE "
                    + DialectFactory.generateDialect(cn).column2SQL(
                    this.getTable().getName()));
            ps.execute();
            FRLogger.getLogger()
                    .info("Table " + this.getTable().getName() + " has been deleted successfully");
            ps.close();
            cn.commit();
        } catch (SQLException e) {
            try {
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException e1) {
                FRLogger.getLogger().error(e1.getMessage(), e1);
            }
            throw e;
        }

    }


}
