/*
 * Sends the sign-in reply for one note receivable and records how the bank took it. `pack` maps
 * the note's operation code to a sign type and builds a 420301 message with the drawer account,
 * bill number, sign mark and remark, written in the context charset. `parse` maps the envelope
 * code to SUBMITED, FAIL or UNKNOWN, then saves the head `req_no` on the first note as its
 * response serial number. `CodelessQuerySigninNoteReceivableImpl`, returned by
 * `defaultQueryClass`, later sends that saved number as `qry_no` to read the final result, so
 * `parse` has to run before that query.
 */
package kd.ebg.note.banks.bocom.dc.service.news.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class CodelessSigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }
    @Override
    public int getBatchSize() {
        // `pack` reads only the first note, and `parse` stores the serial number only on the first
        // note, so one note per request keeps the two methods consistent.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return CodelessQuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "420301";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("收票处理-票据签收（420301）","CodelessSigninNoteReceivableImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        // The request must hold at least one note; only this first one is packed.
        NoteReceivableInfo receivableInfo = noteReceivableInfos.get(0);
        String operationCode = receivableInfo.getOperationCode();
        // The empty starting value is never sent, because every branch below either assigns a type
        // or throws.
        String SignTp = "";//正常签收状态码 SR01:托收 SR02:背书  SR04:贴现批款
        // The operation code picks the sign type: "02" gives SR02, "03" gives SR01, "10" gives
        // SR04 and "20" gives SR05. For example, a discount sign-in with "10" sends SR04.
        if("02".equals(operationCode)){
            SignTp = "SR02";//背书签收
        }
        else if("03".equals(operationCode)){ //托收签收
            SignTp = "SR01";
        }
        else if("10".equals(operationCode)){//贴现签收
            SignTp = "SR04";
        }
        else if("20".equals(operationCode)){//拒绝签收
            SignTp = "SR05";
        }
        else{
            // Any other operation code, null included, throws a service exception before any XML
            // is built, so nothing reaches the bank.
            throw  EBExceiptionUtil.serviceException(ResManager.loadKDString("未处理的singin回复类型，请联系管理员。","CodelessSigninNoteReceivableImpl_1",
                    "ebg-note-banks-bocom-dc", new Object[0]));
        }
        Element root = BOCOM_DC_NotePacker.packRootForNote("420301","");
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "QryAcct", receivableInfo.getDrawerAccNo());//出票人账号
        JDomUtils.addChild(body, "IdNb", receivableInfo.getBillNo());//票据号码
        JDomUtils.addChild(body, "SignTp", SignTp); //签收类型 SR01 SR02  SR04 SR05 SR06
        // The note's `otherInfo` is sent unchanged as the sign mark and also decides the reason
        // code and remark below.
        JDomUtils.addChild(body, "SignMk", receivableInfo.getOtherInfo()); //签收标识
        JDomUtils.addChild(body, "AgrmtNb", "");
        // Only an exact "SU01" adds reason code CP06 and puts the localized refusal prefix before
        // the explanation. For example, an explanation of "amount mismatch" is sent after that
        // prefix, and a null explanation is formatted as the text "null".
        if("SU01".equals(receivableInfo.getOtherInfo())){//签收标识为SU01时,拒付原因码赋值为CP06
            JDomUtils.addChild(body, "DshnrrCode", "CP06");//拒付原因码 数据字典
            JDomUtils.addChild(body, "Rmrk", String.format(ResManager.loadKDString("拒绝签收，%s","CodelessSigninNoteReceivableImpl_4",
                    "ebg-note-banks-bocom-dc", new Object[0]), receivableInfo.getExplanation()));//备注 “拒绝签收，”+[单据确认界面录入的拒绝签收原因]
        }
        else{
            // Every other sign mark sends an empty reason code and the explanation unchanged.
            JDomUtils.addChild(body, "DshnrrCode", "");//拒付原因码 数据字典
            JDomUtils.addChild(body, "Rmrk", receivableInfo.getExplanation());//备注
        }
        // The endorser and acceptor-guarantee elements are always sent empty.
        JDomUtils.addChild(body, "Adr", "");//背书人名称
        JDomUtils.addChild(body, "ACCPTRCDTRATGS", "");//承兑人保证内容
        JDomUtils.addChild(body, "ACCPTRCDTRATGAGCY", "");//承兑保证人名称
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");//承兑保证人到期日 yyyymmdd
        JDomUtils.addChild(body, "ACCPTRCDTRATGDUEDT", "");//承兑保证人证件信息 yyyymmdd
        //元素项信息
        JDomUtils.addChild(body, "NoteFlag", "1");// 纸电标志
        JDomUtils.addChild(body, "NoteStart", receivableInfo.getStartNo());//票据起始productNo
        JDomUtils.addChild(body, "NoteEnd", receivableInfo.getEndNo());//票据终止productNo

        // The reply is decoded later with the same context charset.
        String charset = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
        String charset = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, charset);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(root);
        // "0000" only means the bank accepted the reply, so the state is SUBMITED; the sign-in
        // query supplies the final state.
        if ("0000".equals(rsp.getResponseCode())) {//成功
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if("E042".equals(rsp.getResponseCode())){//E042	票据已签收	无须再签收
            // This code is treated as a definite FAIL rather than UNKNOWN, keeping the bank's code
            // and message.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else{
            // Every other code gives UNKNOWN with a localized prompt for manual confirmation plus
            // the bank's code and message.
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回非正常状态码，需要人工确认交易状态","CodelessSigninNoteReceivableImpl_3",
                            "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        }

        //解析head
        Element head = root.getChild("head");
        // The head is read whatever the envelope code was, so the serial number is stored on FAIL
        // and UNKNOWN outcomes too.
        String req_no = head.getChildTextTrim("req_no");//银行返回报文流水号
        // The serial number is stored only on the first note, which is the same note the query's
        // `pack` reads `qry_no` from.
        noteReceivableInfos.get(0).setRspserialno(req_no);
        return noteReceivableInfos;
    }


}
