/*
 * Builds Select, Insert, Update and Delete objects, plus one raw SELECT string, from an
 * ObjectTableMapper's field-to-column mappings, and turns result rows back into bean instances.
 * Bean values pass through FieldColumnMapper.field2Value with the session before they become
 * column values or where conditions. Rows come back through value2Field and then
 * session.convertDBValueToFieldValue. Builders that walk every mapper skip mappers with no column
 * name. Map-driven builders read map keys as field names, and most of them throw when a key has no
 * mapper. The class keeps no state, so every method is static.
 */
package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.stable.StableUtils;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DaoMapperUtils {
	public DaoMapperUtils() {

	}

	/**
	 * 查找所有field的内容
	 * 
	 * @param mapper
	 * @return
	 */
	public static Select createAllSelect(ObjectTableMapper mapper, SortInfo si) {
		Select select = new Select(mapper.getTable(), null);

		// Only mappers that have a column name become selected columns, so a field with no column
		// never appears in the SELECT list.
		FieldColumnMapper[] fieldMappers = mapper.getFieldColumnMappers();
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].getColumnName() != null) {// 将字段都进行查找
				select.addColumnName(fieldMappers[i].getColumnName());
			}
		}
		// Sorting is optional, and with a null SortInfo nothing here adds an order by.
		if (si != null) {
			si.createOrderBy(select, mapper);// 用于设置排序字段
		}
		return select;
	}

	/**
	 * 根据条件map查找数据
	 * 
	 * @param mapper
	 * @param map
	 * @param session
	 * @return
	 * @throws Exception
	 */
	public static Select createSelectAllByMoreInfo(ObjectTableMapper mapper, Map map, DAOSession session) throws Exception {
		// Starts from the full column list without sorting, then adds one where column per map
		// entry.
		Select select = createAllSelect(mapper, null);
		Where where = new Where();
		Set set = map.entrySet();
		Iterator it = set.iterator();
		boolean setw = false;
		while (it.hasNext()) {
			// The flag only matters for an empty map, which leaves the select with no where at
			// all, so it matches every row.
			setw = true;// 表示where内部已经增加了内容
			Map.Entry entry = (Map.Entry) it.next();
			// Keys are field names, not column names. An unmatched key throws before any where is
			// attached.
			FieldColumnMapper fieldMapper = mapper.findFCMapperByFieldName((String) entry.getKey());
			if (fieldMapper == null) {
				throw new RuntimeException(entry.getKey() + " can not matched in mapping info.");
			}

			Object value = fieldMapper.field2Value(entry.getValue(), session);
			where.addColumn(fieldMapper.getColumnName(), fieldMapper.getType(), 0, value);
		}
		if (setw) {
			select.setWhere(where);
		}
		return select;
	}

	/**
	 * 删除整个对象表数据
	 * 
	 * @param mapper
	 * @return
	 */
	public static Delete createAllDelete(ObjectTableMapper mapper) {
		// No where is set, so running this delete removes every row of the mapped table.
		Delete delete = new Delete(mapper.getTable());
		return delete;
	}

	/**
	 * 根据主键删除对象
	 * 
	 * @param primaryKeyValue
	 * @param mapper
	 * @return
	 */
	public static Delete createDeleteByPrimaryKey(long primaryKeyValue, ObjectTableMapper mapper) {
		Delete delete = new Delete(mapper.getTable());
		Where where = new Where();
		FieldColumnMapper fieldMapper = mapper.getPrimaryKey();
		where.addColumn(fieldMapper.getColumnName(), fieldMapper.getType(), 0, new Long(primaryKeyValue));
		delete.setWhere(where);
		return delete;
	}

	/**
	 * This and createDeleteByColumn differ only in how they look up the mapper. Both throw
	 * IllegalArgumentException when nothing matches, and both build a one-condition delete through
	 * createDeleteByFCMapper.
	 */
	public static Delete createDeleteByField(String fieldName, Object value, ObjectTableMapper mapper, DAOSession session) throws Exception {
		FieldColumnMapper fieldMapper = mapper.findFCMapperByFieldName(fieldName);
		if (fieldMapper == null) {
			throw new IllegalArgumentException("FieldName " + fieldName + " can not matched in this mapping info.");
		}
		return createDeleteByFCMapper(fieldMapper, value, mapper, session);
	}

	public static Delete createDeleteByColumn(String columnName, Object value, ObjectTableMapper mapper, DAOSession session) throws Exception {
		FieldColumnMapper fieldMapper = mapper.findFCMapperByColumnName(columnName);
		if (fieldMapper == null) {
			throw new IllegalArgumentException("FieldName " + columnName + " can not matched in this mapping info.");
		}
		return createDeleteByFCMapper(fieldMapper, value, mapper, session);
	}

	private static Delete createDeleteByFCMapper(FieldColumnMapper fieldMapper, Object value, ObjectTableMapper mapper, DAOSession session) throws Exception {
		Delete delete = new Delete(mapper.getTable());
		Where where = new Where();
		where.addColumn(fieldMapper.getColumnName(), fieldMapper.getType(), 0, fieldMapper.field2Value(value, session));
		delete.setWhere(where);
		return delete;
	}

	/**
	 * 根据条件删除对象
	 * 
	 * @param mapper
	 * @param map
	 * @param session
	 * @return delete sql
	 * @throws Exception
	 */
	public static Delete createDeleteByInfo(ObjectTableMapper mapper, Map map, DAOSession session) throws Exception {
		Delete delete = new Delete(mapper.getTable());
		// A null or empty condition map returns an unconditioned delete, the same as
		// createAllDelete.
		if (map == null || map.size() == 0) {
			return delete;
		}

		Where where = new Where();
		Set set = map.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FieldColumnMapper fieldMapper = mapper.findFCMapperByFieldName(entry.getKey().toString());
			if (fieldMapper == null) {
				throw new IllegalArgumentException("FieldName " + entry.getKey().toString() + " can not matched in this mapping info.");
			}

			Object value = entry.getValue();

			where.addColumn(fieldMapper.getColumnName(), fieldMapper.getType(), 0, fieldMapper.field2Value(value, session));
		}
		
		delete.setWhere(where);
		return delete;
	}

	/**
	 * 创建载入对象的select语句
	 * 
	 * @param pcMapper
	 * @param pcValue
	 * @param mapper
	 * @param session
	 * @return
	 * @throws Exception
	 *             DAOException
	 */
	public static Select createLoadSelect(FieldColumnMapper pcMapper, Object pcValue, ObjectTableMapper mapper, DAOSession session) throws Exception {
		if (pcMapper == null) {
			throw new RuntimeException("Mapper info can not be null!");
		}
		// The key value is converted to its database form first, and the select always lists every
		// mapped column because exceptThis is false.
		Object value = pcMapper.field2Value(pcValue, session);
		return createSelectByInfo(pcMapper.getColumnName(), pcMapper.getType(), value, 0, mapper, false);
	}

	public static Select createSelectByField(String fieldName, Object value, int compareType, ObjectTableMapper mapper, DAOSession session, boolean exceptThis) throws Exception {
		// A null lookup result is rejected in createSelectByFCMapper with a RuntimeException.
		FieldColumnMapper fieldMapper = mapper.findFCMapperByFieldName(fieldName);
		return createSelectByFCMapper(fieldMapper, value, compareType, mapper, session, exceptThis);
	}

	public static Select createSelectByColumn(String columnName, Object value, int compareType, ObjectTableMapper mapper, DAOSession session, boolean exceptThis) throws Exception {
		FieldColumnMapper fieldMapper = mapper.findFCMapperByColumnName(columnName);
		return createSelectByFCMapper(fieldMapper, value, compareType, mapper, session, exceptThis);
	}

	private static Select createSelectByFCMapper(FieldColumnMapper fieldMapper, Object value, int compareType, ObjectTableMapper mapper, DAOSession session, boolean exceptThis) throws Exception {
		if (fieldMapper == null) {
			throw new RuntimeException("No FieldColumnMapper can find !");
		}
		value = fieldMapper.field2Value(value, session);
		return createSelectByInfo(fieldMapper.getColumnName(), fieldMapper.getType(), value, compareType, mapper, exceptThis);
	}

	public static Select createSelectByInfo(String columnName, int columnType, Object value, int compareType, ObjectTableMapper mapper, boolean exceptThis) {
		Select select;
		// With exceptThis the condition column is left out of the select list. For example, with
		// columns id, name and age and columnName "name", only id and age are selected. The match
		// uses case-sensitive equals.
		if (exceptThis) {
			select = new Select(mapper.getTable(), null);
			FieldColumnMapper[] fieldMappers = mapper.getFieldColumnMappers();
			for (int i = 0; i < fieldMappers.length; i++) {
				if (fieldMappers[i].getColumnName() != null && !fieldMappers[i].getColumnName().equals(columnName)) {// 将字段都进行查找
					select.addColumnName(fieldMappers[i].getColumnName());
				}
			}
		} else {
			select = createAllSelect(mapper, null);
		}
		Where where = new Where();
		where.addColumn(columnName, columnType, compareType, value);
		select.setWhere(where);
		return select;
	}

	/**
	 * 根据字段值条件拼出查询SQL
	 * 
	 * @param map
	 *            Map
	 * @param mapper
	 *            ObjectTableMapper
	 * @param dialect
	 *            Dialect
	 * @param session
	 *            DAOSession
	 * @return String
	 * @throws Exception
	 *             Exception
	 */
	public static String createSelectSQLByListFiledValue(Map map, ObjectTableMapper mapper, Dialect dialect, DAOSession session) throws Exception {
		// Builds the SQL text directly instead of a Select object. The dialect renders the column
		// and table names, and createValueSql renders the values as literals.
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT ");
		
		FieldColumnMapper[] fieldMappers = mapper.getFieldColumnMappers();
		boolean add = false;
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].getColumnName() != null) {// 将字段都进行查找
				// The add flag puts a comma only between columns, never before the first one.
				if (add) {
					buffer.append(", ");
				}
				buffer.append(dialect.column2SQL(fieldMappers[i].getColumnName()));
				add = true;
			}
		}
		
		buffer.append("  FROM ");
		buffer.append(dialect.table2SQL(mapper.getTable()));
		buffer.append(" ");
		// Without conditions the statement ends after the table name plus a trailing space, and it
		// matches all rows.
		if (map == null || map.size() == 0) {
			return buffer.toString();
		}
		buffer.append("WHERE ");

		Set mapSet = map.entrySet();
		Iterator it = mapSet.iterator();
		boolean first = true;
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Object value = entry.getValue();
			// The first flag joins conditions with " and " only between entries.
			if (!first) {
				buffer.append(" and ");
			}
			first = false;
			// 获得对应的字段对应关系
			FieldColumnMapper fcMapper = mapper.findFCMapperByFieldName(entry.getKey().toString());
			// An array value becomes an IN list. For example, {1, 2} on column ID gives ID in
			// (1,2) as the dialect renders the column.
			if (value instanceof Object[]) {
				Object[] objs = (Object[]) value;
				// An empty array makes the whole method return null instead of SQL text, so
				// callers must handle null.
				if (objs.length == 0) {
					return null;
				}

				buffer.append(dialect.column2SQL(fcMapper.getColumnName()));
				buffer.append(" in (");
				int len = objs.length;
				for (int i = 0; i < len; i++) {
					if (i != 0) {
						buffer.append(",");
					}
					buffer.append(createValueSql(fcMapper.field2Value(objs[i], session)));
				}

				buffer.append(")");
			} else {
				// 开始拼sql
				buffer.append(dialect.column2SQL(fcMapper.getColumnName()));
				Object dbValue = fcMapper.field2Value(value, session);
				// A value that converts to null becomes IS NULL. Any other value becomes =
				// followed by its literal.
				buffer.append(dbValue == null ? " IS NULL" : " = " + createValueSql(dbValue));
			}

			buffer.append(" ");
		}	
		
		return buffer.toString();
	}

	/**
	 * create value SQL
	 * 
	 * @param value
	 *            Object
	 * @return String
	 */
	private static String createValueSql(Object value) {
		// For example, the string it's becomes 'it''s'. Values that are not strings use toString
		// and are left unquoted, so the number 5 is written as 5.
		if (value instanceof String) {
			// 转义单引号，避免拼接出的SQL被篡改
			return "'" + value.toString().replace("'", "''") + "'";
		}

		return value.toString();
	}

	/**
	 * create Insert
	 * 
	 * @param mapper
	 *            ObjectTableMapper
	 * @param getter
	 *            FieldValueGetter
	 * @param isOracle
	 *            boolean
	 * @param session
	 *            DAOSession
	 * @return Insert
	 * @throws Exception
	 *             Exception
	 */
	public static Insert createInsert(ObjectTableMapper mapper, FieldValueGetter getter, boolean isOracle, DAOSession session) throws Exception {
		// A null mapper gives a null Insert rather than an exception.
		if (mapper == null) {
			return null;
		}
		Insert insert = new Insert(mapper.getTable());

		FieldColumnMapper[] fieldMappers = mapper.getFieldColumnMappers();
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].getColumnName() == null) {
				continue;
			}
			
			String columnName = fieldMappers[i].getColumnName();
			int type = fieldMappers[i].getType();

			// Values come from the FieldValueGetter by field name, not by reflection on a bean.
			Object value = getter.getFieldValue(fieldMappers[i].getFieldName());
			//主键如果是负数, 不写入该列
			if (!fieldMappers[i].isPrimaryKey() || !isNegative(value)) {
				value = fieldMappers[i].field2Value(value, session);
				// Columns whose converted value is null are left out of the insert instead of
				// being written as NULL.
				if (value != null) {
					insert.addColumn(columnName, type, value);
				}
			}
		}

		return insert;
	}

	/**
	 * 判断是否是负数
	 * 
	 * @param value
	 * @return true 是负数， false不是负数
	 */
	private static boolean isNegative(Object value) {
		// Only Long, Integer and String are checked. Any other type, including null, counts as not
		// negative.
		if (value instanceof Long) {
			return (Long) value < 0;
		} else if (value instanceof Integer) {
			return (Integer) value < 0;
		} else if (value instanceof String) {
			return Long.valueOf((String) value) < 0;
		}
		return false;
	}

	/**
	 * 创建更新java对象的语句
	 * 
	 * @param beanobject
	 *            更新的java对象
	 * @param mapper
	 *            提供相关数据
	 * @return 返回一个更新语句，java对象没有相关的主键时返回null
	 * @throws Exception
	 *             出错
	 */
	public static Update createUpdate(Object beanobject, ObjectTableMapper mapper, DAOSession session) throws Exception {
		// Every non-key mapped column is set, nulls included, unlike createInsert, which drops
		// null values.
		Update update = new Update(mapper.getTable());
		FieldColumnMapper[] fieldMappers = mapper.getFieldColumnMappers();
		FieldColumnMapper primaryKeyMapper = null;
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].getColumnName() == null) {
				continue;
			}
			
			// If several mappers are marked as the primary key, the last one in the array is used
			// for the where.
			if (fieldMappers[i].isPrimaryKey()) {
				primaryKeyMapper = fieldMappers[i];
			} else {
				Object value = StableUtils.getPrivateFieldValue(beanobject, fieldMappers[i].getFieldName());
				value = fieldMappers[i].field2Value(value, session);
				update.addColumn(fieldMappers[i].getColumnName(), fieldMappers[i].getType(), value);
			}
		}
		// With no primary key mapper the result is null, and the columns collected above are
		// discarded.
		if (primaryKeyMapper == null) {
			return null;
		}

		// The where uses the raw key field value read from the bean, without field2Value.
		Where where = new Where();
		where.addColumn(primaryKeyMapper.getColumnName(), primaryKeyMapper.getType(), 0, StableUtils.getPrivateFieldValue(beanobject, primaryKeyMapper.getFieldName()));
		update.setWhere(where);

		return update;
	}

	/**
	 * 创建按键值更新指定字段的语句
	 * 
	 * @param mapper
	 *            提供相关数据
	 * @param fvMap
	 *            field-value map
	 * @param pcMapper
	 *            条件字段的对应关系
	 * @param key
	 *            条件字段的值
	 * @return 返回一个更新语句
	 * @throws Exception
	 *             字段无法匹配
	 */
	public static Update createUpdate(ObjectTableMapper mapper, Map fvMap, FieldColumnMapper pcMapper, Object key, DAOSession session) throws Exception {
		// Only the fields named in fvMap are set. An unmatched key throws before any where is
		// built, and the key argument is used as given.
		Update update = new Update(mapper.getTable());
		Set entrySet = fvMap.entrySet();
		Iterator it = entrySet.iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			FieldColumnMapper fieldMapper = mapper.findFCMapperByFieldName(entry.getKey().toString());
			if (fieldMapper == null) {
				throw new IllegalArgumentException("FieldName " + entry.getKey().toString() + " can not matched in this mapping info.");
			}

			Object value = entry.getValue();
			value = fieldMapper.field2Value(value, session);
			update.addColumn(fieldMapper.getColumnName(), fieldMapper.getType(), value);
		}

		Where where = new Where();
		where.addColumn(pcMapper.getColumnName(), pcMapper.getType(), 0, key);
		update.setWhere(where);

		return update;
	}

	/**
	 * 提取数据集
	 * 
	 * @param resultSet
	 * @return
	 * @throws Exception
	 */
	public static Object extractResultSet(ResultSet resultSet, Class clazz, ObjectTableMapper mapper, DAOSession session) throws Exception {
		// The class needs a no-argument constructor that newInstance can call.
		Object obj = clazz.newInstance();
		FieldColumnMapper[] fieldMappers = mapper.getFieldColumnMappers();
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].getColumnName() == null) {
				continue;
			}
			Object value = null;
			// VARCHAR columns are read with getString, and every other type with getObject, before
			// conversion.
			if (fieldMappers[i].getType() == Types.VARCHAR) {
				value = resultSet.getString(fieldMappers[i].getColumnName());
			} else {
				value = resultSet.getObject(fieldMappers[i].getColumnName());
			}
			// value2Field gets a session started from the manager of the given session, not the
			// given session itself.
			value = fieldMappers[i].value2Field(value, session.getManager().startSession());
			// A null converted value is skipped, so the field keeps whatever the constructor set.
			if (value != null) {
				value = session.convertDBValueToFieldValue(value, fieldMappers[i].getType());
				StableUtils.setPrivateFieldValue(obj, fieldMappers[i].getFieldName(), value);
			}
		}

		return obj;
	}

	/**
	 * 创建批量更新的数据
	 * 
	 * @param bean
	 *            对象
	 * @param mapper
	 *            表结构
	 * @param session
	 * @param map
	 *            更新条件
	 * @return
	 * @throws Exception
	 */
	public static Update createUpdateByInfo(Object bean, ObjectTableMapper mapper, DAOSession session, Map<String, Object> map) throws Exception {
		// Every non-key column is overwritten from the bean, nulls included. The map only supplies
		// the where conditions.
		Update update = new Update(mapper.getTable());
		FieldColumnMapper[] fieldMappers = mapper.getFieldColumnMappers();
		for (int i = 0; i < fieldMappers.length; i++) {
			if (fieldMappers[i].getColumnName() == null) {
				continue;
			}
			//主键不更新
			if (fieldMappers[i].isPrimaryKey()) {
				continue;
			}
			Object value = StableUtils.getPrivateFieldValue(bean, fieldMappers[i].getFieldName());
			value = fieldMappers[i].field2Value(value, session);
			update.addColumn(fieldMappers[i].getColumnName(), fieldMappers[i].getType(), value);
		}
		Where where = new Where();
		// Each map entry adds one where column on its converted value. Keys are field names, and
		// an unmatched key throws IllegalArgumentException.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			FieldColumnMapper fieldMapper = mapper.findFCMapperByFieldName(entry.getKey());
			if (fieldMapper == null) {
				throw new IllegalArgumentException("FieldName " + entry.getKey() + " can not matched in this mapping info.");
			}
			where.addColumn(fieldMapper.getColumnName(), fieldMapper.getType(), 0, fieldMapper.field2Value(entry.getValue(), session));
		}
		
		update.setWhere(where);
		return update;
	}
}
