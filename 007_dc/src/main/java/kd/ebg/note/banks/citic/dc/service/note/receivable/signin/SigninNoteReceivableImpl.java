/*
 * Submits the sign-in, or refusal, of a receivable note to the bank under action DLBCMAQS and
 * records whether the bank accepted the submission. pack builds a stream XML request from the
 * first note alone: the target transaction code comes from its operation code and the sign-in
 * result from its other info. parse maps the response code to SUBMITED or UNKNOWN. The final
 * outcome is left to QuerySigninNoteReceivableImpl, which is named as the default query class.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.signin;

import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class SigninNoteReceivableImpl extends AbstractNoteReceivableImpl {

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public int getBatchSize() {
        // One note per request, which matches pack reading only the note at index 0.
        return 1;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        // Follow-up queries go to QuerySigninNoteReceivableImpl, which builds its query from this
        // request's bank batch sequence id.
        return QuerySigninNoteReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        // 开发人员
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLBCMAQS";
    }

    @Override
    public String getBizDesc() {
        return "";
    }


    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }



    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();

        Element root = new Element("stream");

        JDomUtils.addChild(root, "action", "DLBCMAQS");
        // The bank user name comes from the bank parameters of the current request context.
        JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));

        String transtype = null;
        // The sign-in targets a specific earlier transaction, and its code is chosen from the
        // operation code; for example, 18 gives DLZHYAQS. Codes not listed leave transtype null
        // for reqCode.
        String code = noteReceivableInfos.get(0).getOperationCode();
        // 贴现承兑汇票
        if ("03".equals(code)) {
            transtype = "DLTSSPQS";
        } else if ("10".equals(code)) {// 质押债券
            transtype = "DLBSZRQS";
        } else if ("17".equals(code)) {// 在本行借款
            transtype = "DLBOZHQS";
        } else if ("18".equals(code)) {// 质押银行保函
            transtype = "DLZHYAQS";
        } else if ("19".equals(code)) {// 质押信用证
            transtype = "DLZYJCQS";
        } else if ("20".equals(code)) {// 托收非金融机构票据
            transtype = "DLTSFKQS";
        } else if ("23".equals(code)) {
            //这个交易码为确认资金到账质押，质押信用证的交易码为DLZYJCQS
            transtype = "DLTYQCQS";
        } else if ("15".equals(code)) {// 承兑撤销
            transtype = "DLTIEXQS";
        }else if ("02".equals(code)) {// 转贴现
            transtype = "DLTSCDQS";
        }


        JDomUtils.addChild(root, "reqCode", transtype);
        // The bank batch sequence id is sent as clientID. The query side later passes this same
        // serial to CheckStatus and to the query packer.
        JDomUtils.addChild(root, "clientID", noteReceivableInfos.get(0).getBankBatchSeqId());
        JDomUtils.addChild(root, "billNo", noteReceivableInfos.get(0).getBillNo());//票据号码
        JDomUtils.addChild(root, "bussqNo", noteReceivableInfos.get(0).getBankRefKey());//业务申请书编号
        JDomUtils.addChild(root, "accountNo", noteReceivableInfos.get(0).getDrawerAccNo());//账号
        // Other info carries the sign-in result code, and the refusal fields below are chosen by
        // testing it.
        JDomUtils.addChild(root, "sgnrRes", noteReceivableInfos.get(0).getOtherInfo());//签收结果
        JDomUtils.addChild(root, "sgnrRate", "");//票据金额比例


        JDomUtils.addChild(root, "sgnrAgcy", "");//委托单位
        JDomUtils.addChild(root, "sgnrDueDate", "");//委托签章日期

        JDomUtils.addChild(root, "sgnrAddr", "");//签收地址

        // Result SU01 fills in the refusal, with fixed reason code DC09 and the explanation as the
        // reason text. Any other result sends both refusal fields empty.
        if ("SU01".equals(noteReceivableInfos.get(0).getOtherInfo())) {
            JDomUtils.addChild(root, "refuseRsnCd", "DC09");//拒绝代码
            JDomUtils.addChild(root, "refuseRsn", noteReceivableInfos.get(0).getExplanation());//拒绝理由
        } else {
            JDomUtils.addChild(root, "refuseRsnCd", "");//拒绝代码
            JDomUtils.addChild(root, "refuseRsn", "");//拒绝理由

        }


        JDomUtils.addChild(root, "protocolNo", "");//协议编号
        // The explanation is also sent as the memo, so on a refusal it appears twice.
        JDomUtils.addChild(root, "memo", noteReceivableInfos.get(0).getExplanation());//备注
        // preFlg 0 with an empty preDate asks for immediate execution.
        JDomUtils.addChild(root, "preFlg", "0");//立即执行

        JDomUtils.addChild(root, "preDate", "");//预约日期
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();


        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        BankResponse rsp = ParserProxy.parseResponeCode(root);
        // Only acceptance of the submission is judged here. AAAAAAA marks every note SUBMITED; any
        // other code marks them UNKNOWN, not FAIL. The bank code and message are kept as status
        // details, and no exception is thrown.
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN,
                    rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED,
                    rsp.getResponseCode(), rsp.getResponseMessage());
        }



        return noteReceivableInfos;
    }
}
