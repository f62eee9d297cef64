// Stand-in for XXPermissions (com.hjq.permissions, not served here): the answer to a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** isAll: every requested permission is granted. */
    void hasPermission(List<String> granted, boolean isAll);

    /** quick: Android won't ask again for a denied one. */
    void noPermission(List<String> denied, boolean quick);
}
