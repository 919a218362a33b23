/*
 * Backs the quick-entry admin page and the home-page quick-entry list, following the same pattern
 * as the need-items controller but without any counting. The admin endpoints page through, save
 * and delete QuickEntry rows under the system.mainPage.quickEntry permission. getQuickentry serves
 * any signed-in user the entries, in code order, whose href matches a menu that user may open.
 */
package io.v.nutz.mainPage.controller;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.mainPage.models.QuickEntry;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@IocBean
@At("/platform/quickEntry")
@Ok("json:full")
public class MainPageQuickEntryController
{
    private static final Logger log = LoggerFactory.getLogger(MainPageQuickEntryController.class);

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    @At("")
    @Ok("beetl:/platform/mainPage/quickEntry.html")
    @RequiresPermissions("system.mainPage.quickEntry")
    public void index() {

    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.quickEntry")
    public Object pageData(PageForm pageForm, @Param("name") String name) {
        Cnd cnd = Cnd.NEW();
        // $condition takes the Cnd built below: an optional menuName LIKE filter and ascending
        // code order.
        Sql sql = Sqls.create("""
            select
                *
            from
                quick_entry
            $condition
            """);
        if (StrUtil.isNotBlank(name)) {
            cnd.where().andLike("menuName", name);
        }
        cnd.asc("code");
        sql.setCondition(cnd);
        return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.quickEntry")
    public Object doHandle(@Param("data") QuickEntry[] quickEntry) {
        // Entries with a blank id are treated as new and stamped with the current user and time
        // before insertOrUpdate writes the whole array; entries that already have an id are left
        // unstamped.
        for (QuickEntry item : quickEntry) {
            if (StrUtil.isBlank(item.getId())) {
                item.setCreatUser(ShiroUtil.getPlatformUid());
                item.setCreatTime(DateUtil.now());
            }
        }
        dao.insertOrUpdate(quickEntry);
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.quickEntry")
    public Object doDelete(String id) {
        // Deletes by primary key; the id is passed straight to the Dao.
        dao.delete(QuickEntry.class, id);
        return null;
    }
    @At
    @ViReturn
    @RequiresAuthentication
    public Object getQuickentry() {
        // Ordering by code here fixes the order of the returned list, since the filter below keeps
        // stream order.
        List<QuickEntry> quickEntries = dao.query(QuickEntry.class, Cnd.NEW().asc("code"));

        List<Sys_menu> menus = dao.query(Sys_menu.class, Cnd.NEW());
        // 将权限的菜单和设置的快速入口的菜单取交集的结果进行返回
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            Sql sql = Sqls.create("""
                select menuId from sys_role_menu where roleId in (select roleId from sys_user_role where userId = @userId)
                """).setParam("userId", ShiroUtil.getPlatformUid());
            List<NutMap> menuIds = (List<NutMap>) Daos.query(dao, sql.toString(), Sqls.callback.maps());
            List<String> menuId = menuIds.stream().map(o -> o.getString("menuId")).collect(Collectors.toList());
            menus = dao.query(Sys_menu.class, Cnd.NEW().and("id", "in", menuId));
        }

        // Copied into an effectively final variable because menus is reassigned above and is read
        // inside the lambda.
        List<Sys_menu> finalMenus = menus;
        // An entry survives only if its href is non-blank and equals a permitted menu's href;
        // distinct then drops equal entries.
        return quickEntries.stream().filter(v -> {
            return Strings.isNotBlank(v.getHref()) && finalMenus.stream().anyMatch(x -> Strings.isNotBlank(x.getHref()) && x.getHref().equals(v.getHref()));
        }).distinct().collect(Collectors.toList());
    }
}
