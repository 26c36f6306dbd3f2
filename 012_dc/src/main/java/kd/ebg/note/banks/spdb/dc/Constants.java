/*
 * Holds the version ID and short name that the config and metadata classes reuse.
 */
package kd.ebg.note.banks.spdb.dc;

public class Constants {

    /**
     * 银行版本号
     */
    public static final String bankVersionId = "SPDB_DC";
    /**
     * 银行简称
     */
    public static final String bankShortName = "SPDB";
}
