/*
 * Builds the main-page list of need items. Each item is loaded with its needItemsSource relation
 * and given a row count from the table and column it names. It is kept only when its href matches
 * a menu the current user may see. Users with the sysadmin role see items for all menus; other
 * users only for menus granted through their roles.
 */
package io.v.nutz.mainPage.service.impl;

import io.v.nutz.base.service.BaseService;

import io.v.nutz.mainPage.models.NeedItems;
import io.v.nutz.mainPage.service.MainPageNeedItemsService;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.Sys_menu;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.List;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

@IocBean(name = "mainPageNeedItemsService", args = {"refer:dao"})
public class MainPageNeedItemsServiceImpl extends ViServiceImpl<NeedItems> implements MainPageNeedItemsService {
    @Inject
    private BaseService baseService;
    @Inject
    private Dao dao;

    public MainPageNeedItemsServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public List<NeedItems> getNeedItems() {
        List<NeedItems> needItemsList = baseService.dao().queryByJoin(NeedItems.class, "^needItemsSource$", Cnd.NEW());
        List<Sys_menu> menus = baseService.dao().query(Sys_menu.class, Cnd.NEW());
        // Only items whose href matches some menu get a count; the others keep their loaded count.
        List<Sys_menu> showMenuList = menus.stream().filter(o -> needItemsList.stream().anyMatch(x -> Strings.isNotBlank(x.getHref()) && x.getHref().equals(o.getHref()))).collect(Collectors.toList());
        showMenuList.forEach(item -> {
            String component = item.getHref();
            // The menu was kept only when an item shares its non-blank href; every item with that
            // href gets its own count.
            needItemsList.stream().filter(o -> component.equals(o.getHref())).forEach(needItems -> {
                // Table and column are spliced into the SQL text, while stateId is bound as a
                // parameter; table t, column state and id 3 count rows of t where state = 3.
                Sql countSql = Sqls.create("select count(*) from $queryTable where $queryColumn = @stateId")
                        .setVar("queryTable", needItems.getQueryTable())
                        .setVar("queryColumn", needItems.getQueryColumn())
                        .setParam("stateId", needItems.getStateId());
                needItems.setCount(baseService.count(countSql));
            });
        });
        if (!ShiroUtil.hasAnyRoles("sysadmin")) {
            // 非超管回显自己的菜单
            Sql sql = Sqls.create("select menuId from sys_role_menu where roleId in (select roleId from sys_user_role where userId = @userId)\n")
                    .setParam("userId", ShiroUtil.getPlatformUid());
            List<NutMap> menuIds = (List<NutMap>) Daos.query(baseService.dao(), sql.toString(), Sqls.callback.maps());
            List<String> menuId = menuIds.stream().map(o->o.getString("menuId")).collect(Collectors.toList());
            menus = baseService.dao().query(Sys_menu.class, Cnd.NEW().and("id", "in", menuId));
        }

        List<Sys_menu> finalMenus = menus;
        // An item is kept when its href is non-blank and equals a non-blank menu href; distinct
        // then drops items equal by their equals.
        return needItemsList.stream().filter(v -> Strings.isNotBlank(v.getHref()) && finalMenus.stream().anyMatch(x-> Strings.isNotBlank(x.getHref()) && x.getHref().equals(v.getHref()))).distinct().collect(Collectors.toList());
    }
}
