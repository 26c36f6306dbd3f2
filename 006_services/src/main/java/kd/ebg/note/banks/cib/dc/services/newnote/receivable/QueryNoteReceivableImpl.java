/*
 * Builds and reads the bank's batch status query for receivable-note operations. pack takes the
 * first note of the request and uses its reserved1 value as the client reference. It also maps the
 * request's sub-business type to a bank business type code. parse checks the reply status, then
 * walks each CONTENT row to update bill number, status, flags and payment state on the matching
 * note. The client reference ties this query to the earlier operation request;
 * ReceivableCancelNoteImpl, for example, stores its transaction id in reserved1 for this purpose.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.receivable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteHandlerHelper;
import kd.ebg.note.banks.cib.dc.services.newnote.receivable.pledge.ReceivablePledgeNoteImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * @Description: 应收票据状态同步
 */
public class QueryNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(ReceivablePledgeNoteImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "EBBATCHSTATUSTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据批量状态查询-应收票据", "QueryNoteReceivableImpl_0",
                "ebg-note-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        // Accepts every note, so no note routed to this query is filtered out.
        return true;
    }

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String pack) {
        logger.info("******应收票据状态同步*******");
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        // Only the first note is read, and its reserved1 reference stands for the whole batch. An
        // empty list fails here with an exception.
        NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.get(0);
        // The id is the current date as yyyyMMdd followed by Sequence.gen14Sequence(), so each
        // query call gets a fresh transaction id.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        //获取报文模版
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBATCHSTATUSTRNRQ = JDomUtils.addChild(msgsv, "NEWEBBIZPROCESSSTSQUERYTRNRQ");//交易码
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ, "TRNUID", TRNUID);//交易流水号/业务轮询批次号
        // The body asks for page 1 with size 100. This code never requests a later page, so at
        // most the first 100 result rows come back.
        Element EBBATCHSTATUSTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBATCHSTATUSTRNRQ, "RQBODY", "PAGE", "1");//请求包体
        EBBATCHSTATUSTRNRQ_RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "CLIENTREF", noteReceivableInfo.getReserved1());
        String subBizType = bankNoteReceivableRequest.getHeader().getSubBizType();
        String BIZTYPE;
        // A switch on a String throws NullPointerException when the sub-business type is null.
        // Unlisted types raise a service exception naming the type; for example "note_cancle" maps
        // to SD91, while any other spelling is rejected.
        switch (subBizType) {
            case "note_endorse":
                BIZTYPE = "BC07";//背书转让
                break;
            case "note_discount":
                BIZTYPE = "BC08";//贴现
                break;
            case "note_signin":
                BIZTYPE = "SD92";//  签收查询
                break;
            case "present_payment":
                BIZTYPE = "BC13";//提示付款
                break;
            case "pledge_note":
                BIZTYPE = "BC11";//质押
                break;
            case "remove_pledge":
                BIZTYPE = "BC12";//解除质押
                break;
            case "note_cancle":
                BIZTYPE = "SD91";// 撤票申请查询
                break;
            default:
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持当前子业务类型查询%s", "QueryNoteReceivableImpl_1",
                        "ebg-note-banks-cib-dc", new Object[0]), bankNoteReceivableRequest.getHeader().getSubBizType()));
        }
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "BIZTYPE", BIZTYPE);
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String resData) {
        // The codes in this map turn a non-zero reply status into UNKNOWN for the whole batch
        // instead of FAIL. For example, code 4000 gives UNKNOWN, while code 1 gives FAIL.
        Map<String, String> unknow = new HashMap<String, String>() {{
            put("3000", ResManager.loadKDString("文件上传失败-达到服务最大限制", "QueryNoteReceivableImpl_2",
                    "ebg-note-banks-cib-dc", new Object[0]));
            put("4000", ResManager.loadKDString("运行时错误", "QueryNoteReceivableImpl_3",
                    "ebg-note-banks-cib-dc", new Object[0]));
        }};
        List<NoteReceivableInfo> noteReceivableInfos = bankNoteReceivableRequest.getNoteReceivableInfos();
        Element root = CIB_DC_Parser.parseString2Root(resData);
        // The reply must contain SECURITIES_MSGSRSV1/NEWEBBIZPROCESSSTSQUERYTRNRS/STATUS. A
        // missing element makes the getChild chain throw NullPointerException.
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        //交易码
        Element EBBATCHSTATUSTRNRS = eb1.getChild("NEWEBBIZPROCESSSTSQUERYTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // Any non-zero status ends parsing before any rows are read. One state, carrying the
        // bank's code and message, is then applied to every note.
        if (!"0".equals(code)) {
            if (!StringUtils.isEmpty(unknow.get(code))) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, code, MESSAGE);
                return noteReceivableInfos;
            } else {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, code, MESSAGE);
                return noteReceivableInfos;
            }
        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        List<Element> list = RSBODY.getChildren("CONTENT");
        // Each CONTENT row writes into the note with its DRAFTNO, or into the first note when none
        // has it.
        for (Element element : list) {
            String rsBillNo = element.getChildText("DRAFTNO");
            // A row without DRAFTNO yields null, and rsBillNo.equals then throws
            // NullPointerException. When two notes share a bill number, the first one in the list
            // is updated.
            NoteReceivableInfo noteReceivableInfo = noteReceivableInfos.stream().filter(i -> rsBillNo.equals(i.getBillNo())).findFirst().orElse(noteReceivableInfos.get(0));
            String DRAFTRANGE = element.getChildText("DRAFTRANGE");
            NoteHandlerHelper.convertReturnSubBillRng(noteReceivableInfo, DRAFTRANGE, ",");//拆解子包返回值
            String BILLSTATUS = element.getChildText("DRAFTSTATUS");
            String TRANSFLAG=element.getChildText("TRANSFLAG");
            // The same TRANSFLAG value is stored as both the circulation status and the keep flag.
            noteReceivableInfo.setCirStatus(TRANSFLAG);
            noteReceivableInfo.setKeepFlag(TRANSFLAG);
            String RSLTMSG = element.getChildText("BIZAPPPRCMSG");
            // The bill number is overwritten with the row's value, so a note picked by the
            // first-note fallback takes on the returned DRAFTNO.
            noteReceivableInfo.setBillNo(rsBillNo);
            noteReceivableInfo.setNoteStatus(BILLSTATUS);
            logger.info("BILLSTATUS:" + BILLSTATUS + ",rsBillNo:" + rsBillNo);
            String CPEBIZPRCSTS = element.getChildText("CPEBIZPRCSTS");
            //建单状态 已提交
            if ("S01".equals(CPEBIZPRCSTS) || "R02".equals(CPEBIZPRCSTS) || "R03".equals(CPEBIZPRCSTS)) {
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);
            }  else if ("S03".equals(CPEBIZPRCSTS)
                    || "S05".equals(CPEBIZPRCSTS)
                    || "S07".equals(CPEBIZPRCSTS)
                    || "R06".equals(CPEBIZPRCSTS)
                    || "R08".equals(CPEBIZPRCSTS)
                    || "R10".equals(CPEBIZPRCSTS)
                    || "R12".equals(CPEBIZPRCSTS)) {
                //失败状态
                EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
            } else {
                //其他状态按子业务类型判断是否成功
                String subBizType = bankNoteReceivableRequest.getHeader().getSubBizType();
                boolean isMatch = false;
                //背书转让、质押只认S04为成功
                if ("note_endorse".equals(subBizType) || "pledge_note".equals(subBizType)) {
                    if ("S04".equals(CPEBIZPRCSTS)) {
                        EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
                        isMatch = true;
                    }
                } else if ("S02".equals(CPEBIZPRCSTS)
                        || "S04".equals(CPEBIZPRCSTS)
                        || "S06".equals(CPEBIZPRCSTS)
                        || "R05".equals(CPEBIZPRCSTS)
                        || "R07".equals(CPEBIZPRCSTS)
                        || "R09".equals(CPEBIZPRCSTS)) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfo, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
                    isMatch = true;
                }
                // isMatch stays false when no success code applied, for example a pledge row with
                // S06 or any row whose code is absent from every list.
                if (!isMatch) {
                    EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
                }
            }
        }
        // Returns the request's own list, with its notes updated in place.
        return noteReceivableInfos;
    }
}
