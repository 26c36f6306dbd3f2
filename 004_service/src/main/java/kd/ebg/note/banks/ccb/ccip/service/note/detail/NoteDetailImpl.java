/*
 * Queries the operable notes of one bank account with transaction P1ECDS256 and turns each
 * returned note into a Detail. pack builds one XML request per page from three values: the
 * request's draft type, a mapped transaction type and the account number. Page tags start at "1"
 * and count up by one, and isLastPage compares the tag with the header's TOTAL_PAGE. parse checks
 * the bank status and then hands each BkDqs_GRP entry to getDetails. For every note, getDetails
 * runs a separate, fully paged endorsement query through EndorseInfoImpl before attaching its
 * result.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.detail.endorseInfo.EndorseInfoImpl;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CCBHCBankResponse;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonPacker;
import kd.ebg.note.banks.ccb.ccip.service.note.util.CommonParser;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.note.banks.ccb.ccip.service.note.util.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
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
        return "P1ECDS256";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("建设银行 - 可操作票据查询 ", "NoteDetailImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
    }

    /**
     * Accepts every request; no field of it is checked.
     */
    @Override
    public boolean match(NoteDetailRequest request) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    /**************************************************************************************
     * 分页实现
     *************************************************************************************/
    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Plain increment of the numeric tag, so "1" gives "2". A non-numeric tag throws
     * NumberFormatException.
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Integer page = Integer.parseInt(pageTag);
        page++;
        return page + "";
    }

    /**
     * Reads TOTAL_PAGE from Transaction_Header and reports the end once the tag is at least one
     * past it. With TOTAL_PAGE 3, tag "3" gives false and tag "4" gives true. A missing or
     * non-numeric TOTAL_PAGE makes parseInt throw.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element response = JDomExtUtils.getChildElement(root, "Transaction_Header");
        String TOTAL_PAGE = response.getChildTextTrim("TOTAL_PAGE");
        int total_page = Integer.parseInt(TOTAL_PAGE);
        int page = Integer.parseInt(pageTag);
        if (page - 1 >= total_page) {
            return true;
        }
        return false;
    }

    /**************************************************************************************
     * 报文拼装实现
     *************************************************************************************/

    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {
        // Only the page tag and the freshly drawn sequences differ between the requests of
        // successive pages.
        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        // Header and body each take their own freshly generated sequence; the page tag is the
        // header's page number.
        Element headr = CommonPacker.packCommonHeader(getBizCode(), Sequence.genSequence(), "", pageTag);
        Element common = PackerUtil.packComEntity(Sequence.genSequence(), "", "0", "200");
        JDomUtils.addChild(body, common);

        root.addContent(headr);
        JDomUtils.addChild(common, "BkType1", request.getBody().getDraftType());
        JDomUtils.addChild(common, "Bk8Date1", "");

        // Maps the request's transaction type to the bank's BkType2 code: 03→0003, 10→0004,
        // 18→0007, 20→0008 and 19→0006. Any other value, including null, aborts packing with a
        // service exception that names the type.
        String type = request.getBody().getTranType();
        if ("03".equals(type)) {
            type = "0003";
        } else if ("10".equals(type)) {
            type = "0004";
        } else if ("18".equals(type)) {
            type = "0007";
        } else if ("20".equals(type)) {
            type = "0008";
        } else if ("19".equals(type)) {
            type = "0006";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager
                    .loadKDString("暂不支持票据类型信息查询：%s", "NoteDetailImpl_3", "ebg-note-banks-ccb-ccip", new Object[0]),
                    type));
        }

        JDomUtils.addChild(common, "BkType2", type);

        // One account is queried per request: BkAcctNum is fixed at "1", and the single
        // BkAcctQuery_GRP carries the request account's number.
        JDomUtils.addChild(common, "BkAcctNum", "1");
        Element BkAcctQuery_GRP = JDomUtils.addChild(common, "BkAcctQuery_GRP");
        JDomUtils.addChild(BkAcctQuery_GRP, "BkEcdQueryAcct", request.getAcnt().getAccNo());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * Fails fast with a service exception carrying the bank's response code and message when
     * CommonParser reports a non-success status. Only after that is Transaction_Body/response read
     * for its BkDqs_GRP entries, and having no entries yields an empty result.
     */
    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        CCBHCBankResponse bankResp = CommonParser.getBankPreResponse(responseStr);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("查询待签收票据信息银行返回失败。%1$s %2$s",
                            "NoteDetailImpl_4", "ebg-note-banks-ccb-ccip", new Object[0]),
                            bankResp.getResponseCode() + "\n", bankResp.getResponseMessage()));
        }
        Element root = JDomExtUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");
        List<Element> list = response.getChildren("BkDqs_GRP");
        List<Detail> result = new ArrayList<>();
        result = getDetails(request, list, request.getAcnt());
        return result;
    }

    /**
     * Builds one Detail per entry, copying the business code and the draft type from the request
     * rather than from the response. Each entry costs one EndorseInfoImpl.getMessage call keyed by
     * BkListNo1. That call is made before the status filter below, and any exception it throws
     * stops the whole parse.
     */
    private List<Detail> getDetails(BankNoteDetailRequest rqst, List<Element> detailLists, BankAcnt ancAcnt) {
        List<Detail> result = new ArrayList<>();
        for (Element node : detailLists) {
            Detail info = new Detail();

            String type = rqst.getBody().getTranType();

            info.setBusinessCode(type);

            info.setNoteNo(JDomUtils.getChildText(node, "BkListNo1"));
            info.setApplicantAcName(JDomUtils.getChildText(node, "Bk60Name6"));
            info.setApplicantAcNo(JDomUtils.getChildText(node, "BkAcctNo6"));
            info.setApplicantBankCnaps(JDomUtils.getChildText(node, "BkBrchNo6"));
            // Explain starts as BkDetail1 and is replaced by Bk60Name8 further down whenever that
            // field is non-empty.
            info.setExplain(JDomUtils.getChildText(node, "BkDetail1"));

            info.setBankRefKey(JDomUtils.getChildText(node, "BkOldSeq"));
            String applicationDateStr = JDomUtils.getChildText(node, "BkOldPlatDate");
            info.setApplicationDate(applicationDateStr);
            info.setDraftType(rqst.getBody().getDraftType());
            info.setPayeeAccName(JDomUtils.getChildText(node, "Bk60Name2"));

            JDomUtils.getChildText(node, "BkAcctNo2");
            info.setPayeeAccNo(JDomUtils.getChildText(node, "BkAcctNo2"));
            info.setPayeeCnapsCode(JDomUtils.getChildText(node, "BkBrchNo2"));
            String remark = JDomUtils.getChildText(node, "Bk60Name8");
            if (!StringUtils.isEmpty(remark)) {
                info.setExplain(remark);
            }

            info.setDrawerAccName(JDomUtils.getChildText(node, "Bk60Name1"));
            info.setDrawerAccNo(JDomUtils.getChildText(node, "BkAcctNo1"));
            info.setDrawerCnapsCode(JDomUtils.getChildText(node, "BkBrchNo1"));
            info.setAcceptorAccName(JDomUtils.getChildText(node, "Bk60Name3"));
            info.setAcceptorCnapsCode(JDomUtils.getChildText(node, "BkBrchNo3"));

            // Amount is set only when BkAmt1 is non-empty; otherwise the Detail keeps its default.
            String amount = JDomUtils.getChildText(node, "BkAmt1");
            if (!StringUtils.isEmpty(amount)) {
                info.setAmount(amount);
            }

            String dueStartDate = JDomUtils.getChildText(node, "Bk8Date1");
            info.setIssueDate(dueStartDate);
            info.setTransferFlag(JDomUtils.getChildText(node, "BkType3"));
            String dueDate = JDomUtils.getChildText(node, "Bk8Date2");
            info.setDueDate(dueDate);

            // A new EndorseInfoImpl is created for each note and holds no state between calls
            // apart from its logger.
            EndorseInfoImpl impl = new EndorseInfoImpl();
            List<NoteSidesInfo> list = impl.getMessage(JDomUtils.getChildText(node, "BkListNo1"));
            info.setNoteSidesInfo(list);
            logger.info("获取到背书联信息");

            String BkFlag1 = JDomUtils.getChildText(node, "BkFlag1");
            info.setNoteStatus(BkFlag1);

            // For transaction type 19, only notes whose BkFlag1 is "190001" are kept; for every
            // other type each entry is returned. BkFlag1 is stored as the note status in both
            // cases.
            if ("19".equals(type)) {
                if ("190001".equals(BkFlag1)) { result.add(info); }
            } else {
                result.add(info);
            }
        }
        return result;
    }

}
