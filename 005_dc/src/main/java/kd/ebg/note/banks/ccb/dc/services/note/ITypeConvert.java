/*
 * Maps a type value to the bank's own code through convert2Bank.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

public interface ITypeConvert {
    String convert2Bank(String type);
}
