/*
 * Builds the request that withdraws a note operation (b2e0106), in two steps. A payable or
 * receivable packer first builds a b2e0529 query from the account, bill number and bank serial. It
 * sends the query straight away through NoteSendMsgHelper and reads the bill identifier (msgseq)
 * from the reply. It then returns, without sending, a b2e0106 request that carries that
 * identifier. Each message builder takes its own login token and releases it in finally, so no
 * token is held while the query is in flight.
 */
package kd.ebg.note.banks.boc.net.service.note.util;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 申请撤回电票包处理
 *
 */
public class CancleNotePacker {

    public String packPayableCancleInfo(List<NotePayableInfo> notePayableInfos) {
        // One note per withdrawal: two or more are rejected. An empty list reaches get(0) and
        // throws an index exception there.
        if(notePayableInfos.size()>1){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("申请撤回单次请求最多为1笔", "CancleNotePacker_0", "ebg-note-banks-boc-net"));
        }
        NotePayableInfo notePayableInfo = notePayableInfos.get(0);
        String b2e0529Info = null;
        String result = null;
        String msgseq = null;
        // On the payable side the obssid is the bank serial used to look up the identifier.
        // Without it the query cannot be built, so the method stops here.
        if(StringUtils.isEmpty(notePayableInfo.getObssid())){
            throw  EBExceiptionUtil.serviceException(ResManager.loadKDString("网银流水号为空,请检查资金请求报文", "CancleNotePacker_1", "ebg-note-banks-boc-net"));
        }else{
            //获取票据标识号
            b2e0529Info = packb2e0529Info(notePayableInfo.getDrawerAccNo(), notePayableInfo.getBillNo(), notePayableInfo.getObssid());
            result = new NoteSendMsgHelper().sendAndRecvMsg(b2e0529Info);
            msgseq=parseb2e0529Response(result);
        }
        // The withdrawal request is built only after the identifier query has returned. A failed
        // query throws from parseb2e0529Response, so no b2e0106 request is produced.
        return packb2e0106(notePayableInfo.getDrawerAccNo(), msgseq,notePayableInfo.getOperationCode());
    }


    public String packReceivableCancleInfo(List<NoteReceivableInfo> noteReceivableInfos) {

        if(noteReceivableInfos.size()>1){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("申请撤回单次请求最多为1笔", "CancleNotePacker_0", "ebg-note-banks-boc-net"));
        }
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        String b2e0529Info = null;
        String result = null;
        String msgseq = null;
        // On the receivable side the bank reference key plays the role that obssid plays for
        // payables.
        if(StringUtils.isEmpty(noteReceivableInfo.getBankRefKey())){
            throw  EBExceiptionUtil.serviceException(ResManager.loadKDString("网银流水号为空,请检查资金请求报文", "CancleNotePacker_1", "ebg-note-banks-boc-net"));
        }else{
            b2e0529Info = packb2e0529Info(noteReceivableInfo.getDrawerAccNo(), noteReceivableInfo.getBillNo(), noteReceivableInfo.getBankRefKey());
            result = new NoteSendMsgHelper().sendAndRecvMsg(b2e0529Info);
            msgseq=parseb2e0529Response(result);
        }
        return packb2e0106(noteReceivableInfo.getDrawerAccNo(), msgseq,noteReceivableInfo.getOperationCode());
    }


    /**
     * 组装b2e0106报文
     * @param accNo 账号
     * @param msgseq 票据标识号
     * @param operationCode 业务操作码，决定交易类型
     * @return 请求报文
     */
    public String packb2e0106(String accNo, String msgseq,String operationCode) {
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            //组装b2e0106
            Element root =BocNetUtils.createRoot();
            //组装head
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0106");
            JDomUtils.addChild(head, "token", token);

            //组装trn
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn=JDomUtils.addChild(trans,"trn-b2e0106-rq");
            Element rq= JDomUtils.addChild(trn,"b2e0106-rq");
            JDomUtils.addChild(rq,"ibknum","");
            JDomUtils.addChild(rq,"actacn",accNo);
            JDomUtils.addChild(rq,"msgseq",msgseq);
            // The operation code sets the withdrawal transaction type, for example 02 gives A3 and
            // 10 gives C2. For any other code no transtype element is added at all.
            if("10".equals(operationCode)){
                JDomUtils.addChild(rq,"transtype","C2");
            }else if("18".equals(operationCode)){//商票
                JDomUtils.addChild(rq,"transtype","E2");
            }else if("19".equals(operationCode)){//商票贴现
                JDomUtils.addChild(rq,"transtype","E5");
            }else if("20".equals(operationCode)){//商票转贴现
                JDomUtils.addChild(rq,"transtype","F2");
            }else if("11".equals(operationCode)){//代理贴现
                JDomUtils.addChild(rq,"transtype","D2");
            }else if("02".equals(operationCode)){//托收提示承兑
                JDomUtils.addChild(rq,"transtype","A3");
            }else if("03".equals(operationCode)){//银承提示收款
                JDomUtils.addChild(rq,"transtype","A7");
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    public String parseb2e0529Response(String rspStr){
        // 解析报文
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0529-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");//响应码
        String rspmsg = status.getChildTextTrim("rspmsg");//响应信息
        // The response code goes to the login manager first, so it can check the token before
        // success or failure is decided.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);//检查token是否有效
        // Any code other than B001 throws a service exception that carries the bank's message.
        // This stops the caller from building b2e0106.
        if (!"B001".equals(rspcod)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("票据标识号获取异常,%s", "CancleNotePacker_3", "ebg-note-banks-boc-net"),rspmsg));
        } else{
            List<Element> list = trn.getChildren("b2e0529-rs");
            list.size();
            // Only the first b2e0529-rs is used, and its msgseq is read without trimming. If the
            // reply has no such element, get(0) throws.
            String msgseq=list.get(0).getChildText("msgseq");
            return msgseq;
        }
    }
    /**
     * 获取票据标识号
     * @param accNo 账号
     * @param billNo 票据号
     * @param obssid 网银流水号
     * @return 请求报文
     */
    public String packb2e0529Info(String accNo, String billNo , String obssid) {
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            //组装b2e0529
            Element root =BocNetUtils.createRoot();
            //组装head
            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0529");
            JDomUtils.addChild(head, "token", token);

            //组装trn
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn=JDomUtils.addChild(trans,"trn-b2e0529-rq");
            Element rq= JDomUtils.addChild(trn,"b2e0529-rq");
            // The bank number is always sent empty. The account, draft number and serial together
            // identify the note whose identifier is wanted.
            JDomUtils.addChild(rq,"ibknum","");
            JDomUtils.addChild(rq,"actacn",accNo);
            JDomUtils.addChild(rq,"draftno",billNo);
            JDomUtils.addChild(rq,"obssid",obssid);
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }


}
