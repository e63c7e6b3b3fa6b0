/*
 * Contract for a table definition: it supplies its Table, checks, creates or drops that table on a
 * connection, and can add columns for older schemas.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.sql.Connection;

/**
 * <p/>
 * 描述一个表的类
 */
public interface TableObject {
    /**
     * 创建表
     *
     * @param cn 数据库连接
     */
    void createTable(Connection cn);

    boolean checkExist(Connection cn);

    void dropTable(Connection cn) throws Exception;

    Table getTable();

    void addNewColumnCompatibleOld(Connection cn, Dialect dialect);
}
