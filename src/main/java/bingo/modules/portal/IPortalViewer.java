/*
 * Read-side portal contract: fetches a portal's base record, its site-map entries and its shortcut
 * keys by portal code.
 */
package bingo.modules.portal;

import java.util.List;

public interface IPortalViewer {
    public SysPortal getPortalBaseInfo(String portalCode);

    public List<SysSiteMap> getPortalSiteMap(String portalCode, String menuId, boolean isConfig);

    public List<SysShortcutKey> getPortalShortcutKey(String portalCode);
}
