package kd.ebg.note.common.framework.properties;

/**
 * Groups of the common business property items; the name is stored as the item type.
 */
public enum BusinessPropertyConfigType {
    /**
     * Each string is what gets stored as the item type. Changing one detaches items stored with
     * the old name.
     */
    PAY_PARAM("pay_param"),
    SYNC_PAY_PARAM("sync_pay_param"),
    BIG_PAY_PARAM("big_pay_param"),
    RECEIPT_UPLOAD_PARAM("receipt_upload_param");

    private final String name;

    BusinessPropertyConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
