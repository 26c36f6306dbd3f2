/*
 * Caches the Spring profiles in effect so other code can ask about a profile without holding the
 * Environment. Until init runs, the array is empty and every check returns false.
 */
package kd.ebg.note.mservice.boot.utils;

import java.util.Objects;

import org.springframework.core.env.Environment;

public final class DefaultProfileUtil {
    private static String[] usedProfiles = new String[0];

    public static void init(Environment env) {
        String[] profiles = env.getActiveProfiles();
        // Falls back to the default profiles when none is active, which matches how Spring chooses
        // profiles.
        if (profiles.length == 0) {
            profiles = env.getDefaultProfiles();
        }
        usedProfiles = profiles;
    }

    public static boolean containProfile(String profile) {
        if (Objects.nonNull(usedProfiles) && usedProfiles.length > 0) {
            for (String p : usedProfiles) {
                // The match ignores case, so an active "Single" profile satisfies isSingleProfile.
                if (p.equalsIgnoreCase(profile)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSingleProfile() {
        return containProfile("single");
    }
}
