/*
 * Maps plain Java objects to database rows over JDBC and serves as the per-session entry point for
 * saving, loading, listing, updating and deleting them, and for managing direct (foreign-key) and
 * indirect (join-table) relations between mapped classes. Each public operation looks up the
 * class's table mapping from the owning manager, has DaoMapperUtils build an Insert, Select,
 * Update or Delete, and runs it through one reused JdbcDaoTemplate. The template is re-pointed on
 * every call, either to the session's open transaction connection or to a new connection from the
 * manager. The SQL dialect is detected once and cached for later value parsing and error
 * classification. Callers that need a transaction must call beginTransaction, then commit or
 * rollback, then closeTransaction.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.general.FRLogger;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于JDBC的DAOSession
 */
public class JDBCDAOSession implements DAOSession {

	/**
	 * Non-null only between beginTransaction and closeTransaction; while it is set, every
	 * statement runs on this connection inside the transaction instead of on a new one.
	 */
	private Connection conn = null;
	/**
	 * The manager that created this session; it supplies connections, class-to-table mappings and
	 * the Oracle flag used when building inserts.
	 */
	private JDBCDAOManager manager;
	/**
	 * Created lazily and shared by every operation of this session; its connection and transaction
	 * flag are overwritten by each getJDBCTemplate call, so it holds the settings of the latest
	 * call.
	 */
	private JdbcDaoTemplate jdbcDaoTemplate = null;
	/**
	 * Cached only after detection succeeds; a failed detection leaves it null so the next call
	 * tries again.
	 */
	private Dialect dialect = null;

	/**
	 * 构造函数，设置manager
	 * 
	 * @param manager
	 *            其生成者
	 */
	public JDBCDAOSession(JDBCDAOManager manager) {
		// No connection is opened here; connections are taken from the manager only when a
		// transaction begins or a statement runs.
		this.manager = manager;
	}

	/**
	 * 开始一个数据库事务 一个Session中只能有一个事务
	 */
	public void beginTransaction() throws Exception {
		// Allows one open transaction per session: a second call without closeTransaction in
		// between is rejected, because it would replace and leak the current connection.
		if (conn != null)
			throw new DAOException("Session already started!");
		conn = manager.createConnection();
		// Turning auto-commit off makes every statement run through getJDBCTemplate part of one
		// unit until commit or rollback.
		conn.setAutoCommit(false);
	}

	/**
	 * commit transaction
	 */
	public void commit() throws Exception {
		if (conn == null)
			throw new DAOException("No transaction started!");
		// Commit does not release the connection, so the session stays in transaction mode until
		// closeTransaction is called.
		conn.commit();
	}

	/**
	 * rollback transaction
	 */
	public void rollback() throws Exception {
		if (conn == null)
			throw new DAOException("No transaction started!");
		// Like commit, rollback keeps the connection open; closeTransaction must still follow.
		conn.rollback();
	}

	/**
	 * close the transaction
	 */
	public void closeTransaction() {
		// Resetting the field afterwards lets a later beginTransaction start again and sends later
		// statements back to per-call connections.
		DBUtils.closeConnection(conn);
		conn = null;
	}

	/**
	 * 析构 关闭对应的事务
	 */
	public void finalize() throws Throwable {

		// Releases a transaction connection that was never closed; the lock keeps this from
		// interleaving with other synchronized access to the field.
		synchronized (this) {
			super.finalize();
			DBUtils.closeConnection(conn);
			conn = null;
		}
	}

	/**
	 * Detects the dialect from a separate short-lived connection, not the transaction connection,
	 * and closes that connection in the finally block whether detection succeeds or fails.
	 */
	private Dialect getDialect() {
		if (dialect == null) {
			Connection con = null;
			try {
				con = manager.createConnection();
				dialect = DialectFactory.generateDialect(con);
				return dialect;
			} catch (Exception e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			} finally {
				if (con != null)
					DBUtils.closeConnection(con);
			}
			// On a detection failure the error is logged and the default dialect is returned
			// without caching it, so each later call opens a new connection and tries detection
			// again.
			return DialectFactory.getDefaultDialect();
		} else
			return dialect;
	}

	/**
	 * Prepares the shared template for the next statement; each operation calls it right before
	 * executing, so the connection choice reflects whether a transaction is open at that moment.
	 */
	private JdbcDaoTemplate getJDBCTemplate() throws Exception {
		if (jdbcDaoTemplate == null)
			jdbcDaoTemplate = new JdbcDaoTemplate();

		if (conn != null) {
			// Inside a transaction the template is told so, so that it runs on the session's
			// connection.
			jdbcDaoTemplate.setConn(conn);
			jdbcDaoTemplate.setTransaction(true);
		} else {
			// Outside a transaction each call takes a new connection from the manager; this class
			// keeps no reference to it and does not close it itself.
			jdbcDaoTemplate.setConn(manager.createConnection());
			jdbcDaoTemplate.setTransaction(false);
		}
		// Resolving the dialect here may open one more connection the first time, before the
		// statement runs.
		jdbcDaoTemplate.setDialect(getDialect());
		return jdbcDaoTemplate;
	}

	/**
	 * 保存一个对象为一条记录。
	 * 
	 */
	public long save(Object obj) throws DAOException {
		// The mapping is looked up by the exact runtime class, so a subclass needs its own mapping
		// entry.
		final Class clazz = obj.getClass();
		manager.assertIsInMapping(clazz);
		Serializable res = null;
		try {
			// The Oracle flag is passed into insert construction, where key generation for that
			// database is handled differently.
			boolean isOracle = manager.isOracleDatabaseConnection();
			Insert insert = DaoMapperUtils.createInsert(manager.getObjectMapper(clazz), new ObjectFVG(obj),
				isOracle, this);

			// The true argument is passed along with the insert, and the returned Serializable is
			// read below as the generated identifier.
			res = getJDBCTemplate().execute(insert, true);
		} catch (SQLException se) {
			Dialect dialect = getDialect();
			// When the dialect can recognize a unique-key violation, a duplicate row is reported
			// by returning 0 instead of throwing; any other SQL error, or a dialect without the
			// check, becomes a DAOException.
			if (dialect.supportsUniqueViolationExceptionCheck()) {
				if (dialect.isUniqueViolationException(se)) {
					return 0;// the unique violation
				} else {
					throw new DAOException(se);
				}
			}
			throw new DAOException(se);
		} catch (Exception e) {
			throw new DAOException(e);
		}
		// A null result means no identifier came back even though no exception occurred, which is
		// treated as a failure.
		if (res == null) {
			throw new DAOException("Unknown Error, can not get the identifier!");
		}
		try {
			// The identifier may be any Number type from the driver and is narrowed to long here.
			long id = ((Number) res).longValue();
			// The generated key is written to the mapped primary-key field, or to the private field
			// named "id" when the class maps none.
			FieldColumnMapper pk = manager.getObjectMapper(clazz).getPrimaryKey();
			StableUtils.setPrivateFieldValue(obj, pk == null ? "id" : pk.getFieldName(), new Long(id));
			return id;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * 用户获取指定对象主键的值
	 * @param obj 对象
	 * @return 主键的值
	 * @throws DAOException 得不到Obj的主键值
	 */
	public Long getPrimaryKeyValue(final Object obj) throws DAOException {
		// Returns null rather than throwing when the class maps no primary key.
		Class clazz = obj.getClass();
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper != null) {
			try {
				// The cast requires the key field to hold a Long; any other type raises a
				// ClassCastException, which the catch below wraps as a DAOException.
				return (Long) StableUtils.getPrivateFieldValue(
					obj, pcMapper.getFieldName());
			} catch (Exception e) {
				throw new DAOException(e);
			}
		}
		return null;
	}

	/**
	 * Chooses between insert and update by the object's primary-key value: a negative id, or no
	 * mapped key at all, means a new object. For example, id -1 inserts directly, while id 7 first
	 * queries for row 7 and updates only if it is found.
	 */
	public boolean saveOrUpdate(Object obj) throws DAOException {
		long id = -1;
		Class clazz = obj.getClass();
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		FieldColumnMapper primaryKeyMapper = objectMapper.getPrimaryKey();
		if (primaryKeyMapper != null) {
			try {
				// Any Number field is accepted here, but a null key value fails the cast-and-unbox
				// step and surfaces as a DAOException.
				id = ((Number) StableUtils.getPrivateFieldValue(obj,
					primaryKeyMapper.getFieldName())).longValue();
			} catch (Exception e) {
				throw new DAOException(e);
			}
		}
		if (id < 0) {
			// A duplicate-key insert returns 0 from save, which still counts as success here
			// because the test is >= 0.
			return save(obj) >= 0;
		}
		// The existence check filters on the primary-key field. A non-negative id with no matching
		// row is inserted rather than updated.
		List list = listByFieldValue(clazz, primaryKeyMapper.getFieldName(), new Long(id));
		if ((list == null) || list.isEmpty()) {
			return save(obj) >= 0;
		}
		return update(obj);
	}
	
	/**
	 * Failures are logged with their message only and never reach the caller, so a caller cannot
	 * tell whether the setting took effect.
	 */
	public void setForeignKeyChecks(int keyChecks) {
		try {
			getJDBCTemplate().setForeignKeyChecks(keyChecks);
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}
	}

	/**
	 * 将obj更新到数据库中
	 * 
	 * @param obj
	 * @return boolean
	 */

	public boolean update(Object obj) throws DAOException {
		// The update statement is derived from the object's mapped fields; the result reports
		// whether at least one row changed, so false means no row matched.
		final Class clazz = obj.getClass();
		manager.assertIsInMapping(clazz);
		try {
			Update update = DaoMapperUtils.createUpdate(obj,
					manager.getObjectMapper(clazz), this);
			return getJDBCTemplate().executeUpdate(update) > 0;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * 更新id为relationid，一系列条件为cvMap的关系表中的关系，
	 * @param objClazz
	 * @param relationMapper
	 * @param relationid
	 * @param cvMap
	 * @return
	 */
	public boolean updateRelation(Class objClazz, RelationFCMapper relationMapper, long relationid, final Map cvMap) throws DAOException {
		// Rejects a negative relation id and an empty or null condition map by returning false
		// before any mapping lookup or SQL.
		if (!(relationid >= 0 && cvMap != null && cvMap.size() > 0)) {
			return false;
		}
		
		// The relation table is looked up by the pair of owner class and indirectly related
		// classes, not by a single class.
		ClassArrayKey key = ClassArrayKey.getInstance(objClazz, relationMapper.getIndirectRelatedClass());
		manager.assertIsInMapping(key);
		ObjectTableMapper objectMapper = manager.getObjectMapper(key);
		
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No Primary Key in " + key.toString() + "'s Mapping info.");
		}
		
		final Long pcValue = new Long(relationid);
		// The map comes in keyed by Class; each key is turned into the name
		// DAOUtils.getClassNameWithOutPath gives for it, which is how the relation table's fields
		// are named, while the values are kept unchanged.
		final Map fvMap = new HashMap(cvMap.size());
		Set set = cvMap.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			fvMap.put(DAOUtils.getClassNameWithOutPath((Class)entry.getKey()), entry.getValue());
		}
		try {
			// The update sets those fields on the relation row whose primary key equals
			// relationid.
			Update update = DaoMapperUtils.createUpdate(objectMapper, fvMap, pcMapper, pcValue, this);
			return getJDBCTemplate().executeUpdate(update) > 0;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * 按主键更新非关系表中的字段
	 * @param clazz
	 * @param id
	 * @param fvMap
	 * @return
	 */
	public boolean update(Class clazz, long id, final Map fvMap)
		throws DAOException {
		// An empty or null field map returns false without checking the mapping, so no SQL is
		// issued.
		if ((fvMap == null) || (fvMap.size() <= 0)) {
			return false;
		}

		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No Primary Key in " + clazz.getName()
				+ "'s Mapping info.");
		}
		// The id is boxed so it can be passed as the key value to the update builder; rows are
		// matched on the mapped primary-key column only.
		final Long pcValue = new Long(id);
		try {
			Update update = DaoMapperUtils.createUpdate(objectMapper, fvMap,
				pcMapper, pcValue, this);
			return getJDBCTemplate().executeUpdate(update) > 0;
		} catch (Exception e) {
			throw new DAOException(e);
		}

	}

	/**
	 * Returns null when no row has the key; the primary-key mapping is required, because the
	 * lookup selects by that column.
	 */
	public Object load(Class clazz, long id) throws DAOException {
		manager.assertIsInMapping(clazz);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		final FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No Primary Key in " + clazz.getName()
				+ "'s Mapping info.");
		}
		Object result = null;
		final Long pcValue = new Long(id);
		try {
			Select select = DaoMapperUtils.createLoadSelect(pcMapper, pcValue,
				objectMapper, this);
			result = getJDBCTemplate().executeQuery(select,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws Exception {
						// Only the first row is read; any further rows with the same key are
						// ignored.
						if (rs.next()) {
							return DaoMapperUtils.extractResultSet(rs, clazz,
								objectMapper, JDBCDAOSession.this);
						} else {
							return null;
						}
					}

				});
			return result;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Shared by the list methods: runs a prepared Select and converts every row into an instance
	 * of clazz with the class's mapping, keeping the result-set order.
	 */
	private List listBySelect(final Class clazz, Select select)
		throws DAOException {
		manager.assertIsInMapping(clazz);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		try {
			List result = (List) getJDBCTemplate().executeQuery(select,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws Exception {
						List entryList = new ArrayList();
						while (rs.next()) {
							entryList.add(DaoMapperUtils.extractResultSet(rs,
								clazz, objectMapper, JDBCDAOSession.this));
						}
						return entryList;
					}

				});
			return result;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Filters with parallel arrays, where index i pairs a field name with a value and a compare
	 * type, and sorts on one field only when sortBy is given.
	 */
	public List listByFieldsAndSort(Class clazz, String[] fieldNames,
		Object[] fieldValues, int[] compareTypes, String sortBy, boolean asc)
		throws DAOException {
		manager.assertIsInMapping(clazz);
		SortInfo si = new SortInfo();
		if (sortBy != null) {
			si.addSortInfo(sortBy, asc);
		}
		// Checked before length validation because isValidGroup reads the array lengths; a null in
		// any of the three arrays turns the call into an unfiltered, sorted list of all rows.
		if (isNullGroup(fieldNames, fieldValues, compareTypes)) {
			return list(clazz, si);
		}
		// Arrays of different lengths yield an empty list rather than an error.
		if (!isValidGroup(fieldNames, fieldValues, compareTypes)) {
			return new ArrayList();
		}

		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		Select select = DaoMapperUtils.createAllSelect(objectMapper, si);
		Where where = new Where();
		for (int i = 0; i < fieldNames.length; i++) {
			// Each field name is resolved to its column, and the conditions are added to one Where
			// clause, one per index.
			FieldColumnMapper fieldMapper = objectMapper
				.findFCMapperByFieldName(fieldNames[i]);
			where
				.addColumn(fieldMapper.getColumnName(),
					fieldMapper.getType(), compareTypes[i],
					fieldValues[i]);
		}
		select.setWhere(where);
		return listBySelect(clazz, select);
	}

	private boolean isNullGroup(String[] fieldNames, Object[] fieldValues,
		int[] compareTypes) {
		return (fieldNames == null || fieldValues == null || compareTypes == null);
	}

	private boolean isValidGroup(String[] fieldNames, Object[] fieldValues,
		int[] compareTypes) {
		return (fieldNames.length == fieldValues.length && fieldNames.length == compareTypes.length);
	}

	/**
	 * Returns one value per row of a single column. The name is matched case-insensitively against
	 * mapped column names, not field names, and an unknown or null name gives an empty list
	 * without running SQL.
	 */
	public List listFieldValue(Class clazz, String fieldName) throws Exception {
		manager.assertIsInMapping(clazz);
		if (fieldName == null) {
			return new ArrayList();
		}

		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		FieldColumnMapper[] fieldMappers = objectMapper.getFieldColumnMappers();
		int idx = -1;
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldName.equalsIgnoreCase(fieldMappers[i]
				.getColumnName())) {
				idx = i;
				break;
			}
		}
		if (idx == -1) {
			return new ArrayList();
		}

		final int index = idx;
		// Only a name that matched a mapped column reaches the SQL text, and it is inserted as the
		// caller spelled it.
		String sql = "SELECT " + fieldName + " FROM "
			+ getDialect().table2SQL(objectMapper.getTable());
		return (List) getJDBCTemplate().query(sql, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws Exception {
				List list = new ArrayList();
				while (rs.next()) {
					Object value = null;
					// VARCHAR columns are read as strings and all others as generic objects before
					// conversion.
					if (fieldMappers[index].getType() == Types.VARCHAR) {
						value = rs.getString(fieldMappers[index]
							.getColumnName());
					} else {
						value = rs.getObject(fieldMappers[index]
							.getColumnName());
					}
					// Each row's value passes through the mapper's own conversion, which is given
					// a session obtained from manager.startSession() on every row, and then, if
					// not null, through the dialect's parsing.
					value = fieldMappers[index].value2Field(value, manager
						.startSession());

					if (value != null) {
						value = convertDBValueToFieldValue(value, fieldMappers[index].getType());
					}
					list.add(value);
				}
				return list;
			}
		});
	}

	public List listByFieldValue(Class clazz, String fieldName,
		Object fieldValue) throws DAOException {
		// Compare type 0 is the default used by this overload.
		return listByFieldValue(clazz, fieldName, fieldValue, 0);
	}

	public List listByFieldValue(Class clazz, String fieldName,
		Object fieldValue, int compareType) throws DAOException {
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz  );
		Select select = null;
		try {
			// The exception is wrapped here because building the select can fail before any SQL
			// runs.
			select = DaoMapperUtils.createSelectByField(fieldName, 
				fieldValue, compareType, objectMapper, this, false);
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return listBySelect(clazz, select);
	}

	public List listByFieldValues(Class clazz, Map fvMap) throws DAOException {
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		Select select = null;
		try {
			select = DaoMapperUtils.createSelectAllByMoreInfo(objectMapper,
				fvMap, this);
		} catch (Exception e) {
			throw new DAOException(e);
		}
		return listBySelect(clazz, select);
	}

	public List listByFieldValues4MVFilter(Class clazz, Map fvMap) throws DAOException {
		manager.assertIsInMapping(clazz);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		String sql = null;
		try {
			// The SQL text is built from the field-to-values map; a null result is read as
			// "nothing to match" and gives an empty list without touching the database.
			sql = DaoMapperUtils.createSelectSQLByListFiledValue(fvMap,
				objectMapper, getDialect(), this);
			if (sql == null) {
				return new ArrayList(2);
			}
			return (List) getJDBCTemplate().query(sql,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws Exception {
						List entryList = new ArrayList();
						while (rs.next()) {
							entryList.add(DaoMapperUtils.extractResultSet(rs, clazz,
								objectMapper, JDBCDAOSession.this));
						}
						return entryList;
					}

				});
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Lists every row of the mapped table, without filtering or sorting.
	 */
	public List list(Class clazz) throws DAOException {
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		return listBySelect(clazz, DaoMapperUtils.createAllSelect(
			objectMapper, null));
	}

	public List list(Class clazz, SortInfo si) throws DAOException {
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		return listBySelect(clazz, DaoMapperUtils.createAllSelect(
			objectMapper, si));
	}

	/**
	 * Returns the objects related to one owner object as a set, dispatching on whether the
	 * relation is held by a foreign key in the related table or by a separate relation table.
	 */
	public Set listSetByRelationField(Class objClazz, Object objId,
		RelationFCMapper relationMapper, boolean toObj) throws DAOException {
		if (objClazz == null || objId == null || relationMapper == null) {
			throw new DAOException("Arguments is null!");
		}
		if (relationMapper.isDirectRelated()) {
			return listSetByDirectRelationField(objClazz, objId,
				(DirectRelationFCMapper) relationMapper);
		} else {
			return listSetByIndirectRelationField(objClazz, objId,
				relationMapper, toObj);
		}
	}

	/**
	 * Direct relations are read by selecting the related table's rows whose relation column equals
	 * objId.
	 */
	private Set listSetByDirectRelationField(Class objClazz, Object objId,
		final DirectRelationFCMapper relationMapper) throws DAOException {
		manager.assertIsInMapping(objClazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(objClazz);

		final Class relClazz = relationMapper.getRelatedClass();
		manager.assertIsInMapping(relClazz);
		final ObjectTableMapper relMapper = manager.getObjectMapper(relClazz);

		Set result = new HashSet();
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		// The owner's primary-key mapping is only checked here; an owner class without one gets an
		// empty set and no query is run.
		if (pcMapper == null) {
			return result;
		}

		try {
			Select select = DaoMapperUtils.createSelectByColumn(relationMapper
				.getRelatedColumnName(), objId, 0, relMapper, this, false);
			result = (Set) getJDBCTemplate().executeQuery(select,
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws Exception {
						Set entrySet = new HashSet();
						while (rs.next()) {
							entrySet.add(DaoMapperUtils.extractResultSet(rs,
								relClazz, relMapper, JDBCDAOSession.this));
						}
						return entrySet;
					}

				});
			return result;
		} catch (Exception e) {
			throw new DAOException(e);
		}

	}

	/**
	 * Indirect relations live in a relation table keyed by the owner class together with the
	 * related classes. Each row holds its own id, the owner's id and one id per related class, so
	 * fs, the mapper count minus two, is the number of related-class columns.
	 */
	private Set listSetByIndirectRelationField(Class objClazz, Object objId,
		RelationFCMapper relationMapper, boolean toObj) throws DAOException {
		manager.assertIsInMapping(objClazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(objClazz);

		ClassArrayKey key = ClassArrayKey.getInstance(objClazz, relationMapper
			.getIndirectRelatedClass());
		manager.assertIsInMapping(key);
		ObjectTableMapper relationObjectMapper = manager.getObjectMapper(key);
		// Example: a relation table mapping a primary key, an owner column and one related column
		// has three mappers, so fs is 1 and each row yields an id pair.
		final int fs = relationObjectMapper.getFieldColumnMapperCount() - 2;

		Set result = new HashSet();
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			return result;
		}

		try {
			// The owner's column is found by appending "id" to the name
			// DAOUtils.getClassNameWithOutPath gives for the owner class, so the relation table's
			// column naming must follow that convention.
			Select select = DaoMapperUtils.createSelectByColumn(DAOUtils
				.getClassNameWithOutPath(objClazz)
				+ "id", objId, 0, relationObjectMapper, this, true);
			// Each element is a Long array holding the relation row id followed by fs related ids.
			List idresult = makeIdResult(select, fs);// idresult中存储的是id

			if (toObj) {
				listSetByIndirectRelationFieldToObj(objClazz, idresult, result,
					fs, relationObjectMapper, relationMapper);
			} else {

				// Collects the related classes in mapper order, skipping the primary key and the
				// owner's field; this order must match the column order read by makeIdResult,
				// since the j-th class is paired with ids[j + 1].
				FieldColumnMapper[] fieldMappers = relationObjectMapper
					.getFieldColumnMappers();
				List clazzList = new ArrayList(fs);
				for (int i = 0; i < fieldMappers.length; i++) {
					if (fieldMappers[i].isPrimaryKey()
						|| fieldMappers[i].getFieldName().startsWith(
							DAOUtils
								.getClassNameWithOutPath(objClazz))) {
						continue;
					}
					// Every remaining mapper is cast to ForeignKeyFCMapper, so the relation table
					// may hold no other column kinds.
					clazzList
						.add(((ForeignKeyFCMapper) fieldMappers[i])
							.getRelatedClass());
				}
				ClassArrayKey relationKey = ClassArrayKey
					.getInstance(relationMapper.getIndirectRelatedClass());
				final int len = idresult.size();
				// Without toObj the related objects are not loaded: each is a new instance of its
				// class that carries only its id.
				for (int i = 0; i < len; i++) {
					Long[] ids = (Long[]) idresult.get(i);
					DAOBean[] values = new DAOBean[fs];
					for (int j = 0; j < fs; j++) {
						Class relClazz = (Class) clazzList.get(j);
						values[j] = (DAOBean) relClazz.newInstance();
						values[j].setId(ids[j + 1].longValue());
					}
					RelationObject ro = RelationObject.getInstance(
						ids[0].longValue(), relationKey, values, toObj);
					result.add(ro);
				}
			}
			return result;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Reads columns by position, 1 through fs + 1, so the select must return the relation id first
	 * and the related ids after it in mapper order; with fs = 2 a row gives an array of three
	 * longs.
	 */
	private List makeIdResult(Select select, final int fs) throws Exception {
		return (List) getJDBCTemplate().executeQuery(select,
			new ResultSetExtractor() {
				public Object extractData(ResultSet rs) throws Exception {
					List entryList = new ArrayList();
					while (rs.next()) {
						Long[] ids = new Long[fs + 1];
						for (int i = 0; i < fs + 1; i++) {
							ids[i] = new Long(rs.getLong(i + 1));
						}
						entryList.add(ids);
					}
					return entryList;
				}

			});
	}

	/**
	 * Loads the full related objects for every relation row, one query per related class instead
	 * of one per row, and keeps only rows for which every related object was found.
	 */
	private void listSetByIndirectRelationFieldToObj(Class objClazz,
		List idresult, Set result, final int fs,
		ObjectTableMapper relationObjectMapper, RelationFCMapper relationMapper)
		throws Exception {
		// First pass: gather the distinct ids seen in each related column, so each class is
		// queried once with all its ids.
		Set[] idSets = new Set[fs];
		for (int i = 0; i < fs; i++) {
			idSets[i] = new HashSet();
		}
		int len = idresult.size();
		for (int i = 0; i < len; i++) {
			Long[] ids = (Long[]) idresult.get(i);
			for (int j = 0; j < fs; j++) {
				idSets[j].add(ids[j + 1]);
			}
		}
		FieldColumnMapper[] fieldMappers = relationObjectMapper
			.getFieldColumnMappers();
		List clazzList = new ArrayList(fs);
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].isPrimaryKey()
				|| fieldMappers[i].getFieldName().startsWith(
					DAOUtils.getClassNameWithOutPath(objClazz))) {
				continue;
			}
			clazzList
				.add(((ForeignKeyFCMapper) fieldMappers[i]).getRelatedClass());
		}
		Map[] valueMaps = new HashMap[fs];
		makeValueMaps(valueMaps, fs, idSets, clazzList);

		ClassArrayKey relationKey = ClassArrayKey.getInstance(relationMapper
			.getIndirectRelatedClass());
		// Second pass: rebuild each relation row from the loaded objects, leaving out any row that
		// points at an id with no loaded object.
		for (int i = 0, len1 = idresult.size(); i < len1; i++) {
			Long[] ids = (Long[]) idresult.get(i);
			DAOBean[] values = new DAOBean[fs];
			int j = 0;
			for (; j < fs; j++) {
				values[j] = (DAOBean) valueMaps[j].get(ids[j + 1]);
				if (values[j] == null) {
					break;
				}
			}
			if (j == fs) { // 所有的class都存在对应值
				RelationObject ro = RelationObject.getInstance(ids[0]
					.longValue(), relationKey, values, true);
				result.add(ro);
			}
		}
	}

	/**
	 * Fills valueMaps[i] with id-to-object entries for the i-th related class, querying its table
	 * for all the ids gathered in idSets[i].
	 */
	private void makeValueMaps(Map[] valueMaps, int fs, Set[] idSets,
		List clazzList) throws Exception {
		for (int i = 0; i < fs; i++) {
			Long[] tids = (Long[]) idSets[i].toArray(new Long[idSets[i]
				.size()]);
			final Class relClazz = (Class) clazzList.get(i);
			manager.assertIsInMapping(relClazz);
			final ObjectTableMapper relMapper = manager
				.getObjectMapper(relClazz);
			Map fvMap = new HashMap(2);
			// The condition map holds the primary-key field name and an array of all wanted ids,
			// so one statement matches them all.
			fvMap.put(relMapper.getPrimaryKey().getFieldName(), tids);
			String sql = DaoMapperUtils.createSelectSQLByListFiledValue(fvMap,
				relMapper, getDialect(), this);
			if (sql != null) {
				valueMaps[i] = (HashMap) getJDBCTemplate().query(sql,
					new ResultSetExtractor() {
						public Object extractData(ResultSet rs) throws Exception {
							Map map = new HashMap();
							while (rs.next()) {
								// The map key is read from the first result column, so the
								// generated select must put the primary key first.
								map.put(new Long(rs.getLong(1)), DaoMapperUtils
									.extractResultSet(rs, relClazz,
										relMapper, JDBCDAOSession.this));
							}
							return map;
						}
	
					});
			} else {
				// When no SQL is built the class gets an empty map, which makes every relation row
				// that refers to it drop out of the result.
				valueMaps[i] = new HashMap(2);
			}
		}
	}

	/**
	 * Delegates to the shared path with add set to true; objId is the owner's id and relation is
	 * the object or RelationObject to link.
	 */
	public void addRelation(Object relation, Class objClazz, Object objId,
		RelationFCMapper relationMapper) throws DAOException {
		addOrRemoveRelation(relation, objClazz, objId, relationMapper, true);
	}
	
	// 获取符合条件的关系对象列表
	public List getRelationByMap(Class objClazz, RelationFCMapper relationMapper, final Map map) throws DAOException {
		ClassArrayKey key = ClassArrayKey.getInstance(objClazz, relationMapper
				.getIndirectRelatedClass());
			manager.assertIsInMapping(key);
			final ObjectTableMapper objectMapper = manager.getObjectMapper(key);
			FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
			if (pcMapper == null) {
				throw new DAOException("No Primary Key in " + key.toString() 
					+ "'s Mapping info.");
			}
			try {
				Select select = DaoMapperUtils.createSelectAllByMoreInfo(objectMapper,
					map, this);
				List result = (List)getJDBCTemplate().executeQuery(select,
					new ResultSetExtractor() {

						public Object extractData(ResultSet rs) throws Exception {

							List resultList = new ArrayList();

							while (rs.next()) {
								FieldColumnMapper[] fcms = objectMapper
									.getFieldColumnMappers();
								long id = -1L;
								// The array length assumes exactly one primary-key column; each
								// other column must be a foreign key, whose related class is
								// instantiated and given the column's id.
								DAOBean[] objs = new DAOBean[fcms.length - 1];
								int l = 0;
								for (int i = 0; i < fcms.length; i++) {
									if (fcms[i].isPrimaryKey()) {
										id = rs.getLong(fcms[i].getColumnName());
									} else {
										ForeignKeyFCMapper fkm = (ForeignKeyFCMapper) fcms[i];
										DAOBean bean = (DAOBean) fkm.getRelatedClass()
											.newInstance();
										bean.setId(rs.getLong(fcms[i].getColumnName()));
										objs[l] = bean;
										l++;
									}
								}
								RelationObject ro = RelationObject.getInstance(objs);
								ro.setId(id);
								resultList.add(ro);
							}
							return resultList;
						}

					});
				return result;
			} catch (Exception e) {
				throw new DAOException(e);
			}
	}

	//获取关系的对象，id唯一，关系id和关系类唯一
	public RelationObject getRelation(Class objClazz, RelationFCMapper relationMapper,
		long relationid) throws DAOException {
		// Loads a single relation row by its own id and returns null when it is absent; the
		// members are id-only instances, as in getRelationByMap.
		ClassArrayKey key = ClassArrayKey.getInstance(objClazz, relationMapper
			.getIndirectRelatedClass());
		manager.assertIsInMapping(key);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(key);
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No Primary Key in " + key.toString() 
				+ "'s Mapping info.");
		}
		try {
			Select select = DaoMapperUtils.createLoadSelect(pcMapper,
				new Long(relationid), objectMapper, this);
			RelationObject result = (RelationObject)getJDBCTemplate().executeQuery(select,
				new ResultSetExtractor() {

					public Object extractData(ResultSet rs) throws Exception {

						if (rs.next()) {
							FieldColumnMapper[] fcms = objectMapper
								.getFieldColumnMappers();
							long id = -1L;
							// The members are placed in mapper order, with the primary-key column
							// skipped.
							DAOBean[] objs = new DAOBean[fcms.length - 1];
							int l = 0;
							for (int i = 0; i < fcms.length; i++) {
								if (fcms[i].isPrimaryKey()) {
									id = rs.getLong(fcms[i].getColumnName());
								} else {
									ForeignKeyFCMapper fkm = (ForeignKeyFCMapper) fcms[i];
									DAOBean bean = (DAOBean) fkm.getRelatedClass()
										.newInstance();
									bean.setId(rs.getLong(fcms[i].getColumnName()));
									objs[l] = bean;
									l++;
								}
							}
							RelationObject ro = RelationObject.getInstance(objs);
							ro.setId(id);
							return ro;
						} else {
							return null;
						}
					}

				});
			return result;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	//删除关系，在关系表里删除
	public boolean removeRelation(Class objClazz, RelationFCMapper relationMapper,
		long relationid) throws DAOException {
		// Deletes one relation-table row by its primary key; the result is true only if a row was
		// actually deleted.
		ClassArrayKey key = ClassArrayKey.getInstance(objClazz, relationMapper
			.getIndirectRelatedClass());
		manager.assertIsInMapping(key);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(key);
		try {
			Delete delete = DaoMapperUtils.createDeleteByPrimaryKey(relationid,
				objectMapper);
			return getJDBCTemplate().executeDelete(delete) > 0;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	public void removeRelation(Object relation, Class objClazz, Object objId,
		RelationFCMapper relationMapper) throws DAOException {
		// Delegates to the shared path with add set to false.
		addOrRemoveRelation(relation, objClazz, objId, relationMapper, false);
	}

	private void addOrRemoveRelation(Object relation, Class objClazz,
		Object objId, RelationFCMapper relationMapper, boolean add)
		throws DAOException {
		// All three arguments are required; relation itself is not checked here.
		if (objClazz == null || objId == null || relationMapper == null) {
			throw new DAOException("Arguments is null!");
		}
		if (relationMapper.isDirectRelated()) {
			addOrRemoveDirectRelation(relation, objClazz, objId,
				(DirectRelationFCMapper) relationMapper, add);
		} else {
			addOrRemoveIndirectRelation(relation, objClazz, objId,
				relationMapper, add);
		}
	}

	/**
	 * For a direct relation the link is the related object's foreign-key field, so adding or
	 * removing rewrites that field and saves the related object.
	 */
	private void addOrRemoveDirectRelation(Object relation, Class objClazz,
		Object objId, DirectRelationFCMapper relationMapper, boolean add)
		throws DAOException {
		manager.assertIsInMapping(objClazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(objClazz);
		Class relClazz = relationMapper.getRelatedClass();
		manager.assertIsInMapping(relClazz);
		ObjectTableMapper relMapper = manager.getObjectMapper(relClazz);
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No Primary Key in " + objClazz.getName()
				+ "'s Mapping info.");
		}
		FieldColumnMapper foreignMapper = null;
		try {
			foreignMapper = relMapper.findFCMapperByColumnName(relationMapper
				.getRelatedColumnName());
			// The relation column must be mapped in the related class and be a foreign key;
			// otherwise the call fails before any change.
			if (foreignMapper == null || !foreignMapper.isForeignKey()) {
				throw new DAOException("No foreign Key("
					+ relationMapper.getRelatedColumnName() + ")in "
					+ relClazz.getName() + "'s Mapping info.");
			}
			if (add) {
				// Adding writes the owner id into the foreign key and then saves: a related object
				// with a negative or unmapped id is inserted, otherwise updated.
				StableUtils.setPrivateFieldValue(relation, foreignMapper
					.getFieldName(), objId);
				saveOrUpdate(relation);
			} else {
				ForeignKeyFCMapper fMapper = (ForeignKeyFCMapper) foreignMapper;
				// Removal deletes the related object only when the key is marked delete-cascade
				// with cascade type 0; in all other cases the link is cut by setting the foreign
				// key to -1 and saving.
				if (fMapper.isDelCascade()
					&& fMapper.getCascadeType() == 0) {
					delete(relation);
				} else {
					StableUtils.setPrivateFieldValue(relation, foreignMapper
						.getFieldName(), new Long(-1));
					saveOrUpdate(relation);
				}
			}
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Builds a map from class names, as given by DAOUtils.getClassNameWithOutPath, to ids, with
	 * one entry for the owner and one per related class, which then drives the insert or the
	 * delete on the relation table.
	 */
	private void addOrRemoveIndirectRelation(final Object relation, Class objClazz,
		final Object objId, RelationFCMapper relationMapper, boolean add)
		throws DAOException {
		manager.assertIsInMapping(objClazz);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(objClazz);
		ClassArrayKey key = ClassArrayKey.getInstance(objClazz, relationMapper
			.getIndirectRelatedClass());
		manager.assertIsInMapping(key);
		ObjectTableMapper relationObjectMapper = manager.getObjectMapper(key);
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No Primary Key in " + objClazz.getName()
				+ "'s Mapping info.");
		}
		Map map = new HashMap();
		map.put(DAOUtils.getClassNameWithOutPath(objClazz), objId);
		Class[] clazzs = relationMapper.getIndirectRelatedClass();
		if (ArrayUtils.isEmpty(clazzs)) {
			throw new DAOException("Error Mapping info : Null Related Classes for "
				+ objClazz.getName());
		}
		for (int i = 0; i < clazzs.length; i++) {
			manager.assertIsInMapping(clazzs[i]);
			Object value;
			// With several related classes the relation must be a RelationObject; when it holds
			// full objects (toObj) each value is swapped for the object's id so that the map holds
			// ids only.
			if (clazzs.length > 1) {
				value = ((RelationObject) relation).getValue(clazzs[i]);
				if (((RelationObject) relation).isToObj()) {
					value = new Long(((DAOBean) value).getId());
				}
			} else {
				manager.assertIsInMapping(clazzs[i]);
				// With a single related class the relation argument is the related object itself,
				// and its own primary-key value becomes the map entry.
				ObjectTableMapper poM = manager.getObjectMapper(clazzs[i]);
				FieldColumnMapper pK = poM.getPrimaryKey();
				if (pK == null) {
					throw new DAOException("No Primary Key in "
						+ clazzs[i].getName() + "'s Mapping info.");
				}
				try {
					value = StableUtils.getPrivateFieldValue(relation, pK
						.getFieldName());
				} catch (Exception e) {
					throw new DAOException(e);
				}
			}
			map.put(DAOUtils.getClassNameWithOutPath(clazzs[i]), value);
		}
		doAddOrRemoveIndirectRelation(add, relationObjectMapper, map, relation);
	}

	/**
	 * Adding inserts a relation row from the map and writes the generated id back onto the
	 * relation's field named by the relation table's primary key; removing deletes the rows that
	 * match the map.
	 */
	private void doAddOrRemoveIndirectRelation(boolean add,
		ObjectTableMapper relationObjectMapper, Map map, Object relation)
		throws DAOException {
		final boolean isOracle = manager.isOracleDatabaseConnection();
		if (add) {
			try {
				Insert insert = DaoMapperUtils.createInsert(relationObjectMapper,
					new MapFVG(map), isOracle,  this);
			
				Serializable res = getJDBCTemplate().execute(insert, true);
				if (res == null) {
					throw new DAOException("Unknown Error, can not get the identifier!");
				}
				long id = ((Number) res).longValue();
				StableUtils.setPrivateFieldValue(relation, relationObjectMapper
					.getPrimaryKey().getFieldName(), new Long(id));
			}catch (SQLException se) {
				Dialect dialect = getDialect();
				if (dialect.supportsUniqueViolationExceptionCheck()) {
					// Unlike save, which returns 0 on a duplicate, a duplicate relation raises
					// UniqueViolationException so the caller can tell it apart from other
					// failures.
					if (dialect.isUniqueViolationException(se)) {
						throw new UniqueViolationException(se);
					} else {
						throw new DAOException(se);
					}
				} else {
					throw new DAOException(se);
				}
			} catch (Exception e) {
				throw new DAOException(e);
			}
		} else {
			try {
				Delete delete = DaoMapperUtils.createDeleteByInfo(relationObjectMapper,
					map,  this);
				// The delete's affected-row count is not read, so removing a link that does not
				// exist is not reported.
				getJDBCTemplate().execute(delete);
			} catch (Exception e) {
				throw new DAOException(e);
			}
		}
	}

	/**
	 * The result is true only when at least one row was deleted, so false means no row had that
	 * key.
	 */
	public boolean deleteByPrimaryKey(Class clazz, long id) throws DAOException {
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		try {
			Delete delete = DaoMapperUtils.createDeleteByPrimaryKey(id,
				objectMapper);
			return getJDBCTemplate().executeDelete(delete) > 0;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Deletes every row matching the field conditions; a map that matches many rows removes them
	 * all.
	 */
	public boolean deleteByFields(Class clazz, Map fieldValueMap) throws DAOException {
		manager.assertIsInMapping(clazz);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		try {
			Delete delete = DaoMapperUtils.createDeleteByInfo(objectMapper,
				fieldValueMap,  this);
			return getJDBCTemplate().executeDelete(delete) > 0;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	public void delete(Class clazz) throws DAOException {
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		try {
			// Removes every row of the mapped table.
			Delete delete = DaoMapperUtils.createAllDelete(objectMapper);
			getJDBCTemplate().execute(delete);
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Deletes a persistent object by its primary key. The key must be mapped and non-negative,
	 * because a negative id marks an object that was never saved.
	 */
	public void delete(Object obj) throws DAOException {
		Class clazz = obj.getClass();
		manager.assertIsInMapping(clazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(clazz);
		FieldColumnMapper fieldMapper = objectMapper.getPrimaryKey();
		long id = -1;
		if (fieldMapper != null) {
			try {
				id = ((Number) StableUtils.getPrivateFieldValue(obj,
					fieldMapper.getFieldName())).longValue();
			} catch (Exception e) {
				throw new DAOException(e);
			}
			if (id < 0) {
				throw new DAOException(
					"The object is not a persistent Object. Can not find a right id.");
			}

			try {
				FieldColumnMapper[] fieldMappers = objectMapper
					.getFieldColumnMappers();
				// Each field mapped by CompatiableIDFCMapper gets its own delete, with the field's
				// current value, before the main row is removed.
				for (int i = 0; i < fieldMappers.length; i++) {
					if (fieldMappers[i] instanceof CompatiableIDFCMapper) {
						Object ob = StableUtils.getPrivateFieldValue(obj,
							fieldMappers[i].getFieldName());
						((CompatiableIDFCMapper) fieldMappers[i]).delete(ob, this);
					}
				}
			} catch (Exception e) {
				throw new DAOException(e);
			}
			// The boolean result is ignored, so deleting an object whose row is already gone does
			// not fail.
			deleteByPrimaryKey(clazz, id);
		} else {
			throw new DAOException("No Primary Key in " + clazz.getName()
				+ "'s Mapping info.");
		}
	}

	/**
	 * Removes all relations of one owner; the required arguments and the dispatch match
	 * listSetByRelationField.
	 */
	public void deleteAllRelation(Class objClazz, Object objId, RelationFCMapper relationMapper)
		throws DAOException {
		if (objClazz == null || objId == null || relationMapper == null) {
			throw new DAOException("Arguments is null!");
		}
		if (relationMapper.isDirectRelated()) {
			deleteAllDirectRelation(objClazz, objId,
				(DirectRelationFCMapper) relationMapper);
		} else {
			deleteAllIndirectRelation(objClazz, objId, relationMapper);
		}
	}

	private void deleteAllDirectRelation(Class objClazz, Object objId,
		final DirectRelationFCMapper relationMapper) throws DAOException {
		manager.assertIsInMapping(objClazz);
		ObjectTableMapper objectMapper = manager.getObjectMapper(objClazz);
		Class relClass = relationMapper.getRelatedClass();
		manager.assertIsInMapping(relClass);
		ObjectTableMapper relMapper = manager.getObjectMapper(relClass);
		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No PrimaryKey in " + objClazz.getName()
				+ "'s mapping table.");
		}
		try {
			// For a direct relation this deletes the related rows themselves, every row whose
			// relation column equals objId, rather than just clearing their keys.
			Delete delete = DaoMapperUtils.createDeleteByColumn(relationMapper
				.getRelatedColumnName(), objId, relMapper, this);

			getJDBCTemplate().execute(delete);
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	private void deleteAllIndirectRelation(Class objClazz, Object objId,
		final RelationFCMapper relationMapper) throws DAOException {
		manager.assertIsInMapping(objClazz);
		final ObjectTableMapper objectMapper = manager.getObjectMapper(objClazz);
		ClassArrayKey key = ClassArrayKey.getInstance(objClazz, relationMapper
			.getIndirectRelatedClass());
		manager.assertIsInMapping(key);
		final ObjectTableMapper relationObjectMapper = manager
			.getObjectMapper(key);

		FieldColumnMapper pcMapper = objectMapper.getPrimaryKey();
		if (pcMapper == null) {
			throw new DAOException("No PrimaryKey in " + objClazz.getName()
				+ "'s mapping table.");
		}
		try {
			// For an indirect relation only the relation-table rows whose owner field equals objId
			// are deleted; the related objects stay.
			Delete delete = DaoMapperUtils.createDeleteByField(DAOUtils
				.getClassNameWithOutPath(objClazz), objId,
				relationObjectMapper, this);

			getJDBCTemplate().execute(delete);
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Converts a raw JDBC value to field form with the session's dialect, which may trigger
	 * dialect detection on first use.
	 */
	public Object convertDBValueToFieldValue(Object value, int type) {
		Dialect dialect = getDialect();
		return dialect.parseValue(value, type);
	}

	/**
	 * 返回Manager
	 */
	public JDBCDAOManager getManager() {
		return manager;
	}
	
	/**
	 * 按map中给出的字段条件更新对象
	 */
	public boolean updateByFields(Object obj, Map<String, Object> map) {
		final Class clazz = obj.getClass();
		manager.assertIsInMapping(clazz);
		try {
			Update update = DaoMapperUtils.createUpdateByInfo(obj,manager.getObjectMapper(clazz), this, map);
			return getJDBCTemplate().executeUpdate(update) > 0;
		} catch (Exception e) {
			throw new DAOException(e);
		}
	}

	/**
	 * 按map中给出的字段条件查找记录，存在则更新，否则保存
	 */
	public boolean saveOrUpdateByFields(Object obj,	Map<String, Object> map) {
		final Class clazz = obj.getClass();
		manager.assertIsInMapping(clazz);
		// Existence is checked with the same field map used for the update; a map for which no SQL
		// can be built gives an empty list and therefore leads to an insert.
		List<Object> objList = listByFieldValues4MVFilter(obj.getClass(), map);
		if (objList.isEmpty()) {
			return save(obj) >= 0;
		} else {
			try {
				// When matches exist, the update is built from the same map, so every matching row
				// is updated, not just one.
				Update update = DaoMapperUtils.createUpdateByInfo(obj,manager.getObjectMapper(clazz), this, map);
				return getJDBCTemplate().executeUpdate(update) > 0;
			} catch (Exception e) {
				throw new DAOException(e);
			}
		}
	}
}
