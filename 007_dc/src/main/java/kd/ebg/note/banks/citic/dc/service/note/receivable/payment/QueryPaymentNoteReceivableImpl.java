/*
 * Follows up a submitted payment request by asking the bank for the transaction's state and
 * mapping it to a final payment state. pack uses CheckStatus to confirm that the first note's bank
 * batch sequence id can be queried. It then builds the query through QueryReceivablePacker,
 * passing the submitted action DLTSFKSQ. parse rejects any reply whose code is not "AAAAAAA", then
 * walks the rows of the reply's list and converts each row's TRASTAT into SUCCESS, FAIL or UNKNOWN
 * on the request's notes.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.receivable.QueryReceivablePacker;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckStatus;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryPaymentNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {
	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "DLBCMSTK";
	}

	@Override
	public String getBizDesc() {
		return "";
	}

	@Override
	public boolean match(NoteReceivableInfo noteReceivableInfo) {
		return true;
	}

	@Override
	public String pack(BankNoteReceivableRequest request, String pageTag) {
		List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
		// Only the first note's batch sequence id is checked and queried; when CheckStatus returns
		// false no query is built, and a service exception asks the caller to query again later.
		boolean flag = new CheckStatus().checkStatus(noteReceivableInfos.get(0).getBankBatchSeqId());
		if (flag) {
			return QueryReceivablePacker.packPay(noteReceivableInfos.get(0).getBankBatchSeqId(), "DLTSFKSQ");
		} else {
			throw EBExceiptionUtil
					.serviceException(ResManager.loadKDString("交易未制单完成，请稍后再次查询", "QueryPaymentNoteReceivableImpl_0",
							"ebg-note-banks-citic-dc", new Object[0]));
		}
	}

	@Override
	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
		List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
		String encoding = RequestContextUtils.getCharset();
		Element root = JDomUtils.string2Root(responseStr, encoding);
		BankResponse rsp = ParserProxy.parseResponeCode(root);
		// Unlike the submit side, a rejected reply code throws here instead of setting a state, so
		// this call leaves the notes' states as they were; a null message becomes the text "null".
		if (!"AAAAAAA".equals(rsp.getResponseCode())) {
			throw EBExceiptionUtil.serviceException("" + rsp.getResponseMessage());
		}
		Element list = root.getChild("list");
		List<Element> rows = list.getChildren("row");
		// Every row rewrites the state of all notes in the request, so with several rows the last
		// row decides; with no rows the list is returned unchanged.
		for (Element row : rows) {
			String TRASTAT = row.getChildText("TRASTAT");// 交易状态
			String BILLNO = row.getChildText("BILLNO");// 汇票号码
			String BILSTAT = row.getChildText("BILSTAT");// 票据当前状态码
			String statusTxt = row.getChildText("statusTxt");// 票据当前状态描述
			String STT = row.getChildText("STT");// 交易状态描述
			// Example: TRASTAT "000" marks the notes UNKNOWN, with BILSTAT as the code and
			// statusTxt as the message, and the note status is left unchanged.
			if ("000".equals(TRASTAT)) {// 票据状态未定，看BILSTAT字段
				EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT, statusTxt);
			} else {
				// For any other TRASTAT, the first note's status becomes BILSTAT before a state is
				// chosen; for example "A05" gives SUCCESS, "A06" gives FAIL, and an unlisted code
				// such as "A01" gives UNKNOWN.
				noteReceivableInfos.get(0).setNoteStatus(BILSTAT);
				if (TRASTAT.equals("A05")) {// 05：已处理
					EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUCCESS, BILSTAT,
							statusTxt);
				} else if (TRASTAT.equals("A04") || TRASTAT.equals("A06") || TRASTAT.equals("A09")
						|| TRASTAT.equals("A08") || TRASTAT.equals("A10")) {// A04：驳回 A06：拒收 A09：电子审核不通过
																			// A08：撤销 A10：强制撤消
					EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.FAIL, BILSTAT, statusTxt);
				} else {// 其它状态都当作未知处理
					EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, BILSTAT,
							statusTxt);
				}
			}
		}
		return noteReceivableInfos;
	}

	@Override
	public int getBatchSize() {
		return 0;
	}
}
