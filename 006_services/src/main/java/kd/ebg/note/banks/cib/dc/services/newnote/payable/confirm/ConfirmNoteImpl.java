/*
 * Sends a contract-confirmation request for a payable note and reads the bank's result. pack uses
 * only the first record. From its reserved4 it takes a file name and a client reference. The file,
 * found under the contractPath bank parameter, is hashed with MD5 and sent as MDKEY. parse first
 * checks the transaction STATUS code. If that succeeds, it maps the body RESULT onto every record
 * in the request.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.confirm;

import java.io.File;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.banks.cib.dc.services.util.Util;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 确认合同
 */
public class ConfirmNoteImpl extends AbstractNotePayableImpl {

	private EBGLogger logger = EBGLogger.getInstance().getLogger(ConfirmNoteImpl.class);

	public ConfirmNoteImpl() {
	}

	@Override
	public int getBatchSize() {
		return 10;
	}

	@Override
	public Class<? extends IQueryNotePayable> defaultQueryClass() {
		return null;
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return "NEWEBCONFIRMDRAWFINTRNRQ";
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("确认合同", "ConfirmNoteImpl_0",
				"ebg-note-banks-cib-dc", new Object[0]);
	}

	@Override
	public boolean match(NotePayableInfo notePayableInfo) {
		return true;
	}

	@Override
	public String pack(BankNotePayableRequest request, String extParam) {
		List<NotePayableInfo> requestRs = request.getNotePayableInfoList();
		// Only the first record's contract is sent, even though up to 10 records can be in the
		// batch.
		NotePayableInfo notePayableInfo = requestRs.get(0);

		String reserved4 = notePayableInfo.getReserved4();
		// reserved4 holds values that Util.getFileName reads by key, here "fileName" and later
		// "clientref".
		String fileName = Util.getFileName(reserved4, "fileName");
		String path = RequestContextUtils.getBankParameterValue("contractPath");
		// The contract file must exist under the configured contractPath, since its MD5 digest is
		// what the bank receives as MDKEY.
		String md5 = Util.getMD5(new File(path + File.separator + fileName));


		String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
		Element cms = CIB_DC_Packer.buildHeadMessage();
		Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
		Element REBUILDCONTRACTTRNRQ = JDomUtils.addChild(msgsv, "NEWEBCONFIRMDRAWFINTRNRQ");
		JDomUtils.addChild(REBUILDCONTRACTTRNRQ, "TRNUID", TRNUID);
		Element body = JDomUtils.addChild(REBUILDCONTRACTTRNRQ, "RQBODY");
		JDomUtils.addChild(body, "SIGNATURE", "01");
		JDomUtils.addChild(body, "MDKEY", md5);
		//客户端合同号
		JDomUtils.addChild(body, "CLIENTREF", Util.getFileName(reserved4, "clientref").split("_")[0]);

		String encoding = RequestContextUtils.getCharset();
		return JDomUtils.root2String(cms, encoding);
	}

	@Override
	public List<NotePayableInfo> parse(BankNotePayableRequest request, String extParam) {
		List<NotePayableInfo> requestRs = request.getNotePayableInfoList();
		// Unlike the cancel flow, no header response code is checked here before STATUS is read.
		Element root = CIB_DC_Parser.parseString2Root(extParam);
		Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
		Element EBRECEDETRNRS = eb1.getChild("NEWEBCONFIRMDRAWFINTRNRS");
		Element STATUS = EBRECEDETRNRS.getChild("STATUS");
		String code = JDomUtils.getChildText(STATUS, "CODE");
		String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
		logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
		// A non-"0" STATUS code fails all records in the request with the bank's code and message.
		if (!"0".equals(code)) {
			EBGNotePayableUtils.setPaymentState(requestRs, PaymentState.FAIL, code, MESSAGE);
		} else {
			// result接口返回的字段
			Element rsbody = EBRECEDETRNRS.getChild("RSBODY");
			String result = JDomUtils.getChildText(rsbody, "RESULT");
			String message = rsbody.getChild("XFERPRCSTS").getChildText("MESSAGE");
			logger.info("result:" + result + ",message:" + message);
			// Only a RESULT of "CG" marks the records submitted. Any other result leaves them
			// unknown. In both cases the message comes from RSBODY/XFERPRCSTS.
			if ("CG".equals(result)) {
				EBGNotePayableUtils.setPaymentState(requestRs, PaymentState.SUBMITED, result, message);
			} else {
				EBGNotePayableUtils.setPaymentState(requestRs, PaymentState.UNKNOWN, result, message);
			}
		}
		return requestRs;
	}
}
