/*
 * Queries the bank for one note by its note number and maps the reply onto a note detail record.
 * fitchNoteDetails runs three steps in order: pack builds the request XML from the request body
 * and account, doBussiness sends it, and parseNoteInfoDetail reads the reply. The Detail passed in
 * is filled in place, so values the reply does not carry stay as they were. A "no records" reply
 * gives an empty list. Any other reply whose code is not "0000" raises a service exception. A
 * successful reply gives a list holding that one Detail.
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
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequestBody;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 按票据号查询票据信息
 */
public class NoteInfoImpl extends AbstractNoteDetailImpl {
	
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
	 * Always packs with an empty page tag. Because "" is not "0", pack writes a ContLast element
	 * whose text is the empty string. The caller's detailBank is the object that gets filled and
	 * returned.
	 */
	public List<Detail> fitchNoteDetails(BankNoteDetailRequest reqData, BankAcnt ancAcnt, Detail detailBank) {
		String packData = pack(reqData, ancAcnt, "");
		String rsp = doBussiness(packData);
		return parseNoteInfoDetail(reqData, rsp, ancAcnt, detailBank);
	}
	
	/**
	 * Writes the query fields BillTyp, IdNb and BillSta directly under the header element, not
	 * under an EBInfo child. The note number is required and is checked before anything is sent.
	 */
	public String pack(BankNoteDetailRequest rqstData, BankAcnt ancAcnt, String sNextPageTag) {

		Element rootElement = ABC_DC_Packer.createABCRoot4New("CQRT14");
		Element hermesElement = CommNotePacker.packNoteHeader(rootElement, "1017");
		BankNoteDetailRequestBody bankBody = rqstData.getBody();

		CommNotePacker.packCmpElement(rootElement, ancAcnt);

		JDomUtils.addChild(hermesElement, "BillTyp", bankBody.getDraftType());
		// The throw comes after BillTyp has been added, but the half-built tree is simply dropped,
		// so no request goes out without a note number.
		if (StringUtils.isEmpty(bankBody.getNoteNo())) {
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("缺少票据号查询查询条件","NoteInfoImpl_0", "ebg-note-banks-abc-dc", new Object[0]));
		}
		JDomUtils.addChild(hermesElement, "IdNb", bankBody.getNoteNo());
		JDomUtils.addChild(hermesElement, "BillSta", bankBody.getNoteStatus());

		Element cmeElement = JDomUtils.addChild(rootElement, "Cme");
		// A tag of "0" produces an empty ContLast element. Any other tag, including null or "", is
		// passed to addChild as the element's text.
		if("0".equals(sNextPageTag)) {
			JDomUtils.addChild(cmeElement, "ContLast");
		} else {
			JDomUtils.addChild(cmeElement, "ContLast", sNextPageTag);
		}

		return ABC_DC_Packer.covert2ABCMessage(rootElement);

	}
	
	 /**
	  * Returns either an empty list or a single-element list. detailInfo may be null, in which
	  * case a fresh Detail is created. Otherwise its fields are overwritten one by one as the
	  * reply provides them.
	  */
	 public List<Detail> parseNoteInfoDetail(BankNoteDetailRequest rqst, String rspStr, BankAcnt ancAcnt, Detail detailInfo) {
    	List<Detail> detailList = new ArrayList<Detail>();
    	 
    	Element root =  ABC_DC_Parser.parseString2Root(rspStr);
    	BankResponse rsp = ABC_DC_Parser.parseHeader(root);
		String RespInfo = root.getChildTextTrim("RespInfo");
		// The RespInfo text is compared before the response code. A "no records" message therefore
		// returns an empty list whatever the code is, instead of being reported as a failure.
		if (ResManager.loadKDString("无满足条件的记录","NoteInfoImpl_1", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)  //无记录 直接返回空即可
				|| ResManager.loadKDString("查询无数据","NoteInfoImpl_2", "ebg-note-banks-abc-dc", new Object[0]).equals(RespInfo)) {
			
    		return detailList;
    	}
		// Any code other than "0000" ends the parse, with the bank's message placed into the
		// localized error text.
		if(!"0000".equals(rsp.getResponseCode())) {
			String errorMsg = String.format(ResManager.loadKDString("农行明细查询失败 ,银行返回 :%s","NoteInfoImpl_4", "ebg-note-banks-abc-dc", new Object[0]),rsp.getResponseMessage());
			throw EBExceiptionUtil.serviceException(errorMsg);
		}
    	// Only now is a Detail created if none was passed in, so the early returns above never
    	// allocate one.
    	if(null == detailInfo) {
    		detailInfo = new Detail();
    	}
		Element hermesElement = JDomUtils.getChildElement(root,"Hermes");
		Element ebinfo = JDomUtils.getChildElement(hermesElement,"EBInfo");

		String billStatus= JDomUtils.getChildText(ebinfo,"BillSta");
		detailInfo.setNoteStatus(billStatus);			//票据状态

		String noteNo = JDomUtils.getChildText(ebinfo,"IdNb");

		String billAmt = JDomUtils.getChildText(ebinfo,"BillAmt");//票据金额
		// A missing or empty BillAmt is stored as "0", so the amount is never empty after a
		// successful parse.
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

		// Dates are stored with every hyphen removed, so a hyphenated date becomes a digits-only
		// string of the same digits.
		detailInfo.setIssueDate(issDat.replaceAll("-",""));
		detailInfo.setDueDate(dueDat.replaceAll("-",""));

		// Each party block is optional. When a block is absent, the matching Detail fields keep
		// whatever value they already had.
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

		// The acceptor block is looked up under the tag name "AccepteInfor".
		Element acceptInfo = JDomUtils.getChildElement(hermesElement,"AccepteInfor");  //承兑人信息
		if(null != acceptInfo) {
			String acepNam = JDomUtils.getChildText(acceptInfo,"AcepNam");  //承兑人名称
			detailInfo.setAcceptorAccName(acepNam);
			String acepAccNo = JDomUtils.getChildText(acceptInfo,"AcepAccNo");  //承兑人帐号
			detailInfo.setAcceptorAccNo(acepAccNo);
			String acepOpBnk = JDomUtils.getChildText(acceptInfo,"AcepOpBnk");  //承兑人开户行行号
			detailInfo.setAcceptorCnapsCode(acepOpBnk);
			String acepOpBnkNam = JDomUtils.getChildText(acceptInfo,"AcepOpBnkNam");  //承兑人开户行行名
			detailInfo.setAcceptorBankName(acepOpBnkNam);
		}

		Element billInfo = JDomUtils.getChildElement(hermesElement,"BillInfo");  //票据信息
		if(null != billInfo) {
			String  duePayTyp = JDomUtils.getChildText(billInfo,"DuePayTyp");  //付款类型
			String  invoiceNo = JDomUtils.getChildText(billInfo,"InvoiceNo");  //发票号 /合同号
		}
		// The same Detail instance that was passed in (or created above) is returned as the list's
		// only element.
		detailList.add(detailInfo);
		return detailList;
    }
	
}
