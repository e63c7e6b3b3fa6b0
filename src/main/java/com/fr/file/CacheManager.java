/*
 * Owns a process-wide cache of database query results and stored-procedure results, plus the
 * settings read from and written to an XML configuration file. getInstance builds the single
 * instance lazily and loads its file, readInputStream swaps in a newly read instance, and an
 * environment change shuts the current one down and clears it so the next getInstance rebuilds it.
 * Lookups key entries by connection and SQL text, with evaluated procedure parameters added for
 * procedures, and a cache listener destroys each data model as it is removed, expires or is
 * disposed. shutdown disposes the cache, deletes the cache folder and unregisters the JVM shutdown
 * hook, and runs at most once per instance.
 */
package com.fr.file;

import com.fr.base.Parameter;
import com.fr.base.StoreProcedureParameter;
import com.fr.cache.CacheConfiguration;
import com.fr.cache.CacheEventAdapter;
import com.fr.cache.CacheException;
import com.fr.cache.CacheProvider;
import com.fr.cache.FRCache;
import com.fr.cache.MemoryStore;
import com.fr.cache.Status;
import com.fr.cache.Unity;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.storeproc.ProcedureDataModel;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.script.Calculator;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ProductConsts;
import com.fr.stable.StableUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CacheManager extends XMLFileManager implements CacheProvider{
    /**
     * The single live instance; null until first requested and again after an environment change.
     */
    private static CacheManager cacheManager = null;

    public synchronized static CacheManager getInstance(){
        if(cacheManager == null){
            cacheManager = new CacheManager();
            // The constructor has already created the cache from the default dbConfig before the
            // file is read here.
            cacheManager.readXMLFile();
        }
        
        return cacheManager;
    }
    
    /**
     * The new instance is filled from the stream before it replaces the current one, so a read
     * failure leaves the current instance in place; the replaced one is shut down.
     */
    public synchronized static void readInputStream(InputStream input) throws Exception{
    	CacheManager manager = new CacheManager();
    	XMLTools.readInputStreamXML(manager, input);
    	// Runs under the same class lock as getInstance and envChanged, so no caller can obtain
    	// the old instance between its shutdown and the swap.
    	shutdownIfCreated();
    	cacheManager = manager;
        GeneralContext.getEnvProvider().writeResource(cacheManager);
    }
    
    /**
     * Shuts the cache down when it was ever made (the server stopping, a reload or an environment
     * change); nothing otherwise.
     */
    public synchronized static void shutdownIfCreated(){
        if(cacheManager != null){
            cacheManager.shutdown();
        }
    }

    private synchronized static void envChanged(){
    	// The instance is shut down before being dropped so its cached data models are destroyed
    	// and its JVM hook is removed.
    	shutdownIfCreated();
    	cacheManager = null;
   	}
    
    
      /**
     * 注册env改变引起的cacheManager的reset
     */
    static {
       	// Registered once, when the class is first initialized, so every later environment change
       	// resets the singleton.
       	GeneralContext.addEnvChangedListener(new EnvChangedListener(){
    		public void envChanged(){
    			CacheManager.envChanged();
    		}
    	});
    }

    public String fileName(){
        // Fixed name of this manager's XML configuration file.
        return "cache.xml"; //$NON-NLS-1$
    }

    //the cache directory
    private File cacheDirectory = null;
    //the max size of the total memory.
    private int maxMemSize = 4 * 1024 * 1024; //4M
    //the cache configuration.
    private CacheConfiguration  dbConfig   = new CacheConfiguration();
    //the cpt cache configuration.
    private CacheConfiguration  cptConfig  = new CacheConfiguration();
    /**
     * Kept so shutdown can unregister the hook; set to null once it has been removed or has run.
     */
    private Thread          shutdownHook;
    //the status of the cache manager.
    private Status status;
    //the database cache, that be used to cahce the data.
    private FRCache db_cache;
    //the flag that always reload template
    private boolean alwaysReloadTpl = true;
    
    private CacheManager(){
        status = Status.STATUS_UNINITIALISED;
        status = Status.STATUS_ALIVE;
        // Each new instance registers its own JVM hook, so a manager that never has shutdown
        // called is still shut down when the JVM exits.
        addShutdownHookIfRequired();
        db_cache = createDBCache();
    }

    /**
     * @param database the CursorConnection.
     * @param query the SQL statement.
     * @return the cursor result set.
     */
    public com.fr.data.impl.AbstractDBDataModel get(com.fr.data.impl.Connection database, String query, long maxMemRowCount){
        // A fresh DBKey is built for the lookup; it matches the stored key because DBKey compares
        // connection and SQL text by value.
        com.fr.data.impl.AbstractDBDataModel resultSet = (com.fr.data.impl.AbstractDBDataModel)db_cache.getObject(new DBKey(database, query));
        // A cached model is reused only when isCheckRowOver() reports true; otherwise a new one is
        // created and stored under the same key, replacing the old entry.
        if(resultSet == null || !resultSet.isCheckRowOver()){
            //the lock must be added here, because if do this in create new result set, it will consume much more
            //memory space.
            synchronized(this){
                FRLogger.getLogger().info("SQL: " + query);
			  	resultSet = com.fr.data.impl.DBTableData.createCacheableDBResultSet(database, query, maxMemRowCount);
			  	db_cache.put(new DBKey(database, query), resultSet);
            }
		}else{
		    FRLogger.getLogger().info(Inter.getLocText("getDataFromCache") + query);
		}
        return resultSet;
    }

    /**
     * @param database the CursorConnection.
     * @param query the SQL statement.
     * @param storeProcedure StoreProcedure
     * @return the cursor result set.
     */
    public Object[] getProcedureDataModel(Connection database, String query, Object storeProcedure, CalculatorProvider calculator){
        Object[] resultSets;
        //the lock must be added here, because if do this in create new result set, it will consume much more
        //memory space.
        synchronized(this){
            // The key includes the IN parameter values as evaluated now, so the same procedure and
            // SQL called with different parameter values get separate entries.
            DBKey4Procedure dbKey = new DBKey4Procedure(database, query, createStoreProcedureParas((StoreProcedure)storeProcedure, calculator));
            resultSets = (ProcedureDataModel[]) db_cache.getObject(dbKey);

            // An empty array is treated like a miss and the procedure is run again.
            if(resultSets == null || resultSets.length <= 0){
                FRLogger.getLogger().info("SQL: " + query);
                resultSets = ((StoreProcedure)storeProcedure).creatCacheableDataModel(calculator, true);
                // The stored key is built by evaluating the parameters a second time.
                db_cache.put(new DBKey4Procedure(database, query, createStoreProcedureParas((StoreProcedure)storeProcedure, calculator)), resultSets);
            }else{
                FRLogger.getLogger().info(Inter.getLocText("getDataFromCache") + query);
            }
        }
        return resultSets;
    }

    /**
     * return a hashmap which is the values of the IN & IN_OUT parameter of the storeProcedure.
     */
    private Map<String, Object> createStoreProcedureParas(StoreProcedure storeProcedure, CalculatorProvider calculator) {
        // Returns an empty map for a null procedure. A parameter whose formula fails to evaluate
        // is logged and keyed by its formula text.
        Map<String, Object> paraValues = new HashMap<String, Object>();

        if(storeProcedure != null){
            StoreProcedureParameter[] spp = storeProcedure.get_IN_Parameters();
            //过程集合的参数如果是参数控件设置上的,同样要替换.
            Parameter[] ps = Parameter.providers2Parameter(Calculator.processParameters(calculator, spp));
            for (Parameter sp : ps) {
                Object name = sp.getName();
                Object value = sp.getValue();

                // Values that can be formulas are evaluated, so the key holds the computed value
                // instead of the formula text and two formulas giving the same value share an
                // entry.
                if(StableUtils.canBeFormula(value)){
                    try {
                        paraValues.put(name.toString(), calculator.eval(value.toString()));
                    } catch (UtilEvalError utilEvalError) {
                        FRLogger.getLogger().error(utilEvalError.getMessage(), utilEvalError);
                        paraValues.put(name.toString(), value);
                    }
                }else{
                    paraValues.put(name.toString(), value);
                }
            }
        }
        return paraValues;
    }

    public File getCacheDirectory() {
        // Only a folder not set from XML is created lazily, under the environment home, and marked
        // for deletion when the JVM exits; a configured folder is returned as is, without being
        // created.
        if (cacheDirectory == null) {
            cacheDirectory = getApplicationDefaultCacheFolder();
            try {
                StableUtils.mkdirs(cacheDirectory); // create the directory.
            } catch (Exception e) {
                // Failing to create the folder is turned into an unchecked exception, which leaves
                // cacheDirectory set to the default path.
                throw new RuntimeException("Can't create or access the directory: " + cacheDirectory + ", please check your Permissions.",
                        e);
            }
            cacheDirectory.deleteOnExit();
        }
        return cacheDirectory;
    }

    private void setCacheDirectory(File cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
    }

    public int getMaxMemSize() {
        return maxMemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    public void setDbConfig(CacheConfiguration dbConfig) {
       this.dbConfig = dbConfig;
    }

    public CacheConfiguration getCptConfig() {
        return cptConfig;
    }

    public void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        this.alwaysReloadTpl = alwaysReloadTpl;
    }
    
    public boolean isAlwaysReloadTpl(){
        return this.alwaysReloadTpl;
    }

    public FRCache createDBCache() {
        // The cache reads dbConfig as it stands when this method runs.
        FRCache db_cache = new FRCache(dbConfig);
        // Each callback destroys the cached data model so its resources are released once the
        // cache lets go of it; failures are rethrown as CacheException.
        db_cache.getCacheEventNotificationService().registerListener(new CacheEventAdapter() {
            public void notifyElementRemoved(FRCache cache, Unity unity) throws CacheException {
                Object obj = unity.getObjectValue();
                if(obj instanceof com.fr.data.impl.AbstractDBDataModel){
                    com.fr.data.impl.AbstractDBDataModel resultSet = (com.fr.data.impl.AbstractDBDataModel)obj;
                    try{
                        resultSet.tryDestroy();
                    }catch(Exception e){
                        throw new CacheException(e.getMessage(), e);
                    }
                }
            }

            public void notifyElementExpired(FRCache cache, Unity unity) {
                Object obj = unity.getObjectValue();
                if(obj instanceof com.fr.data.impl.AbstractDBDataModel){
                    com.fr.data.impl.AbstractDBDataModel resultSet = (com.fr.data.impl.AbstractDBDataModel)obj;
                    try{
                        resultSet.tryDestroy();
                    }catch(Exception e){
                        throw new CacheException(e.getMessage(), e);
                    }
                }
            }

            public void dispose() {
                // Uses the cache created in this method, not the field, and walks a snapshot of
                // the store's keys, destroying every data model still held.
                MemoryStore memoryStore = db_cache.getStore();
                Object[] keys = memoryStore.getKeyArray();
                for(int i = 0; i < keys.length; i++){
                    Unity unity = memoryStore.get(keys[i]);
                    Object obj = unity.getObjectValue();
                    if(obj instanceof com.fr.data.impl.AbstractDBDataModel){
                        com.fr.data.impl.AbstractDBDataModel resultSet = (com.fr.data.impl.AbstractDBDataModel)obj;
                        try{
                            resultSet.tryDestroy();
                        }catch(Exception e){
                            throw new CacheException(e.getMessage(), e);
                        }
                    }
                }
            }
        });
        return db_cache;
    }

    public void readXML(XMLableReader reader){
        // Called once for each child element of the file; unknown tag names are ignored.
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            if (name.equals("XMLVersion")) {
                String tmpVal;
                if ((tmpVal = reader.getElementValue()) != null) {
                    reader.setXmlVersionByString(tmpVal);
                }
            } else if ("Basic".equals(name)) {
                String tmpVal;
                if ((tmpVal = reader.getAttrAsString("cacheDirectory", null)) != null) {
                    setCacheDirectory(new File(tmpVal));
                }
                if ((tmpVal = reader.getAttrAsString("maxMemSize", null)) != null) {
                    // A value that is not an integer throws NumberFormatException out of the read.
                    setMaxMemSize(Integer.parseInt(tmpVal));
                }
            }else if("DBConfig".equals(name)){
                if (dbConfig == null) {
                    CacheConfiguration newdbConfig = new CacheConfiguration();
                    reader.readXMLObject(newdbConfig);
                    setDbConfig(newdbConfig);
                } else {
                    // The existing configuration object is filled in place.
                    reader.readXMLObject(getDbConfig());
                }
            }else if("AlwaysReloadTpl".equals(name)){
                // Any text other than true, ignoring case, reads as false.
                setAlwaysReloadTpl(Boolean.valueOf(reader.getElementValue()));
            }else if("CPTConfig".equals(name)){
                if (getCptConfig() == null) {
                    CacheConfiguration newcptConfig = new CacheConfiguration();
                    reader.readXMLObject(newcptConfig);
                    setDbConfig(newcptConfig);
                } else {
                    reader.readXMLObject(getCptConfig());
                }
            }
        }
    }

    private File getApplicationDefaultCacheFolder() {
        return new File(ProductConsts.getEnvHome(), "cache");
    }

    public void writeXML(XMLPrintWriter writer){
        // The tag names written here are the ones readXML looks for, so renaming one on either
        // side breaks reloading.
        writer.startTAG("CacheParameters");
        writer.startTAG("Basic");
        // Only a folder set apart from the default is written; while cacheDirectory is still null
        // the default is in use and nothing is written.
        if (cacheDirectory != null && !getApplicationDefaultCacheFolder().equals(cacheDirectory)) {
            writer.attr("cacheDirectory", getCacheDirectory().getAbsolutePath());
        }
        // Always written, default or not.
        writer.attr("maxMemSize", getMaxMemSize());
        writer.end();

        if (dbConfig != null) {
            writer.startTAG("DBConfig");
            dbConfig.writeXML(writer);
            writer.end();
        }
        if(cptConfig != null){
            writer.startTAG("CPTConfig");
            cptConfig.writeXML(writer);
            writer.end();
        }
        // Written last inside CacheParameters, after the optional configuration blocks.
        writer.startTAG("AlwaysReloadTpl").textNode(String.valueOf(isAlwaysReloadTpl())).end();
        writer.end();
    }

    private interface PoolKey {
    }

    private static class DBKey implements PoolKey {
        protected Connection database;
        protected String                 query;

        public DBKey(Connection database, String query){
            this.database = database;
            this.query = query;
        }

        public int hashCode() {
            // Sums the two hash codes, so equal connection and SQL text always hash alike; the
            // constructor takes no null check and a null connection or query throws here.
            return database.hashCode() + query.hashCode();
        }

        public boolean equals(Object anObject) {
            return anObject instanceof DBKey && ComparatorUtils.equals(((DBKey)anObject).database, database)
                    && ComparatorUtils.equals(((DBKey)anObject).query, query);
        }
    }

    private static class DBKey4Procedure extends DBKey{
        private Map<String, Object> paraValues = new HashMap<String, Object>();
        public DBKey4Procedure(Connection database, String query, Map<String, Object> paraValues) {
            super(database, query);
            this.paraValues = paraValues;
        }

        public int hashCode() {
            return super.hashCode() + this.paraValues.hashCode();
        }

        public boolean equals(Object anObject) {
            return anObject instanceof  DBKey4Procedure && ComparatorUtils.equals(((DBKey4Procedure)anObject).database, database)
                    && ComparatorUtils.equals(((DBKey4Procedure)anObject).query, query) && isParaValueMatched(((DBKey4Procedure) anObject).paraValues);
        }

        /**
         * Passes when every entry of the other key's map equals this key's value for the same
         * name, a name missing here reading as null; a null map from the other key always passes.
         */
        private boolean isParaValueMatched(Map<String, Object> pvMap){
            if(pvMap != null){
                Iterator<Map.Entry<String, Object>> iterator = pvMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    if(ComparatorUtils.equals(this.paraValues.get(entry.getKey()), entry.getValue())){
                        continue;
                    }
                    return false;
                }
            }
            return true;
        }
    }

    private void addShutdownHookIfRequired() {
        // With the flag fixed at true, every instance registers a hook.
        boolean enabled = true;
        if (!enabled) {
            return;
        }

        Thread localShutdownHook = new Thread() {
            public void run() {
                synchronized (this) {
                    // Runs only while the manager is alive; the field is cleared first so
                    // shutdown's removeShutdownHook skips removing a hook from inside the JVM's
                    // own shutdown, where that call throws IllegalStateException.
                    if (ComparatorUtils.equals(status, Status.STATUS_ALIVE)) {
                        shutdownHook = null;
                        shutdown();
                    }
                }
            }
        };
        // Registered with the JVM and remembered in the field so shutdown can take it off again.
        Runtime.getRuntime().addShutdownHook(localShutdownHook);
        shutdownHook = localShutdownHook;
    }

    private void removeShutdownHook() {
        if (shutdownHook != null) {
            try {
                // Runtime throws IllegalStateException here once the JVM has begun shutting down;
                // it is logged, and the field is still cleared.
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
            } catch (IllegalStateException e) {
                FRLogger
                        .getLogger()
                        .error(
                                "IllegalStateException due to attempt to remove a shutdownhook while the VM is actually shutting down.",
                                e);
            }
            shutdownHook = null;
        }
    }


    public void shutdown(){
        // Locks on the class object, the same lock the static synchronized methods hold, so
        // shutdown never overlaps getInstance, readInputStream or envChanged.
        synchronized (CacheManager.class) {
            // A second call returns at once, so disposing the cache and deleting the folder happen
            // at most once per instance.
            if (ComparatorUtils.equals(status, Status.STATUS_SHUTDOWN)) {
                return;
            }

            if (db_cache != null) {
                // Disposal reaches the listener's dispose, which destroys every data model still
                // in the store.
                db_cache.dispose();
            }
            
            // Uses the field directly, which stays null unless the folder was configured or
            // requested through getCacheDirectory.
            StableUtils.deleteFile(cacheDirectory);

            // Status is set before the hook is removed, so a hook that starts meanwhile finds the
            // manager no longer alive and does nothing.
            status = Status.STATUS_SHUTDOWN;
            removeShutdownHook();
        }
    }
}
