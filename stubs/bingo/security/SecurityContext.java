// Stand-in for the platform's sign-in and permission service.
package bingo.security;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SecurityContext {
    private static Set<String> permissions;
    private static User currentUser;

    public static class User {
        private Map<String, Object> data = new HashMap<>();

        public Map<String, Object> getData() {
            return data;
        }
    }

    /** Signs in a new user with these permissions, or signs out when null. */
    public static void signIn(Set<String> userPermissions) {
        permissions = userPermissions;
        currentUser = permissions == null ? null : new User();
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static boolean hasPermission(String code) {
        return permissions != null && permissions.contains(code);
    }

    public static SecurityContext getProvider() {
        return new SecurityContext();
    }

    public boolean hasPermissionOfUrl(String virtualPath, String queryString) {
        return virtualPath == null || virtualPath.isEmpty() || hasPermission(virtualPath)
                || hasPermission(virtualPath + "?" + queryString);
    }
}
