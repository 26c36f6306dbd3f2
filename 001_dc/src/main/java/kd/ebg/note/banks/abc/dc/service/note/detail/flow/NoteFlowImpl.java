/*
 * Queries the bank's history for one note, found by its note number, page by page, and turns the
 * records into NoteSidesInfo entries. pack builds the request for each page. getNextPageTag reads
 * Cme/ContLast from a response, and the next pack sends that value back; the first page uses the
 * tag "0". isLastPage decides from the response header and Cmp/ContFlag whether to stop. parse
 * checks the response status and collects the flat field array, either from a batch file or from
 * an inline pipe-separated string. It hands that array to parserDetailInfos, which rebuilds the
 * records in reverse order and links each record to the one before it.
 */
package kd.ebg.note.banks.abc.dc.service.note.detail.flow;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.framework.utils.ParserUtils;

import org.jdom2.Element;

public class NoteFlowImpl extends AbstractNoteDetailImpl {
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
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        // pack matches this literal "0" and sends an empty ContLast for it instead of a
        // continuation value, so the two must stay in step.
        return "0";
    }

    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String pageTag) {
        Element eleRoot = ABC_DC_Packer.createABCRoot4New("CQRM06");
        Element eleHermes = CommNotePacker.packNoteHeader(eleRoot, "1019");
        BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
        BankNoteDetailRequestBody body = bankNoteDetailRequest.getBody();
        CommNotePacker.packCmpElement(eleRoot, acnt);
        // The note number is the only query key, so an empty one is rejected before any element
        // for the page position is built.
        if (StringUtils.isEmpty(body.getNoteNo())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("缺少票据号查询查询条件", "NoteFlowImpl_0", "ebg-note-banks-abc-dc", new Object[0]));
        }
        JDomUtils.addChild(eleHermes, "IdNb", body.getNoteNo());
        Element eleCme = JDomUtils.addChild(eleRoot, "Cme");
        // On the first page ContLast is sent empty; on later pages it carries the position that
        // getNextPageTag took from the previous response.
        if ("0".equals(pageTag)){
            JDomUtils.addChild(eleCme, "ContLast");
        }else {
            JDomUtils.addChild(eleCme, "ContLast", pageTag);
        }
        return ABC_DC_Packer.covert2ABCMessage(eleRoot);
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Element reportRoot = ABC_DC_Parser.parseString2Root(rspStr);
        Element cme = JDomUtils.getChildElement(reportRoot, "Cme");
        // The returned text becomes the pageTag of the next pack call, and it is read from Cme
        // whether or not the response reported success.
        return JDomUtils.getChildText(cme, "ContLast");
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // The result defaults to last page, so a failed response, a missing ContFlag or the
        // no-records text all end paging. Only code "0000" together with ContFlag "1" asks for
        // another page.
        boolean flag = true;
        Element reportRoot = ABC_DC_Parser.parseString2Root(rspStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(reportRoot);
        String RespInfo = reportRoot.getChildTextTrim("RespInfo");
        // RespInfo is trimmed before it is compared, and a match leaves flag true without looking
        // at the response code.
        if (ResManager.loadKDString("无满足条件的记录", "NoteFlowImpl_1", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
        } else {
            if ("0000".equals(rsp.getResponseCode())) {
                Element cmp = JDomUtils.getChildElement(reportRoot, "Cmp");
                String contFlag = JDomUtils.getChildText(cmp, "ContFlag");
                if ("1".equals(contFlag)) {
                    flag = false;
                }
            }
        }
        return flag;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String responseStr) {

        List<Detail> detailList = new ArrayList<>();
        Element reportRoot = ABC_DC_Parser.parseString2Root(responseStr);
        BankResponse rsp = ABC_DC_Parser.parseHeader(reportRoot);
        String RespInfo = reportRoot.getChildTextTrim("RespInfo");
        // Both no-data texts give an empty list rather than an error, and they are checked before
        // the response code, so they apply even when that code is not "0000".
        if (ResManager.loadKDString("无满足条件的记录", "NoteFlowImpl_1", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
            return detailList;
        } else if (ResManager.loadKDString("查询无数据", "NoteFlowImpl_2", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
            return detailList;
        } else if (!"0000".equals(rsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%s", "NoteFlowImpl_4", "ebg-note-banks-abc-dc", new Object[0]), rsp.getResponseMessage());
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element eleCme = reportRoot.getChild("Cme");
        String fieldNumStr = ParserUtils.checkUnNullableElement(eleCme, "FieldNum");
        String recordNumStr = ParserUtils.checkUnNullableElement(eleCme, "RecordNum");
        // Both counts go through Integer.parseInt, so non-numeric text raises
        // NumberFormatException.
        int recordNum = Integer.parseInt(recordNumStr);
        if (0 == recordNum) {
            return detailList;
        }
        String fileFlag = ParserUtils.checkUnNullableElement(reportRoot, "FileFlag");
        String[] splits = {};
        Element eleCmp = reportRoot.getChild("Cmp");
        // When FileFlag is "1", the records come from a batch file named by Cmp/BatchFileName and
        // read through ResponseFileUtils. Any other value means they are inline in
        // Cmp/RespPrvData, separated by "|".
        if ("1".equals(fileFlag)) {
            String fileName = ParserUtils.checkUnNullableElement(eleCmp, "BatchFileName");
            splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
        } else {
            String respPrvData = ParserUtils.checkUnNullableElement(eleCmp, "RespPrvData");
            splits = StringUtils.split(respPrvData, "|");
        }

        int fieldNum = Integer.parseInt(fieldNumStr);
        // The request's TranType decides in parserDetailInfos whether every record or only the
        // bizType "010" records come back. Either way, they all go into a single Detail.
        List<NoteSidesInfo> sidesDetails = parserDetailInfos(splits, fieldNum, recordNum, bankNoteDetailRequest.getBody().getTranType());
        Detail info = new Detail();
        info.setNoteSidesInfo(sidesDetails);
        detailList.add(info);
        return detailList;
    }

    /**
     * Rebuilds recordNum records from the flat array. Record i occupies fieldNum slots starting at
     * fieldNum*i, and only its first twelve fields are read. So fieldNum must be at least 12 and
     * the array at least fieldNum*recordNum long, or an ArrayIndexOutOfBoundsException follows.
     * For example, fieldNum 14 and recordNum 3 visit i = 2, 1, 0, reading from indices 28, 14 and
     * 0, and the record at index 28 is added first.
     */
    private List<NoteSidesInfo> parserDetailInfos(String[] splits, int fieldNum, int recordNum,String origin) {
        List<NoteSidesInfo> result = new ArrayList<>(1);
    	List<NoteSidesInfo> endorseResult = new ArrayList<>(1);
        Detail detailInfos = new Detail();
        for (int i = recordNum - 1; i>= 0 ; i--) {
            String bizType = splits[fieldNum * i];
            String bizTypeName = splits[fieldNum * i + 1];
            String signDateStr = splits[fieldNum * i + 2];
            String signerType = splits[fieldNum * i + 3];
            String signerTypeName = splits[fieldNum * i + 4];
            String signerName = splits[fieldNum * i + 5];
            String singersOrgCode = splits[fieldNum * i + 6];
            String singersCnaps = splits[fieldNum * i + 7];
            String singersBankName = splits[fieldNum * i + 8];
            String singersAccNo = splits[fieldNum * i + 9];
            String rate = splits[fieldNum * i + 10];
            String remark = splits[fieldNum * i + 11];
            NoteSidesInfo sidesDetail = new NoteSidesInfo();
            //银行开户账号
            sidesDetail.setAccountNo(singersAccNo);
            //银行开户cnaps
            sidesDetail.setAcountBankCnaps(singersCnaps);
            //描述该笔交易代码
            sidesDetail.setSubType(bizType);
            // The signer's account number goes into both the account field and the opponent field,
            // alongside the signer name.
            sidesDetail.setOpponentName(signerName);
            sidesDetail.setOpponentAcNo(singersAccNo);
            // 记录按倒序遍历,用resv1保存序号
            sidesDetail.setResv1(result.size() + "");
            sidesDetail.setSignDate(signDateStr);
            // Because traversal runs backwards, the entry added just before this one is the record
            // that follows this one in bank order. That entry takes this record's signer as its
            // initiator. Record 0 is handled last, so it never receives an initiator.
            if (result.size() > 0) {
                NoteSidesInfo lastSidesDetail = result.get(result.size() - 1);
                lastSidesDetail.setInitiatorAcNo(singersAccNo);
                lastSidesDetail.setInitiatorName(signerName);
            }
            // Only bizType "010" records get business code "10" and go into endorseResult; the
            // same object is also added to result.
            if ("010".equals(bizType)) {
                sidesDetail.setBusinessCode("10");
                endorseResult.add(sidesDetail);
            }
            result.add(sidesDetail);
        }
        // With TranType "EBG_YQ" every record is returned; for any other value, including null,
        // only the "010" records are.
        if("EBG_YQ".equals(origin)){
        	 return result;
        }
        return endorseResult;
    }
}
