/*
 * Holds the bank version code used by this package.
 */
package kd.ebg.note.banks.abc.dc;

public interface Constants {

    String bankVersionId = "ABC_DC";

}
