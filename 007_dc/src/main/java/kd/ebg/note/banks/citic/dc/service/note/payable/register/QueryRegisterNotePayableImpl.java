/*
 * Polls the outcome of a DLBILREG note registration submitted by RegisterNotePayableImpl. pack
 * works on the first item only: it records the CheckStatus result in the item's obssid field, then
 * queries either the registration by its batch sequence id or, once a bill number is known, the
 * bill itself with code 0300 and the drawer account. parse copies the bill number and BILSTAT from
 * each returned row into that item and decides success from BILSTAT and the draft type. The bill
 * number learned by one parse therefore changes what the next pack sends.
 */
package kd.ebg.note.banks.citic.dc.service.note.payable.register;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.payable.QueryPayablePacker;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckStatus;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLBCMBDQ";
    }


    @Override
    public String getBizDesc() {
        return "";
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {


        return true;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String tranSeqId) {
        List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo info = notePayableInfoList.get(0);

        // obssid holds the string form of the CheckStatus result. Once it is "true" the check is
        // skipped on later calls for the same item, while "false" is checked again; packing
        // continues whichever value it holds.
        if (!"true".equals(info.getObssid())) {
            boolean flag = new CheckStatus().checkStatus(info.getBankBatchSeqId());
            info.setObssid(flag + "");
        }

        logger.info(String.format(ResManager.loadKDString("票号：%s", "QueryRegisterNotePayableImpl_1", "ebg-note-banks-citic-dc"), info.getBillNo()));
        // without a bill number yet, query by the registration request itself
        if (StringUtils.isEmpty(info.getBillNo())) {
            return QueryPayablePacker.packPay(info.getBankBatchSeqId(), "DLBILREG");
        } else {
            return QueryPayablePacker.packQueryPay(info.getBankBatchSeqId(), "0300", info.getBillNo(), info.getDrawerAccNo());
        }

    }


    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspMsg) {
        List<NotePayableInfo> notePayableInfoList = bankNotePayableRequest.getNotePayableInfoList();
        NotePayableInfo notePayableInfo = notePayableInfoList.get(0);
        String charset = RequestContextUtils.getCharset();
        Element element = JDomUtils.string2Root(rspMsg, charset);
        BankResponse error = ParserProxy.parseResponeCode(element);
        // A response code other than AAAAAAA, or none at all, sets UNKNOWN with the bank's code
        // and message on the first item only.
        if (!"AAAAAAA".equals(error.getResponseCode())) {
            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, error.getResponseCode(), error.getResponseMessage());

        } else {

            Element list = element.getChild("list");
            List<Element> rows = list.getChildren("row");
            // Rows are applied in order and each one overwrites the item, so the last row decides
            // the outcome. With no rows the item is left as it was.
            for (Element object : rows) {
                String TRASTAT = object.getChildText("TRASTAT");
                String BILLNO = object.getChildText("BILLNO");
                String BILSTAT = object.getChildText("BILSTAT");
                String statusTxt = object.getChildText("statusTxt");

                notePayableInfo.setBillNo(BILLNO);
                notePayableInfo.setNoteStatus(BILSTAT);


                // TRASTAT 000 stays UNKNOWN, whatever the bill status.
                if ("000".equals(TRASTAT)) {
                    EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                } else {


                    // For draft type AC01 only BILSTAT 030006 counts as SUCCESS; for every other
                    // draft type only 010004 does. Any other bill status stays UNKNOWN, so this
                    // query never sets FAIL.
                    if ("AC01".equals(notePayableInfo.getDraftType())) {
                        if ("030006".equals(BILSTAT)) {
                            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILSTAT, statusTxt);
                        } else {
                            EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                        }

                    } else if ("010004".equals(BILSTAT)) {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.SUCCESS, BILSTAT, statusTxt);
                    } else {
                        EBGNotePayableUtils.setPaymentState(notePayableInfo, PaymentState.UNKNOWN, BILSTAT, statusTxt);
                    }
                }
            }

        }


        return notePayableInfoList;
    }
}
