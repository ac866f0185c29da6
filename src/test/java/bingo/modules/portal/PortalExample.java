/*
 * Demo that starts the Spring context, signs in, saves portal "home" with one folder holding
 * "/mail" and "/admin" leaves, then prints each site map node's id, pid and url. The folder's
 * returned id is passed as pid to both leaves, so saves must run in that order. addNode is also
 * the node factory PortalServiceTest uses.
 */
package bingo.modules.portal;

import bingo.security.SecurityContext;

import java.util.Set;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PortalExample {
    public static void main(String[] args) {
        // Try-with-resources closes the context, destroying its singleton beans, when main ends.
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml")) {
            PortalService service = context.getBean("portal.PortalService", PortalService.class);
            // Sign-in comes before any service call; "/mail" is the single permission granted.
            SecurityContext.signIn(Set.of("/mail"));
            SysPortal portal = new SysPortal();
            portal.setCode("home");
            service.savePortal(portal);
            // Null pid and url with leaf false make a root folder whose id parents the two leaves.
            String folder = addNode(service, "home", null, null, false);
            addNode(service, "home", folder, "/mail", true);
            addNode(service, "home", folder, "/admin", true);
            // False is the isConfig value the tests use for the permission-filtered view.
            for (SysSiteMap node : service.getPortalSiteMap("home", null, false)) {
                System.out.println(node.getId() + " " + node.getPid() + " " + node.getUrl());
            }
        }
    }

    /**
     * Returns the id saveSiteMap hands back; the tests expect a new 32-character lowercase hex id
     * per insert.
     */
    public static String addNode(PortalService service, String portalCode, String pid, String url, boolean leaf) {
        SysSiteMap node = new SysSiteMap();
        node.setPortalCode(portalCode);
        node.setPid(pid);
        node.setUrl(url);
        node.setLeaf(leaf);
        return service.saveSiteMap(node);
    }
}
