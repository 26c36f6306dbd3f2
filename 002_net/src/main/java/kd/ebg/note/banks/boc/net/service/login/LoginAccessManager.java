/*
 * Keeps one LoginAccess per bank login ID in a static set, so every request for the same login
 * shares its synchronized token methods. Lookup is a linear scan by key inside a class-level lock,
 * and the check and the add happen under that lock together, which keeps keys unique. The "test"
 * ID gets a new, unstored instance on each call.
 */
package kd.ebg.note.banks.boc.net.service.login;

import java.util.HashSet;
import java.util.Set;

import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * <pre>
 *    中行单笔登录并发控制
 *
 *
 * </pre>
 */
public class LoginAccessManager {

    private static Set<LoginAccess> accessSet = new HashSet<LoginAccess>();

    public static LoginAccess searchLock() {
        String bankLoginId = RequestContextUtils.getRequestContext().getBankLoginID();
        return searchLock(bankLoginId);
    }

    public static synchronized LoginAccess searchLock(String bankLoginId) {
        if ("test".equals(bankLoginId)) {
            return new LoginAccess("test");
        }

        for (LoginAccess access : accessSet) {
            if (access.getKey().equals(bankLoginId)) {
                return access;
            }
        }
        LoginAccess newAccess = new LoginAccess(bankLoginId);
        accessSet.add(newAccess);
        return newAccess;
    }

}
