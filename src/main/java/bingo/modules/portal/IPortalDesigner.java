/*
 * Write-side portal contract: saves portals and site-map entries, returning their keys, and
 * deletes entries.
 */
package bingo.modules.portal;

public interface IPortalDesigner {
    /**
     * 保存标准门户信息，如果不存在则添加
     *
     * @param portalInfo，portal的基本信息
     */
    public String savePortal(SysPortal portalInfo);

    public String saveSiteMap(SysSiteMap siteMap);

    public void deleteSiteMap(String menuId);
}
