/*
 * Holds one shared key string, bak_noteStatus, for this package.
 */
package kd.ebg.note.banks.abc.dc.service;

public class ABC_DC_Constants {
    public static final String BAK_NOTESTATUS = "bak_noteStatus";
}
