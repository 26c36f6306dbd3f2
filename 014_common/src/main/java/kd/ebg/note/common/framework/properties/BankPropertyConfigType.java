package kd.ebg.note.common.framework.properties;

/**
 * Groups of the bank property items; the name is stored as the item type.
 */
public enum BankPropertyConfigType {
    /**
     * The string is what gets stored as the item type, so renaming it breaks that link.
     */
    COMMON_PARAM("common_param");

    private final String name;

    BankPropertyConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
