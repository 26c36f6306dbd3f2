/*
 * Queries the bank for the reply details of one pending note business and maps the result onto a
 * note detail record. fitchNoteReplyDetails runs pack, doBussiness and parseNoteInfoDetail in that
 * order, with a NoteReplyNode supplying the note number, bank reference key and applicant data. In
 * pack, the request's transaction type selects a TypeInfo that sets the transaction code, message
 * type and note type. In the parse, a fresh Detail is seeded from the node and then overwritten by
 * the reply sections. After that, rules keyed on the same transaction type ("10", "03", "02")
 * refill the applicant, payee or acceptor fields. A "no records" reply gives an empty list, and a
 * non-"0000" code raises a service exception.
 */
package kd.ebg.note.banks.abc.dc.service.note.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.note.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.note.banks.abc.dc.service.CommNotePacker;
import kd.ebg.note.banks.abc.dc.service.NoteReplyNode;
import kd.ebg.note.banks.abc.dc.utils.TypeConvertUtils;
import kd.ebg.note.banks.abc.dc.utils.TypeInfo;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 票据可回复业务查询
 */
public class NoteReplyImpl extends AbstractNoteDetailImpl {
	
    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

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
        return 0;
    }
    
	/**
	 * The same node is used both to build the request and to seed the parsed Detail, so its bill
	 * number and reference key appear on both sides.
	 */
	public List<Detail> fitchNoteReplyDetails(BankNoteDetailRequest reqData, String sNextPageTag, BankAcnt ancAcnt, NoteReplyNode node) {
		String packData = pack(reqData, sNextPageTag, ancAcnt, node);
		String rsp = doBussiness(packData);
		return parseNoteInfoDetail(reqData, rsp, ancAcnt, node);
	}
	
	/**
	 * The body's transaction type drives the whole message. Without a matching TypeInfo, nothing
	 * is built.
	 */
	public String pack(BankNoteDetailRequest rqstData, String sNextPageTag, BankAcnt ancAcnt, NoteReplyNode node) {
		TypeInfo typeInfo = null;
		String SubBizType = rqstData.getHeader().getSubBizType();
		BankNoteDetailRequestBody bankBody = rqstData.getBody();
		String BusCode = bankBody.getTranType();
		
		// A null lookup means this transaction type has no reply mapping. The exception text
		// carries both the header's sub-business type and the transaction type, to help trace the
		// rejected request.
		typeInfo = TypeConvertUtils.getReplayPackerTypeInfo(BusCode);
		if(null == typeInfo) {
			//查询可回复类型子业务类型不支持
			throw  EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询可回复类子业务类型: %1$s的业务种类：%2$s无法进行匹配。不支持改业务。", "NoteReplyImpl_6", "ebg-note-banks-abc-dc", new Object[0]),SubBizType, BusCode));
		}

		// The TypeInfo supplies all three varying parts of the message: the root transaction code
		// here, the header message type on the next line, and the TransCode value inside EBInfo.
		Element rootElement = ABC_DC_Packer.createABCRoot4New(typeInfo.getTransCode());
		Element hermesElement = CommNotePacker.packNoteHeader(rootElement, typeInfo.getMsgType());

		CommNotePacker.packCmpElement(rootElement, ancAcnt);

		Element eBInfoElement = JDomUtils.addChild(hermesElement, "EBInfo");

		// Unlike the query by note number, these fields go under an EBInfo child. IdNb and BusCode
		// come from the node rather than from the request body.
		JDomUtils.addChild(eBInfoElement, "BillTyp", bankBody.getDraftType());
		JDomUtils.addChild(eBInfoElement, "IdNb", node.getBillNo());
		JDomUtils.addChild(eBInfoElement, "BusCode", node.getBankRefKey());
		JDomUtils.addChild(eBInfoElement, "TransCode", typeInfo.getABCNoteType());

		Element cmeElement = JDomUtils.addChild(rootElement, "Cme");
		// A page tag of "0" writes an empty ContLast element. Any other tag becomes its text.
		if("0".equals(sNextPageTag)) {
			JDomUtils.addChild(cmeElement, "ContLast");
		} else {
			JDomUtils.addChild(cmeElement, "ContLast", sNextPageTag);
		}


		return ABC_DC_Packer.covert2ABCMessage(rootElement);

	}
	
	 /**
	  * Always builds a new Detail, regardless of any caller state. The result is an empty list or
	  * a single-element list.
	  */
	 public List<Detail> parseNoteInfoDetail(BankNoteDetailRequest rqst, String rspStr, BankAcnt ancAcnt, NoteReplyNode node) {
    	List<Detail> detailList = new ArrayList<Detail>(); 
    	 
    	Element root =  ABC_DC_Parser.parseString2Root(rspStr);
    	BankResponse rsp = ABC_DC_Parser.parseHeader(root);
		String RespInfo = root.getChildTextTrim("RespInfo");
		// The "no records" messages are checked before the response code, so such a reply returns
		// an empty list rather than an error.
		if (ResManager.loadKDString("无满足条件的记录","NoteReplyImpl_3", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)  //无记录 直接返回空即可
				|| ResManager.loadKDString("查询无数据","NoteReplyImpl_4", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
			
    		return detailList;
    	}
		
		if(!"0000".equals(rsp.getResponseCode())) {
			String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%s","NoteReplyImpl_7", "ebg-note-banks-abc-dc", new Object[0]),rsp.getResponseMessage());
			throw EBExceiptionUtil.serviceException(errorMsg);
		}
		String busCode = rqst.getBody().getTranType();
		// These node values are defaults only. Applicant fields may be replaced later by the
		// Endrsr block, by SpeInfo, or by the rules for types "03" and "02".
		Detail detailInfo = new Detail();
		detailInfo.setNoteNo(node.getBillNo());
		detailInfo.setBankRefKey(node.getBankRefKey());
		detailInfo.setApplicantAcName(node.getApplicantAccName());
		detailInfo.setApplicantAcNo(node.getApplicantAccNo());
		detailInfo.setApplicantBankCnaps(node.getApplicantBankCnaps());
		detailInfo.setApplicantBankName(node.getApplicantBankName());

		Element hermesElement = JDomUtils.getChildElement(root,"Hermes");
		Element ebinfo = JDomUtils.getChildElement(hermesElement,"EBInfo");

		String noteNo = JDomUtils.getChildText(ebinfo,"IdNb");

		String billAmt = JDomUtils.getChildText(ebinfo,"BillAmt");//票据金额
		if(StringUtils.isEmpty(billAmt)) {
			detailInfo.setAmount("0");
		}else {
			detailInfo.setAmount(billAmt);
		}
		String billType = JDomUtils.getChildText(ebinfo,"BillTyp");//票据种类
		detailInfo.setDraftType(billType);

		String transFlg = JDomUtils.getChildText(ebinfo,"TransFlg");//转让标识
		detailInfo.setTransferFlag(transFlg);

		String  transFlgNam = JDomUtils.getChildText(ebinfo,"TransFlgNam");  //转让标识名称

		String issDat = JDomUtils.getChildText(ebinfo,"IssDat");  //票据签发日期
		String dueDat = JDomUtils.getChildText(ebinfo,"DueDat");  //票据到期日期
		// The application date is taken from the issue date, not from a field of its own, and
		// hyphens are stripped from all three dates.
		detailInfo.setApplicationDate(issDat.replaceAll("-",""));
		detailInfo.setIssueDate(issDat.replaceAll("-",""));
		detailInfo.setDueDate(dueDat.replaceAll("-",""));
		Element endrsmt = JDomUtils.getChildElement(hermesElement,"Endrsmt");  //背书信息
		if(null != endrsmt){
			String esmtDat = JDomUtils.getChildText(endrsmt,"EsmtDat");
			// Any non-empty endorsement date sets the previous-type flag to "1". An empty date
			// leaves the flag unset.
			if(!StringUtils.isEmpty(esmtDat)) {
				detailInfo.setPreTypeFlag("1");
			}
			String esmtNote = JDomUtils.getChildText(endrsmt,"EsmtNote");
			if(!StringUtils.isEmpty(esmtNote)) {
				detailInfo.setRemark(esmtNote);
			}
			
			// This branch runs only when an Endrsmt block exists and the type is "10". It reads
			// Endrsr from the header element and overwrites the applicant name, account number and
			// bank name. The applicant bank code is not set here, because the SpeInfo step below
			// sets it unconditionally.
			if("10".equals(busCode)) {
				//质押查询 查询申请人、放款行、质押行信息
				Element endrsr = JDomUtils.getChildElement(hermesElement,"Endrsr");
				String esrName = JDomUtils.getChildText(endrsr,"EsrNam");
				//质押查询 信息放到申请人中
				detailInfo.setApplicantAcName(esrName);
				
				String esrTyp = JDomUtils.getChildText(endrsr,"EsrTyp");
				String esrTypNam = JDomUtils.getChildText(endrsr,"EsrTypNam");
				String esrOrgCode = JDomUtils.getChildText(endrsr,"EsrOrgCode");
				String esrAccNo = JDomUtils.getChildText(endrsr,"EsrAccNo");
				detailInfo.setApplicantAcNo(esrAccNo);
				
				String esrOpBnk = JDomUtils.getChildText(endrsr,"EsrOpBnk");
				
				String esrOpBnkNam = JDomUtils.getChildText(endrsr,"EsrOpBnkNam");
				detailInfo.setApplicantBankName(esrOpBnkNam);
				
				String esrConBnk = JDomUtils.getChildText(endrsr,"EsrConBnk");
				String esrConBnkNam = JDomUtils.getChildText(endrsr,"EsrConBnkNam");
				
			}

		}
		
		// This runs for every reply and replaces the node's applicant bank code with RecvBK, even
		// when that value is empty.
		Element speInfo = JDomUtils.getChildElement(hermesElement,"SpeInfo");
		String recvBk = JDomUtils.getChildText(speInfo,"RecvBK");
		detailInfo.setApplicantBankCnaps(recvBk);

		Element drawerInfo = JDomUtils.getChildElement(hermesElement,"DrawerInfo");  //出票人信息
		if(null != drawerInfo) {
			String frNam = JDomUtils.getChildText(drawerInfo,"FrNam");  //出票人名称
			detailInfo.setDrawerAccName(frNam);
			String  frOrgCode =JDomUtils.getChildText(drawerInfo,"FrOrgCode");  //出票人证件号码
			String  frAccNo = JDomUtils.getChildText(drawerInfo,"FrAccNo");  //出票人帐号
			detailInfo.setDrawerAccNo(frAccNo);
			String  frOpBnk = JDomUtils.getChildText(drawerInfo,"FrOpBnk");  //出票人开户行行号
			detailInfo.setDrawerCnapsCode(frOpBnk);
			String  frOpBnkNam = JDomUtils.getChildText(drawerInfo,"FrOpBnkNam"); //出票人开户行行名
			detailInfo.setDrawerBankName(frOpBnkNam);
			String frPhone = JDomUtils.getChildText(drawerInfo,"FrPhone");  //出票人联系号码
			String frAddr = JDomUtils.getChildText(drawerInfo,"FrAddr");  //出票人地址
			String frTrdAttr = JDomUtils.getChildText(drawerInfo,"FrTrdAttr"); //出票人国籍
		}


		Element payeeInfo = JDomUtils.getChildElement(hermesElement,"PayeeInfo");  //收款人信息
		if(null != payeeInfo) {
			String toNam = JDomUtils.getChildText(payeeInfo,"ToNam");  //收款人名称
			detailInfo.setPayeeAccName(toNam);
			String toAccNo = JDomUtils.getChildText(payeeInfo,"ToAccNo");  //收款人帐号
			detailInfo.setPayeeAccNo(toAccNo);
			String toOpBnk = JDomUtils.getChildText(payeeInfo,"ToOpBnk");  //收款人开户行行号
			detailInfo.setPayeeCnapsCode(toOpBnk);
			String toOpBnkNam = JDomUtils.getChildText(payeeInfo,"ToOpBnkNam");  //收款人开户行行名
			detailInfo.setPayeeBankName(toOpBnkNam);

		}

		Element acceptInfo = JDomUtils.getChildElement(hermesElement,"AcceptInfo");  //承兑人信息
		if(null != acceptInfo) {
			String acepNam = JDomUtils.getChildText(acceptInfo,"AcepNam");  //承兑人名称
			detailInfo.setAcceptorAccName(acepNam);
			String acepAccNo = JDomUtils.getChildText(acceptInfo,"AcepAccNo");  //承兑人帐号
			detailInfo.setAcceptorAccNo(acepAccNo);
			String acepOpBnk = JDomUtils.getChildText(acceptInfo,"AcepOpBnk");  //承兑人开户行行号
			detailInfo.setAcceptorCnapsCode(acepOpBnk);
			String acepOpBnkNam = JDomUtils.getChildText(acceptInfo,"AcepOpBnkNam");  //承兑人开户行行名
			detailInfo.setAcceptorBankName(acepOpBnkNam);
			String note = JDomUtils.getChildText(acceptInfo,"Note");  //备注
			detailInfo.setExplain(note);
		}

		// These type-specific rules run last, so they win over everything parsed above. For "03",
		// the local account fills the payee side, but only when the reply left the payee account
		// number empty.
		if ("03".equals(busCode)) {
			
			if(StringUtils.isEmpty(detailInfo.getPayeeAccNo())) {
				detailInfo.setPayeeAccNo(ancAcnt.getAccNo());
				detailInfo.setPayeeAccName(ancAcnt.getAccName());
				detailInfo.setPayeeCnapsCode(ancAcnt.getCnaps());
				detailInfo.setPayeeBankName(ancAcnt.getBankName());
			}

			// For both "03" and "02", the applicant account number and bank name are copied from
			// the drawer. If the reply had no DrawerInfo, they come from whatever the drawer
			// fields currently hold.
			detailInfo.setApplicantAcNo(detailInfo.getDrawerAccNo());
			detailInfo.setApplicantBankName(detailInfo.getDrawerBankName());
		}else if ("02".equals(busCode)) {
			
			// For "02", a non-null local account always replaces the acceptor fields that were
			// just parsed from AcceptInfo.
			if(null != ancAcnt) {
				detailInfo.setAcceptorAccNo(ancAcnt.getAccNo());
				detailInfo.setAcceptorAccName(ancAcnt.getAccName());
				detailInfo.setAcceptorBankName(ancAcnt.getBankName());
				detailInfo.setAcceptorCnapsCode(ancAcnt.getCnaps());
			}
			
			detailInfo.setApplicantAcNo(detailInfo.getDrawerAccNo());
			detailInfo.setApplicantBankName(detailInfo.getDrawerBankName());
		}
		// The list holds the single Detail built from this reply.
		detailList.add(detailInfo);
		return detailList;
    }
	
}
