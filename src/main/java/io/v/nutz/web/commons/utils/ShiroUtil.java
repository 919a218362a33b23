/*
 * Reads the signed-in user of the current request from Shiro.
 */
package io.v.nutz.web.commons.utils;

import java.util.Arrays;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class ShiroUtil {
    /**
     * The signed-in user's id: the principal that Shiro holds for the subject.
     */
    public static String getPlatformUid() {
        return (String) SecurityUtils.getSubject().getPrincipal();
    }

    public static boolean hasAnyRoles(String... roles) {
        Subject subject = SecurityUtils.getSubject();
        return Arrays.stream(roles).anyMatch(subject::hasRole);
    }
}
