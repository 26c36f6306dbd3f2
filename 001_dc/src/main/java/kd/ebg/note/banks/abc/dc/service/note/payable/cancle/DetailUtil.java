/*
 * Runs one synchronous bank query that finds the business code of an application on a bill.
 * getStatus chains three steps: packPay builds the query from the bill number and application
 * type, doBussiness inherited from AbstractNoteImpl sends it, and parse pulls the code out of the
 * answer. packPay reads the account from the current request context, so calls must happen while
 * that context is set.
 */
package kd.ebg.note.banks.abc.dc.service.note.payable.cancle;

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
import kd.ebg.note.business.notePayable.util.AbstractNoteImpl;
import kd.ebg.note.common.framework.utils.ParserUtils;

import org.jdom2.Element;

public class DetailUtil extends AbstractNoteImpl {

	public String getStatus(String billNo, String type) {
		String reqStr = packPay(billNo, type);
		String rspStr = doBussiness(reqStr);
		return parse(rspStr);
	}

	public String packPay(String billNo, String type) {
		BankAcnt acnt = RequestContextUtils.getRequestContext().getAcnt();
		Element eleRoot = ABC_DC_Packer.createABCRoot4New("CQRM03");
		Element eleHermes = CommNotePacker.packNoteHeader(eleRoot, "0321");
		CommNotePacker.packCmpElement(eleRoot, acnt);
		JDomUtils.addChild(eleHermes, "AppTyp", type);
		JDomUtils.addChild(eleHermes, "IdNb", billNo);
		return ABC_DC_Packer.covert2ABCMessage(eleRoot);
	}

	/**
	 * Returns null for either no-data text or a RecordNum of zero, and throws for any response
	 * code other than "0000". Otherwise it returns the last field of the first record.
	 */
	public String parse(String rspStr) {
		String busCode = null;
		Element reportRoot = ABC_DC_Parser.parseString2Root(rspStr);
		BankResponse rsp = ABC_DC_Parser.parseHeader(reportRoot);
		String RespInfo = reportRoot.getChildTextTrim("RespInfo");
		if (ResManager.loadKDString("无满足条件的记录", "DetailUtil_0", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
			return null;
		} else if (ResManager.loadKDString("查询无数据", "DetailUtil_1", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
			return null;
		} else if (!"0000".equals(rsp.getResponseCode())) {
			String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%s", "DetailUtil_3", "ebg-note-banks-abc-dc", new Object[0]),
					rsp.getResponseMessage());
			throw EBExceiptionUtil.serviceException(errorMsg);
		}
		Element eleCme = reportRoot.getChild("Cme");
		String fieldNumStr = ParserUtils.checkUnNullableElement(eleCme, "FieldNum");
		String recordNumStr = ParserUtils.checkUnNullableElement(eleCme, "RecordNum");
		int recordNum = Integer.parseInt(recordNumStr);
		if (0 == recordNum) {
			return null;
		}
		String fileFlag = ParserUtils.checkUnNullableElement(reportRoot, "FileFlag");
		String[] splits = {};
		Element eleCmp = reportRoot.getChild("Cmp");
		// Records come from a batch file when FileFlag is "1" and from the pipe-separated
		// RespPrvData otherwise.
		if ("1".equals(fileFlag)) {
			String fileName = ParserUtils.checkUnNullableElement(eleCmp, "BatchFileName");
			splits = ResponseFileUtils.getDetailRspRecords(fileName, "");
		} else {
			String respPrvData = ParserUtils.checkUnNullableElement(eleCmp, "RespPrvData");
			splits = StringUtils.split(respPrvData, "|");
		}

		// With fieldNum 9 the code is splits[8]. Only the first record is read even when RecordNum
		// is larger, and fewer than fieldNum fields raise an index exception.
		int fieldNum = Integer.parseInt(fieldNumStr);

		// 业务编号取第一条记录的最后一个字段
		busCode = splits[fieldNum - 1];
		return busCode;

	}
}
