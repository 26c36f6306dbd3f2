/*
 * Queries the bank for the processing status of payable-note operations and writes the outcome
 * back onto the request's NotePayableInfo objects. pack builds a single status request. It picks
 * the bank business type from the request's sub business type and sends the first info's reserved1
 * as the client reference. parse reads the reply: a nonzero status code marks every info as
 * unknown or failed, and otherwise each CONTENT row updates the info with the same bill number.
 * Both methods read the sub business type from the request header, so they must be given the same
 * request.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable;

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
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryNotePayableImpl extends AbstractQueryNotePayableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNotePayableImpl.class);

    public QueryNotePayableImpl() {

    }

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
        return ResManager.loadKDString("票据批量状态查询-应付票据", "QueryNotePayableImpl_0", "ebg-note-banks-cib-dc", new Object[0]);
    }


    /**
     * Accepts every payable info without looking at it.
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * Only notePayableInfos.get(0) is read, so an empty list throws here, and later infos add
     * nothing to the request. extra is not used.
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String extra) {
        List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        logger.info("*****应付票据状态同步报文******");
        NotePayableInfo info = notePayableInfos.get(0);

        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element EBBATCHSTATUSTRNRQ = JDomUtils.addChild(msgsv, "NEWEBBIZPROCESSSTSQUERYTRNRQ");
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ, "TRNUID", TRNUID);
        // Always asks for page 1 with at most 100 rows, and no further pages are requested.
        Element EBBATCHSTATUSTRNRQ_RQBODY = JDomUtils.addChildAttribute(EBBATCHSTATUSTRNRQ, "RQBODY", "PAGE", "1");
        EBBATCHSTATUSTRNRQ_RQBODY.setAttribute("SIZE", "100");
        String type;
        // Maps each supported sub business type to a bank business code; for example, remit_accept
        // sends BC02. Any other value throws before the request is serialized, and a null sub type
        // makes the switch throw NullPointerException.
        switch (bankNotePayableRequest.getHeader().getSubBizType()) {
            case "remit_register"://登记注册
                type = "BC01";
                break;
            case "remit_accept":
                type = "BC02";
                break;
            case "remit_receive":
                type = "BC03";
                break;
            case "remit_cancle"://票据作废
                type = "SD91";
                break;
            case "remit_revocation"://变更撤销
                type = "BC19";
                break;
            default:
                throw EBExceiptionUtil.serviceException
                        (String.format(ResManager.loadKDString("不支持当前子业务类型查询%s", "QueryNotePayableImpl_1", "ebg-note-banks-cib-dc", new Object[0]), (bankNotePayableRequest.getHeader().getSubBizType())));
        }
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "BIZTYPE", type);
        JDomUtils.addChild(EBBATCHSTATUSTRNRQ_RQBODY, "CLIENTREF", info.getReserved1());
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> payableInfos = bankNotePayableRequest.getNotePayableInfoList();
        // A nonzero status code found in this map marks the whole batch unknown, and any other
        // nonzero code marks it failed. The test only checks that the stored text is non-empty;
        // the text itself is never used.
        Map<String, String> unknow = new HashMap<String, String>() {
            {
                put("3000", ResManager.loadKDString("文件上传失败-达到服务最大限制", "QueryNotePayableImpl_2", "ebg-note-banks-cib-dc", new Object[0]));
                put("4000", ResManager.loadKDString("运行时错误", "QueryNotePayableImpl_3", "ebg-note-banks-cib-dc", new Object[0]));
            }
        };
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("NEWEBBIZPROCESSSTSQUERYTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        // For example, CODE 4000 sets UNKNOWN on every info with the bank's MESSAGE, while a
        // nonzero code outside the map, such as 1, sets FAIL on every info.
        if (!"0".equals(code)) {
            if (!StringUtils.isEmpty(unknow.get(code))) {
                EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, code, MESSAGE);
                return payableInfos;
            }
            EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.FAIL, code, MESSAGE);
            return payableInfos;
        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        // RSBODY is read without a null check, so a success reply that lacks it throws here.
        List<Element> list = RSBODY.getChildren("CONTENT");
        // Each row is applied to the info with its DRAFTNO. A DRAFTNO element missing from a row
        // throws on equals. A row that matches no info leaves the states unchanged.
        for (Element rs : list) {
            String rsBillNo = rs.getChildText("DRAFTNO");
            // orElse evaluates payableInfos.get(0) before the search result is known, so an empty
            // info list throws on the first row. When no info matches, the fallback is then
            // skipped by the bill number test below.
            NotePayableInfo info = payableInfos.stream().filter(i -> rsBillNo.equals(i.getBillNo())).findFirst().orElse(payableInfos.get(0));
            if (rsBillNo.equals(info.getBillNo())) {
                String DRAFTRANGE = rs.getChildText("DRAFTRANGE");
                info.setSubRange(DRAFTRANGE);
                String BILLSTATUS = rs.getChildText("DRAFTSTATUS");
                String TRANSFLAG = rs.getChildText("TRANSFLAG");
                info.setKeepFlag(TRANSFLAG);
                // The row's TRANSFLAG is stored both as the keep flag and as the circulation
                // status.
                info.setCirStatus(TRANSFLAG);
                String RSLTMSG = rs.getChildText("RSPREMARK");
                info.setBillNo(rsBillNo);
                info.setNoteStatus(BILLSTATUS);
                String CPEBIZPRCSTS = rs.getChildText("CPEBIZPRCSTS");
                logger.info("rsBillNo:" + rsBillNo + ",业务状态：" + CPEBIZPRCSTS + "BILLSTATUS:" + BILLSTATUS + ",流通状态：" + TRANSFLAG);
                if ("S01".equals(CPEBIZPRCSTS)
                        || "R02".equals(CPEBIZPRCSTS)
                        || "R03".equals(CPEBIZPRCSTS)
                ) {// 已提交
                    // Submitted, success and failed states are written to the row's info only,
                    // while unknown states are written to the whole list.
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED, CPEBIZPRCSTS, RSLTMSG);

                } else if ("S03".equals(CPEBIZPRCSTS)
                        || "S05".equals(CPEBIZPRCSTS)
                        || "S07".equals(CPEBIZPRCSTS)

                        || "R06".equals(CPEBIZPRCSTS)
                        || "R08".equals(CPEBIZPRCSTS)
                        || "R10".equals(CPEBIZPRCSTS)
                        || "R12".equals(CPEBIZPRCSTS)
                ) {// 失败
                    EBGNotePayableUtils.setPaymentState(info, PaymentState.FAIL, CPEBIZPRCSTS, RSLTMSG);
                } else {// 按子业务类型判断是否成功，否则状态未知
                    // Success depends on the sub business type. For remit_accept and remit_receive
                    // only S04 counts, and for every other type S02, S06, R05, R07 and R09 count.
                    // For example, remit_register with S04 matches neither branch and ends up
                    // unknown.
                    boolean isMatch = false;
                    String subBizType = bankNotePayableRequest.getHeader().getSubBizType();
                    if ("remit_accept".equals(subBizType) || "remit_receive".equals(subBizType)) {

                        if ("S04".equals(CPEBIZPRCSTS)) {
                            EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
                            isMatch = true;
                        }
                    } else if ("S02".equals(CPEBIZPRCSTS)
                            || "S06".equals(CPEBIZPRCSTS)
                            || "R05".equals(CPEBIZPRCSTS)
                            || "R07".equals(CPEBIZPRCSTS)
                            || "R09".equals(CPEBIZPRCSTS)
                    ) {
                        EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS, RSLTMSG);
                        isMatch = true;
                    }
                    if (!isMatch) {
                        // Because this writes to every info, a later row with an unrecognised
                        // status overwrites states already set for earlier rows, so the order of
                        // the rows decides the final states.
                        EBGNotePayableUtils.setPaymentState(payableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS, RSLTMSG);
                    }
                }
            }
        }

        return payableInfos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
