/*
 * Holds the bank version id "BOC_NET" used by BocNetMetaDataImpl.
 */
package kd.ebg.note.banks.boc.net;

public interface Constants {

    /**
     * 银行版本号
     */
    String bankVersionId = "BOC_NET";

}
