/*
 * Serves portal data from the DAO: base info, layouts, shortcut keys and site-map menus, and
 * saves, reorders and deletes site-map entries. Shortcut keys, and site maps fetched outside
 * config mode, pass through per-user permission filters. Each filter caches its result in the
 * current user's data map, under a fixed prefix plus the portal code. Once a list is cached, later
 * calls return it without checking permissions again, so clearSiteMapCache must run before menu
 * edits show up. No method here clears the shortcut-key cache. With no current user, both filters
 * return empty lists.
 */
package bingo.modules.portal;

import bingo.common.core.utils.StringUtils;
import bingo.dao.IDao;
import bingo.security.SecurityContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service(value = "portal.PortalService")
public class PortalService implements IPortalViewer, IPortalDesigner {

    /**
     * The class name and distinct suffixes keep the menu and shortcut-key cache entries apart, and
     * away from other entries in the same user data map.
     */
    private static final String PortalMenuSessionKey = PortalService.class.getName() + "_PortalMenuSessionKey";
    private static final String PortalShortcutKeySessionKey = PortalService.class.getName() + "_PortalShortcutKeySessionKey";

    protected IDao dao;

    public void setDao(IDao dao) {
        this.dao = dao;
    }

    public SysPortal getPortalBaseInfo(String portalCode) {
        Map<String, String> queryInfo = new HashMap<String, String>();
        queryInfo.put("portalCode", portalCode);
        return dao.queryForObject(SysPortal.class, "portal.getBaseInfo", queryInfo);
    }

    public List<SysPortalLayout> getPortalLayout() {
        return dao.selectAll(SysPortalLayout.class);
    }

    public List<SysShortcutKey> getPortalShortcutKey(String portalCode) {
        Map<String, String> queryInfo = new HashMap<String, String>();
        queryInfo.put("portalCode", portalCode);
        List<SysShortcutKey> rawShortCutKey = dao.queryForList(SysShortcutKey.class, "portal.getShortcutKey", queryInfo);
        return doSecurityFilterForShortcutKey(rawShortCutKey, portalCode);
    }

    public String savePortal(SysPortal portalInfo) {
        // The record is looked up by its code, which picks update or insert; the code is returned
        // either way.
        if (dao.exists(SysPortal.class, portalInfo.getCode())) {
            dao.update(portalInfo);
        } else {
            dao.insert(portalInfo);
        }
        return portalInfo.getCode();
    }

    public List<SysSiteMap> getPortalSiteMap(String portalCode, String menuId, boolean isConfig) {
        Map<String, String> queryCondition = new HashMap<String, String>();
        queryCondition.put("portalCode", portalCode);

        List<SysSiteMap> nodes = dao.queryForList(SysSiteMap.class, "portal.getSiteMap", queryCondition);
        // Config mode returns every node unfiltered and uncached, so editors see the full tree.
        if (isConfig) {
            return nodes;
        } else {
            return doSecurityFilter(nodes, portalCode);
        }
    }

    private List<SysShortcutKey> doSecurityFilterForShortcutKey(List<SysShortcutKey> nodes, String portalCode) {
        if (SecurityContext.getCurrentUser() == null) {
            return new ArrayList<SysShortcutKey>();
        }
        String key = PortalShortcutKeySessionKey + portalCode;
        // A cached list is returned as it is, and the freshly queried nodes are ignored.
        if (null != SecurityContext.getCurrentUser().getData().get(key)) {
            return (List<SysShortcutKey>) SecurityContext.getCurrentUser().getData().get(key);
        }
        List<SysShortcutKey> filterNodes = new ArrayList<SysShortcutKey>();
        for (SysShortcutKey shortcutKey : nodes) {
            // A key with an empty permission code is visible to every logged-in user; any other
            // key needs that permission.
            if (!StringUtils.isEmpty(shortcutKey.getPermissionCode())
                    && !SecurityContext.hasPermission(shortcutKey.getPermissionCode())) {
                continue;
            }
            filterNodes.add(shortcutKey);
        }
        SecurityContext.getCurrentUser().getData().put(key, filterNodes);
        return filterNodes;
    }

    private List<SysSiteMap> doSecurityFilter(List<SysSiteMap> nodes, String portalCode) {
        if (SecurityContext.getCurrentUser() == null) {
            return new ArrayList<SysSiteMap>();
        }
        String key = PortalMenuSessionKey + portalCode;
        if (SecurityContext.getCurrentUser().getData().get(key) != null) {
            return (List<SysSiteMap>) SecurityContext.getCurrentUser().getData().get(key);
        }
        List<SysSiteMap> securityNodesList = new ArrayList<SysSiteMap>();
        List<SysSiteMap> filterNodesList = new ArrayList<SysSiteMap>();
        Map<String, SysSiteMap> allNodes = new HashMap<String, SysSiteMap>();
        for (SysSiteMap node : nodes) {
            allNodes.put(node.getId(), node);
        }
        //先遍历每个节点并相关权限的Url进行权限过滤，如果存在对应的权限，则将该节点设定为securityNodesList中的节点
        for (SysSiteMap siteMapNode : nodes) {
            // Access is checked by virtual path and query string, not by the node's url field.
            if (SecurityContext.getProvider().hasPermissionOfUrl(siteMapNode.getVirtualPath(), siteMapNode.getQueryString())) {
                securityNodesList.add(siteMapNode);
                //如果是叶子节点，将该叶子节点向上的所有父节点的hasChildAfterSecurityFilter设定为True,后面过滤虚节点使用
                if (siteMapNode.isLeaf()) {
                    // Marking the ancestors lets the parents of visible leaves survive the next
                    // pass even when they have no URL.
                    setHasChildFlag(siteMapNode, allNodes);
                }
            }
        }
        //过滤掉没有子节点、不是叶子节点且没有Url的虚（假）节点
        for (SysSiteMap node : securityNodesList) {
            // Drops a permitted non-leaf node with no URL and no permitted leaf beneath it. For
            // example, a folder whose only leaf is denied is removed, while a folder with one
            // permitted leaf stays, provided the folder itself passed the check.
            if (!node.isHasChildAfterSecurityFilter() && !node.isLeaf() && !StringUtils.isNotEmpty(node.getUrl())) {
                continue;
            }
            filterNodesList.add(node);
        }
        //放入当前用户数据中缓存
        SecurityContext.getCurrentUser().getData().put(key, filterNodesList);
        return filterNodesList;
    }

    private void setHasChildFlag(SysSiteMap leafNode, Map<String, SysSiteMap> allNodes) {

        // Climbs through pid links until it reaches a node with an empty pid. The flag is set on
        // the node objects themselves, so ancestors that failed the permission check get it too,
        // but they were already excluded.
        while (StringUtils.isNotEmpty(leafNode.getPid())) {
            SysSiteMap parentNode = allNodes.get(leafNode.getPid());
            parentNode.setHasChildAfterSecurityFilter(true);
            leafNode = parentNode;
        }
    }

    public String saveSiteMap(SysSiteMap siteMap) {
        // A literal "null" string for the parent is treated as no parent, so the node is stored as
        // top-level.
        if ("null".equalsIgnoreCase(siteMap.getPid())) {
            siteMap.setPid(null);
        }
        if (StringUtils.isEmpty(siteMap.getId())) {
            siteMap.setId(UUID.randomUUID().toString().replace("-", ""));
            Map<String, Object> queryCondition = new HashMap<String, Object>();
            queryCondition.put("portalCode", siteMap.getPortalCode());
            queryCondition.put("parentId", siteMap.getPid());
            // A new node goes after its siblings under the same portal and parent: if the highest
            // order is 3, it gets 4.
            siteMap.setOrder(dao.queryForInt("portal.getMaxOrder", queryCondition) + 1);
            dao.insert(siteMap);
        } else {
            // Only non-null fields are written, so a partial object keeps its other stored
            // columns.
            dao.updateFieldsNotNull(siteMap);
        }
        return siteMap.getId();
    }

    public void saveSiteMapOrder(String menus) {
        if (StringUtils.isEmpty(menus)) {
            return;
        }
        int i = 1;
        List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
        // The input is comma-separated "parentId|menuId" pairs, and each pair's position sets its
        // order, starting at 1. For example, "a|x,a|y" gives x order 1 and y order 2.
        for (String node : menus.split(",")) {
            final String[] ids = org.springframework.util.StringUtils.split(node, "|");
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("parentId", ids[0]);
            data.put("menuId", ids[1]);
            data.put("order", i++);
            dataList.add(data);
        }
        dao.batchUpdate("portal.updateMenuOrder", dataList);
    }

    public void deleteSiteMap(String menuId) {
        dao.delete(SysSiteMap.class, menuId);
    }

    public void clearSiteMapCache(String portalCode) {
        // This removes only the current user's menu cache for this portal; other users keep their
        // cached menus.
        SecurityContext.getCurrentUser().getData().remove(PortalMenuSessionKey + portalCode);
    }
}
