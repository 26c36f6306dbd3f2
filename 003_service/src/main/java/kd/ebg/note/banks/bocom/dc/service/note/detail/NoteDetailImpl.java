/*
 * Queries note summaries for one account with this bank's transaction code 421101 and turns the
 * reply into Detail records. pack builds the XML request body, taking the role and status filter
 * from the sub-business type and the transaction type. It sets a fixed amount range and takes the
 * issue-date window either from the request or from the signDate4Test bank parameter. parse checks
 * the reply code and keeps only records whose status matches the requested transaction type. For
 * each kept note it maps the fields onto Detail and runs one endorsement-history lookup through
 * EndorseInfoImpl. The same tranType drives both pack and parse, so the two methods must stay in
 * step.
 */
package kd.ebg.note.banks.bocom.dc.service.note.detail;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.bocom.dc.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.note.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {

        return "";
    }

    @Override
    public String getBizCode() {

        return ResManager.loadKDString("1.1..87 票据查询-查询多笔票据概要信息（421101）", "NoteDetailImpl_0", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {

        return ResManager.loadKDString("票据信息查询", "NoteDetailImpl_1", "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {

        // The flag's own equals method is called here, so a request body whose new-ECDS flag is
        // null throws NullPointerException; any other non-"0" value matches.
        return !noteDetailRequest.getBody().getIsNewECDS().equals("0");
    }

    @Override
    public long getBankInterval() {

        return 0;
    }

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        String subBizType = request.getHeader().getSubBizType();
        BankNoteDetailRequestBody requestBody = request.getBody();
        BankAcnt acnt = request.getAcnt();


        String tranType = requestBody.getTranType();


        // The root comes from the shared packer with code 421101 and an empty second argument, and
        // every query field is appended under a single body element added to it.
        Element root = BOCOM_DC_NotePacker.packRootForNote("421101", "");//交行特色


        Element body = JDomUtils.addChild(root, "body");

        JDomUtils.addChild(body, "QryAcct", acnt.getAccNo());

        // Tp 0000 asks the bank for every note type. Neither pack nor parse filters by type
        // afterwards, so the type of every kept record comes back in the Tp element.
        JDomUtils.addChild(body, "Tp", "0000");//查询所有类型票据

        //本方角色 3 持有 9 所有 4付款
        if ("hold".equals(subBizType)) {//例行将角色确定为持有
            //角色
            JDomUtils.addChild(body, "Role", "3");
        } else {
            // This branch runs only when subBizType is not "hold"; a "hold" request always sends
            // role 3 with no QrySts, whatever its tranType. Here tranType "10" sends role 4 with
            // no status filter, while "02" and "20" send role 9 with statuses 020001 and 200001.
            if ("10".equals(tranType)) {//入池处理付款票据
                JDomUtils.addChild(body, "Role", "4");
            } else if ("02".equals(tranType)) {//未到期 查询可转让票据（020001)
                JDomUtils.addChild(body, "Role", "9");
                JDomUtils.addChild(body, "QrySts", "020001");
                // 20 可质押（200001)
            } else if ("20".equals(tranType)) {
                JDomUtils.addChild(body, "Role", "9");
                JDomUtils.addChild(body, "QrySts", "200001");
                // 03 可提示付款（030001)
            } else {
                // Every other tranType, including "03" and null, falls through to role 9 with
                // status 030001. parse keeps 030001 records only when tranType is "03", so a query
                // with, for example, tranType "05" sends this filter and still returns an empty
                // list.
                JDomUtils.addChild(body, "Role", "9");
                JDomUtils.addChild(body, "QrySts", "030001");
            }
        }

        //币种
        JDomUtils.addChild(body, "Ccy", "CNY");
        //最小金额
        JDomUtils.addChild(body, "IsseAmtMin", "0");
        //最大金额
        JDomUtils.addChild(body, "IsseAmtMax", "999999999");

        // A non-empty signDate4Test bank parameter replaces the requested issue-date range. When
        // it is empty, the request's start and end issue dates are used, and both must be non-null
        // because they are formatted as yyyyMMdd.
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");

        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct) {
            //最小开票日期
            JDomUtils.addChild(body, "IsseDtMin", request.getBody().getStartIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            //最大开票日期
            JDomUtils.addChild(body, "IsseDtMax", request.getBody().getEndIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        } else {
            // The window ends at signDate4Test and starts 60 days before it. Only the start date
            // is parsed and reformatted through DateUtil; the end value is sent as given, so the
            // parameter must already be in the date format the bank expects.
            JDomUtils.addChild(body, "IsseDtMin", DateUtil.formatDate(DateUtil.preDay(DateUtil.String2Date(signDate4Test), 60)));
            JDomUtils.addChild(body, "IsseDtMax", signDate4Test);
        }

        //最小到期日期
        JDomUtils.addChild(body, "DueDtMin", "");
        //最大到期日期
        JDomUtils.addChild(body, "DueDtMax", "");

        //汇票付款账号
        JDomUtils.addChild(body, "DrwrPayeeAcctId", "");

        // The charset comes from the request context, which is the same source parse uses to read
        // the reply, so request and response are handled with one encoding.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        BankAcnt acnt = request.getAcnt();
        BankNoteDetailRequestBody requestbody = request.getBody();
        String tranType = requestbody.getTranType();

        List<Detail> detailList = new ArrayList<>();

        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);

        // E014 is treated as "no data" and returns an empty list before the success check runs.
        // The code's own equals method is called here, so the response code must not be null.
        if (rsp.getResponseCode().equals("E014")) {
            return detailList;
        }
        // Any code other than E014 and 0000 becomes a service exception that carries the bank's
        // message. Everything after this point therefore handles only successful replies.
        if (!"0000".equals(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("交行明细查询失败 ,银行返回 :%s", "NoteDetailImpl_3", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        // The body element is read without a null check, so a successful reply must contain one;
        // only tran and its rcd children are checked for absence.
        Element body = ap.getChild("body");

        Element tran = body.getChild("tran");

        // A missing tran element or an empty rcd list also yields an empty list.
        if (tran == null) {
            return detailList;
        }

        List<Element> rcdList = tran.getChildren("rcd");
        // 循环rcd，把结果取出
        if (null == rcdList || rcdList.size() == 0) {
            return detailList;
        }
        if ("0000".equals(rsp.getResponseCode())) {
            for (int i = 0; i < rcdList.size(); i++) {
                Element rcd = rcdList.get(i);
                String IdNb = rcd.getChildText("IdNb");//票号
                String Tp = rcd.getChildText("Tp");//票据类型 0005:银行承兑汇票   0006:商业承兑汇票   0007:纸质银行承兑汇票   0008:纸质商业承兑汇票
                String IsseAmt = rcd.getChildText("IsseAmt");//出票金额，单位：元，CURRENCY   17,2A
                String Ccy = rcd.getChildText("Ccy");//币种
                String IsseDt = rcd.getChildText("IsseDt");//出票日期
                String DueDt = rcd.getChildText("DueDt");//到期日期
                String TxlCtrctNb = rcd.getChildText("TxlCtrctNb");
                String InvcNb = rcd.getChildText("InvcNb");//原发票号码
                String Sts = rcd.getChildText("Sts");//票据状态 ("020001", "可转让") ("200001", "可质押") ("030001","可提示付款")  ("100001","可入池")


                String DrwrAcctId = rcd.getChildText("DrwrAcctId");//出票人账号
                String DrwrAcctNm = rcd.getChildText("DrwrAcctNm");//出票人名称
                String PyeeAcctId = rcd.getChildText("PyeeAcctId");//收款人账号
                String PyeeAcctNm = rcd.getChildText("PyeeAcctNm");//收款人名称
                String AccptrAcctId = rcd.getChildText("AccptrAcctId");//承兑人账号
                String AccptrNm = rcd.getChildText("AccptrNm");//承兑人名称
                String HldrAcctId = rcd.getChildText("HldrAcctId");//持票人账号
                String HldrNm = rcd.getChildText("HldrNm");//持票人名称

                String DrwrAcctSvcrNm = rcd.getChildText("DrwrAcctSvcrNm");//出票人开户行名称
                String PyeeAcctSvcrNm = rcd.getChildText("PyeeAcctSvcrNm");//收款人开户行名称
                String AccptrAcctSvcrNm = rcd.getChildText("AccptrAcctSvcrNm");//承兑人开户行名称

                String DrwrAcctSvcr = rcd.getChildText("DrwrAcctSvcr");//出票人开户行系统行号
                String PyeeAcctSvcr = rcd.getChildText("PyeeAcctSvcr");//收款人开户行系统行号
                String AccptrAcctSvcr = rcd.getChildText("AccptrAcctSvcr");//承兑人开户行系统行号
                String HldrAcctSvcr = rcd.getChildText("HldrAcctSvcr");//持票人开户行系统行号


                // A record is kept only when its status matches the status that tranType asked
                // for. For example, with tranType "02" a record with Sts 020001 is kept and one
                // with Sts 030001 is dropped. For tranType "10", which sends no status filter,
                // only 100001 records survive.
                if (("20".equals(tranType) && "200001".equals(Sts)) ||
                        ("02".equals(tranType) && "020001".equals(Sts)) ||
                        ("03".equals(tranType) && "030001".equals(Sts)) ||
                        ("10".equals(tranType) && "100001".equals(Sts))) {
                    Detail info = new Detail();
                    //封装Detail模型
                    info.setNoteNo(IdNb);

                    // An empty or missing issue amount is stored as "0", so every kept Detail
                    // carries a numeric amount string.
                    if (!StringUtils.isEmpty(IsseAmt)) {
                        info.setAmount(IsseAmt);
                    } else {
                        info.setAmount("0");
                    }
                    info.setDraftType(Tp);
                    info.setBusinessCode(tranType);//封装查询类型
                    //票据状态
                    info.setNoteStatus(Sts);
                    // The issue date also fills the application date. When IsseDt is empty, both
                    // fields stay unset; the due date is likewise set only when DueDt is present.
                    if (!StringUtils.isEmpty(IsseDt)) {
                        info.setIssueDate(IsseDt);//出票日期
                        info.setApplicationDate(IsseDt);//承兑日
                    }
                    if (!StringUtils.isEmpty(DueDt)) {
                        info.setDueDate(DueDt);
                    }
                    // The transfer flag is the fixed value EM00 for every kept record; no field of
                    // the reply is consulted for it.
                    info.setTransferFlag("EM00");//可转让标志
                    info.setDrawerAccName(DrwrAcctNm);//出票人开户名称
                    info.setDrawerAccNo(DrwrAcctId);//出票人开户账号
                    info.setDrawerBankName(DrwrAcctSvcrNm);//出票人开户行名称
                    info.setDrawerCnapsCode(DrwrAcctSvcr);//出票人开户行联行号

                    info.setApplicantAcNo(HldrAcctId);//申请人账号
                    info.setApplicantAcName(HldrNm);//申请人名称
                    info.setApplicantBankCnaps(HldrAcctSvcr);//申请人开户行联行号

                    info.setAcceptorAccName(AccptrNm);//承兑人开户名称
                    info.setAcceptorAccNo(AccptrAcctId);//承兑人开户账号
                    info.setAcceptorBankName(AccptrAcctSvcrNm);//承兑人开户行名称
                    info.setAcceptorCnapsCode(AccptrAcctSvcr);//承兑人开户行联行号


                    info.setPayeeAccName(PyeeAcctNm);//收款人名称
                    info.setPayeeAccNo(PyeeAcctId);//收款人账号
                    info.setPayeeBankName(PyeeAcctSvcrNm);//收款人开户行
                    info.setPayeeCnapsCode(PyeeAcctSvcr);//收款人开户行联行号


                    // The currency is fixed to CNY, matching the Ccy value sent in pack; the Ccy
                    // element read from the record is not used here.
                    info.setCurrency("CNY");//币种 例行为CNY
                    //查询背书信息
                    try {
                        logger.info("背面信息查询开始");
                        // Each kept note costs one further bank request, keyed by its note number
                        // and the queried account. The returned list is reversed in place before
                        // it is stored on the Detail.
                        EndorseInfoImpl impl = new EndorseInfoImpl();
                        List<NoteSidesInfo> noteSidesInfo = impl.getMessage(IdNb, acnt.getAccNo());
                        Collections.reverse(noteSidesInfo);//反转
                        logger.info("背面信息数量：" + noteSidesInfo.size());
                        info.setNoteSidesInfo(noteSidesInfo);
                    } catch (Exception e) {
                        // Any exception from the lookup, the reversal or the size call marks the
                        // note-sides error flag "Y" and leaves the sides list unset. The note is
                        // still added, so one failed lookup does not fail the whole query.
                        info.setIsNoteSidesError("Y");
                    }
                    detailList.add(info);
                }
            }
        } else {
            String errorMsg = String.format(ResManager.loadKDString("交行明细查询失败 ,银行返回 :%s", "NoteDetailImpl_3", "ebg-note-banks-bocom-dc", new Object[0]), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        return detailList;

    }
}
