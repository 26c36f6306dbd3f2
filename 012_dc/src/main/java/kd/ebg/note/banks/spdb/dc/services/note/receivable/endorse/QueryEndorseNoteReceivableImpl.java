/*
 * Queries the bank for the result of an endorsement submitted by EndorseNoteReceivableImpl. pack
 * sends the businessId that was saved as the first info's bank reference key, and names EE12 as
 * the interface to look up inside an EE26 message. parse validates an accepted reply and maps each
 * returned list entry's journal status onto the info at the same position. A reply whose code is
 * not AAAAAAA leaves every info UNKNOWN.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.endorse;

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

public class QueryEndorseNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    // 获取当前类的Logger
    // Get the Logger of the current class
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryEndorseNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        // 消息体
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();

        // Only the first info's bank reference key is sent; it holds the businessId stored when
        // the endorsement submission was accepted.
        NoteReceivableInfo info = receivableInfos.get(0);
        logger.info("背书查询开始，batchID为{}", info.getBankRefKey());

        Element body = new Element("body");

        // The master ID uses the same fallback as the submission: the account's configured ID
        // first, otherwise the masterIds bank parameter.
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());

        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));//交易主机流水号
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);//交易主机流水号
        }
        JDomUtils.addChild(body, "hostTxnCode", "EE12"); // 指定查询接口编号
        JDomUtils.addChild(body, "transJnlNo");//上传流水号
        JDomUtils.addChild(body, "businessId", info.getBankRefKey()); //提交时银行返回的businessId
        // transJnlNo and both dates are sent as empty elements, which leaves businessId as the
        // only filter given.
        JDomUtils.addChild(body, "beginDate");
        JDomUtils.addChild(body, "endDate");
        // The paging values are space-padded to four characters, starting at record 1 and asking
        // for up to 20.
        JDomUtils.addChild(body, "beginNumber", "   1");
        JDomUtils.addChild(body, "queryNumber", "  20");

        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE26", signedMsg);//报文中主机交易码为EE26，但实际使用时指定查询接口编号
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        // 对方返回结果报文
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        //返回head节点
        BankResponse rsp = Parser.parseResponse(root);

        if ("AAAAAAA".equals(rsp.getResponseCode())) {
            // The signature is validated only on the accepted path, and the validated body carries
            // a lists element whose list children hold the records.
            String rspData = Signature.getInstance().validateSignedData(responseStr);
            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");

            String result = "";
            String noteStatus = "";
            int index = 0;
            List<Element> dtlLists = dtlListElement.getChildren("list");
            //循环list节点，获取流水单状态信息
            for (Element rs : dtlLists) {
                result = rs.getChildText("eBillJnlStatus");
                // indexOf gives the entry's position, and the entry updates the info at that same
                // position, so the first list entry maps to the first request info.
                index = dtlLists.indexOf(rs);
                noteStatus = rs.getChildText("eBillStatus");
                // Journal statuses 1 and 4 set SUBMITED, 5 sets SUCCESS, 2 sets FAIL and 3 sets
                // UNKNOWN; only 1, 4 and 5 also copy eBillStatus into the note status, and any
                // other value leaves the info unchanged.
                switch (result) {
                    case "1":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED,
                                rsp.getResponseCode(), ResManager.loadKDString("发送成功", "QueryEndorseNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                        //  票据状态
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "2":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.FAIL,
                                rsp.getResponseCode(), ResManager.loadKDString("失败", "QueryEndorseNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "3":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.UNKNOWN,
                                rsp.getResponseCode(), ResManager.loadKDString("已撤销", "QueryEndorseNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                        break;
                    case "4":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED,
                                rsp.getResponseCode(), ResManager.loadKDString("已经发送到对方", "QueryEndorseNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                        //  票据状态
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    case "5":
                        EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUCCESS,
                                rsp.getResponseCode(), ResManager.loadKDString("已签收", "QueryEndorseNoteReceivableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                        //  票据状态
                        infos.get(index).setNoteStatus(noteStatus);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // 查询失败时结果未知
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN,
                    rsp.getResponseCode(), ResManager.loadKDString("银行处理结果未知", "QueryEndorseNoteReceivableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
        }
        return infos;
    }

    /**
     * As on the submission side, each query carries one note.
     */
    @Override
    public int getBatchSize() {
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
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }


}
