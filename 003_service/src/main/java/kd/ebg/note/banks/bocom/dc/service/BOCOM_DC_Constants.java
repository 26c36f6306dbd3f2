/*
 * Holds the version ID, the bank ID and the SRC_NUMBER_SPLIT marker string for this bank version.
 */
package kd.ebg.note.banks.bocom.dc.service;

public class BOCOM_DC_Constants {

    public static final String SRC_NUMBER_SPLIT = "@KD";

    public static final String BANK_VERSION_ID = "BOCOM_DC";
    public static final String BANK_ID = "BOCOM";
}
