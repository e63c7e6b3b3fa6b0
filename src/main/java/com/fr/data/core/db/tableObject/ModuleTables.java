package com.fr.data.core.db.tableObject;

import java.sql.Connection;

/**
 * The tables of a module, created when the module starts and dropped on request.
 */
public interface ModuleTables {

    void generatorModuleTables(Connection cn);

    void removeModuleTables(Connection cn);
}
