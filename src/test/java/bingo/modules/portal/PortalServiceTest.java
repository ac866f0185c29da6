/*
 * JUnit tests that drive PortalService from the applicationContext.xml context and check its
 * effects directly in the database through a JdbcTemplate on the same DataSource. Each test
 * instance signs in with "/a?x=1", "/c" and "edit", which the filtering and shortcut tests rely
 * on. Helpers add nodes to portal "p", read one sys_site_map row, and list site map ids in config
 * or filtered mode.
 */
package bingo.modules.portal;

import static org.junit.jupiter.api.Assertions.*;

import bingo.security.SecurityContext;

import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

public class PortalServiceTest {
    /**
     * JUnit 5 creates one instance per test method by default, so each test gets its own context.
     */
    private ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
    private PortalService service = context.getBean("portal.PortalService", PortalService.class);
    private JdbcTemplate sql = new JdbcTemplate(context.getBean(DataSource.class));

    {
        // Instance initializer runs after the field initializers above, before each test.
        SecurityContext.signIn(Set.of("/a?x=1", "/c", "edit"));
    }

    private String add(String pid, String url) {
        // Leaf is true exactly when a URL is given, so add(pid, null) makes a folder.
        return PortalExample.addNode(service, "p", pid, url, url != null);
    }

    private Map<String, Object> row(String id) {
        // queryForMap returns a case-insensitive map, so lookups by "pid" or "sort_order" match
        // however the database cases column names.
        return sql.queryForMap("select pid, url, leaf, sort_order from sys_site_map where id = ?", id);
    }

    private List<String> ids(boolean isConfig) {
        return service.getPortalSiteMap("p", null, isConfig).stream().map(SysSiteMap::getId).toList();
    }

    @Test
    public void savePortalInsertsThenUpdates() {
        SysPortal portal = new SysPortal();
        portal.setCode("p");
        // First save of code "p" inserts; the second, after setting a name, must update that row
        // and return the code.
        service.savePortal(portal);
        portal.setName("Start");
        assertEquals("p", service.savePortal(portal));
        assertEquals("Start", service.getPortalBaseInfo("p").getName());
        // An unknown code gives null, not an exception.
        assertNull(service.getPortalBaseInfo("x"));
    }

    @Test
    public void getPortalLayoutReturnsEveryRow() {
        sql.update("insert into sys_portal_layout values ('l1', ''), ('l2', '')");
        assertEquals(2, service.getPortalLayout().size());
    }

    @Test
    public void saveSiteMapAppendsNewNodesAndUpdatesGivenFields() {
        // The "q" node checks that new sort orders count within portal "p" alone: after a and b,
        // the next "p" node expects 2.
        PortalExample.addNode(service, "q", null, null, false);
        String a = add(null, null);
        String b = add(a, "/b");
        assertTrue(a.matches("[0-9a-f]{32}"));
        assertEquals(2, row(add(null, null)).get("sort_order"));
        SysSiteMap change = new SysSiteMap();
        change.setId(b);
        // Pid "null" and unset leaf and order must leave those columns alone: the row keeps pid a,
        // leaf true and sort_order 1, with only url changed.
        change.setPid("null");
        change.setUrl("/d");
        service.saveSiteMap(change);
        assertEquals(Map.of("PID", a, "URL", "/d", "LEAF", true, "SORT_ORDER", 1), row(b));
    }

    @Test
    public void saveSiteMapOrderFollowsPosition() {
        String a = add(null, null);
        String b = add(null, null);
        // Items are "parentId|nodeId"; position sets the order, so b sorts before a and a's pid
        // becomes "y".
        service.saveSiteMapOrder("x|" + b + ",y|" + a);
        // An empty order string must change nothing.
        service.saveSiteMapOrder("");
        assertEquals(List.of(b, a), ids(true));
        assertEquals("y", row(a).get("pid"));
    }

    @Test
    public void deleteSiteMapLeavesTheRestOfTheUnfilteredConfigSiteMap() {
        PortalExample.addNode(service, "q", null, null, false);
        // "/z" is not a granted permission yet a stays listed, so config mode skips permission
        // filtering; the "q" node must not appear either.
        String a = add(null, "/z");
        service.deleteSiteMap(add(null, null));
        assertEquals(List.of(a), ids(true));
    }

    @Test
    public void siteMapKeepsPermittedUrlsAndTheirFolders() {
        String f = add(null, null);
        String l = add(f, "/a?x=1");
        // Neither "/b" nor its folder appear, so a folder without a permitted leaf is dropped,
        // while f stays through l's exact "/a?x=1" match.
        add(add(null, null), "/b");
        // "/c?y=2" passes through the bare "/c" permission on its path.
        String c = add("null", "/c?y=2");
        assertEquals(Set.of(f, l, c), Set.copyOf(ids(false)));
        // Signed out, nothing is listed, not even folders.
        SecurityContext.signIn(null);
        assertEquals(List.of(), ids(false));
    }

    @Test
    public void shortcutKeysNeedTheirPermissionCode() {
        // k1 has no permission code, "edit" is granted, "admin" is not.
        sql.update("insert into sys_shortcut_key values ('k1', 'p', null), ('k2', 'p', 'edit'), ('k3', 'p', 'admin')");
        assertEquals(List.of("k1", "k2"), service.getPortalShortcutKey("p").stream().map(SysShortcutKey::getId).toList());
        // Signed out, even k1 without a permission code is withheld.
        SecurityContext.signIn(null);
        assertEquals(List.of(), service.getPortalShortcutKey("p"));
    }

    @Test
    public void cacheHoldsUntilMenuCacheIsCleared() {
        // Both lookups run first so their results are cached; the node and key added next stay
        // hidden until cleared.
        service.getPortalShortcutKey("p");
        service.getPortalSiteMap("p", null, false);
        add(null, "/c");
        sql.update("insert into sys_shortcut_key values ('k1', 'p', null)");
        assertEquals(List.of(), ids(false));
        service.clearSiteMapCache("p");
        assertEquals(1, ids(false).size());
        // clearSiteMapCache refreshes the site map but, as asserted here, not the cached shortcut
        // keys.
        assertEquals(List.of(), service.getPortalShortcutKey("p"));
    }
}
