package kd.ebg.note.banks.cib.dc.services.util;

/**
 * Names shared by this bank's packer and parser: the message root and the bank login settings
 * that go into the sign-on block of every request.
 */
public interface CIB_DC_Constants {

    /** 报文根节点 */
    String ROOT = "FOX";

    /** 银行登录参数：客户号、操作员、操作员密码 */
    String PARAM_CID = "cid";

    /**
     * CIB_DC_Packer reads these from the bank login settings into every request's sign-on block.
     */
    String PARAM_USERID = "userid";

    String PARAM_USERPASS = "userpass";
}
