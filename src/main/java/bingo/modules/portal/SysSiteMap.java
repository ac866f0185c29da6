/*
 * Node of a portal's site map tree: id and pid link nodes, the URL splits into a virtual path and
 * a query string, and a transient flag carries per-request filtering state.
 */
package bingo.modules.portal;

public class SysSiteMap {
    private String id;
    private String pid;
    private String portalCode;
    private String url;
    private Boolean leaf;
    private Integer sortOrder;
    /**
     * Transient, so JdbcDao's field scan skips it and it never reaches insert, update or select
     * columns; it lives only on the in-memory object.
     */
    private transient boolean hasChildAfterSecurityFilter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPortalCode() {
        return portalCode;
    }

    public void setPortalCode(String portalCode) {
        this.portalCode = portalCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Keeps the text before the first '?', so "/a?x=1" gives "/a"; a URL without '?' comes back
     * whole.
     */
    public String getVirtualPath() {
        return url == null ? null : url.split("\\?")[0];
    }

    /**
     * Text after the first '?', so "/a?x=1&y=2" gives "x=1&y=2"; null without a '?', and an empty
     * string for a trailing '?'.
     */
    public String getQueryString() {
        return url == null || !url.contains("?") ? null : url.substring(url.indexOf('?') + 1);
    }

    /**
     * A null leaf counts as false, so a node whose leaf was never set reads as non-leaf.
     */
    public boolean isLeaf() {
        return Boolean.TRUE.equals(leaf);
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }

    /**
     * Named setOrder but fills sortOrder, which JdbcDao maps to the sort_order column.
     */
    public void setOrder(Integer order) {
        this.sortOrder = order;
    }

    public boolean isHasChildAfterSecurityFilter() {
        return hasChildAfterSecurityFilter;
    }

    public void setHasChildAfterSecurityFilter(boolean hasChildAfterSecurityFilter) {
        this.hasChildAfterSecurityFilter = hasChildAfterSecurityFilter;
    }
}
