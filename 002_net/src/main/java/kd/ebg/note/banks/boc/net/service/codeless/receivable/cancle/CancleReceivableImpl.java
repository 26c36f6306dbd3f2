/*
 * Builds and reads the bank's b2e0690 request that revokes a receivable note operation, and it
 * handles only the first note of the request. pack takes a login access from LoginAccessManager
 * and gets a token. It then sends a separate message-sequence query through doBussiness and maps
 * the note's operation code to the bank's revocation type, releasing the access in finally. parse
 * reads the response, passes the outer response code to the token check and sets the payment state
 * on the first note, yet returns the whole list. Requests go to the /B2EC/E2BServlet path set in
 * configFactory.
 */
package kd.ebg.note.banks.boc.net.service.codeless.receivable.cancle;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.codeless.receivable.QueryReceiveImpl;
import kd.ebg.note.banks.boc.net.service.codeless.utils.QueryMsgSeqImpl;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @ClassName: CancleReceivableImpl
 * @Description: 应收票据撤销
 */
public class CancleReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceiveImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // This code is passed to Packer.getHeader. The trn-b2e0690 and b2e0690 element names in
        // pack and parse are written literally, so they do not follow a change here.
        return "b2e0690";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("撤销", "CancleReceivableImpl_0", "ebg-note-banks-boc-net");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		return true;
	}
	@Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String extra) {

        // The access is held for all of packing, including the message-sequence round trip. It is
        // released in finally even when an unsupported operation code throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            //批量中时，只取第一条，不做循环处理
            List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();
            // Only index 0 is packed. An empty list throws IndexOutOfBoundsException before any
            // element is built.
            NoteReceivableInfo info = infos.get(0);
            String token = "";
            // When the bank login ID is "test", a fixed token replaces the one held by the login
            // access.
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                token = "testToken";
            } else {
                token = la.getToken();
            }
            Element root = Packer.getHeader(token, getBizCode());
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0690-rq");
            JDomUtils.addChild(trn, "ceitinfo");
            Element rq = JDomUtils.addChild(trn, "b2e0690-rq");

            JDomUtils.addChild(trn, "ceitinfo");

            JDomUtils.addChild(rq, "actacn", info.getDrawerAccNo());

            String msgseq = "";
            if ("test".equals(EBContext.getContext().getBankLoginID())) {
                msgseq = "test";
            }else {
                // Outside test mode, a separate query built from the drawer account, bill number
                // and obssid is sent while packing. The parsed reply becomes msgseq, so packing
                // adds one bank round trip.
                String res = doBussiness(QueryMsgSeqImpl.generateSendMsg(info.getDrawerAccNo(), info.getBillNo(), info.getObssid()));
                msgseq = QueryMsgSeqImpl.parseMsg(res);
            }
            JDomUtils.addChild(rq, "msgseq", msgseq);

            String operationCode = "";
            //操作类型映射为银行的撤销类型
            if (info.getOperationCode().equals("10")){
                operationCode = "C2";//未收票
            }else if (info.getOperationCode().equals("11")){
                operationCode = "D2";//已收票
            } else if (info.getOperationCode().equals("20")) {
                operationCode = "F2";//已贴现
            }else{
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("应收票据不支持的撤销类型，请重新配置operationCode参数",
						"CancleReceivableImpl_1", "ebg-note-banks-boc-net"));
            }

            JDomUtils.addChild(rq,"transtype",operationCode);

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }

    }

    //解析报文方法
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        //批量中时，只取第一条，不做循环处理
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = infos.get(0);
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0690-rs");
        // When the bank answers with the common error node instead of the business node, every
        // note in the list is marked FAIL with that node's code and message. The token check below
        // is skipped in this case.
        if(trn == null){              //处理公共错误，传回了b2eerror报文
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, rspmsg);
            return infos;
        }
        Element status = trn.getChild("status");
        //根据rspcod校验token是否有效
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer rspcod goes to the login access's token check before any payment state is set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        //最外层失败
        if (!"B001".equals(rspcod)) {
            // Any outer code other than B001 fails the whole list. Only B001 leads on to the inner
            // b2e0690-rs status.
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, rspcod, rspmsg);
        } else {
            Element rs = trn.getChild("b2e0690-rs");
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");

            // The bank serial number is stored on the first note both as obssid and as the
            // response serial number.
            String obssid = rs.getChildText("obssid");  //（流水号）obssid
            info.setObssid(obssid);
            info.setRspserialno(obssid);
            // Inner B001 or B266 marks the note submitted and B999 or B076 fails it. Every other
            // code leaves it UNKNOWN. Only the first note is changed, although all notes are
            // returned.
            if ("B001".equals(another_rspcod)
                    ||"B266".equals(another_rspcod)) {//submited
                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, another_rspcod, another_rspmsg);
            } else if ("B999".equals(another_rspcod)
                    || "B076".equals(another_rspcod)) {
                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, another_rspcod, another_rspmsg);
            } else {//需要查询的状态
                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, another_rspcod, another_rspmsg);
            }
        }
        return infos;
    }
}
