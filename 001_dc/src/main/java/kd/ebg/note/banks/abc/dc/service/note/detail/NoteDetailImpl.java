/*
 * Queries the bank for note reply details one page at a time, then enriches each record with
 * further lookups. doBiz rejects the "hold" sub-type and hands every other request to
 * doBizWithPage. That method loops over pages: it packs each request, sends it on a new connection
 * and parses the records. It takes the next tag from Cme/ContLast and stops when isLastPage
 * reports the end. Each parsed record is expanded through NoteReplyImpl. For transaction types
 * "10" and "20", each resulting detail also gets its side information from NoteFlowImpl.
 */
package kd.ebg.note.banks.abc.dc.service.note.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.service.NoteReplyNode;
import kd.ebg.note.banks.abc.dc.service.note.detail.flow.NoteFlowImpl;
import kd.ebg.note.banks.abc.dc.utils.TypeConvertUtils;
import kd.ebg.note.banks.abc.dc.utils.TypeInfo;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.framework.utils.ParserUtils;

import org.jdom2.Element;

public class NoteDetailImpl extends AbstractNoteDetailImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "b2e0102";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("票据信息查询", "NoteDetailImpl_0", "ebg-note-banks-abc-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "0";
    }

    /**
     * The returned ContLast value becomes the pageTag that the next pack call echoes back to the
     * bank.
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Element root = ABC_DC_Parser.parseString2Root(rspStr);
        Element cme = JDomUtils.getChildElement(root, "Cme");
        return JDomUtils.getChildText(cme, "ContLast");
    }

    /**
     * Stops paging when the reply says there are no matching records or the code is not "0000".
     * Paging also stops when Cmp/ContFlag is anything but "1", so only an explicit "1" continues
     * the loop.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {

        boolean flag = true;

        Element root = ABC_DC_Parser.parseString2Root(rspStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String RespInfo = root.getChildTextTrim("RespInfo");
        if (ResManager.loadKDString("无满足条件的记录", "NoteDetailImpl_1", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
            return flag;
        }
        if ("0000".equals(rsp.getResponseCode())) {
            Element cmp = JDomUtils.getChildElement(root, "Cmp");
            String contFlag = JDomUtils.getChildText(cmp, "ContFlag");
            if ("1".equals(contFlag)) {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Maps the body's transaction type to a TypeInfo first and fails before building any XML if no
     * mapping exists. The request carries the account in Cmp and the draft type, note number and
     * mapped ABC note type in the header.
     */
    @Override
    public String pack(BankNoteDetailRequest request, String pageTag) {

        String subBizType = request.getHeader().getSubBizType();
        BankNoteDetailRequestBody body = request.getBody();
        BankAcnt acnt = request.getAcnt();
        String transType = body.getTranType();
        TypeInfo info = null;

        info = TypeConvertUtils.getReplayTypeInfo(transType);

        if (null == info) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("回复类子业务类型: %1$s的业务种类：%2$s无法进行匹配。不支持改业务。", "NoteDetailImpl_11",
                            "ebg-note-banks-abc-dc", new Object[0]), subBizType, transType));
        }


        Element root = ABC_DC_Packer.createABCRoot4New("CQRM01");
        Element hermes = CommNotePacker.packNoteHeader(root, "0314");
        CommNotePacker.packCmpElement(root, acnt);

        JDomUtils.addChild(hermes, "BillTyp", body.getDraftType());
        JDomUtils.addChild(hermes, "InNb", body.getNoteNo());
        JDomUtils.addChild(hermes, "ResTyp", info.getABCNoteType());

        Element cme = JDomUtils.addChild(root, "Cme");
        // The first page tag "0" is sent as an empty ContLast element. Later pages send the tag
        // returned by getNextPageTag.
        if ("0".equals(pageTag)) {
            JDomUtils.addChild(cme, "ContLast");
        } else {
            JDomUtils.addChild(cme, "ContLast", pageTag);
        }

        return ABC_DC_Packer.covert2ABCMessage(root);
    }


    @Override
    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        request.getBody();
        List<Detail> detailList = new ArrayList<>();
        Element root = ABC_DC_Parser.parseString2Root(responseStr);

        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        String RespInfo = root.getChildTextTrim("RespInfo");
        // Two "no data" reply texts are treated as an empty result rather than an error, whatever
        // the response code.
        if (ResManager.loadKDString("无满足条件的记录", "NoteDetailImpl_1", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)
                || ResManager.loadKDString("查询无数据", "NoteDetailImpl_5", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
            return detailList;
        }
        if ("0000".equals(rsp.getResponseCode())) {
            Element cme = root.getChild("Cme");

            String fieldNumStr = ParserUtils.checkUnNullableElement(cme, "FieldNum");
            String recordNumStr = ParserUtils.checkUnNullableElement(cme, "RecordNum");
            // A RecordNum of 0 also returns empty, before FileFlag or the record data are read.
            int recordNum = Integer.parseInt(recordNumStr);
            if (0 == recordNum) {
                return detailList;
            }
            String fileFlag = ParserUtils.checkUnNullableElement(root, "FileFlag");
            String[] splits = new String[0];
            Element cmp = root.getChild("Cmp");
            // FileFlag "1" means the records are in the batch file named by Cmp/BatchFileName.
            // Otherwise they come inline as one "|"-separated RespPrvData string.
            if ("1".equals(fileFlag)) {
                String fileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
                splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
            } else {

                String respPrvData = ParserUtils.checkUnNullableElement(cmp, "RespPrvData");

                splits = StringUtils.split(respPrvData, "|");
            }


            // FieldNum tells how many split values make up one record, which
            // parserReplyDetailInfos needs to find where each record starts.
            int fieldNum = Integer.parseInt(fieldNumStr);
            String subBizType = request.getHeader().getSubBizType();
            detailList = parserReplyDetailInfos(splits, fieldNum, recordNum);

        } else {
            String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%s", "NoteDetailImpl_12",
                    "ebg-note-banks-abc-dc", new Object[0]), RespInfo);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        return detailList;
    }

    public EBBankDetailResponse doBizWithPage(BankNoteDetailRequest request) {
        BankAcnt acnt = request.getAcnt();
        List<Detail> list = new ArrayList<>();
        List<Detail> detailList = new ArrayList<>();
        BankNoteDetailRequestBody body = request.getBody();
        String transType = body.getTranType();
        try {
            String pageTag = getFirstPageTag();
            String responseStr = "";
            do {
                // list is reset each page, so a failed parse cannot leave the previous page's
                // records to be processed again.
                list = null;
                String requestStr = pack(request, pageTag);
                ConnectionFactory factory = getConnectionFactory();
                IConnection connection = getConnection(factory);
                openConnection(connection);
                // Each page opens its own connection, and the streams are closed by
                // try-with-resources once that page has been parsed.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        responseStr = recv(inputStream);
                        list = parse(request, responseStr);
                        pageTag = getNextPageTag(responseStr, pageTag);
                    }
                } catch (Exception e) {
                    String errorMsg = ResManager.loadKDString("待签收票据查询出现异常", "NoteDetailImpl_7",
                            "ebg-note-banks-abc-dc", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        errorMsg = String.format(ResManager.loadKDString("待签收票据查询出现异常:%s", "NoteDetailImpl_8",
                                "ebg-note-banks-abc-dc", new Object[0]), e.getMessage());

                    }
                    throw EBExceiptionUtil.serviceException(errorMsg, e);
                }

                // Each parsed record is turned into a NoteReplyNode and queried again through
                // NoteReplyImpl. The first returned detail takes the application date from the
                // page record, and all returned details are collected.
                for (Detail detail : list) {
                    NoteReplyNode node = convertDetail2Node(detail);
                    List<Detail> replyDetailInfos = new NoteReplyImpl().fitchNoteReplyDetails(request, "",
                            acnt, node);
                    replyDetailInfos.get(0).setApplicationDate(detail.getApplicationDate());
                    detailList.addAll(replyDetailInfos);

                }
            } while (!isLastPage(responseStr, pageTag));

            // Side information is fetched only for transaction types "10" and "20", after all
            // pages are collected.
            if ("10".equals(transType) || "20".equals(transType)) {
                logger.info("查询背面信息开始");
                if (detailList != null) {
                    for (Detail info : detailList) {
                        try {
                            BankNoteDetailRequest rqst1 = new BankNoteDetailRequest();
                            EBHeader header = new EBHeader();
                            header.setSubBizType("flow");
                            // The original request body is reused for each detail, with its note
                            // number overwritten before each flow query.
                            body.setNoteNo(info.getNoteNo());
                            rqst1.setBody(body);
                            List<Detail> flows = new NoteFlowImpl().doBiz(rqst1).getDetails();
                            // Only the first flow result's side info is copied. A failure for one
                            // detail is swallowed, so that detail keeps no side info and the loop
                            // goes on.
                            info.setNoteSidesInfo(flows.get(0).getNoteSidesInfo());
                        } catch (Exception e) {
                        }
                    }
                }
                logger.info("查询背面信息结束");
            }
            return new EBBankDetailResponse(detailList);
        } catch (EBServiceException e) {
            throw e;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("票据信息业务出现异常", "NoteDetailImpl_9", "ebg-note-banks-abc-dc",
                            new Object[0]), e);
        }
    }

    /**
     * Copies the bank reference key, note number and applicant account, name, bank and CNAPS into
     * the node used for the reply query. bcTransCode is set to an empty string.
     */
    private NoteReplyNode convertDetail2Node(Detail info) {
        NoteReplyNode node = new NoteReplyNode();
        node.setBankRefKey(info.getBankRefKey());
        node.setBillNo(info.getNoteNo());
        node.setBcTransCode("");
        node.setApplicantAccName(info.getApplicantAcName());
        node.setApplicantAccNo(info.getApplicantAcNo());
        node.setApplicantBankName(info.getApplicantBankName());
        node.setApplicantBankCnaps(info.getApplicantBankCnaps());
        return node;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest request) {
        String subBizType = request.getHeader().getSubBizType();

        if ("hold".equals(subBizType)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持持票查询", "NoteDetailImpl_10",
                    "ebg-note-banks-abc-dc", new Object[0]));
        } else {
            return doBizWithPage(request);
        }
    }

    /**
     * Reads records from a flat array in which record i starts at index fieldNum * i. Only offsets
     * 0 to 7 of each record are read. With fieldNum 10, record 2 uses indexes 20 to 27: note
     * number at 20, amount at 22, date at 23 and bank reference key at 26.
     */
    private List<Detail> parserReplyDetailInfos(String[] splits, int fieldNum, int recordNum) {
        List<Detail> result = new LinkedList<>();
        for (int i = 0; i < recordNum; i++) {

            String noteNo = splits[fieldNum * i];
            String resNam = splits[fieldNum * i + 1];
            String BillAmt = splits[fieldNum * i + 2];
            String reDat = splits[fieldNum * i + 3];
            String reTim = splits[fieldNum * i + 4];
            String bppNam = splits[fieldNum * i + 5];


            String busCode = splits[fieldNum * i + 6];
            String transCode = splits[fieldNum * i + 7];
            Detail info = new Detail();
            info.setNoteNo(noteNo);
            // The amount is set only when the field is non-empty, so an empty field leaves the
            // Detail's default amount.
            if (!StringUtils.isEmpty(BillAmt)) {
                info.setAmount(BillAmt);
            }

            info.setBankRefKey(busCode);
            info.setExplain(resNam);
            info.setRemark(resNam);
            info.setApplicantAcName(bppNam);
            // Hyphens are stripped from the date so that a "YYYY-MM-DD" value becomes "YYYYMMDD".
            info.setApplicationDate(reDat.replaceAll("-", ""));

            result.add(info);
        }

        return result;
    }
}
