package com.fr.data.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Session contract over mapped bean classes. DaoMapperUtils passes it into every FieldColumnMapper
 * conversion (field2Value and value2Field) and calls getManager() and convertDBValueToFieldValue
 * while reading rows.
 */
public interface DAOSession {
	/**
	 * 开始一个事物
	 * 
	 * @throws exception
	 *             当前某个环节出错
	 */
	public void beginTransaction() throws Exception;

	/**
	 * 提交当前事物中已经执行的sql语句并中止本次事物
	 * 
	 * @throws exception
	 *             事物出错
	 */
	public void commit() throws Exception;

	/**
	 * 回退当前事物中已经执行的sql语句并中止本次事物
	 * 
	 * @throws exception
	 *             事物出错
	 */
	public void rollback() throws Exception;
	
	/**
	 * 关闭事物
	 */
	public void closeTransaction();
	
	/**
	 * 持久化一个java对象。
	 * 
	 * @param beanobject
	 *            持久化的对象
	 * @return 主键ID
	 * @throws DAOException
	 *             无主键
	 */
	public long save(Object beanobject) throws DAOException;
	
	/**
	 * 添加一个对象同目标对象的关系
	 * @param object the bean
	 * @param targetClass
	 * @param targetValue
	 * @param rfc
	 * @throws DAOException
	 */
	public void addRelation(Object object, Class targetClass, Object targetValue, RelationFCMapper rfc) throws DAOException;
	
	/**
	 * 在关系表中查询出某个对象相对应的关系对象
	 * 
	 * @param objectclass the bean class
	 * @param rfc relation field column mapper
	 * @param id
	 * @return
	 * @throws DAOException
	 */
	public RelationObject getRelation(Class objectclass, RelationFCMapper rfc, long id) throws DAOException;
	
	public void setForeignKeyChecks(int check);
	
	/**
	 * 从关系表中删去符合条件的对象
	 * 
	 * @param objectclass the bean class
	 * @param rfc relation field column mapper
	 * @param id the bean id
	 * @return 删除成功true，反之false
	 * @throws DAOException
	 */
	public boolean removeRelation(Class objectclass, RelationFCMapper rfc, long id) throws DAOException;
	
	/**
	 * 从關係表中刪除符合條件的對象
	 * @param object
	 * @param targetClass
	 * @param targetValue
	 * @param rfc
	 * @throws DAOException
	 */
	public void removeRelation(Object object, Class targetClass, Object targetValue, RelationFCMapper rfc) throws DAOException;
	
	/**
	 * 如果目标对象存在就执行更新，反之新建对象。
	 * 
	 * @param beanobject
	 *            更新的对象
	 * @return 更新成功为true，否则为false
	 * @throws DAOException
	 *             无主键
	 */
	public boolean saveOrUpdate(Object beanobject) throws DAOException;

	/**
	 * 更新一个java对象，若主键不存在，则抛出错误
	 * 
	 * @param beanobject
	 *            更新的对象
	 * @return 更新成功为true，否则为false
	 * @throws DAOException
	 *             出错
	 */

	public boolean update(Object beanobject) throws DAOException;

	/**
	 * 根据主键更新指定字段
	 * 
	 * @param bc
	 *            相应的类
	 * @param key
	 *            主键值
	 * @param fvMap
	 *            field-value map
	 * @return 更新成功为true，否则为false
	 * @throws DAOException
	 *             出错
	 */
	public boolean update(Class bc, long key, Map fvMap) throws DAOException;

	/**
	 * 更新数据
	 * 
	 * @param bc
	 *            bean class
	 * @param rfc
	 * @param key
	 *            relation bean key
	 * @param fvMap
	 *            field-value map
	 * @return
	 * @throws DAOException
	 */
	public boolean updateRelation(Class bc, RelationFCMapper rfc, long key, Map fvMap) throws DAOException;

	/**
	 * 载入java对象
	 * 
	 * @param beanCLass
	 *            目的类
	 * @param pk
	 *            主键值
	 * @return 返回java对象，若查询结果为空，则返回null
	 * @throws DAOException
	 *             出错
	 */
	public Object load(Class beanCLass, long pk) throws DAOException;

	/**
	 * 查询某java对象对应的表中所有信息
	 * 
	 * @param bc
	 * @return 一个装有java对象的list
	 * @throws DAOException
	 */
	public List list(Class bc) throws DAOException;

	public List list(Class bc, SortInfo si) throws DAOException;

	public List listByFieldsAndSort(Class bc, String[] fieldNames, Object[] values, int[] comparators, String sortFieldName, boolean asc)
			throws DAOException;

	/**
	 * 查询表中对应某值的某一字段，列出其结果集合。
	 * 
	 * @param theClass
	 *            相应的类
	 * @param value
	 *            字段名
	 * @return 返回一个list，其中有对应的字段值，若查询结果为空，则返回空list
	 * @throws Exception
	 *             出错
	 */
	public List listFieldValue(Class theClass, String value) throws Exception;

	/**
	 * 查询表中对应某值的列
	 * 
	 * @param theClass
	 *            相应的类
	 * @param fieldname
	 *            字段名
	 * @param value
	 *            参照值
	 * @return 返回一个list，其中有对应查询的结果，若查询结果为空，则返回空list
	 * @throws DAOException
	 *             出错
	 */
	public List listByFieldValue(Class theClass, String fieldname, Object value) throws DAOException;

	/**
	 * 查询表中符合某值条件的列
	 * 
	 * @param bc
	 * @param fieldName
	 * @param value
	 * @param compareType
	 * @return
	 * @throws DAOException
	 */
	public List listByFieldValue(Class bc, String fieldName, Object value, int compareType) throws DAOException;

	public List listByFieldValues(Class theClass, Map valueMap) throws DAOException;

	public List getRelationByMap(Class objectclass, RelationFCMapper rfc, Map valueMap) throws DAOException;

	/**
	 * DaoMapperUtils.extractResultSet calls getManager().startSession() for each mapped column it
	 * reads. Each value2Field conversion therefore receives a session from the manager, not the
	 * session that called it.
	 */
	public JDBCDAOManager getManager();

	public List listByFieldValues4MVFilter(Class theClass, Map valueMap) throws DAOException;

	public Set listSetByRelationField(Class theClass, Object relation, RelationFCMapper rfc, boolean unique) throws DAOException;

	/**
	 * 从数据库中删除某一对象数据
	 * 
	 * @param theClass
	 *            相应的类
	 * @throws DAOException
	 *             出错
	 */
	public void delete(Class theClass) throws DAOException;

	/**
	 * 删除一个java对象
	 * 
	 * @param beanobject
	 *            删除的对象
	 * @throws DAOException
	 *             无主键
	 */
	public void delete(Object beanobject) throws DAOException;

	public boolean deleteByPrimaryKey(Class theClass, long primarykeyValue) throws DAOException;

	public boolean deleteByFields(Class theClass, Map valueMap) throws DAOException;

	/**
	 * 删除某个对象的全部关系
	 * 
	 * @param objectclass
	 *            the bean class
	 * @param relation
	 *            the relation object
	 * @param rfc
	 *            the relation filed column
	 * @throws DAOException
	 */
	public void deleteAllRelation(Class objectclass, Object relation, RelationFCMapper rfc) throws DAOException;

	/**
	 * The boxed Long admits null, where save's primitive long cannot. Callers should not unbox the
	 * result blindly.
	 */
	public Long getPrimaryKeyValue(Object beanobject) throws DAOException;
	
	/**
	 * DaoMapperUtils.extractResultSet calls this only with non-null values that have already
	 * passed value2Field. columnType is the mapper's java.sql.Types code for the column.
	 */
	Object convertDBValueToFieldValue(Object value, int columnType);

	/**
	 * Unlike the other writers, this and saveOrUpdateByFields declare no checked exception, so
	 * failures can only surface as unchecked exceptions.
	 */
	boolean updateByFields(Object beanObject, Map<String, Object> conditions);
	
	/**
	 * 根据条件更新数据，如果没找到对应数据则insert新对象
	 * @param beanObject
	 * @param conditions
	 * @return
	 */
	boolean saveOrUpdateByFields(Object beanObject, Map<String, Object> conditions);
}
