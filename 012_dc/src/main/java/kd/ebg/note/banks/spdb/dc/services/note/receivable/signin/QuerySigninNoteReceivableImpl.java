/*
 * Sends and reads the bank's signed status query for a note sign-in that was already submitted.
 * pack takes the first note in the request, puts its bank reference key into the body as
 * businessId, signs the body and wraps it as an EE26 request. parse reads the outer response code
 * first. Only on "AAAAAAA" does it verify the signature and map each returned entry's status onto
 * the note at the same position; any other code marks the notes as unknown.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.signin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 *查询签收结果
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

	public String pack(BankNoteReceivableRequest request, String pageTag) {
		List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
		NoteReceivableInfo info = infos.get(0);
		int size = infos.size();
		String eBillBatchNo = info.getBankRefKey();
		Element body = new Element("body");
		// The account's own master ID is preferred; when none is configured for this account, the
		// bank-level "masterIds" parameter is used instead.
		String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
		if (transID == null) {
			JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
		} else {
			JDomUtils.addChild(body, "transMasterID", transID);
		}
		// EE06 is the transaction code that SigninNoteReceivableImpl packs the sign-in with, so
		// the query asks about that kind of transaction.
		JDomUtils.addChild(body, "hostTxnCode", "EE06");
		JDomUtils.addChild(body, "transJnlNo");
		JDomUtils.addChild(body, "businessId", eBillBatchNo);
		JDomUtils.addChild(body, "beginDate");
		JDomUtils.addChild(body, "endDate");
		// Paging values are space-padded to four characters: start at record 1 and ask for 20
		// records.
		JDomUtils.addChild(body, "beginNumber", "   1");
		JDomUtils.addChild(body, "queryNumber", "  20");
		// The signature covers this serialized string, so anything added to body after this point
		// would not be signed.
		String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, RequestContextUtils.getCharset());
		Signature sign = Signature.getInstance();
		String signedMsg = sign.sign(srcSign);
		return Packer.packToReqMsg("EE26", signedMsg);
	}

	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
		List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
		String encoding = RequestContextUtils.getCharset();
		Element root = JDomUtils.string2Root(responseStr, encoding);
		BankResponse rsp = Parser.parseResponse(root);
		if ("AAAAAAA".equals(rsp.getResponseCode())) {
			// The signed payload is validated and extracted only on success; the other branch
			// never touches the body.
			String rspData = Signature.getInstance().validateSignedData(responseStr);
			Element body = JDomUtils.string2Root(rspData, encoding);
			Element dtlListElement = body.getChild("lists");
			String result = "";
			String noteStatus = "";
			int index = 0;
			List<Element> dtlLists = dtlListElement.getChildren("list");
			for (Element rs : dtlLists) {//根据返回的eBillJnlStatus，区分业务处理情况
				result = rs.getChildText("eBillJnlStatus");
				// The position of the entry in the bank's list selects the requested note at the
				// same position, so the first entry updates the first note.
				index =  dtlLists.indexOf(rs);
				noteStatus = rs.getChildText("eBillStatus");
				// The note status is stored before the switch, so it is kept even when
				// eBillJnlStatus matches none of the cases.
				infos.get(index).setNoteStatus(noteStatus);//票据状态
				// Example: status "1" leaves the note SUBMITED (still pending), "2" or "3" give
				// UNKNOWN, and "4" or "5" (confirmed) give SUCCESS; any other value leaves the
				// payment state unchanged.
				switch (result) {
					case "1":
						EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUBMITED, rsp.getResponseCode(),
								ResManager.loadKDString("未签收", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-spdb-dc",
										new Object[0]));
						break;
					case "2":
						EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.UNKNOWN, rsp.getResponseCode(),
								ResManager.loadKDString("已签收", "QuerySigninNoteReceivableImpl_1", "ebg-note-banks-spdb-dc",
										new Object[0]));
						break;
					case "3":
						EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.UNKNOWN, rsp.getResponseCode(),
								ResManager.loadKDString("已拒绝签收", "QuerySigninNoteReceivableImpl_2", "ebg-note-banks-spdb-dc",
										new Object[0]));
						break;
					case "4":
						EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUCCESS, rsp.getResponseCode(),
								ResManager.loadKDString("签收已确认", "QuerySigninNoteReceivableImpl_3", "ebg-note-banks-spdb-dc",
										new Object[0]));
						break;
					case "5":
						EBGNoteReceivableUtils.setPaymentState(infos.get(index), PaymentState.SUCCESS, rsp.getResponseCode(),
								ResManager.loadKDString("拒绝签收已确认", "QuerySigninNoteReceivableImpl_4", "ebg-note-banks-spdb-dc",
										new Object[0]));
						break;
				}
			}
		} else {
			// A non-success response code says nothing about the sign-in itself, so the notes are
			// marked unknown rather than failed.
			EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(),
					ResManager.loadKDString("银行处理结果未知", "QuerySigninNoteReceivableImpl_5", "ebg-note-banks-spdb-dc",
							new Object[0]));
		}
		return infos;
	}

	@Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		return true;
	}

	/**
	 * One note per request, matching pack, which reads only the first note.
	 */
	@Override
	public int getBatchSize() {
		return 1;
	}

	/**
	 * The developer, business code and description metadata are all left null.
	 */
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

}
