package com.fr.general;

/**
 * What an execute or export record holds beside the template: the parameters as text, the time
 * taken in milliseconds, the SQL run and the memory of the result.
 */
public class ExecuteInfo {

    private final String parameterMapString;
    private final long executeTime;
    private final String sqlInfo;
    private final long memory;

    /**
     * An execution whose time is not measured.
     */
    public ExecuteInfo(String parameterMapString, String sqlInfo) {
        // A time of 0 means it was not measured. The memory is likewise 0.
        this(parameterMapString, 0, sqlInfo);
    }

    public ExecuteInfo(String parameterMapString, long executeTime, String sqlInfo) {
        // The memory is 0 when it is not given.
        this(parameterMapString, executeTime, sqlInfo, 0);
    }

    public ExecuteInfo(String parameterMapString, long executeTime, String sqlInfo, long memory) {
        this.parameterMapString = parameterMapString;
        this.executeTime = executeTime;
        this.sqlInfo = sqlInfo;
        this.memory = memory;
    }

    public String getParameterMapString() {
        return parameterMapString;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public String getSqlInfo() {
        return sqlInfo;
    }

    public long getMemory() {
        return memory;
    }
}
