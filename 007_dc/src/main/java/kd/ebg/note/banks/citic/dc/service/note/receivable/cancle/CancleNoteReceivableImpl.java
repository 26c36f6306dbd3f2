/*
 * Submits cancellation of a receivable-note operation to the bank with action DLBCMACX. pack maps
 * the first info's operation code to a bank transaction type, then asks GetSeqnoReceivable for the
 * business sequence number of the operation to cancel. It builds the request only when a number
 * comes back. parse marks acceptance as SUBMITED. QueryCancleNoteReceivableImpl, the default query
 * class, fetches the final result using the same code mapping.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.status.GetSeqnoReceivable;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CancleNoteReceivableImpl extends AbstractNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CancleNoteReceivableImpl.class);


    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // pack reads only the first info, which fits a batch size of one.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryCancleNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLBCMACX";
    }

    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The operation code selects the transaction type to cancel. Codes outside the ten mapped
        // ones (02, 03, 10, 11, 15, 17, 18, 19, 20, 23) leave busType null.
        String code = noteReceivableInfos.get(0).getOperationCode();
        String busType = null;
        if("03".equals(code)){
            busType = "DLTSSPCX";
        }
        else if("10".equals(code)){
            busType = "DLBSZRCX";
        }
        else if("17".equals(code)){
            busType = "DLBOZHCX";
        }
        else if("18".equals(code)){
            busType = "DLZHYACX";
        }
        else if("19".equals(code)){
            busType = "DLZYJCCX";
        }
        else if("20".equals(code)){
            busType = "DLTSFKCX";
        }
        else if("23".equals(code)){
            busType = "DLTYQCCX";
        }
        else if("11".equals(code)){
            // Codes "11" and "15" both map to "DLTIEXCX" here and in the second mapping below.
            busType = "DLTIEXCX";
        }else if("15".equals(code)){
            busType = "DLTIEXCX";
        }else if("02".equals(code)){
            busType = "DLTSCDCX";
        }
        // The lookup takes the first info and the mapped type and returns the sequence number of
        // the operation to cancel. A value that isNotEmpty rejects sends control to the else
        // branch, which throws.
        String seq = new GetSeqnoReceivable().checkStatus(noteReceivableInfos.get(0),busType);
        if(StringUtils.isNotEmpty(seq)) {
            Element root = new Element("stream");
            JDomUtils.addChild(root, "action", "DLBCMACX");
            JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
            // This second mapping repeats the first, so transtype equals busType for each mapped
            // code; for example, code 15 gives DLTIEXCX in both. Keep both tables, and the one in
            // QueryCancleNoteReceivableImpl, in step.
            String transtype = null;
            if ("03".equals(code)) {
                transtype = "DLTSSPCX";
            } else if ("10".equals(code)) {
                transtype = "DLBSZRCX";
            } else if ("17".equals(code)) {
                transtype = "DLBOZHCX";
            } else if ("18".equals(code)) {
                transtype = "DLZHYACX";
            } else if ("19".equals(code)) {
                transtype = "DLZYJCCX";
            } else if ("20".equals(code)) {
                transtype = "DLTSFKCX";
            }
            else if ("23".equals(code)) {
                transtype = "DLTYQCCX";
            } else if ("11".equals(code) || "15".equals(code)) {
                transtype = "DLTIEXCX";
            }else if("02".equals(code)){
                transtype = "DLTSCDCX";
            }
            JDomUtils.addChild(root, "reqCode", transtype);
            // clientID is the batch sequence id that the query class later sends to find this
            // cancellation. bussqNo carries the sequence number looked up above.
            JDomUtils.addChild(root, "clientID", noteReceivableInfos.get(0).getBankBatchSeqId());
            JDomUtils.addChild(root, "accountNo", noteReceivableInfos.get(0).getDrawerAccNo());
            JDomUtils.addChild(root, "billNo", noteReceivableInfos.get(0).getBillNo());
            JDomUtils.addChild(root, "bussqNo", seq);
            JDomUtils.addChild(root, "memo", noteReceivableInfos.get(0).getExplanation());
            JDomUtils.addChild(root, "preFlg", "0");
            JDomUtils.addChild(root, "preDate", "");
            String encoding = RequestContextUtils.getCharset();
            return JDomUtils.root2String(root, encoding);
        }else{
            // This is thrown before any request is sent, with a localized message asking for
            // manual confirmation of the note state.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询返回无法撤销，请人工确认票据状态",
                    "CancleNoteReceivableImpl_0",
                    "ebg-note-banks-citic-dc",
                    new Object[0]));
        }
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        Element root = JDomUtils.string2Root(responseStr,RequestContextUtils.getCharset());
        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Only the response code is checked. Acceptance gives SUBMITED and anything else gives
        // UNKNOWN, each with the bank's code and message; the final outcome is read later by the
        // query class.
        if("AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        }else{
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        return noteReceivableInfos;
    }
}
