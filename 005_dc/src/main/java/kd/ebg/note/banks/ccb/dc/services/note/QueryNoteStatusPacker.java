/*
 * Builds XML request strings for the bank's note status queries. Each method reads only the first
 * info of the list, so an empty list throws IndexOutOfBoundsException. Each creates a header with
 * a transaction code and the info's bank batch sequence id, builds the body through
 * NoteCommonPacker from that header, fills the body fields and serializes from the header. Code
 * 6WH026 queries trade status by filters, 6WH041 queries response status by date range and
 * response type, and 6WH048 pages through results by the info's obssid.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @description: 查询票据报文
 **/
public class QueryNoteStatusPacker {


    /**
     * 查询交易状态
     *
     * @param notePayableInfos
     * @param tranCode
     * @return
     */
    public static String packQueryPayable(List<NotePayableInfo> notePayableInfos, String tranCode) {
        NotePayableInfo info = notePayableInfos.get(0);
        // The bank batch sequence id goes into the header, so it must be set on the info before
        // packing.
        Element header = CCB_DC_Packer.createTransactionHeader("6WH026", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");

        JDomUtils.addChild(txBody, "BKTYPE", info.getDraftType());//选择业务的种类 BKTYPE
        // Start and end dates both take the TEST_DATE bank parameter, so the query covers a single
        // configured day rather than a date taken from the info.
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");//开始日期 Bk10Date1 与结束日期 Bk10Date2
        JDomUtils.addChild(txBody, "Bk10Date1", signDate4Test);
        JDomUtils.addChild(txBody, "Bk10Date2", signDate4Test);
        // The due date is written as eight digits (yyyyMMdd) into both Bk8Date3 and Bk8Date4,
        // making the due-date range a single day. getDueDate must be non-null, or the format call
        // throws NullPointerException.
        JDomUtils.addChild(txBody, "Bk8Date3", info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));  //到期日
        JDomUtils.addChild(txBody, "Bk8Date4", info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//到期日
        JDomUtils.addChild(txBody, "Bk60Name1", info.getPayeeAccName());           //收款人
        // Sending the same amount as both lower and upper bound narrows the search to that exact
        // amount.
        JDomUtils.addChild(txBody, "BkAmt1", info.getAmount().toString());         //开始金额
        JDomUtils.addChild(txBody, "BkAmt2", info.getAmount().toString());         //结束金额
        // Only a bill number of exactly 30 characters is sent as BkListNo1. Any other length omits
        // the tag, and the query then relies on the date, due date, payee and amount filters.
        // getBillNo must not be null.
        if (info.getBillNo().length() == 30) {
            JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());             //根据票号查

        }
        JDomUtils.addChild(txBody, "BkType2", tranCode);                                       //票据交易状态查询  根据不同类型传类型


        // Only page 1 is requested, with up to 200 rows, so rows beyond the first 200 are not
        // fetched by this request.
        JDomUtils.addChild(txBody, "PAGE", "1");                 //page num 默认传1
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");         //每页条数

        return NoteCommonPacker.root2StringSafeMod(header);
    }

    public static String packQueryPay(List<NoteReceivableInfo> notePayableInfos, String tranCode) {
        // The receivable variant always sends the bill number and omits the due date, payee and
        // amount filters used in the payable version.
        NoteReceivableInfo info = notePayableInfos.get(0);
        Element header = CCB_DC_Packer.createTransactionHeader("6WH026", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");

        JDomUtils.addChild(txBody, "BKTYPE", info.getDraftType());//选择业务的种类 BKTYPE
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");//开始日期 Bk10Date1 与结束日期 Bk10Date2
        JDomUtils.addChild(txBody, "Bk10Date1", signDate4Test);
        JDomUtils.addChild(txBody, "Bk10Date2", signDate4Test);
        JDomUtils.addChild(txBody, "BkListNo1", info.getBillNo());                      //根据票号查
        JDomUtils.addChild(txBody, "BkType2", tranCode);                                //票据交易状态查询  根据不同类型传类型
        JDomUtils.addChild(txBody, "PAGE", "1");                                        //page num 默认传1
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");                                 //每页条数
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    /**
     * 查询响应状态
     *
     * @param notePayableInfos
     * @param transType
     * @return
     */
    public static String packQueryResponsePayable(List<NotePayableInfo> notePayableInfos, String transType) {
        NotePayableInfo info = notePayableInfos.get(0);
        Element header = CCB_DC_Packer.createTransactionHeader("6WH041", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
        JDomUtils.addChild(txBody, "ECTYPEVALUE", info.getDraftType());              //票据交易类型编号
        JDomUtils.addChild(txBody, "TRANTYPE", transType );
        // The search day is the submit-success time, or the insert time when that is null; if both
        // are null, the format call below throws NullPointerException.
        LocalDateTime searchDate = info.getSubmitSuccessTime();
        if (searchDate == null) {
            searchDate = info.getInsertTime();
        }
        // 开始和结束日期相同，使用指令发出的日期
        JDomUtils.addChild(txBody, "BEGINDATE", searchDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(txBody, "ENDDATE", searchDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // RESPONSE carries the info's otherInfo value as stored, and BkFlag3 is added as an empty
        // element.
        JDomUtils.addChild(txBody, "RESPONSE", info.getOtherInfo());
        JDomUtils.addChild(txBody, "BkFlag3");                          //传空
        JDomUtils.addChild(txBody, "PAGE", "1");
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    public static String packQueryResponsePay(List<NoteReceivableInfo> receivableInfos, String transType, String pageTag) {
        // This three-argument form fills signType with "SU00" and delegates to the four-argument
        // form.
        return packQueryResponsePay(receivableInfos, transType, "SU00", pageTag);
    }

    public static String packQueryResponsePay(List<NoteReceivableInfo> receivableInfos, String transType, String signType, String pageTag) {
        NoteReceivableInfo info = receivableInfos.get(0);
        Element header = CCB_DC_Packer.createTransactionHeader("6WH041", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
        JDomUtils.addChild(txBody, "ECTYPEVALUE", info.getDraftType());             //票据交易类型编号
        JDomUtils.addChild(txBody, "TRANTYPE", transType);
        LocalDateTime searchDate = info.getSubmitSuccessTime();
        if (searchDate == null) {
            searchDate = info.getInsertTime();
        }
        // 未配置测试日期时使用指令发出的日期
        String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
        // An empty TEST_DATE uses the instruction's date for both bounds, and a configured value
        // overrides it. packQueryResponsePayable, by contrast, never consults TEST_DATE.
        if (StringUtils.isEmpty(signDate4Test)) {
            JDomUtils.addChild(txBody, "BEGINDATE", searchDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(txBody, "ENDDATE", searchDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        } else {
            JDomUtils.addChild(txBody, "BEGINDATE", signDate4Test);
            JDomUtils.addChild(txBody, "ENDDATE", signDate4Test);
        }
        JDomUtils.addChild(txBody, "RESPONSE", info.getOtherInfo());
        JDomUtils.addChild(txBody, "BkFlag3");                          //传空
        // The page number comes from the caller, so repeated calls with increasing pageTag walk
        // the result set 200 rows at a time.
        JDomUtils.addChild(txBody, "PAGE", pageTag);
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");
        JDomUtils.addChild(txBody, "BkListNo2", info.getBillNo());      //票号
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    /**
     * This is a paged query keyed by obssid: BkListNo1 holds the info's obssid rather than a bill
     * number, and the caller supplies the page.
     */
    public static String packQueryByPage(List<NoteReceivableInfo> receivableInfos, String pageTap) {
        NoteReceivableInfo info = receivableInfos.get(0);
        Element header = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());
        Element txBody = NoteCommonPacker.createTransactionBody(header, "", "");
        JDomUtils.addChild(txBody, "BkListNo1", info.getObssid());
        JDomUtils.addChild(txBody, "PAGE", pageTap);//page num
        JDomUtils.addChild(txBody, "PAGE_SIZE", "200");//每页条数
        return NoteCommonPacker.root2StringSafeMod(header);
    }

    /**
     * Payable counterpart of packQueryByPage, building the same 6WH048 body from a
     * NotePayableInfo.
     */
    public static String packByPage(List<NotePayableInfo> notePayableInfos, String pageTap) {
        NotePayableInfo info = notePayableInfos.get(0);
        Element header2 = CCB_DC_Packer.createTransactionHeader("6WH048", info.getBankBatchSeqId());
        Element txBody1 = NoteCommonPacker.createTransactionBody(header2, "", "");
        JDomUtils.addChild(txBody1, "BkListNo1", info.getObssid());
        JDomUtils.addChild(txBody1, "PAGE", pageTap);//page num
        JDomUtils.addChild(txBody1, "PAGE_SIZE", "200");//每页条数


        return NoteCommonPacker.root2StringSafeMod(header2);
    }
}
