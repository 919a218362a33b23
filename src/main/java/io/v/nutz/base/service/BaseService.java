/*
 * Runs hand-written SQL for the controllers and services: counts, rows as maps, and pages of rows.
 */
package io.v.nutz.base.service;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean
public class BaseService {
    @Inject
    private Dao dao;

    public Dao dao() {
        return dao;
    }

    public int count(Sql sql) {
        dao.execute(sql.setCallback(Sqls.callback.integer()));
        return sql.getInt();
    }

    /**
     * The rows as NutMap, typed as the caller's list.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> listMap(Sql sql) {
        dao.execute(sql.setCallback(Sqls.callback.maps()));
        return (List<T>) sql.getResult();
    }

    /**
     * One page of rows as "list", the pager as "pager" and the count of all rows as "total".
     */
    public NutMap listPageMap(int pageNumber, int pageSize, Sql sql) {
        Pager pager = dao.createPager(pageNumber, pageSize);
        pager.setRecordCount((int) Daos.queryCount(dao, sql));
        sql.setPager(pager);
        return NutMap.NEW().setv("list", listMap(sql)).setv("pager", pager).setv("total", pager.getRecordCount());
    }
}
