/*
 * Sends a revocation request (transaction b2e0104) for one payable note and records whether the
 * bank took it. defaultQueryClass names QueryRevocationNotePayableImpl, whose parse is where a
 * voided note is marked SUCCESS. pack takes a login access, puts its token in the head, and sends
 * only the first info's drawer account and bill number. parse reads a two-level reply: an outer
 * status for the transaction and an inner status for the revocation item. It sets the same state
 * on every info in the request.
 */
package kd.ebg.note.banks.boc.net.service.note.payable.revocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class RevocationNotePayableImpl extends AbstractNotePayableImpl {
    @Override
    public long getBankInterval() { return 0;//毫秒
    }

    @Override
    public int getBatchSize() { return 0;    }

    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() { return QueryRevocationNotePayableImpl.class;   }

    @Override
    public String getDeveloper() { return "";   }

    /**
     * pack also writes this value into the head's trncod field.
     */
    @Override
    public String getBizCode() { return "b2e0104";   }

    @Override
    public String getBizDesc() { return ResManager.loadKDString("撤票(b2e0104)","RevocationNotePayableImpl_0","ebg-note-banks-boc-net",new Object[0]);   }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) { return true;  }

    @Override
    public void configFactory(ConnectionFactory factory) {  factory.setUri("/B2EC/E2BServlet");   }

    @Override
    public String pack (BankNotePayableRequest request, String pageTag) {

        // The access is taken before the try so the finally block always releases it. Only the
        // first info is packed, so other infos in the list are not sent, and an empty list throws
        // at get(0).
        final LoginAccess la = LoginAccessManager.searchLock();
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());           //在打包时生成
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", getBizCode());           //当前交易码
            JDomUtils.addChild(head, "token", token);
            final Element trans = JDomUtils.addChild(root, "trans");
            final Element trn = JDomUtils.addChild(trans, "trn-b2e0104-rq");
            final Element rq = JDomUtils.addChild(trn, "b2e0104-rq");
            // The bank number is sent blank here, as in the other requests on this path.
            JDomUtils.addChild(rq, "ibknum", "");
            JDomUtils.addChild(rq, "actacn", notePayableInfos.get(0).getDrawerAccNo());
            JDomUtils.addChild(rq, "draftno", notePayableInfos.get(0).getBillNo());


            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }


    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {

        final Element rootRsp = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        final List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        final Element rsptrans = rootRsp.getChild("trans");
        final Element rsptrn = rsptrans.getChild("trn-b2e0104-rs");
        // There is no fallback to the b2eerror block here: if trn-b2e0104-rs is absent, rsptrn is
        // null and this call throws.
        final Element st1 = rsptrn.getChild("status");
        String rspcod1 = st1.getChildTextTrim("rspcod");
        String rspmsg1 = st1.getChildTextTrim("rspmsg");

        // An outer code other than B001 fails all infos with the bank's message unchanged, before
        // the inner status is read and before checkTokenValid is called.
        if (!"B001".equals(rspcod1)) {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod1, rspmsg1);
            return notePayableInfos;
        } else {
            final Element rs2 = rsptrn.getChild("b2e0104-rs");
            final Element rspstatus = rs2.getChild("status");
            String rspcod2 = rspstatus.getChildTextTrim("rspcod");
            String rspmsg2 = rspstatus.getChildTextTrim("rspmsg");

            // Only the inner code reaches checkTokenValid, and only when the outer code was B001.
            LoginAccessManager.searchLock().checkTokenValid(rspcod2);
            if (!"B001".equals(rspcod2)) {
                // The inner failure message is placed into a localized revocation-failed text
                // through its %s slot.
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rspcod2,String.format(ResManager.loadKDString("撤票失败原因:%s","RevocationNotePayableImpl_3","ebg-note-banks-boc-net",new Object[0]),rspmsg2)  );
                return notePayableInfos;
            } else {
                //银行处理中   pending
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rspcod2, String.format(ResManager.loadKDString("撤票提交银行成功%s","RevocationNotePayableImpl_4","ebg-note-banks-boc-net",new Object[0]),rspmsg2));
                // An inner code of B001 gives SUBMITED, not SUCCESS, with the bank's message
                // placed into a localized submitted text.
                return notePayableInfos;
            }
        }
    }
}
