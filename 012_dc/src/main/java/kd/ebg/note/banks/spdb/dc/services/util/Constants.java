/*
 * Holds shared string constants, mostly XML element names for request and response packets, plus
 * the bank short name and version id; Packer implements this interface to use them without
 * qualification.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

public interface Constants {


    String bankVersionId = "SPDB_DC";

    String bankShortName = "SPDB";  //银行简称
    String packet = "packet";
    String requestHeader = "requestHeader";
    String xDataBody = "xDataBody";
    String header = "header";
    String version = "version";
    String security = "securit";

    String lang = "lang";
    //交易码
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

    public String insId = "insId";
}
