/*
 * Queries registration status of codeless payable notes with automatic packing and parsing under
 * packer struct id 6WH225, paging through replies the same way as the receive query. parserUtil
 * takes the records from the inherited parser; if the first one's draft type is AC02 the list is
 * returned as is, otherwise each record not in status 13 is replaced by the records that a
 * one-item CodelessUpdateRegisterImpl call returns. A failed refresh logs the bill number, sets
 * that record's payment state to UNKNOWN and keeps it, so later records are still processed.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.payable.register;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CodelessQueryRegister extends AbstractQueryNotePayableImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessQueryRegister.class);

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String s) {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    @Override
    public String getStructIdPacker() {
        return "6WH225";
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    public static final int PAGE_SIZE = 200;

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        Element element = CCB_DC_Parser.parseString2Root(rspStr);
        // Last once CURR_TOTAL_PAGE is not below TOTAL_PAGE, e.g. page 4 of 4.
        Element tx_info = element.getChild("TX_INFO");
        String total_page = tx_info.getChildTextTrim("TOTAL_PAGE");
        int total = Integer.parseInt(total_page);
        String curr_total_page = tx_info.getChildTextTrim("CURR_TOTAL_PAGE");
        int cur = Integer.parseInt(curr_total_page);
        if (cur < total) {
            return false;
        }
        return true;
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Element element = CCB_DC_Parser.parseString2Root(rspStr);
        Element tx_info = element.getChild("TX_INFO");
        // pageTag is ignored; CURR_TOTAL_PAGE 1 gives "2".
        String curr_total_page = tx_info.getChildTextTrim("CURR_TOTAL_PAGE");
        int cur = Integer.parseInt(curr_total_page);
        cur++;
        return cur + "";
    }

    @Override
    public List<NotePayableInfo> parserUtil(BankNotePayableRequest request, String responStr) {
        // An empty result makes get(0) throw, as does a null draft type on the first record.
        List<NotePayableInfo> infos = super.parserUtil(request, responStr);
        // Only the first record is checked, so a page starting with an AC02 draft skips refreshing
        // for all its records.
        if (infos.get(0).getDraftType().equals("AC02")) {
            return infos;
        }
        List<NotePayableInfo> result = new ArrayList<>(16);
        for (NotePayableInfo info : infos) {
            // records not in status 13 are refreshed one by one through the update query
            if (!info.getStatus().equals(13)) {
                EBBankNotePayableResponse updateRes = null;
                try {
                    // A new implementation and request are built per record, so each refresh is
                    // its own doBiz call.
                    CodelessUpdateRegisterImpl impl=new CodelessUpdateRegisterImpl();
                    BankNotePayableRequest updateRequest=new BankNotePayableRequest();
                    List<NotePayableInfo> message=new ArrayList<>(1);
                    message.add(info);
                    updateRequest.setNotePayableInfoList(message);
                    updateRes= impl.doBiz(updateRequest);
                    // The response may carry zero or several records, and all of them take the
                    // original's place.
                    result.addAll(updateRes.getNotePayableInfos());
                } catch (Exception e) {
                    // Any exception from doBiz or from reading a null response ends up here.
                    logger.info("billNo为{}查询票据状态异常，置位未知",info.getBillNo());
                    // The two empty strings fill the extra arguments of setPaymentState; the
                    // result keeps one entry for this record.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.UNKNOWN, "", "");
                    result.add(info);
                }
            } else {
                result.add(info);
            }
        }
        return result;
    }
}
