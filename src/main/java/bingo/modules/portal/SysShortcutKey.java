/*
 * Shortcut key record that ties an id to a portal code and a permission code.
 */
package bingo.modules.portal;

public class SysShortcutKey {
    private String id;
    private String portalCode;
    private String permissionCode;

    public String getId() {
        return id;
    }

    public String getPermissionCode() {
        return permissionCode;
    }
}
