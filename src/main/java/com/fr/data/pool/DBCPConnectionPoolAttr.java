/*
 * Holds pool parameters as plain fields with fixed defaults. Each field has a getter, but only the
 * first five have setters, so the test, eviction and validation settings keep their defaults.
 * toValueListString joins all twelve fields, in declaration order, into one comma-separated
 * string.
 */
package com.fr.data.pool;

/**
 * The settings of a connection pool (those of commons-dbcp's BasicDataSource). By default
 * connections are tested when borrowed.
 */
public class DBCPConnectionPoolAttr {

    private int initialSize = 0;
    private int maxActive = 50;
    private int maxIdle = 10;
    private int minIdle = 0;
    /**
     * Milliseconds a borrow waits for a free connection: 10000 is ten seconds.
     */
    private long maxWait = 10000;
    private boolean testOnBorrow = true;
    private boolean testOnReturn = false;
    private boolean testWhileIdle = false;
    /**
     * 1800000 ms is 30 minutes of idleness before a connection becomes eligible for eviction.
     */
    private long minEvictableIdleTimeMillis = 1800000;
    /**
     * A non-positive value such as -1 means BasicDataSource runs no evictor, so the idle-time and
     * tests-per-run settings have no effect by default.
     */
    private long timeBetweenEvictionRunsMillis = -1;
    private int numTestsPerEvictionRun = 3;
    private String validationQuery = "";

    public int getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(int initialSize) {
        this.initialSize = initialSize;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public int getMinIdle() {
        return minIdle;
    }

    public void setMinIdle(int minIdle) {
        this.minIdle = minIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    public boolean isTestOnReturn() {
        return testOnReturn;
    }

    public boolean isTestWhileIdle() {
        return testWhileIdle;
    }

    public long getMinEvictableIdleTimeMillis() {
        return minEvictableIdleTimeMillis;
    }

    public long getTimeBetweenEvictionRunsMillis() {
        return timeBetweenEvictionRunsMillis;
    }

    public int getNumTestsPerEvictionRun() {
        return numTestsPerEvictionRun;
    }

    public String getValidationQuery() {
        return validationQuery;
    }

    /**
     * All the settings in one text, so that pools of other settings key apart.
     */
    public String toValueListString() {
        // With the defaults this begins "0,50,10,0,10000,true,..."; values are not escaped, so
        // commas inside the validation query just extend the last field.
        return initialSize + "," + maxActive + "," + maxIdle + "," + minIdle + "," + maxWait + "," + testOnBorrow
                + "," + testOnReturn + "," + testWhileIdle + "," + minEvictableIdleTimeMillis + ","
                + timeBetweenEvictionRunsMillis + "," + numTestsPerEvictionRun + "," + validationQuery;
    }
}
