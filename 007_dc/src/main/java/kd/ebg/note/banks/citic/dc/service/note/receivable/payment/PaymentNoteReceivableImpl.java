/*
 * Submits one receivable note to the bank for payment and records whether the bank accepted the
 * submission. pack first asks CheckOperateReceive whether the first note passes the check for code
 * "20". It then writes an XML "stream" request that carries action DLTSFKSQ and fields from that
 * note. parse reads the reply's response code and stamps a payment state on every note in the
 * request, and the final result is left to QueryPaymentNoteReceivableImpl, which defaultQueryClass
 * names as the follow-up query.
 */
package kd.ebg.note.banks.citic.dc.service.note.receivable.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.note.ParserProxy;
import kd.ebg.note.banks.citic.dc.service.note.status.CheckOperateReceive;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class PaymentNoteReceivableImpl extends AbstractNoteReceivableImpl {

	@Override
	public long getBankInterval() {
		return 0;
	}

	@Override
	public int getBatchSize() {
		// One note per request; pack reads only the first list entry, so any further entries are
		// not packed into the request.
		return 1;
	}

	@Override
	public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
		return QueryPaymentNoteReceivableImpl.class;
	}

	@Override
	public String getDeveloper() {
		return "";
	}

	@Override
	public String getBizCode() {
		return "DLTSFKSQ";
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

		// The check runs before any XML is built, so a note that fails the "20" check raises a
		// service exception and no request is produced; an empty note list fails here with
		// IndexOutOfBoundsException from get(0).
		boolean flag = new CheckOperateReceive().checkStatus(noteReceivableInfos.get(0), "20");
		if (!flag) {
			throw EBExceiptionUtil
					.serviceException(ResManager.loadKDString("可操作票据查询返回无法提示付款，请联系银行确认", "PaymentNoteReceivableImpl_0",
							"ebg-note-banks-citic-dc", new Object[0]));
		}

		Element root = new Element("stream");
		JDomUtils.addChild(root, "action", "DLTSFKSQ");
		JDomUtils.addChild(root, "userName", RequestContextUtils.getBankParameterValue("username"));
		// clientID carries the note's bank batch sequence id, the same value the query class later
		// checks and sends to look this transaction up.
		JDomUtils.addChild(root, "clientID", noteReceivableInfos.get(0).getBankBatchSeqId());
		JDomUtils.addChild(root, "accountNo", noteReceivableInfos.get(0).getDrawerAccNo());
		JDomUtils.addChild(root, "billNo", noteReceivableInfos.get(0).getBillNo());
		JDomUtils.addChild(root, "bussType", "01");// 业务类型

		// The note's explanation text fills both the overdue reason and the memo.
		JDomUtils.addChild(root, "overdueRsn", noteReceivableInfos.get(0).getExplanation());// 逾期处理意见
		JDomUtils.addChild(root, "memo", noteReceivableInfos.get(0).getExplanation());// 备注

		JDomUtils.addChild(root, "preFlg", "0");// 是否预约: 0-否
		JDomUtils.addChild(root, "preDate", "");// 如果是预约，这里就传预约日期
		JDomUtils.addChild(root, "payMthd", "");
		// The charset comes from the request context, and parse reads the reply with the same
		// charset.
		String encoding = RequestContextUtils.getCharset();
		return JDomUtils.root2String(root, encoding);
	}

	@Override
	public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
		List<NoteReceivableInfo> noteReceivableInfos = request.getNoteReceivableInfos();
		Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
		BankResponse rsp = ParserProxy.parseResponeCode(root);
		// Only "AAAAAAA" counts as accepted, and a null code also lands in this branch; a rejected
		// reply marks the notes UNKNOWN rather than FAIL, storing the bank's code and message, so
		// the query class decides the final outcome.
		if (!"AAAAAAA".equals(rsp.getResponseCode())) {
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(),
					rsp.getResponseMessage());
		} else {
			EBGNoteReceivableUtils.setPaymentState(noteReceivableInfos, PaymentState.SUBMITED, rsp.getResponseCode(),
					rsp.getResponseMessage());
		}
		return noteReceivableInfos;
	}
}
