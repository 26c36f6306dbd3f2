package kd.ebg.note.common.framework.route;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * How a route condition compares the expected value with the request field. A condition without
 * an expected value (null) always matches; a null field only matches through that rule.
 */
public enum RouteMatchType {
    EQUALS("equals") {
        @Override
        boolean test(String expected, String actual) {
            // Whole string, case-sensitive.
            return expected.equals(actual);
        }
    },
    CONTAINS("contains") {
        @Override
        boolean test(String expected, String actual) {
            // Expected value anywhere in the field, case-sensitive.
            return actual.contains(expected);
        }
    },
    REGEX("regex") {
        @Override
        boolean test(String expected, String actual) {
            // The pattern must match the whole field, not a part of it. An invalid pattern throws
            // PatternSyntaxException. The pattern is compiled on every call.
            return Pattern.matches(expected, actual);
        }
    };

    private final String type;

    RouteMatchType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * By type name, ignoring case; a null or blank name means EQUALS, an unknown one throws.
     */
    public static RouteMatchType getMatchType(String type) {
        if (type == null || type.trim().isEmpty()) {
            return EQUALS;
        }
        for (RouteMatchType matchType : values()) {
            // Accepts the type string ("regex") or the constant name ("REGEX").
            if (matchType.type.equalsIgnoreCase(type.trim()) || matchType.name().equalsIgnoreCase(type.trim())) {
                return matchType;
            }
        }
        throw new IllegalArgumentException("unknown route match type: " + type);
    }

    public boolean match(String expected, Object actual) {
        if (expected == null) {
            return true;
        }
        if (actual == null) {
            return false;
        }
        // Non-string fields are compared by their toString, so Integer 42 compares as "42".
        return test(expected, Objects.toString(actual));
    }

    abstract boolean test(String expected, String actual);
}
