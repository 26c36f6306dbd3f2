/*
 * Queries ICBC through the open API SDK for the acceptance status of payable notes and updates
 * their payment and circulation status. doBiz builds a query with the current date and time, a
 * generated sequence and fixed nextTag and cdTp values. It adds one drawer-account row and one
 * package-number entry per note, then logs both request and response. The typed parse overload
 * walks the response rows. Rows with range status CS02 record the note status and take an outcome
 * from the first note's auto-receive flag, while other rows stay SUBMITED. A batch size of 1 keeps
 * each query to a single note as reported to the framework.
 */
package kd.ebg.note.banks.icbc.opa.service.note.payable.accept;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseBillQacptbilRequestV1;
import com.icbc.api.response.MybankEnterpriseBillQacptbilResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.note.banks.icbc.opa.service.note.util.GetStore;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import net.sf.json.JSONObject;

/**
 * 工行开放api 提示承兑同步
 */
public class QueryAcceptNotePayableImpl extends AbstractQueryNotePayableImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryAcceptNotePayableImpl.class);


    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QBSACPT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示承兑查询", "QueryAcceptNotePayableImpl_0", "ebg-note-banks-icbc-opa");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Applies to every note.
        return true;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        return null;
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        return null;
    }

    /**
     * Row i of the response updates note i of the request, so the result relies on rows coming
     * back in request order; with a batch size of 1 this is the single note.
     */
    public EBBankNotePayableResponse parse(BankNotePayableRequest rqst, MybankEnterpriseBillQacptbilResponseV1 response) {
        List<NotePayableInfo> infos = rqst.getNotePayableInfoList();
        String status = "";
        // A failed query sets UNKNOWN rather than FAIL, so the acceptance outcome stays open
        // instead of being declared failed.
        if (!response.isSuccess()) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, ResManager.loadKDString("提示承兑同步结果未知", "QueryAcceptNotePayableImpl_1", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            return new EBBankNotePayableResponse(infos);
        }

        List<MybankEnterpriseBillQacptbilResponseV1.MybankEnterpriseBillQacptbilResponseRdV1> rds = response.getRd();
        // Read once from the first note and applied to every row; it is true only when
        // getAutoReceive is exactly the string "1".
        boolean flag = infos.get(0).getAutoReceive().equals("1");

        for (int i = 0; i < rds.size(); i++) {
            status = rds.get(i).getRangeStatus();
            // Only CS02 counts as accepted; any other range status leaves the note SUBMITED with a
            // processing message, and neither its note status nor its circulation status changes.
            if (status.equals("CS02")) {
            	infos.get(i).setNoteStatus(status);
                // The note is first marked SUCCESS. With auto-receive on, the next call overwrites
                // this with SUBMITED and TF0302, so the final state is SUBMITED.
                EBGNotePayableUtils.setPaymentState(infos.get(i), PaymentState.SUCCESS,ResManager.loadKDString("已承兑", "QueryAcceptNotePayableImpl_2", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                if (flag) {
                    infos.get(i).setCirStatus("TF0302");
                    EBGNotePayableUtils.setPaymentState(infos.get(i), PaymentState.SUBMITED, ResManager.loadKDString("等待对方收票", "QueryAcceptNotePayableImpl_3", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
                } else {
                    // Without auto-receive the note keeps SUCCESS and gets circulation status
                    // TF0101.
                    infos.get(i).setCirStatus("TF0101");
                }
            } else {
                EBGNotePayableUtils.setPaymentState(infos.get(i), PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryAcceptNotePayableImpl_4", "ebg-note-banks-icbc-opa"), response.getReturnMsg());
            }
        }
        return new EBBankNotePayableResponse(infos);
    }

    @Override
    public int getBatchSize() {
        // One note per query, which matches the row-by-position mapping in parse.
        return 1;
    }

    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        String URI = "mybank/enterprise/bill/qacptbil/V1";
        String BASE_URL = GetStore.getBaseUrl();
        DefaultIcbcClient client = GetStore.getClient();
        try {
            Date date = new Date();
            List<NotePayableInfo> infos = request.getNotePayableInfoList();

            MybankEnterpriseBillQacptbilRequestV1.MybankEnterpriseBillQacptbilRequestBizV1 bizContent = new MybankEnterpriseBillQacptbilRequestV1.MybankEnterpriseBillQacptbilRequestBizV1();
            MybankEnterpriseBillQacptbilRequestV1 bankRequest = new MybankEnterpriseBillQacptbilRequestV1();

            bizContent.setTransCode("QACPTBIL");
            // Both fields come from one Date; for example, 09:30:00.007 gives a tranTime of
            // 093000007.
            bizContent.setTranDate(DateTimeUtils.format(date, "yyyyMMdd"));
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            // nextTag "1" and cdTp "0" are sent as fixed values on every query.
            bizContent.setNextTag("1");
            bizContent.setCdTp("0");
            bankRequest.setServiceUrl(BASE_URL + URI);
            bankRequest.setBizContent(bizContent);

            List<MybankEnterpriseBillQacptbilRequestV1.MybankEnterpriseBillQacptbilRequestRdV1> rds = new ArrayList<>(1);
            List<MybankEnterpriseBillQacptbilRequestV1.PackNo> packNoList = new ArrayList<>(1);
            MybankEnterpriseBillQacptbilRequestV1.MybankEnterpriseBillQacptbilRequestRdV1 rd;
            MybankEnterpriseBillQacptbilRequestV1.PackNo packNo;
            // Builds two parallel lists: rd carries the drawer account and packNoList carries the
            // bill number for the same note at the same index.
            for (int i = 0; i < infos.size(); i++) {
                rd = new MybankEnterpriseBillQacptbilRequestV1.MybankEnterpriseBillQacptbilRequestRdV1();
                packNo = new MybankEnterpriseBillQacptbilRequestV1.PackNo();
                packNo.setPackNo(infos.get(i).getBillNo());
                rd.setDrwrAcctNo(infos.get(i).getDrawerAccNo());
                rds.add(rd);
                packNoList.add(packNo);
            }
            bizContent.setRd(rds);
            bizContent.setPackNoList(packNoList);
            logger.info("提示承兑同步银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            MybankEnterpriseBillQacptbilResponseV1 response = client.execute(bankRequest);
            // Unlike the acceptance call, the response is logged too, as JSON of the SDK object.
            logger.info("提示承兑同步银行返回参数:\n" + JSONObject.fromObject(response).toString());
            return parse(request, response);
        } catch (Exception e) {
            // Any failure while building, sending or parsing reaches the caller as a wrapped
            // service exception instead of a response.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

}
