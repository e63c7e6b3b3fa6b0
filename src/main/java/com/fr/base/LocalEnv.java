package com.fr.base;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.general.EnvProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;

/**
 * The environment in a folder of this machine (a web application's WEB-INF): templates under
 * reportlets, settings under resources.
 */
public class LocalEnv implements EnvProvider {

    private final String path;

    public LocalEnv(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isPackDeploy() {
        return false;
    }

    public InputStream readBean(String beanName, String folder) throws Exception {
        File file = new File(new File(path, folder), beanName);
        return file.isFile() ? new FileInputStream(file) : null;
    }

    /**
     * Lists through the dialect of the database; only tables are asked for, so any other type
     * gives none.
     */
    public TableProcedure[] getTableProcedure(com.fr.data.impl.Connection database, String type, String schema) throws Exception {
        if (!"TABLE".equals(type)) {
            return new TableProcedure[0];
        }
        Connection conn = database.createConnection();
        try {
            return DialectFactory.generateDialect(conn).getTableProcedure(database, conn, schema, false);
        } finally {
            DBUtils.closeConnection(conn);
        }
    }
}
