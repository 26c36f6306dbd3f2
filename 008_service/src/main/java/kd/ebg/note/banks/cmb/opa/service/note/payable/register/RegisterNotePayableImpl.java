/*
 * Builds a single note-issue request as nested JSON, sends it to the bank and records the reply on
 * the request's note entries; the later status lookup is done by QueryRegisterNotePayableImpl,
 * which defaultQueryClass names. doBiz runs pack, PostUtil.sendMsg and parse in that order and
 * turns any exception into a service exception. pack reads only the first note entry, matching a
 * batch size of 1. It needs the "lgnnam" bank parameter and a business mode number for the drawer
 * account, and stops with an error if either is empty. For draft type AC01 with a same-bank
 * acceptor, pack first makes a second bank call through GetMessage4Register to fetch limit data
 * for the message.
 */
package kd.ebg.note.banks.cmb.opa.service.note.payable.register;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmb.opa.service.BankBusinessConfig;
import kd.ebg.note.banks.cmb.opa.service.note.util.GetMessage4Register;
import kd.ebg.note.banks.cmb.opa.service.note.util.JsonUtil;
import kd.ebg.note.banks.cmb.opa.service.note.util.MsgPacker;
import kd.ebg.note.banks.cmb.opa.service.note.util.ParserPayable;
import kd.ebg.note.banks.cmb.opa.service.note.util.PostUtil;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.common.model.NotePayableInfo;

public class RegisterNotePayableImpl extends AbstractNotePayableImpl {
	/**
	 * Passed to MsgPacker.getSendMsg when the outgoing message is built.
	 */
	private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RegisterNotePayableImpl.class);

	public long getBankInterval() {
		return 0l;
	}

	public int getBatchSize() {
		// One note per request, which is why pack only reads element 0 of the note list.
		return 1;
	}

	public Class<? extends IQueryNotePayable> defaultQueryClass() {
		return QueryRegisterNotePayableImpl.class;
	}

	public String getDeveloper() {
		return "ebgdev";
	}

	public String getBizCode() {
		return "billregister";
	}

	public String getBizDesc() {
		return ResManager.loadKDString("出票处理", "RegisterNotePayableImpl_0", "ebg-note-banks-cmb-opa", new Object[0]);
	}


	/**
	 * @return 判断规则是否匹配，匹配则返回true
	 */
	@Override
	public boolean match(NotePayableInfo notePayableInfo) {
		// Every note entry matches, so this implementation handles all issue requests.
		return true;
	}
	//用于报文的请求发送
	@Override
	public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
		try {
			// pageTag is passed as null; pack never reads it.
			String rqstStr = pack(request, null);//组银行报文
			String rspStr = PostUtil.sendMsg(rqstStr);//发送报文并接收数据
			List<NotePayableInfo> infos = parse(request, rspStr);//解析报文
			return new EBBankNotePayableResponse(infos);//返回获取的出票完成信息
		} catch (Exception e) {
			throw EBExceiptionUtil.serviceException(e);
		}
	}


	public String pack(BankNotePayableRequest request, String pageTag) {
		// Only the first entry is packed; an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		NotePayableInfo info = request.getNotePayableInfoList().get(0);
		JSONObject body = new JSONObject();
		JSONArray array1 = new JSONArray();
		JSONObject trxHdr = new JSONObject();
		// The client number comes from the bank parameter "lgnnam"; if it is null or empty, the
		// method stops here before any business fields are built.
		String cltNbr = RequestContextUtils.getBankParameterValue("lgnnam");
		if (StringUtils.isEmpty(cltNbr)) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业客户号为空，请在前置机配置页面维护",
					"RegisterNotePayableImpl_4", "ebg-note-banks-cmb-opa", new Object[0]));
		}
		trxHdr.put("cltNbr", cltNbr);
		array1.add(trxHdr);
		body.put("trxHdr", array1);

		JSONArray array2 = new JSONArray();
		JSONObject batchBusOprX1 = new JSONObject();
		array2.add(batchBusOprX1);
		// 待发银行的唯一编号
		String Cnlref = info.getBankBatchSeqId();// 唯一的票据请求编号
		batchBusOprX1.put("cnlRef", Cnlref);
		batchBusOprX1.put("flwTyp", "ND0010");
		batchBusOprX1.put("busTyp", "db");
		batchBusOprX1.put("busSty", "01");
		batchBusOprX1.put("busTrs", "OUT");
		batchBusOprX1.put("busStr", info.getDraftType());
		batchBusOprX1.put("trsAmt", info.getAmount());
		// The business mode number is looked up per drawer account; when it is empty, the final
		// else branch throws and no message is produced.
		String flwCod = BankBusinessConfig.getBusMod(info.getDrawerAccNo());//获取业务模式编号
		if (!StringUtils.isEmpty(flwCod)) {
			batchBusOprX1.put("flwCod", flwCod);
			// Once a mode number exists, busTyp is replaced with "DB", since put overwrites the
			// "db" set above; busSty, busTrs and busStr are rewritten with the same values.
			batchBusOprX1.put("busTyp", "DB");
			batchBusOprX1.put("busSty", "01");
			batchBusOprX1.put("busTrs", "OUT");
			batchBusOprX1.put("busStr", info.getDraftType());

			batchBusOprX1.put("oprDat", DateUtil.formatDate(new Date()));
			batchBusOprX1.put("trsCtl", cltNbr);
			batchBusOprX1.put("sndEac", info.getDrawerAccNo());
			batchBusOprX1.put("ccyNbr", "10");
			String addMap = "NNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNNN";
			batchBusOprX1.put("addMap", addMap);
			batchBusOprX1.put("bchCnt", "1");
			batchBusOprX1.put("bchTyp", "OPR");
			// batchBusOprX1 reaches the body only in this branch.
			body.put("batchBusOprX1", array2);

			JSONArray array4 = new JSONArray();
			JSONObject BillRegisterApplyX1 = new JSONObject();
			array4.add(BillRegisterApplyX1);
			body.put("BillRegisterApplyX1", array4);
			// 新增结构体参数
			BillRegisterApplyX1.put("appTyp", "RC01");
			BillRegisterApplyX1.put("appEac", info.getDrawerAccNo());
			BillRegisterApplyX1.put("appTyp", "RC01");
			BillRegisterApplyX1.put("appSrc", "CS02");
			BillRegisterApplyX1.put("busCod", "BC01");
			BillRegisterApplyX1.put("busTyp", "01");
			BillRegisterApplyX1.put("busCnl", "EDC");

			BillRegisterApplyX1.put("prxApp", "PS01");
			BillRegisterApplyX1.put("busCcy", "10");
			BillRegisterApplyX1.put("busAmt", info.getAmount());
			BillRegisterApplyX1.put("busDat", DateUtil.formatDate(new Date()));
			BillRegisterApplyX1.put("busCnt", 1);
			BillRegisterApplyX1.put("bilTyp", info.getDraftType());
			// 固定值
			batchBusOprX1.put("busCnl", "EDC");
			batchBusOprX1.put("prxApp", "PS01");
			batchBusOprX1.put("busCcy", "10");
			// Same bank means the helper returned the string "1" for the bank version id and the
			// acceptor bank name.
			boolean sameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(),
					info.getAcceptorBankName()).equals("1");
			// For AC01 with a same-bank acceptor, the limit block is filled from the first note
			// entry returned by GetMessage4Register: its drawer bank name, contract number and
			// credit rating. That call runs inside pack, so if it fails the issue message is never
			// sent. In every other case only acpFlg "2" is set.
			if ("AC01".equals(info.getDraftType()) && sameBank) {
				JSONArray array5 = new JSONArray();
				JSONObject BillRegisterApplyX2 = new JSONObject();
				array5.add(BillRegisterApplyX2);
				body.put("BillRegisterApplyX2", array5);
				BillRegisterApplyX2.put("acpFlg", "2");
				BillRegisterApplyX2.put("lmtTyp", "1");
				GetMessage4Register util = new GetMessage4Register();
				EBBankNotePayableResponse res = util.doBiz(request);
				NotePayableInfo notePayableInfo = res.getNotePayableInfos().get(0);
				BillRegisterApplyX2.put("lmtBbk", notePayableInfo.getDrawerBankName());
				BillRegisterApplyX2.put("lmtBnr", notePayableInfo.getContractNo());
				BillRegisterApplyX2.put("balPer", "0");
				BillRegisterApplyX2.put("acpFer", notePayableInfo.getDrawerCreditRatings());
			} else {
				JSONArray array5 = new JSONArray();
				JSONObject BillRegisterApplyX2 = new JSONObject();
				array5.add(BillRegisterApplyX2);
				body.put("BillRegisterApplyX2", array5);
				BillRegisterApplyX2.put("acpFlg", "2");
			}
			JSONArray array6 = new JSONArray();
			JSONObject busOprIpt = new JSONObject();
			// batchDetail wraps the same batchBusOprX1 object that is listed under the body's
			// batchBusOprX1 key, so both places carry identical fields.
			busOprIpt.put("busOprIpt", batchBusOprX1);// 报文属性-重复
			array6.add(busOprIpt);
			body.put("batchDetail", array6);

			JSONArray array7 = new JSONArray();
			JSONObject sceneDataMap = new JSONObject();
			busOprIpt.put("busOprIpt", batchBusOprX1);
			array7.add(sceneDataMap);
			JSONObject BillRegisterApplyBillX1 = new JSONObject();
			BillRegisterApplyBillX1.put("BillRegisterApplyBillX1", array7);
			// The scene data nests as busOprIpt.sceneDataMap.BillRegisterApplyBillX1[0]. Fields
			// put on sceneDataMap after this line still appear, because the object is held by
			// reference.
			busOprIpt.put("sceneDataMap", BillRegisterApplyBillX1);

			sceneDataMap.put("bilTyp", info.getDraftType());
			sceneDataMap.put("bilCcy", "10");
			sceneDataMap.put("bilAmt", info.getAmount());
			sceneDataMap.put("issDat", LocalDateUtil.formatDate(info.getBookingDate()));
			sceneDataMap.put("dueDat", LocalDateUtil.formatDate(info.getDueDate()));
			// bilRmk is sent only when there is an explanation.
			if (!StringUtils.isEmpty(info.getExplanation())) {
				sceneDataMap.put("bilRmk", info.getExplanation());
			}
			sceneDataMap.put("bilTrf", info.getTransferFlag());
			String grdBag = info.getGrdBag();

			// divFlg is "N" when grdBag is empty or "0"; any other value, for example "1", gives
			// "Y".
			if (StringUtils.isEmpty(grdBag)) {
				sceneDataMap.put("divFlg", "N");
			} else if ("0".equals(grdBag)) {
				sceneDataMap.put("divFlg", "N");
			} else {
				sceneDataMap.put("divFlg", "Y");
			}

			sceneDataMap.put("drwNam", info.getDrawerAccName());

			sceneDataMap.put("drwBrd", info.getDrawerBankCnaps());
			sceneDataMap.put("drwEac", info.getDrawerAccNo());
			sceneDataMap.put("acpNam", info.getAcceptorAccName());
			sceneDataMap.put("acpBrd", info.getAcceptorBankCnaps());
			// The acceptor account number is sent only for draft type AC02.
			if ("AC02".equals(info.getDraftType())) {
				sceneDataMap.put("acpEac", info.getAcceptorAccNo());
			}

			sceneDataMap.put("pyeNam", info.getPayeeAccName());
			sceneDataMap.put("pyeBrd", info.getPayeeBankCnaps());
			// The payee CNAPS code fills both pyeBrd and pyeBcd.
			sceneDataMap.put("pyeBcd", info.getPayeeBankCnaps());
			sceneDataMap.put("pyeEac", info.getPayeeAccNo());
			// The bank detail sequence id is sent as the client reference cltRef.
			sceneDataMap.put("cltRef", info.getBankDetailSeqId());
			// With no explanation, useInf falls back to a localized default text; otherwise it
			// repeats the explanation.
			if (StringUtils.isEmpty(info.getExplanation())) {//无说明时使用默认用途

				sceneDataMap.put("useInf", ResManager.loadKDString("开票", "RegisterNotePayableImpl_3", "ebg-note-banks-cmb-opa", new Object[0]));
			} else {
				sceneDataMap.put("useInf", info.getExplanation());
			}
			// The header carries the business code "billregister" and a fresh sequence number.
			// getrequest joins header and body, and MsgPacker turns the result into the string
			// that doBiz sends.
			JSONObject head = JsonUtil.getHead("billregister", Sequence.genSequence());
			JSONObject result = JsonUtil.getrequest(head, body);//最后组装报文
			return MsgPacker.getSendMsg(result, logger, getBizCode());
		} else {
			// Reached when no business mode number is configured for the drawer account.
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务模式编号为空，请在账号配置的附加属性中维护", "RegisterNotePayableImpl_5", "ebg-note-banks-cmb-opa", new Object[0]));
		}
	}


	/**
	 * 解析银行返回报文
	 */
	public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
		// parsePay writes the bank's reply onto the request's own entries, and that same list is
		// returned.
		ParserPayable.parsePay(request.getNotePayableInfoList(), responseStr);
		return request.getNotePayableInfoList();
	}


	@Override
	public void configFactory(ConnectionFactory factory) {
		super.configFactory(factory); //调用父类的configFactory
		// Set after the parent's configuration, so the issue request goes out form-urlencoded.
		factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
	}
}
