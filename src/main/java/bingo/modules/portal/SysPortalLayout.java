/*
 * Data holder for a portal layout's id and name fields.
 */
package bingo.modules.portal;

public class SysPortalLayout {
    private String id;
    private String name;
}
