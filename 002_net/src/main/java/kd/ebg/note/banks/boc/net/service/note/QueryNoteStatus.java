/*
 * Builds and interprets this bank's b2e0113 note-status query for a single payable or receivable
 * note. The two packer methods hold a LoginAccess from LoginAccessManager while they read its
 * token and write the XML head and a b2e0113-rq body. Both release it in finally, even when they
 * throw. The parser reads the reply and stops with UNKNOWN on a bank error. For each successful
 * record it fetches a 0114 message through NoteSendMsgHelper. When that message matches the note,
 * parseDifferentType maps its flag and the business type to a payment state and a note status.
 */
package kd.ebg.note.banks.boc.net.service.note;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.boc.net.service.BocNetUtils;
import kd.ebg.note.banks.boc.net.service.Packer;
import kd.ebg.note.banks.boc.net.service.login.LoginAccess;
import kd.ebg.note.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.note.banks.boc.net.service.note.util.NoteSendMsgHelper;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryNoteStatus {
	
	
	/**
	 * Packs a query for notePayables.get(0) only. More than one note throws a service exception,
	 * and an empty list fails at get(0) with IndexOutOfBoundsException. In both cases the finally
	 * block still releases the lock.
	 */
	public String queryNotePayableStatusPacker(List<NotePayableInfo> notePayables,String busiCode,String accno) {
		// The token used in the head comes from this lock, and every exit from the try block
		// reaches unavailableRelease().
		LoginAccess la = LoginAccessManager.searchLock();
		try {
			String token =la.getToken();
			
			Element root = BocNetUtils.createRoot();
	        
			Element head = JDomUtils.addChild(root, "head");
	        // termid, custid and cusopr are read from the bank parameters of the current request
	        // context, and trnid comes from Packer.getTrnid().
	        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
	        JDomUtils.addChild(head, "trnid", Packer.getTrnid());
	        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
	        JDomUtils.addChild(head,"cusopr",RequestContextUtils.getBankParameterValue("cusopr"));
	        JDomUtils.addChild(head, "trncod", "b2e0113"); //交易码
	        JDomUtils.addChild(head, "token", token);
	        
	        Element trans = JDomUtils.addChild(root, "trans");
	        
	        Element trn = JDomUtils.addChild(trans, "trn-b2e0113-rq");
	        // The size check runs after the head is built, so when it throws, the partly built
	        // document is simply discarded.
	        if(notePayables.size() > 1) {
				throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求最多为1笔","QueryNoteStatus_0","ebg-note-banks-boc-net",new Object[0]));
			}
	        	Element rq = JDomUtils.addChild(trn, "b2e0113-rq");
	        	// Only account, draft number, draft type and transtype carry values. The bank
	        	// number, the three name filters and the date, due-date and amount scopes are sent
	        	// as empty elements.
	        	JDomUtils.addChild(rq, "ibknum", "");
	        	JDomUtils.addChild(rq, "actacn", accno);
	        	JDomUtils.addChild(rq, "draftno", notePayables.get(0).getBillNo());
	        	JDomUtils.addChild(rq, "draweename", "");
	        	JDomUtils.addChild(rq, "acceptorname", "");
	        	JDomUtils.addChild(rq, "toname", "");
	        	JDomUtils.addChild(rq, "drafttype", notePayables.get(0).getDraftType());
	        	// busiCode is passed through unchanged as transtype, so the caller decides which
	        	// business the status is queried for.
	        	JDomUtils.addChild(rq, "transtype", busiCode);
	        	Element datescope = JDomUtils.addChild(rq, "datescope");
	        		JDomUtils.addChild(datescope, "from", "");
	        		JDomUtils.addChild(datescope, "to", "");
	        	Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
	        		JDomUtils.addChild(duedatescope, "from", "");
	        		JDomUtils.addChild(duedatescope, "to", "");
	        	Element amountscope = JDomUtils.addChild(rq, "amountscope");
	        		JDomUtils.addChild(amountscope, "from", "");
	        		JDomUtils.addChild(amountscope, "to", "");
	        	// begnum and recnum are fixed at "1" and "50" on every call.
	        	JDomUtils.addChild(rq, "begnum", "1");
	        	JDomUtils.addChild(rq, "recnum", "50");

	        // The document is serialized with the request context's charset, the same charset the
	        // parser uses to decode replies.
	        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
	} finally {
		la.unavailableRelease();
	}
	
	}
	
	
	/**
	 * Same layout as queryNotePayableStatusPacker, filled from the first receivable note. The only
	 * difference is the resource key of the more-than-one error (QueryNoteStatus_1).
	 */
	public String queryNoteReceivableStatusPacker(List<NoteReceivableInfo> noteReceivables,String busiCode,String accno) {
		LoginAccess la = LoginAccessManager.searchLock();
		try {
			String token =la.getToken();
			
			Element root = BocNetUtils.createRoot();
	        
			Element head = JDomUtils.addChild(root, "head");
	        JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
	        JDomUtils.addChild(head, "trnid", Packer.getTrnid());
	        JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
	        JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
	        JDomUtils.addChild(head, "trncod", "b2e0113"); //交易码
	        JDomUtils.addChild(head, "token", token);
	        
	        Element trans = JDomUtils.addChild(root, "trans");
	        
	        Element trn = JDomUtils.addChild(trans, "trn-b2e0113-rq");
	        if (noteReceivables.size() > 1) {
	        	throw EBExceiptionUtil.serviceException(ResManager.loadKDString("单次请求最多为1笔","QueryNoteStatus_1","ebg-note-banks-boc-net",new Object[0]));
			}
        	Element rq = JDomUtils.addChild(trn, "b2e0113-rq");
        	JDomUtils.addChild(rq, "ibknum", "");
        	JDomUtils.addChild(rq, "actacn", accno);
        	JDomUtils.addChild(rq, "draftno", noteReceivables.get(0).getBillNo());
        	JDomUtils.addChild(rq, "draweename", "");
        	JDomUtils.addChild(rq, "acceptorname", "");
        	JDomUtils.addChild(rq, "toname", "");
        	JDomUtils.addChild(rq, "drafttype", noteReceivables.get(0).getDraftType());
        	JDomUtils.addChild(rq, "transtype", busiCode);
        	Element datescope = JDomUtils.addChild(rq, "datescope");
        		JDomUtils.addChild(datescope, "from", "");
        		JDomUtils.addChild(datescope, "to", "");
        	Element duedatescope = JDomUtils.addChild(rq, "duedatescope");
        		JDomUtils.addChild(duedatescope, "from", "");
        		JDomUtils.addChild(duedatescope, "to", "");
        	Element amountscope = JDomUtils.addChild(rq, "amountscope");
        		JDomUtils.addChild(amountscope, "from", "");
        		JDomUtils.addChild(amountscope, "to", "");
        	JDomUtils.addChild(rq, "begnum", "1");
        	JDomUtils.addChild(rq, "recnum", "50");

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
	} finally {
		la.unavailableRelease();
	}
	}
	
	

	/**
	 * Applies a b2e0113 reply to notceInfos. Each state change passes the whole list to
	 * EBGNoteReceivableUtils.setPaymentState. Drawer account and sequence are read from the first
	 * element only, and note status is written to the first element only.
	 */
	public void queryNodeReceivableStatusParser(List<NoteReceivableInfo> notceInfos, String rspStr,
			String transtype, String type) {
		
		Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
		Element trans = root.getChild("trans");
		Element trn = trans.getChild("trn-b2e0113-rs");
        // With no trn-b2e0113-rs element, the bank has answered with trn-b2eerror-rs. Its rspcod
        // and rspmsg are recorded with state UNKNOWN, and parsing ends.
        if(trn == null){
            // 网银返回异常报文
            Element b2eerror = trans.getChild("trn-b2eerror-rs");
            Element status = b2eerror.getChild("status");
            String rspcod = status.getChildTextTrim("rspcod");
            String rspmsg = status.getChildTextTrim("rspmsg");
            EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
            return;
        }

        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // The outer rspcod goes to checkTokenValid before the B001 test, so the token check sees
        // every non-error reply code, including failing ones.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Any outer code other than B001 marks the notes UNKNOWN with the bank's code and message.
        // Only B001 lets record processing continue.
        if (!"B001".equals(rspcod)){
        	EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.UNKNOWN, rspcod, rspmsg);
        	return;
        }

        // This is a raw List, so each entry is cast to Element. With zero records the loop does
        // nothing, and the states stay as they were.
        List list  = trn.getChildren("b2e0113-rs");
        int size = list.size() ;

        for(int i = 0; i< size; i ++) {
        	Element rs = (Element) list.get(i);
        	// Only the first status child of each record is read; any further status elements are
        	// ignored.
        	List<Element> statusAll =  rs.getChildren("status");
        	Element status01 = statusAll.get(0);
        	String anotherRspcod  = status01.getChildTextTrim("rspcod");
        	String anotherRspmsg  = status01.getChildTextTrim("rspmsg");
        	// A failing record sets UNKNOWN but the loop goes on, so a later record can overwrite
        	// the state set here, and vice versa.
        	if(!"B001".equals(anotherRspcod)) {
        		EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState. UNKNOWN, anotherRspcod, anotherRspmsg);
        	}else{
        		// The record's msgseq drives a separate 0114 exchange for the first note's drawer
        		// account. parseMsgForRev then compares that reply with the first note's sequence
        		// and the business type to produce bacflg.
        		String msgseq = rs.getChildTextTrim("msgseq");
           		String msg = new NoteSendMsgHelper().sendAndRecvMsg0114(msgseq,transtype,notceInfos.get(0).getDrawerAccNo());
           		String bacflg = new NoteSendMsgHelper().parseMsgForRev(msg,notceInfos.get(0).getSequence(),type);
           		// Any bacflg other than the literal "noMatch", including an empty one, is handed
           		// to parseDifferentType; "noMatch" leaves the record without effect.
           		if (!"noMatch".equals(bacflg)) {
           			//与单据匹配上了
           			parseDifferentType(notceInfos, type, bacflg, anotherRspcod);}
           		}
        	}
        }
	
	
	/**
	 * type selects one of four businesses and bacflg selects the outcome. Empty sets UNKNOWN with
	 * a pending message, SU00 sets SUCCESS, and SU01 sets FAIL with note status "". Any other flag
	 * or type throws. For example, type "note_discount" with bacflg "SU00" sets SUCCESS with the
	 * localized discount message and note status "110106" on the first note.
	 */
	public void parseDifferentType(List<NoteReceivableInfo> notceInfos, String type, String bacflg, String anotherRspcod) {
		if("note_endorse".equals(type)) {
    		// The empty test comes first, so the equals calls below run only when
    		// StringUtils.isEmpty reports false.
    		if(StringUtils.isEmpty(bacflg)){
    			//状态为待签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.UNKNOWN, anotherRspcod, ResManager.loadKDString("背书待签收","QueryNoteStatus_2","ebg-note-banks-boc-net",new Object[0]) );
    			// Endorsement pending writes note status "100001"; the SU00 branch below writes
    			// "100006".
    			notceInfos.get(0).setNoteStatus("100001");
    			
    		}else if (bacflg.equals("SU00")) {
    			String m = ResManager.loadKDString("背书已签收","QueryNoteStatus_3","ebg-note-banks-boc-net",new Object[0]);
    			//状态为已签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState. SUCCESS, anotherRspcod,m );
    			notceInfos.get(0).setNoteStatus("100006");
    			
    		} else if (bacflg.equals("SU01")) {
    			//状态为签收拒绝
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.FAIL, anotherRspcod,ResManager.loadKDString("背书对方拒绝","QueryNoteStatus_4","ebg-note-banks-boc-net",new Object[0]) );
    			notceInfos.get(0).setNoteStatus("");
    			
    		}else {
    			// An unrecognized flag throws instead of leaving the state untouched. The same
    			// resource key, QueryNoteStatus_5, is used for this case in all four business
    			// branches.
    			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("0113接口银行返回未知的接受类型","QueryNoteStatus_5","ebg-note-banks-boc-net",new Object[0]));
    			}
		}else if ("note_discount".equals(type)) {
    		if(StringUtils.isEmpty(bacflg)){
    			//状态为待签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.UNKNOWN, anotherRspcod, ResManager.loadKDString("贴现待签收","QueryNoteStatus_6","ebg-note-banks-boc-net",new Object[0]) );
    			// Discount pending writes "110101"; the SU00 branch below writes "110106".
    			notceInfos.get(0).setNoteStatus("110101");
    		}else if (bacflg.equals("SU00")) {
    			//状态为已签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState. SUCCESS, anotherRspcod,ResManager.loadKDString("买断式贴现已签收","QueryNoteStatus_7","ebg-note-banks-boc-net",new Object[0]) );
    			notceInfos.get(0).setNoteStatus("110106");
    			
    		} else if (bacflg.equals("SU01")) {
    			//状态为签收拒绝
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.FAIL, anotherRspcod,ResManager.loadKDString("贴现拒绝","QueryNoteStatus_8","ebg-note-banks-boc-net",new Object[0]) );
    			notceInfos.get(0).setNoteStatus("");
    			
    		}else {
    			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("0113接口银行返回未知的接受类型","QueryNoteStatus_5","ebg-note-banks-boc-net",new Object[0]));
    			}
    		
		}else if ("present_payment".equals(type)) {
			if(StringUtils.isEmpty(bacflg)){
    			//状态为待签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.UNKNOWN, anotherRspcod, ResManager.loadKDString("提示付款待签收","QueryNoteStatus_9","ebg-note-banks-boc-net",new Object[0]) );
    			notceInfos.get(0).setNoteStatus("200001");
    		}else if (bacflg.equals("SU00")) {
    			//状态为已签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState. SUCCESS, anotherRspcod,ResManager.loadKDString("票据已结清","QueryNoteStatus_10","ebg-note-banks-boc-net",new Object[0]) );
    			// Presentment success writes note status "000000", while its pending branch above
    			// writes "200001".
    			notceInfos.get(0).setNoteStatus("000000");
    			
    		} else if (bacflg.equals("SU01")) {
    			//状态为签收拒绝
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.FAIL, anotherRspcod,ResManager.loadKDString("提示付款拒绝","QueryNoteStatus_11","ebg-note-banks-boc-net",new Object[0]) );
    			notceInfos.get(0).setNoteStatus("");
    			
    		}else {
    			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("0113接口银行返回未知的接受类型","QueryNoteStatus_5","ebg-note-banks-boc-net",new Object[0]));
    			}
    		
		}else if (type.equals("note_pledge")) {
			if(StringUtils.isEmpty(bacflg)){
    			//状态为待签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.UNKNOWN, anotherRspcod, ResManager.loadKDString("质押待签收","QueryNoteStatus_12","ebg-note-banks-boc-net",new Object[0]) );
    			// Pledge pending writes "180001"; the SU00 branch below writes "180006".
    			notceInfos.get(0).setNoteStatus("180001");
    		}else if (bacflg.equals("SU00")) {
    			//状态为已签收
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState. SUCCESS, anotherRspcod,ResManager.loadKDString("质押已签收","QueryNoteStatus_13","ebg-note-banks-boc-net",new Object[0]) );
    			notceInfos.get(0).setNoteStatus("180006");
    			
    		} else if (bacflg.equals("SU01")) {
    			//状态为签收拒绝
    			EBGNoteReceivableUtils.setPaymentState(notceInfos, PaymentState.FAIL, anotherRspcod,ResManager.loadKDString("质押拒绝","QueryNoteStatus_14","ebg-note-banks-boc-net",new Object[0]) );
    			notceInfos.get(0).setNoteStatus("");
    			
    		}else {
    			throw EBExceiptionUtil.serviceException(ResManager.loadKDString("0113接口银行返回未知的接受类型","QueryNoteStatus_5","ebg-note-banks-boc-net",new Object[0]));
    			}
    		
		}else {
    		// A type other than note_endorse, note_discount, present_payment or note_pledge throws
    		// without setting any state, whatever bacflg holds.
    		throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂未实现该业务，请联系管理员。","QueryNoteStatus_15","ebg-note-banks-boc-net",new Object[0]));
		}
      
		
		
	}
}
