/*
 * Holds the XML element and attribute names used in the bank messages; Packer and DetailPageUtil
 * implement it so they can use the names unqualified, while the other classes write
 * Constants.xDataBody or Constants.trnId.
 */
package kd.ebg.note.banks.cmbc.dc.services.util;

public interface Constants {

    String CMBC = "CMBC";
    String requestHeader = "requestHeader";
    String xDataBody = "xDataBody";
    String header = "header";
    String version = "version";
    /**
     * The attribute actually written is named securit, the value here, not security.
     */
    String security = "securit";
    String lang = "lang";
    String trnCode = "trnCode";
    String dtClient = "dtClient";
    String clientId = "clientId";
    String userId = "userId";
    String userPswd = "userPswd";
    String language = "language";
    String appId = "appId";
    String appVer = "appVer";

    String trnId = "trnId";
    String dtlList = "dtlList";
    String type = "type";
    String insId = "insId";
}
