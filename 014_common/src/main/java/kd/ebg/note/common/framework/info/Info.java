/*
 * Contributors add named details to an Info.Builder, then build() freezes a copy of them in
 * insertion order.
 */
package kd.ebg.note.common.framework.info;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Facts about the running framework, gathered by contributors into named details.
 */
public class Info {

    private final Map<String, Object> details;

    private Info(Builder builder) {
        // Copies the map, so withDetail calls after build() leave this Info unchanged; the values
        // themselves are shared, not copied.
        this.details = Collections.unmodifiableMap(new LinkedHashMap<>(builder.details));
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public static class Builder {
        private final Map<String, Object> details = new LinkedHashMap<>();

        public Builder withDetail(String key, Object value) {
            details.put(key, value);
            return this;
        }

        public Info build() {
            return new Info(this);
        }
    }
}
