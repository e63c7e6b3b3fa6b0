/*
 * Checks MemoryConnection's shared pool map. Connections made with the same driver, URL, user and
 * password and no pool attributes share one BasicDataSource. That pool shows in the JSON status
 * with its active count. Pool attributes or other credentials each add another pool.
 */
package com.fr.data.pool;

import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;

import java.sql.Connection;
import java.sql.SQLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MemoryConnectionTest {

    private static final String DRIVER = "org.hsqldb.jdbcDriver";
    private static final String URL = "jdbc:hsqldb:mem:pool";

    @Test
    public void sameArgumentsSharePoolListedInStatus() throws Exception {
        // The map is static and shared by other tests, so sizes are checked against the size found
        // here.
        int pools = MemoryConnection.getConnectionMap().size();
        Connection c1 = MemoryConnection.create(DRIVER, URL, "sa", "", null);
        Connection c2 = MemoryConnection.create(DRIVER, URL, "sa", "", null);
        // Two creates with the same arguments add just one pool.
        assertEquals(pools + 1, MemoryConnection.getConnectionMap().size());
        BasicDataSource pool = null;
        for (Object ds : MemoryConnection.getConnectionMap().values()) {
            if (URL.equals(((BasicDataSource) ds).getUrl())) {
                pool = (BasicDataSource) ds;
            }
        }
        assertEquals(2, pool.getNumActive());
        // This pool validates connections with CALL 1.
        assertEquals("CALL 1", pool.getValidationQuery());

        JSONArray status = MemoryConnection.getJSONConnectionInfo();
        boolean listed = false;
        for (int i = 0; i < status.length(); i++) {
            JSONObject jo = (JSONObject) status.get(i);
            // Status keys are localized labels, so they are looked up with the same Inter texts.
            listed |= DRIVER.equals(jo.get(Inter.getLocText("Data_Connection_Driver_Name")))
                    && jo.getInt(Inter.getLocText("Active_Connection_Size")) == 2;
        }
        assertTrue(listed);
        c1.close();
        c2.close();
        // Closing returns both connections to the pool.
        assertEquals(0, pool.getNumActive());

        DBCPConnectionPoolAttr attr = new DBCPConnectionPoolAttr();
        attr.setMaxActive(3);
        MemoryConnection.create(DRIVER, URL, "sa", "", attr).close();
        // A pool attribute object makes a separate pool despite the same URL and credentials.
        assertEquals(pools + 2, MemoryConnection.getConnectionMap().size());
        // Other credentials whose text joins to the same ("s" + "a") get no pooled SA connection.
        try {
            MemoryConnection.create(DRIVER, URL, "s", "a", null).close();
            fail();
        } catch (SQLException e) {
            // The failed connection still leaves a pool of its own in the map.
            assertEquals(pools + 3, MemoryConnection.getConnectionMap().size());
        }
    }
}
