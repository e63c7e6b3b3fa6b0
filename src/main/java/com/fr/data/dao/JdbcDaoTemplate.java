/*
 * Runs DML objects and SQL strings through JdbcOperator on the connection and dialect set on this
 * template. Each execution method uses the current connection once and then clears it, so setConn
 * must come before every call. Outside transaction mode the connection is closed after use. In
 * transaction mode it stays open for the caller to commit or close.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.DML;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;

import java.io.Serializable;
import java.sql.Connection;

/**
 * Template for jdbc
 */
public class JdbcDaoTemplate {

	/**
	 * Set before each operation and cleared after it.
	 */
	private Connection conn;
	/**
	 * When true, connections are not closed and inserts are not committed here.
	 */
	private boolean transaction = false;
	private Dialect dialect;

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public void setTransaction(boolean transaction) {
		this.transaction = transaction;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	public void execute(String sql) throws Exception {
		checkConnectionAndDialect();

		try {
			JdbcOperator.execute(conn, sql);
		} finally {
			if (!this.transaction) {
				DBUtils.closeConnection(conn);
			}

			// Clearing the field makes a second call without setConn fail with "No Connection!".
			this.conn = null;
		}
	}

	public Object query(String sql, ResultSetExtractor rse) throws Exception {
		checkConnectionAndDialect();

		try {
			return JdbcOperator.query(conn, sql, rse);
		} finally {
			if (!this.transaction) {
				DBUtils.closeConnection(conn);
			}

			this.conn = null;
		}
	}

	public Object executeQuery(Select select, ResultSetExtractor rse) throws Exception {
		checkConnectionAndDialect();
		try {
			return JdbcOperator.executeQuery(conn, dialect, select, rse);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}
	}

	public Serializable execute(Insert insert, boolean returnIdentifier) throws Exception {
		checkConnectionAndDialect();

		// Outside a transaction each insert runs as its own unit: it is committed on success,
		// rolled back on failure and closed either way.
		if (!transaction) {
			// 非事务模式下关闭自动提交执行插入，成功后提交并恢复原状态，失败则回滚
			try {
				boolean oldState = conn.getAutoCommit();
				dialect.setAutoCommit(conn, false);
				Serializable identifier = JdbcOperator.execute(conn, dialect, insert, returnIdentifier);
				conn.commit();
				// Auto-commit is restored only after a successful commit.
				dialect.setAutoCommit(conn, oldState);
				return identifier;
			} catch (Exception e) {
				if (conn != null) {
					try {
						// Rollback errors are swallowed so that the original exception is the one
						// rethrown.
						conn.rollback();
					} catch (Exception er) {
						// do nothing
					}
				}
				throw e;
			} finally {
				DBUtils.closeConnection(conn);
				conn = null;
			}
		} else {
			// In transaction mode the connection is neither closed nor cleared, unlike every other
			// execution method.
			return JdbcOperator.execute(conn, dialect, insert, returnIdentifier);
		}
	}

	public void execute(DML dml) throws Exception {
		checkConnectionAndDialect();

		try {
			JdbcOperator.execute(conn, dialect, dml);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}

	}

	public int executeDelete(Delete delete) throws Exception {
		checkConnectionAndDialect();
		try {
			return JdbcOperator.executeDelete(conn, dialect, delete);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}

			conn = null;
		}
	}

	public int executeUpdate(Update update) throws Exception {
		checkConnectionAndDialect();
		try {
			return JdbcOperator.executeUpdate(conn, dialect, update);
		} finally {
			if (!transaction) {
				DBUtils.closeConnection(conn);
			}
			conn = null;
		}
	}

	/**
	 * Each execution method calls this first, so missing setup fails before any JDBC work.
	 */
	private void checkConnectionAndDialect() {
		if (conn == null) {
			throw new RuntimeException("No Connection!");
		}

		if (dialect == null) {
			throw new RuntimeException("No Dialect!");
		}
	}

	public void setForeignKeyChecks(int keyChecks) {
		// Without a dialect this does nothing. The connection is not checked here and is not
		// cleared afterwards.
		if (dialect == null) {
			return;
		}
		dialect.setForeignKeyChecks(this.conn, keyChecks);
	}
}
