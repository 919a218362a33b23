/*
 * Creates the entity tables and, from schema.sql, the tables that the code reaches by SQL alone.
 */
package io.v.nutz;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.util.Daos;
import org.nutz.lang.Files;
import org.nutz.lang.Strings;
import org.nutz.mvc.NutConfig;
import org.nutz.mvc.Setup;

public class MainSetup implements Setup {
    @Override
    public void init(NutConfig nc) {
        Dao dao = nc.getIoc().get(Dao.class);
        Daos.createTablesInPackage(dao, "io.v.nutz", false);
        for (String sql : Strings.splitIgnoreBlank(Files.read("schema.sql"), ";")) {
            dao.execute(Sqls.create(sql));
        }
    }

    @Override
    public void destroy(NutConfig nc) {
    }
}
