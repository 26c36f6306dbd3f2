package kd.ebg.note.formplugin.service.model;

/**
 * A bank-enterprise parameter offered in the scheme form's combos: its key (the field name the
 * codeless packing and parsing use) and its display name.
 */
public class EbgParam {
    private String key;
    private String name;

    /**
     * For generated parameters the key is the stored number, and the name equals it.
     */
    public EbgParam(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
