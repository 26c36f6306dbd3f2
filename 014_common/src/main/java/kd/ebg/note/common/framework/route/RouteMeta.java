/*
 * Plain holder of one route condition as three strings. The setters check nothing, so null or
 * blank values are kept as given.
 */
package kd.ebg.note.common.framework.route;

/**
 * One extra route condition: the request field, how to compare and the expected value.
 */
public class RouteMeta {

    private String matchFieldName;
    /**
     * The match type is held as text rather than as a RouteMatchType.
     */
    private String matchType;
    private String matchFieldValue;

    public String getMatchFieldName() {
        return matchFieldName;
    }

    public void setMatchFieldName(String matchFieldName) {
        this.matchFieldName = matchFieldName;
    }

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getMatchFieldValue() {
        return matchFieldValue;
    }

    public void setMatchFieldValue(String matchFieldValue) {
        this.matchFieldValue = matchFieldValue;
    }
}
