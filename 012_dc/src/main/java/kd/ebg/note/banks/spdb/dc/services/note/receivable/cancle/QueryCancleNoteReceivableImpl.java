/*
 * Queries the outcome of a receivable-note cancellation, using the businessId that the submit step
 * stored in the first info's bankRefKey. pack builds a signed body that asks for entries with host
 * code "FE05" and that businessId, starting at entry 1 and returning up to 20 entries. It wraps
 * the body under "EE26". For a successful reply, parse validates the signed data and maps each
 * entry's eBillJnlStatus onto the info at the same position; a non-success code marks every info
 * UNKNOWN. Statuses 1 and 4 give SUBMITED, 2 gives FAIL, 3 gives UNKNOWN and 5 gives SUCCESS.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryCancleNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    /**
     * Used once, when pack starts, to log the businessId being queried.
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancleNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);
        logger.info("贴现查询开始，batchID为{}", info.getBankRefKey());
        Element body = new Element("body");
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        if (transID == null){
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        }else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }
        // hostTxnCode carries "FE05", the same code CancleNoteReceivableImpl submits under.
        JDomUtils.addChild(body, "hostTxnCode", "FE05");
        // transJnlNo, beginDate and endDate are added with no value; businessId is the only filter
        // given a value.
        JDomUtils.addChild(body, "transJnlNo");
        JDomUtils.addChild(body, "businessId", info.getBankRefKey());
        JDomUtils.addChild(body, "beginDate");
        JDomUtils.addChild(body, "endDate");
        // Paging fields are right-aligned in four characters: start at entry 1 and ask for at most
        // 20 entries.
        JDomUtils.addChild(body, "beginNumber", "   1");
        JDomUtils.addChild(body, "queryNumber", "  20");
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("EE26", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // Only the exact success code leads to signature validation and entry parsing.
        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            String result = "";
            String noteStatus = "";
            int index = 0;
            List<Element> dtlLists = dtlListElement.getChildren("list");
            for (Element rs : dtlLists
            ) {
                //eBillJnlStatus	1 交易成功(发送成功)
                //2 交易失败(发送成功)
                //3 已经撤销
                //4 电票票据处于不可以用状态(已经发送到对方) 这个说明票已经到了收款方
                //5 票据已经签收
                result = rs.getChildText("eBillJnlStatus");
                // The entry's position selects the info at the same position. With a batch size of
                // one, only index 0 has a matching info.
                index = dtlLists.indexOf(rs);
                //eBillStatus	电票票据当前的单据票据状态
                noteStatus = rs.getChildText("eBillStatus");
                // Codes outside "1" to "5" match no case and leave the info unchanged.
                switch (result) {
                    case "1":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED, rsp.getResponseCode(),
                                ResManager.loadKDString("发送成功", "QueryCancleNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                        // noteStatus is copied only for statuses 1, 4 and 5; failure and
                        // cancellation keep the info's previous note status.
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "2":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.FAIL, rsp.getResponseCode(),
                                ResManager.loadKDString("失败", "QueryCancleNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "3":
                        // Status 3, already cancelled, is mapped to UNKNOWN rather than SUCCESS or
                        // FAIL.
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.UNKNOWN, rsp.getResponseCode(),
                                ResManager.loadKDString("已撤销", "QueryCancleNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "4":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED, rsp.getResponseCode(),
                                ResManager.loadKDString("已经发送到对方", "QueryCancleNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "5":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUCCESS, rsp.getResponseCode(),
                                ResManager.loadKDString("已签收", "QueryCancleNoteReceivableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                        // Status 5, signed for, is the only case that yields SUCCESS.
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                }
            }
        } else {
            // Any other reply code marks all infos UNKNOWN with a fixed "result unknown" label
            // rather than the bank's own message.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
                    ResManager.loadKDString("银行处理结果未知", "QueryCancleNoteReceivableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
        }
        return infos;
    }

    @Override
    public int getBatchSize() {
        // One info per query, matching the single businessId that pack sends.
        return 1;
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
        // Localized description label for the cancellation sync, loaded by resource key.
        return ResManager.loadKDString("撤销同步", "QueryCancleNoteReceivableImpl_6", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }
}
