package com.fr.general;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Keeps the visit that the records of the current thread belong to, and the template execution
 * or export the thread is declared to run: its template and parameters, and the SQL run
 * for it (which the execute and export records keep, and the records of the errors logged in it).
 */
public class FRLogManager {

    /**
     * Each thread keeps its own session and declaration. A pooled thread carries them into its
     * next task unless they are set again or ended.
     */
    private static final ThreadLocal<LogDuaration> SESSION = new ThreadLocal<LogDuaration>();
    private static final ThreadLocal<Declaration> DECLARATION = new ThreadLocal<Declaration>();

    private FRLogManager() {
    }

    public static LogDuaration getSession() {
        return SESSION.get();
    }

    public static void setSession(LogDuaration session) {
        SESSION.set(session);
    }

    /**
     * Declares an execution, within the one declared before if any, which its end declares again.
     */
    public static void declareExecuteStart(String bookPath, String parameterMapString, DeclareRecordType type) {
        // Starts and ends form a stack through the outer links, and each start needs exactly one
        // end. An export started inside an execution takes the records until its end restores the
        // execution.
        DECLARATION.set(new Declaration(bookPath, parameterMapString, type, DECLARATION.get()));
    }

    public static void declareExecuteEnd() {
        Declaration d = DECLARATION.get();
        // An end with nothing declared leaves nothing declared.
        DECLARATION.set(d == null ? null : d.outer);
    }

    public static void declareExportStart(String bookPath, String parameterMapString, DeclareRecordType type) {
        // Exports share the stack with executions; only the type tells them apart.
        declareExecuteStart(bookPath, parameterMapString, type);
    }

    public static void declareExportEnd() {
        declareExecuteEnd();
    }

    /**
     * Notes a query run for the declared execution or export; none is noted outside one.
     */
    public static void declareSQL(String sql) {
        Declaration d = DECLARATION.get();
        if (d != null && sql != null) {
            // Only the innermost declaration keeps the query, so an outer one does not see queries
            // run inside an inner one. A query run twice is kept twice; null is ignored.
            d.sqls.add(sql);
        }
    }

    /**
     * The queries run so far in the declared execution or export, one a line; null when none was.
     */
    public static String getDeclareSQLContent() {
        Declaration d = DECLARATION.get();
        if (d == null || d.sqls.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String sql : d.sqls) {
            // A newline goes only between queries, never after the last: "a\nb".
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(sql);
        }
        return sb.toString();
    }

    /**
     * Records an error logged in the declared execution or export for its template: the SQL run,
     * the message and the trace; none outside one.
     */
    static void recordError(String message, Throwable e) {
        Declaration d = DECLARATION.get();
        if (d == null) {
            return;
        }
        String trace = null;
        if (e != null) {
            StringWriter out = new StringWriter();
            e.printStackTrace(new PrintWriter(out));
            trace = out.toString();
        }
        try {
            // The type is stored as its mark, and the queries are those of the innermost
            // declaration.
            FRLogger.getLogger().getRecordManager().recordErrorInfo(d.bookPath, d.type.getTypeMark(),
                    getDeclareSQLContent(), message, trace);
        } catch (Throwable ex) {
            // This goes through log, not error, so a failed write does not re-enter recordError
            // and is never thrown to the logging caller.
            FRLogger.getLogger().log(Level.WARNING, ex.getMessage(), ex);
        }
    }

    /**
     * The failure of the declared execution or export, telling its template and parameters.
     */
    public static RuntimeException createLogPackedException(Exception e) {
        Declaration d = DECLARATION.get();
        // String.valueOf turns a null message into "null". Inside a declaration the result reads
        // like "demo.cpt {a=1}: message".
        String message = d == null ? String.valueOf(e.getMessage())
                : d.bookPath + " " + d.parameterMapString + ": " + e.getMessage();
        return new RuntimeException(message, e);
    }

    private static class Declaration {
        private final String bookPath;
        private final String parameterMapString;
        private final DeclareRecordType type;
        private final List<String> sqls = new ArrayList<String>();
        private final Declaration outer;

        Declaration(String bookPath, String parameterMapString, DeclareRecordType type, Declaration outer) {
            this.bookPath = bookPath;
            this.parameterMapString = parameterMapString;
            this.type = type;
            this.outer = outer;
        }
    }
}
