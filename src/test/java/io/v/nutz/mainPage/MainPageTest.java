/*
 * Starts the web app from src/main/webapp in an embedded Jetty on its own database and calls its
 * actions over HTTP, signed in through the users of stubs/shiro.ini.
 */
package io.v.nutz.mainPage;

import static org.junit.jupiter.api.Assertions.*;

import io.v.nutz.mainPage.models.NeedItems;
import io.v.nutz.mainPage.models.QuickEntry;
import io.v.nutz.mainPage.service.MainPageNeedItemsService;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.WebUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.Mvcs;

class MainPageTest {
    /**
     * Shared by every test: the server and its data are set up once in start() and never reset
     * between tests.
     */
    static Server server;
    static WebAppContext app;
    static Ioc ioc;
    static Dao dao;

    @BeforeAll
    static void start() throws Exception {
        // Dropped before the app starts, so no rows from an earlier run remain when the tables are
        // created at startup.
        DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "").createStatement()
                .execute("drop database if exists main_page_test");
        // Set before server.start(), so it is in place when the app builds its Ioc during startup.
        System.setProperty("nutz.conf.path.0", "test-db.properties");
        // Port 0 lets the system choose a free port; post() reads the actual port back from the
        // connector.
        server = new Server(0);
        app = new WebAppContext("src/main/webapp", "/");
        server.setHandler(app);
        server.start();
        // Taken only after start(), once the app has built its Ioc, so the test writes through the
        // same Dao as the app.
        ioc = Mvcs.ctx().getDefaultIoc();
        dao = ioc.get(Dao.class);
        dao.insert("sys_menu", Chain.make("id", "m1").add("href", "/a"));
        dao.insert("sys_menu", Chain.make("id", "m2").add("href", "/b"));
        // editor holds role r1, which grants only menu m1, so editor's only menu href is /a. admin
        // has no row here, yet the tests show admin seeing both /a and /b.
        dao.insert("sys_user_role", Chain.make("userId", "editor").add("roleId", "r1"));
        dao.insert("sys_role_menu", Chain.make("roleId", "r1").add("menuId", "m1"));
        // The state rows that getStateList groups: audit_state under its module "m", state under
        // its belong "x", and proposal_state under "proposal".
        dao.insert("audit_state", Chain.make("stateId", "1").add("stateName", "Open").add("module", "m"));
        dao.insert("audit_state", Chain.make("stateId", "2").add("stateName", "Done").add("module", "m"));
        dao.insert("state", Chain.make("state_id", "1").add("state_name", "S1").add("belong", "x"));
        dao.insert("proposal_state", Chain.make("stateCode", "3").add("stateName", "P"));
        dao.insert("need_items_source", Chain.make("id", "s1").add("displayName", "Audits"));
        // A counts audit_state rows with stateId 1 through a database-qualified table name
        dao.insert(needItem("Need A", 1, "/a", "main_page_test.audit_state", "stateId", "1"));
        // Counts the audit_state rows with module "m", giving 2. It sits on /b, so only admin sees
        // it.
        dao.insert(needItem("Need B", 2, "/b", "audit_state", "module", "m"));
        // a second item on /a, and one with no href that no menu shows
        dao.insert(needItem("Other A", 3, "/a", "audit_state", "module", "m"));
        // Has no href, so it matches no menu and appears in no user's list of need items.
        dao.insert(needItem("Blank", 4, null, "t", "c", "1"));
        dao.insert(quickEntry("Quick 1", 1, "/a"));
        dao.insert(quickEntry("Quick 2", 2, "/b"));
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    /**
     * Builds an unsaved item with a null id that insert fills. Every item is linked to source s1.
     */
    static NeedItems needItem(String menuName, int code, String href, String table, String column, String stateId) {
        NeedItems item = new NeedItems();
        item.setMenuName(menuName);
        item.setCode(code);
        item.setHref(href);
        item.setQueryTable(table);
        item.setQueryColumn(column);
        item.setStateId(stateId);
        item.setNeedItemsSourceId("s1");
        return item;
    }

    static QuickEntry quickEntry(String menuName, int code, String href) {
        QuickEntry entry = new QuickEntry();
        entry.setMenuName(menuName);
        entry.setCode(code);
        entry.setHref(href);
        return entry;
    }

    /** Posts the form (name, value, ...) as the user and gives the response. */
    static HttpResponse<String> post(String user, String path, String... form) throws Exception {
        // The form alternates name and value. Only values are URL-encoded, and an odd count runs
        // past the array. ("name","Need","pageSize","1") gives "name=Need&pageSize=1".
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        if (user != null) {
            // Basic credentials use the user name as the password too. A null user sends no
            // header, which the last test answers with 401.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes()));
        }
        // A fresh client keeps no cookies, so every request signs in again from its own header.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** The data of a successful JSON result. */
    static Object data(String user, String path, String... form) throws Exception {
        HttpResponse<String> response = post(user, path, form);
        // The body is the failure message, so a failing status shows what the server returned.
        assertEquals(200, response.statusCode(), response.body());
        NutMap result = NutMap.WRAP(response.body());
        // code 0 is the value that the @ViReturn wrapping puts on a successful result.
        assertEquals(0, result.getInt("code"));
        return result.get("data");
    }

    @SuppressWarnings("unchecked")
    static List<NutMap> list(Object data) {
        return (List<NutMap>) data;
    }

    static List<String> values(List<NutMap> rows, String key) {
        return rows.stream().map(row -> row.getString(key)).collect(Collectors.toList());
    }

    static Map<String, Integer> counts(List<NutMap> items) {
        // toMap throws on a repeated menuName, so comparing its result also checks that each name
        // occurs once.
        return items.stream().collect(Collectors.toMap(item -> item.getString("menuName"), item -> item.getInt("count")));
    }

    @Test
    void needItemsPageDataFiltersByNameNewestCodeFirst() throws Exception {
        // "Need" matches Need A and Need B but not Other A. total counts both matches while
        // pageSize 1 returns one row, and that row is Need B because code 2 comes before code 1.
        NutMap page = (NutMap) data("editor", "/platform/needItems/pageData", "name", "Need", "pageSize", "1");
        assertEquals(2, page.getInt("total"));
        assertEquals(List.of("Need B"), values(list(page.get("list")), "menuName"));
    }

    @Test
    void quickEntryPageDataInCodeOrder() throws Exception {
        // Rising code order: Quick 1 (code 1) before Quick 2 (code 2).
        NutMap page = (NutMap) data("editor", "/platform/quickEntry/pageData", "name", "Quick");
        assertEquals(List.of("Quick 1", "Quick 2"), values(list(page.get("list")), "menuName"));
    }

    @Test
    void needItemsDoHandleStampsOnlyNewItems() throws Exception {
        // Inserted straight through the Dao, so it starts with no creatUser.
        NeedItems old = dao.insert(needItem("Old", 9, "/old", "t", "c", "1"));
        // The first element has no id and is created; the second carries the old id and is
        // updated.
        data("editor", "/platform/needItems/doHandle", "data",
                "[{\"menuName\":\"New\",\"href\":\"/new\"},{\"id\":\"" + old.getId() + "\",\"menuName\":\"Old 2\"}]");
        NeedItems created = dao.fetch(NeedItems.class, Cnd.where("menuName", "=", "New"));
        assertEquals("editor", created.getCreatUser());
        assertNotNull(created.getCreatTime());
        NeedItems updated = dao.fetch(NeedItems.class, old.getId());
        assertEquals("Old 2", updated.getMenuName());
        // The updated row keeps its null creatUser, so only rows without an id get the user and
        // time.
        assertNull(updated.getCreatUser());
    }

    @Test
    void quickEntryDoHandleStoresNewEntry() throws Exception {
        data("editor", "/platform/quickEntry/doHandle", "data", "[{\"menuName\":\"Fresh\",\"href\":\"/fresh\"}]");
        assertEquals("editor", dao.fetch(QuickEntry.class, Cnd.where("menuName", "=", "Fresh")).getCreatUser());
    }

    @Test
    void doDeleteRemovesTheRow() throws Exception {
        NeedItems item = dao.insert(needItem("Gone", 8, "/gone", "t", "c", "1"));
        QuickEntry entry = dao.insert(quickEntry("Gone", 8, "/gone"));
        data("editor", "/platform/needItems/doDelete", "id", item.getId());
        data("editor", "/platform/quickEntry/doDelete", "id", entry.getId());
        assertNull(dao.fetch(NeedItems.class, item.getId()));
        assertNull(dao.fetch(QuickEntry.class, entry.getId()));
    }

    @Test
    void getStateListGroupsStatesUnderDisabledModules() throws Exception {
        // One node per module, in the order m, x, proposal. The module nodes are disabled and hold
        // their states as children.
        List<NutMap> tree = list(data("editor", "/platform/needItems/getStateList"));
        assertEquals(List.of("m", "x", "proposal"), values(tree, "value"));
        assertTrue(tree.get(0).getBoolean("disabled"));
        assertEquals(List.of("1", "2"), values(tree.get(0).getList("children", NutMap.class), "value"));
    }

    @Test
    void getTableListNamesTheTablesByName() throws Exception {
        // The list comes back sorted by name: it must equal its own sorted copy.
        List<String> names = values(list(data("editor", "/platform/needItems/getTableList")), "table_name");
        assertTrue(names.contains("need_items"));
        assertEquals(names.stream().sorted().collect(Collectors.toList()), names);
    }

    @Test
    void columnsInDeclaredOrderAndNoneForUnknownTable() throws Exception {
        // sys_menu's columns come back in declared order, id then href. An unknown table gives an
        // empty list rather than an error.
        assertEquals(List.of("id", "href"), values(list(data("editor", "/platform/needItems/columns", "tableName", "sys_menu")), "column_name"));
        assertEquals(List.of(), data("editor", "/platform/needItems/columns", "tableName", "nothing"));
    }

    @Test
    void getAuditListOfDatabaseAndModuleAndErrorForUnknownDatabase() throws Exception {
        assertEquals(List.of("Open", "Done"), values(list(data("editor", "/platform/needItems/getAuditList", "queryDataBase", "main_page_test", "moduleName", "m")), "stateName"));
        // An unknown database makes the action fail, and @Fail("http:500") turns that into status
        // 500.
        assertEquals(500, post("editor", "/platform/needItems/getAuditList", "queryDataBase", "nowhere", "moduleName", "m").statusCode());
    }

    @Test
    void getNeedItemsCountsAndKeepsTheUsersMenus() throws Exception {
        List<NutMap> all = list(data("admin", "/platform/needItems/getNeedItems"));
        // Need A counts stateId 1 in audit_state, giving 1. Need B and Other A count module "m",
        // giving 2 each. Blank and the items added by other tests have no matching menu href, so
        // they are left out.
        assertEquals(Map.of("Need A", 1, "Need B", 2, "Other A", 2), counts(all));
        assertEquals("Audits", all.get(0).getAs("needItemsSource", NutMap.class).getString("displayName"));
        // editor's only menu is /a, so only the two /a items remain; guest has no menus and gets
        // an empty list.
        assertEquals(Map.of("Need A", 1, "Other A", 2), counts(list(data("editor", "/platform/needItems/getNeedItems"))));
        assertEquals(List.of(), data("guest", "/platform/needItems/getNeedItems"));
    }

    @Test
    void getQuickentryKeepsTheUsersMenus() throws Exception {
        assertEquals(List.of("Quick 1", "Quick 2"), values(list(data("admin", "/platform/quickEntry/getQuickentry")), "menuName"));
        assertEquals(List.of("Quick 1"), values(list(data("editor", "/platform/quickEntry/getQuickentry")), "menuName"));
    }

    @Test
    void serviceGivesTheSignedInUsersNeedItems() {
        // Builds a Subject for editor on the app's own SecurityManager with no session. execute()
        // binds it to the calling thread, so the service reads editor as the signed-in user
        // without an HTTP request.
        Subject editor = new Subject.Builder(WebUtils.getRequiredWebEnvironment(app.getServletContext()).getSecurityManager())
                .principals(new SimplePrincipalCollection("editor", "iniRealm")).authenticated(true).sessionCreationEnabled(false).buildSubject();
        List<NeedItems> items = editor.execute(() -> ioc.get(MainPageNeedItemsService.class, "mainPageNeedItemsService").getNeedItems());
        assertEquals(Map.of("Need A", 1, "Other A", 2), items.stream().collect(Collectors.toMap(NeedItems::getMenuName, NeedItems::getCount)));
    }

    @Test
    void adminPagesOpen() throws Exception {
        for (String page : List.of("needItems", "quickEntry")) {
            HttpResponse<String> response = post("editor", "/platform/" + page);
            assertEquals(200, response.statusCode());
            // The rendered page must contain its own path in single quotes.
            assertTrue(response.body().contains("'/platform/" + page + "'"), response.body());
        }
    }

    @Test
    void refusedWithoutPermissionOrSignIn() throws Exception {
        // A signed-in guest without permission is redirected with 302, while a request with no
        // credentials at all gets 401.
        assertEquals(302, post("guest", "/platform/needItems/doDelete", "id", "x").statusCode());
        assertEquals(302, post("guest", "/platform/quickEntry/pageData").statusCode());
        assertEquals(401, post(null, "/platform/quickEntry/getQuickentry").statusCode());
    }
}
