/*
 * Creates or drops a module's set of tables over one connection. Subclasses fill tableObjectList
 * in initTableObjectList, and generatorModuleTables runs it and then asks each TableObject to
 * create its table. removeModuleTables drops each table in droptableList, falling back to
 * tableObjectList when that list is empty.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.SybaseDialect;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractModuleTables implements ModuleTables {

    protected List<TableObject> tableObjectList = new ArrayList<TableObject>();

    protected List droptableList = new ArrayList();

    public AbstractModuleTables() {
    }

    /**
     * 初始化TableObject对象链表
     */
    protected abstract void initTableObjectList();

    /**
     * 根据数据库连接生成表，如果已经存在则使用该表
     *
     * @param cn SQL数据库连接
     */
    public void generatorModuleTables(Connection cn) {
        Dialect dialect = DialectFactory.generateDialect(cn);
        // Except on Sybase, autocommit is switched off so that changes wait for an explicit
        // commit; a failure here is only logged.
        if (!(dialect instanceof SybaseDialect)) {
            try {
                if (cn.getAutoCommit()) {
                    dialect.setAutoCommit(cn, false);
                }
            } catch (SQLException e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
        this.initTableObjectList();
        int len = this.tableObjectList.size();
        for (int i = 0; i < len; i++) {
            tableObjectList.get(i).createTable(cn);
        }
    }

    /**
     * 根据数据库连接删除表，删除失败时记录日志
     *
     * @param cn SQL数据库连接
     */
    public void removeModuleTables(Connection cn) {
        if (this.droptableList.size() < 1) {
            this.initTableObjectList();
            this.droptableList = this.tableObjectList;
        }
        int len = this.droptableList.size();
        for (int i = 0; i < len; i++) {
            // A failed drop is logged, and the loop goes on to the next table.
            try {
                ((TableObject) this.droptableList.get(i)).dropTable(cn);
            } catch (Exception e) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
        }
    }

}
