/*
 * Decides from the Spring profiles whether a customer runs in test mode. A "prod" profile yields
 * false. Otherwise the result depends on an environment status equal to "Testing". That status is
 * null, so isTestMode returns false in every case.
 */
package kd.ebg.note.mservice.facade.utils;

import java.util.Objects;

import org.springframework.core.env.Environment;

public final class TenantUtil {
    private static String[] usedProfiles;

    public static boolean isTestMode(String customerNo, Environment environment) {
        boolean prod = containProfile("prod", environment);
        if (prod) {
            return false;
        } else {
            boolean testMode = false;

            String envStatus = null;
            // envStatus is null at this point, so this branch is skipped and testMode stays false.
            if (envStatus != null) {
                testMode = "Testing".equals(envStatus);
            }

            return testMode;
        }
    }

    private static void init(Environment env) {
        String[] profiles = env.getActiveProfiles();
        // The default profiles are used when none is active.
        if (profiles.length == 0) {
            profiles = env.getDefaultProfiles();
        }

        usedProfiles = profiles;
    }

    private static boolean containProfile(String profile, Environment environment) {
        // Reloads the profiles from the given Environment on each call into the shared static
        // array, so the most recent caller's environment is the one checked.
        init(environment);
        if (Objects.nonNull(usedProfiles) && usedProfiles.length > 0) {
            for (String p : usedProfiles) {
                if (p.equalsIgnoreCase(profile)) {
                    return true;
                }
            }
        }

        return false;
    }
}
