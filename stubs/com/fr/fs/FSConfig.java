/*
 * Stand-in for the outside user/BI platform: the stores of its BI report records. They keep the
 * BIReportNodes through the project's DAO in the platform's embedded HSQLDB database ("platformdb"
 * in the environment): the users' records in one table, the super manager's in another. Only the
 * members that the server calls.
 */
package com.fr.fs;

import com.fr.bi.fs.BIReportNode;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.AbstractTableObject;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDAOManager;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.GeneralContext;

import java.sql.Connection;
import java.sql.Types;

public class FSConfig {

    private static final String DB_NAME = "platformdb";
    private static FSConfig instance;
    private static String instanceEnvPath;

    private final Control control;
    private final SysManagerFvAndAD sysManager;

    private FSConfig(JDBCDatabaseConnection db) throws Exception {
        control = new Control(new BIReportDAO(db, "bi_report_node"));
        sysManager = new SysManagerFvAndAD(new BIReportDAO(db, "bi_sys_report_node"));
    }

    /**
     * The platform of the current environment, its database opened on first use.
     */
    public static synchronized FSConfig getInstance() throws Exception {
        String envPath = GeneralContext.getEnvProvider().getPath();
        if (instance == null || !envPath.equals(instanceEnvPath)) {
            instance = new FSConfig(DBUtils.getEmbeddedDB(DB_NAME, 5));
            instanceEnvPath = envPath;
        }
        return instance;
    }

    public Control getControl() {
        return control;
    }

    public SysManagerFvAndAD getSysManagerFvAndAD() {
        return sysManager;
    }

    public static class Control {

        private final BIReportDAO biReportDAO;

        Control(BIReportDAO biReportDAO) {
            this.biReportDAO = biReportDAO;
        }

        public BIReportDAO getBIReportDAO() {
            return biReportDAO;
        }
    }

    /**
     * The super manager's store.
     */
    public static class SysManagerFvAndAD {

        private final BIReportDAO dao;

        SysManagerFvAndAD(BIReportDAO dao) {
            this.dao = dao;
        }

        public BIReportNode findSysBIReportNodeById(long id) {
            return dao.findByID(id);
        }

        public boolean saveOrUpdateBINode(BIReportNode node) {
            return dao.saveOrUpdate(node);
        }

        public boolean deleteBIReportById(long id) {
            return dao.deleteByID(id);
        }
    }

    /**
     * The BIReportNodes of one table.
     */
    public static class BIReportDAO {

        private static final String[][] FIELDS = {{"userId", "userid"}, {"reportName", "reportname"},
                {"path", "path"}, {"description", "description"}, {"lastModifyTime", "lastmodifytime"}};
        private static final int[] TYPES = {Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP};

        private final JDBCDAOManager manager;

        BIReportDAO(JDBCDatabaseConnection db, final String tableName) throws Exception {
            FieldColumnMapper[] mappers = new FieldColumnMapper[FIELDS.length + 1];
            mappers[0] = new FieldColumnMapper("id", Types.BIGINT, "id", true);
            for (int i = 0; i < FIELDS.length; i++) {
                mappers[i + 1] = new FieldColumnMapper(FIELDS[i][0], TYPES[i], FIELDS[i][1]);
            }
            manager = new JDBCDAOManager(db);
            manager.registerClassMapper(BIReportNode.class, new ObjectTableMapper(new Table(tableName), mappers));
            AbstractTableObject table = new AbstractTableObject() {
                protected void initColumns() {
                    addColumn("id", Types.BIGINT, new ColumnSize(), false, true, true);
                    for (int i = 0; i < FIELDS.length; i++) {
                        addColumn(FIELDS[i][1], TYPES[i], new ColumnSize(TYPES[i] == Types.VARCHAR ? 1024 : -1));
                    }
                }

                public Table getTable() {
                    return new Table(tableName);
                }
            };
            Connection conn = db.createConnection();
            try {
                table.createTable(conn);
            } finally {
                DBUtils.closeConnection(conn);
            }
        }

        /**
         * Null when there is none of the id.
         */
        public BIReportNode findByID(long id) {
            return (BIReportNode) manager.startSession().load(BIReportNode.class, id);
        }

        public boolean saveOrUpdate(BIReportNode node) {
            return manager.startSession().saveOrUpdate(node);
        }

        public boolean deleteByID(long id) {
            return manager.startSession().deleteByPrimaryKey(BIReportNode.class, id);
        }
    }
}
