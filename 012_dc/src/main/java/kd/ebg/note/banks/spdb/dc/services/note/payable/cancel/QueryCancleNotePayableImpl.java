/*
 * Follows up a submitted cancel by building a query through EE26Utils, passing the cancel code
 * EE05, and reading the bank's signed row list. parse writes every returned row onto the first
 * payable's note status, obssid and reserved1. It then sets the payment state of the whole list
 * from the row's current transaction status. A non-"AAAAAAA" envelope code marks every payable
 * UNKNOWN without reading any rows.
 */
package kd.ebg.note.banks.spdb.dc.services.note.payable.cancel;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.services.note.payable.EE26Utils;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {

   private final EBGLogger logger= EBGLogger.getInstance().getLogger(QueryCancleNotePayableImpl.class);

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        logger.info("同步撤销打包开始");
        // The request layout is EE26Utils'; this class supplies only the EE05 code of the cancel
        // being followed up.
        return EE26Utils.Pack(request, pageTag, "EE05");
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // A non-success envelope marks every payable UNKNOWN with the bank's own code and message.
        if(! "AAAAAAA".equals(rsp.getResponseCode()))
        {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN,  rsp.getResponseCode(),rsp.getResponseMessage());
        }
        else
        {
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            // JDOM getChild returns null when "lists" is absent, so getChildren would then throw.
            // An empty list leaves every payable unchanged.
            Element dtlListElement = body.getChild("lists");
            List<Element> dtlLists = dtlListElement.getChildren("list");
            // Each row overwrites the same first payable and the whole list's state, so with
            // several rows the last row decides the result.
            for (Element rs : dtlLists) {
                String transJnlNo = rs.getChildText("transJnlNo");//eBill交易流水号
                String businessId = rs.getChildText("businessId");//业务流水号
                String eBillStatus = rs.getChildText("eBillStatus");//票据最后一次最终状态
                String eBillJnlStatus = rs.getChildText("eBillJnlStatus");//当前交易状态
                infos.get(0).setNoteStatus(eBillStatus);
                // The business ID replaces obssid again, after CancleNotePayableImpl's parse has
                // already set it to the bank's cancel business ID.
                infos.get(0).setObssid(businessId);
                infos.get(0).setReserved1(transJnlNo);
                // A missing eBillJnlStatus element gives null, and calling equals on it throws
                // NullPointerException.
                if(eBillJnlStatus.equals("2"))
                {
                    // The localized text holds one %s, which String.format fills with the bank's
                    // response message. For example, the text "撤销失败%s" followed by the message "X"
                    // gives "撤销失败X".
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL,rsp.getResponseCode(),String.format(ResManager.loadKDString("撤销失败%s", "QueryCancleNotePayableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]), rsp.getResponseMessage()));
                }
                else if (eBillJnlStatus.equals("1"))
                {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),String.format(ResManager.loadKDString("发送成功%s", "QueryCancleNotePayableImpl_6", "ebg-note-banks-spdb-dc", new Object[0]), rsp.getResponseMessage()));
                }
                else if (eBillJnlStatus.equals("3"))
                {
                    // Status "3" is the only value that marks the cancel SUCCESS. Statuses "1" and
                    // "4" stay SUBMITED so that a later query can recheck them.
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rsp.getResponseCode(),String.format(ResManager.loadKDString("已撤销%s", "QueryCancleNotePayableImpl_7", "ebg-note-banks-spdb-dc", new Object[0]), rsp.getResponseMessage()));
                }
                else if (eBillJnlStatus.equals("4"))
                {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(),String.format(ResManager.loadKDString("人行已返回确认信息%s", "QueryCancleNotePayableImpl_8", "ebg-note-banks-spdb-dc", new Object[0]), rsp.getResponseMessage()));
                }
                else
                {
                    // Any other status, including an empty one, leaves the outcome UNKNOWN with
                    // the bank's plain message.
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),rsp.getResponseMessage());
                }
            }
        }


        return infos;
    }

    @Override
    public int getBatchSize() {
        // Kept at one to match the single-payable cancel that this class follows up.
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
        return ResManager.loadKDString("撤销同步", "QueryCancleNotePayableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // This never matches on its own; CancleNotePayableImpl reaches it through
        // defaultQueryClass.
        return false;
    }
}
