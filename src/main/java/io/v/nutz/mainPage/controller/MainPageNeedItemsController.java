/*
 * Backs the need-items admin page and the home-page need-item widget. The admin endpoints page
 * through, save and delete NeedItems rows, and feed the editor's pick lists with states, tables,
 * columns and audit states read from the database, all behind the system.mainPage.needItems
 * permission. getNeedItems serves any signed-in user: it joins each item to its source and counts
 * the rows in the item's query table whose query column equals its state id. It returns only the
 * items whose href matches a menu the user may open. quoteIdentifier lets stored table and column
 * names go into that count SQL, where they cannot be bound as parameters.
 */
package io.v.nutz.mainPage.controller;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.service.BaseService;
import io.v.nutz.mainPage.models.NeedItems;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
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
@At("/platform/needItems")
@Ok("json:full")
public class MainPageNeedItemsController
{
    private static final Logger log = LoggerFactory.getLogger(MainPageNeedItemsController.class);

    @Inject
    private Dao dao;

    @Inject
    private BaseService baseService;

    /**
     * Only renders the Beetl template; the page loads its data through the other endpoints.
     */
    @At("")
    @Ok("beetl:/platform/mainPage/needItems.html")
    @RequiresPermissions("system.mainPage.needItems")
    public void index() {

    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.needItems")
    public Object pageData(PageForm pageForm, @Param("name") String name) {
        Cnd cnd = Cnd.NEW();
        // $condition is replaced by the Cnd set below, so the optional menuName LIKE filter and
        // the descending code order both come from cnd.
        Sql sql = Sqls.create("""
            select
                *
            from
                need_items
            $condition
            """);
        if (StrUtil.isNotBlank(name)) {
            cnd.where().andLike("menuName", name);
        }
        cnd.desc("code");
        sql.setCondition(cnd);
        // Paging is delegated to BaseService with the form's page number and size.
        return baseService.listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.needItems")
    public Object doHandle(@Param("data") NeedItems[] needItems) {
        // An item with a blank id is treated as new and stamped with the current user and time;
        // items that already carry an id are left unstamped.
        for (NeedItems item : needItems) {
            if (StrUtil.isBlank(item.getId())) {
                item.setCreatUser(ShiroUtil.getPlatformUid());
                item.setCreatTime(DateUtil.now());
            }
        }
        // insertOrUpdate writes the whole array in one call, after every new item has been
        // stamped.
        dao.insertOrUpdate(needItems);
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.needItems")
    public Object doDelete(String id) {
        dao.delete(NeedItems.class, id);
        return null;
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.needItems")
    public Object getStateList() {
        // Three state tables are merged into value/label/module rows; UNION drops rows repeated
        // across them, and the ORDER BY makes both module order and each child list follow
        // ascending value.
        Sql sql = Sqls.create("""
            select stateId as `value`, stateName as `label`, module from audit_state
            UNION
            select state_id as `value`,state_name as `label`, belong as module from state
            UNION
            select stateCode as `value`, stateName as `label`, 'proposal' as module from proposal_state
            ORDER BY `value` asc
            """);
        List<NutMap> list = baseService.listMap(sql);
        // distinct keeps first-seen order, so module groups appear in the order their first state
        // appears; e.g. rows (1,A),(2,B),(3,A) give parents A then B, with A's children 1 and 3.
        List<String> moduleList = list.stream().map(o -> o.getString("module")).distinct().collect(Collectors.toList());
        List<NutMap> result = new ArrayList<>();
        moduleList.forEach(item -> {
            NutMap map = NutMap.NEW();
            map.put("label", item);
            map.put("value", item);
            // Parent nodes are disabled so that only a state, not a module, can be picked in the
            // tree.
            map.put("disabled", true);
            List<NutMap> stateList = list.stream().filter(state -> state.getString("module").equals(item)).collect(Collectors.toList());
            map.put("children", stateList);
            result.add(map);
        });
        return result;
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.needItems")
    public Object getTableList() {
        // Lists every table of the connection's current schema with its row count and comment,
        // sorted by name.
        Sql sql = Sqls.create("""
            SELECT
            	table_name,table_rows,table_comment
            FROM
            	information_schema.TABLES
            WHERE
            	table_schema =(SELECT DATABASE())
            ORDER BY table_name
            """);
        return baseService.listMap(sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.needItems")
    public Object columns(String tableName) {
        return getColumns(tableName);
    }
    /**
     * The table name is bound as a parameter; columns come back in their declared order, and an
     * unknown name yields an empty list.
     */
    private List<Record> getColumns(String tableName) {
        Sql sql = Sqls.create("""
            SELECT
            	column_name,is_nullable,column_type,column_key,column_comment
            FROM
            	information_schema.COLUMNS
            WHERE
            	table_name = @tableName
            	AND table_schema = (SELECT DATABASE())
            ORDER BY ordinal_position
            """).setParam("tableName", tableName);

        return baseService.listMap(sql);
    }

    @At
    @ViReturn
    @RequiresPermissions("system.mainPage.needItems")
    public Object getAuditList(String queryDataBase, String moduleName) {
        // the database name is an identifier and cannot be bound, so its backticks are escaped
        Sql sql = Sqls.create("select * from `%s`.audit_state where module = @moduleName".formatted(String.valueOf(queryDataBase).replace("`", "``")))
                .setParam("moduleName", moduleName);
        return baseService.listMap(sql);
    }

    @At
    @ViReturn
    @RequiresAuthentication
    public Object getNeedItems() {
        // 设置的需求事项
        // 将数据绘制到页面的时候需要过滤具有权限的菜单
        List<NeedItems> needItemsList = dao.queryByJoin(NeedItems.class, "^needItemsSource$", Cnd.NEW());

        // Counts are computed for items matched against all menus, before the permission filter
        // below narrows menus.
        List<Sys_menu> menus = dao.query(Sys_menu.class, Cnd.NEW());
        // 将菜单中component不在需求事项中的剔除

        List<Sys_menu> showMenuList = menus.stream().filter(o -> {
            return needItemsList.stream().anyMatch(x -> Strings.isNotBlank(x.getHref()) && x.getHref().equals(o.getHref()));
        }).collect(Collectors.toList());

        showMenuList.forEach(item -> {
            String component = item.getHref();
            // showMenuList kept only menus whose non-blank href equals some item's href; every
            // item that shares this href receives its own count.
            needItemsList.stream().filter(o -> component.equals(o.getHref())).forEach(needItems -> {
                // Table and column come from the stored item and go through quoteIdentifier, while the
                // state id is bound; e.g. queryTable "db.orders" and column "state" give select
                // count(*) from `db`.`orders` where `state` = @stateId.
                Sql countSql = Sqls.create("select count(*) from %s where %s = @stateId".formatted(quoteIdentifier(needItems.getQueryTable()), quoteIdentifier(needItems.getQueryColumn())))
                        .setParam("stateId", needItems.getStateId());
                // The count is set on the same object held in needItemsList, so it travels with that
                // item into the result returned below.
                needItems.setCount(baseService.count(countSql));
            });
        });

        // 将权限的菜单和设置的需求事项的菜单取交集的结果进行返回
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            Sql sql = Sqls.create("""
                select menuId from sys_role_menu where roleId in (select roleId from sys_user_role where userId = @userId)
                """).setParam("userId", ShiroUtil.getPlatformUid());
            List<NutMap> menuIds = (List<NutMap>) Daos.query(dao, sql.toString(), Sqls.callback.maps());
            List<String> menuId = menuIds.stream().map(o -> o.getString("menuId")).collect(Collectors.toList());
            menus = dao.query(Sys_menu.class, Cnd.NEW().and("id", "in", menuId));
        }
        // menus is reassigned above, so the lambda below needs this effectively final copy.
        List<Sys_menu> finalMenus = menus;
        // An item is returned only if its href is non-blank and equals the href of a permitted
        // menu; distinct then drops equal items, keeping needItemsList order.
        return needItemsList.stream().filter(v -> {
            return Strings.isNotBlank(v.getHref()) && finalMenus.stream().anyMatch(x -> Strings.isNotBlank(x.getHref()) && x.getHref().equals(v.getHref()));
        }).distinct().collect(Collectors.toList());
    }

    // identifiers cannot be bound, so each dot-separated part is quoted with its backticks escaped
    private static String quoteIdentifier(String name) {
        // Splitting with limit -1 keeps empty parts; each part is trimmed, wrapped in backticks
        // and has its inner backticks doubled, e.g. "db.a`b" becomes `db`.`a``b`, and a null name
        // becomes `null`.
        return Arrays.stream(String.valueOf(name).split("\\.", -1))
                .map(part -> "`" + part.trim().replace("`", "``") + "`")
                .collect(Collectors.joining("."));
    }
}
