/*
 * Queries the bank for summary records of notes on one account through transaction 421101, and
 * turns each record that fits the requested trade type into a Detail. pack builds the XML request
 * from three inputs: the header's sub-business type, the body's trade and draft types, and an
 * issue-date window. parse reads the reply and throws on any code other than 0000 or E014. It then
 * filters records by status and, for each record it keeps, runs a second query through
 * EndorseInfoImpl for the note's back-side entries. Both methods take the charset from
 * RequestContextUtils, so the request context must be set before either is called.
 */
package kd.ebg.note.banks.bocom.dc.service.news.detail;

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
import kd.ebg.note.banks.bocom.dc.service.news.detail.endorsInfo.EndorseInfoImpl;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_NotePacker;
import kd.ebg.note.banks.bocom.dc.service.news.util.BOCOM_DC_Parser;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

public class CodelessNoteDetailImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(CodelessNoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("1.1..87 票据查询-查询多笔票据概要信息（421101）","CodelessNoteDetailImpl_0",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询","CodelessNoteDetailImpl_1",
                "ebg-note-banks-bocom-dc", new Object[0]);
    }

    /**
     * The body flag must be non-null here, because equals is called on it directly.
     */
    @Override
    public boolean match(NoteDetailRequest detailRequest)
    {
        return detailRequest.getBody().getIsNewECDS().equals("0");
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }

    /**
     * startPos has no effect on the message built here.
     */
    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String startPos) {
        // The sub-business type is tested before the trade type, so "hold" decides the role
        // regardless of the trade type.
        String hr = bankNoteDetailRequest.getHeader().getSubBizType();
        BankNoteDetailRequestBody body = bankNoteDetailRequest.getBody();
        BankAcnt acnt = bankNoteDetailRequest.getAcnt();
        String transType = body.getTranType();
        Element root = BOCOM_DC_NotePacker.packRootForNote("421101", "");
        Element bodyNode = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(bodyNode, "NoteFlag", "1");
        JDomUtils.addChild(bodyNode, "QryAcct", acnt.getAccNo());
        // An empty draft type sends "0000"; any other draft type is passed through unchanged.
        JDomUtils.addChild(bodyNode, "Tp", StringUtils.isEmpty(body.getDraftType())?"0000": body.getDraftType());
        // Role selection, traced: sub-business type "hold" gives Role 3 with no QrySts or
        // FlowFlag, whatever the trade type. Otherwise trade type "10" gives Role 4, also without
        // status elements. Trade types "02" and "20" give Role 9 with FlowFlag TF0302 and QrySts
        // CS01 and CS03 respectively.
        if ("hold".equals(hr))
        {
            JDomUtils.addChild(bodyNode, "Role", "3");
        }
        else if ("10".equals(transType))
        {
            JDomUtils.addChild(bodyNode, "Role", "4");
        }
        else if ("02".equals(transType))
        {
            JDomUtils.addChild(bodyNode, "Role", "9");
            JDomUtils.addChild(bodyNode, "QrySts", "CS01");
            JDomUtils.addChild(bodyNode, "FlowFlag", "TF0302");
        }
        else if ("20".equals(transType))
        {
            JDomUtils.addChild(bodyNode, "Role", "9");
            JDomUtils.addChild(bodyNode, "QrySts", "CS03");//质押
            JDomUtils.addChild(bodyNode, "FlowFlag", "TF0302");
        }
        else
        {

            // Every other trade type, null included, lands here with QrySts CS02. parse keeps CS02
            // records only for trade type "03", so any other trade type sent here yields no
            // details.
            JDomUtils.addChild(bodyNode, "Role", "9");
            JDomUtils.addChild(bodyNode, "QrySts", "CS02");
            JDomUtils.addChild(bodyNode, "FlowFlag", "TF0302");
        }
        // Currency is fixed to CNY and the amount range to 0..999999999, so neither narrows the
        // query.
        JDomUtils.addChild(bodyNode, "Ccy", "CNY");
        JDomUtils.addChild(bodyNode, "IsseAmtMin", "0");
        JDomUtils.addChild(bodyNode, "IsseAmtMax", "999999999");

        // 配置了测试签收日期时，查询该日期前60天内出票的票据
        String signDate4Test = RequestContextUtils.getParameter().getBankParameter("signDate4Test");
        // When the bank parameter is empty, the request's start and end issue dates are used,
        // formatted as yyyyMMdd, so both must be non-null in that case.
        boolean isProduct = StringUtils.isEmpty(signDate4Test);
        if (isProduct)
        {
            JDomUtils.addChild(bodyNode, "IsseDtMin", bankNoteDetailRequest.getBody().getStartIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(bodyNode, "IsseDtMax", bankNoteDetailRequest.getBody().getEndIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        }
        else
        {
            // In test mode the window runs from 60 days before signDate4Test up to signDate4Test.
            // The lower bound is reformatted by DateUtil, while the upper bound is sent as the raw
            // parameter text, so the parameter must already be in the form the bank accepts.
            JDomUtils.addChild(bodyNode, "IsseDtMin", DateUtil.formatDate(DateUtil.preDay(DateUtil.String2Date(signDate4Test), 60)));
            JDomUtils.addChild(bodyNode, "IsseDtMax", signDate4Test);

        }
        // The due-date bounds and the drawer/payee account are sent as empty elements rather than
        // left out.
        JDomUtils.addChild(bodyNode, "DueDtMin", "");
        JDomUtils.addChild(bodyNode, "DueDtMax", "");
        JDomUtils.addChild(bodyNode, "DrwrPayeeAcctId", "");

        String encoding = RequestContextUtils.getCharset();
        // Serialized without an XML declaration, in the same context charset that parse uses to
        // read the reply.
        return JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        BankAcnt acnt = bankNoteDetailRequest.getAcnt();
        BankNoteDetailRequestBody body = bankNoteDetailRequest.getBody();
        String transType = body.getTranType();
        List<Detail> detailList = new ArrayList<>();
        String encoding = RequestContextUtils.getCharset();
        Element ap = JDomUtils.string2Root(s, encoding);
        BankResponse rsp = BOCOM_DC_Parser.parseRoot(ap);

        // E014 is tested before the success check, so that code returns an empty list instead of
        // throwing. The response code must be non-null, because equals is called on it.
        if (rsp.getResponseCode().equals("E014"))
        {
            return detailList;
        }
        // Any other code than 0000 throws, with or without records.
        if (!"0000".equals(rsp.getResponseCode())) {
            // The localized template gets the bank's response message in its %s placeholder.
            String errorMsg = String.format(ResManager.loadKDString("交行明细查询失败 ,银行返回 :%s","CodelessNoteDetailImpl_3",
                    "ebg-note-banks-bocom-dc", new Object[0]),rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element bodyNode = ap.getChild("body");
        Element tran = bodyNode.getChild("tran");
        // A missing tran element or an empty rcd list returns an empty list.
        if (tran == null)
        {
            return detailList;
        }
        // The children come back as a raw List, so each entry is cast to Element below.
        List rcdList = tran.getChildren("rcd");
        if (null == rcdList || rcdList.size() == 0)
        {
            return detailList;
        }

        for (int i = 0; i < rcdList.size(); i++)
        {
            Element rcd = (Element) rcdList.get(i);
            // Only NoteFlag is trimmed. The other fields use getChildText, which gives null when
            // the child element is absent.
            String noteFlag = rcd.getChildTextTrim("NoteFlag");//纸票 1 电票0
            String IdNb = rcd.getChildText("IdNb");//票据id
            String Tp = rcd.getChildText("Tp"); //票据类型
            String IsseAmt = rcd.getChildText("IsseAmt");//金额
            String ccy = rcd.getChildText("Ccy");//币种
            String IsseDt = rcd.getChildText("IsseDt"); //出票日期
            String DueDt = rcd.getChildText("DueDt");//到期日
            String startNo = rcd.getChildText("NoteStart");//区间起始
            String endNo = rcd.getChildText("NoteEnd");//区间终止
            String Sts = rcd.getChildText("Sts");//状态
            String FlowFlag = rcd.getChildText("FlowFlag");
            String DrwrAcctId = rcd.getChildText("DrwrAcctId");//出票人账号
            String DrwrAcctNm = rcd.getChildText("DrwrAcctNm");//出票人名称
            String PyeeAcctId = rcd.getChildText("PyeeAcctId");//收款人账号
            String PyeeAcctNm = rcd.getChildText("PyeeAcctNm");//收款人名称
            String AccptrAcctId = rcd.getChildText("AccptrAcctId");//承兑人账号
            String AccptrNm = rcd.getChildText("AccptrNm");//承兑人名称
            String HldrAcctId = rcd.getChildText("HldrAcctId");//持票人账号
            String HldrNm = rcd.getChildText("HldrNm");//持票人名称
            String HldrAcctSvcrNm = rcd.getChildText("HldrAcctSvcrNm");//持票人开户行
            String DrwrAcctSvcrNm = rcd.getChildText("DrwrAcctSvcrNm");//出票人开户行
            String PyeeAcctSvcrNm = rcd.getChildText("PyeeAcctSvcrNm");//收款人开户行
            String AccptrAcctSvcrNm = rcd.getChildText("AccptrAcctSvcrNm");//承兑人开户行
            String DrwrAcctSvcr = rcd.getChildText("DrwrAcctSvcr");//出票人开户行
            String PyeeAcctSvcr = rcd.getChildText("PyeeAcctSvcr");//收款人开户行
            String AccptrAcctSvcr = rcd.getChildText("AccptrAcctSvcr");//承兑人开户行
            String HldrAcctSvcr = rcd.getChildText("HldrAcctSvcr");//持票人开户行

            // 只保留交易类型与票据状态相符的记录
            if ("20".equals(transType) && "CS03".equals(Sts)
                    || "02".equals(transType) && "CS01".equals(Sts)
                    || "03".equals(transType) && "CS02".equals(Sts)
                    || "10".equals(transType) && "CS03".equals(Sts))
            {
                Detail info = new Detail();
                info.setGrdBag(noteFlag);
                info.setNoteNo(IdNb);
                info.setStartNo(startNo);
                info.setEndNo(endNo);
                // A missing or empty amount is stored as "0", so the amount is always set.
                if (!StringUtils.isEmpty(IsseAmt))
                {
                    info.setAmount(IsseAmt);
                }
                else
                {
                    info.setAmount("0");
                }
                info.setDraftType(Tp);
                info.setBusinessCode(transType);
                info.setNoteStatus(Sts);
                info.setCirStatus(FlowFlag);
                // The issue date fills both the issue date and the application date; when it is
                // empty, both are left unset.
                if (!StringUtils.isEmpty(IsseDt))
                {
                    info.setIssueDate(IsseDt);
                    info.setApplicationDate(IsseDt);
                }

                if (!StringUtils.isEmpty(DueDt))
                {
                    info.setDueDate(DueDt);
                }
                // The transfer flag is always EM00. The currency is always CNY, matching the
                // CNY-only query that pack sends.
                info.setTransferFlag("EM00");
                info.setDrawerAccName(DrwrAcctNm);
                info.setDrawerAccNo(DrwrAcctId);
                info.setDrawerBankName(DrwrAcctSvcrNm);
                // Each ...AcctSvcr field feeds the CNAPS code and each ...AcctSvcrNm field the
                // bank name; the same split holds for applicant, acceptor and payee.
                info.setDrawerCnapsCode(DrwrAcctSvcr);
                // The holder's account, name and bank fill the applicant fields.
                info.setApplicantAcNo(HldrAcctId);
                info.setApplicantAcName(HldrNm);
                info.setApplicantBankCnaps(HldrAcctSvcr);
                info.setApplicantBankName(HldrAcctSvcrNm);
                info.setAcceptorAccName(AccptrNm);
                info.setAcceptorAccNo(AccptrAcctId);
                info.setAcceptorBankName(AccptrAcctSvcrNm);
                info.setAcceptorCnapsCode(AccptrAcctSvcr);
                info.setPayeeAccName(PyeeAcctNm);
                info.setPayeeAccNo(PyeeAcctId);
                info.setPayeeBankName(PyeeAcctSvcrNm);
                info.setPayeeCnapsCode(PyeeAcctSvcr);
                info.setCurrency("CNY");

                // Each kept record costs one more bank query, keyed by the note id, the queried
                // account and the range start and end.
                try {
                    logger.info("背面信息查询开始");
                    EndorseInfoImpl impl = new EndorseInfoImpl();
                    List<NoteSidesInfo> noteSidesInfo = impl.getMessage(IdNb, acnt.getAccNo(), startNo, endNo);
                    // The list is reversed in place, so getMessage must return a non-null,
                    // modifiable list; otherwise the call throws and the catch below handles it.
                    Collections.reverse(noteSidesInfo);
                    logger.info("背面信息数量：" + noteSidesInfo.size());
                    info.setNoteSidesInfo(noteSidesInfo);
                } catch (Exception e) {
                    // Any failure in the back-side step only sets IsNoteSidesError to "Y". The
                    // exception is dropped, and the record is still added without side entries.
                    info.setIsNoteSidesError("Y");
                }
                detailList.add(info);
            }
        }


        // Kept records are returned in reply order. The list can be empty even when the bank sent
        // records, if none pass the status test.
        return detailList;
    }
}
