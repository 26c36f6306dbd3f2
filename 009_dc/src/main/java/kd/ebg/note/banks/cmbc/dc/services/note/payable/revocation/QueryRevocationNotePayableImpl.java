/*
 * Checks the outcome of a submitted revocation. pack builds a query through QueryPackerUtil from
 * the first note's bank serial number, the type "4" and the drawer account. doBizNoPage sends the
 * query, logs both request and reply, and hands the reply to parse. The bank serial number is the
 * insId that RevocationNotePayableImpl.parse stored, so that submission must happen first. parse
 * maps each returned row's operStatus to a payment state for the notes.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.revocation;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.banks.cmbc.dc.services.util.QueryPackerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 撤票同步
 */
public class QueryRevocationNotePayableImpl extends AbstractQueryNotePayableImpl {

	private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRevocationNotePayableImpl.class);
	
	@Override
	public String pack(BankNotePayableRequest bankRequest, String nextPageContinue) {
		
		List<NotePayableInfo> infos = bankRequest.getNotePayableInfoList();
		// getBankSerialNo must already hold the insId from the revocation reply. Otherwise the
		// query has no key to search by.
		return QueryPackerUtil.packerQuery(infos.get(0).getBankSerialNo(), "4", infos.get(0).getDrawerAccNo());
	}

	@Override
	public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String responseEntity) {
		
		List<NotePayableInfo> notePayableInfos = bankNotePayableRequest.getNotePayableInfoList();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseEntity, encoding);
        BankResponse rsp = Parser.parseResponse(root);

        // Any reply code other than "0", including null, leaves the notes UNKNOWN with the bank's
        // code and message.
        if (!"0".equals(rsp.getResponseCode())) {				//交易失败
        	EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else if(-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录","QueryRevocationNotePayableImpl_0","ebg-note-banks-cmbc-dc",new Object[0])))		//没有相关的交易记录
        {
        	// A "0" code whose message contains the localised "no related transaction record" text
        	// is also UNKNOWN. The match depends on the bank's wording equalling the loaded
        	// resource string.
        	EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        }
        else													//交易成功
        {
        	Element xdatabody = root.getChild("xDataBody");
        	// Result rows are read as Map children under xDataBody/List.
        	Element dtlListElement = xdatabody.getChild("List");
        	List<Element> dtlLists = dtlListElement.getChildren("Map");

            String billno =  notePayableInfos.get(0).getBillNo();
        	// Each row sets the state of every note, so the last row wins. For example, rows with
        	// operStatus 9 and then 8 end as SUCCESS. An empty list leaves the states unchanged.
        	for(Element rs : dtlLists)
        	{
        		String rgctId = rs.getChildText("rgctId");
        		String operStatus = rs.getChildText("operStatus");
        		String bill = rs.getChildText("billNo");
        		String processResult = rs.getChildText("processResult");
        		//状态：8 交易成功，9 交易失败
        		if("8".equals(operStatus)){			//查询成功并且撤票成功（处理结果）
       			 // operStatus "8" sets the note status to "000002" (void) and SUCCESS.
       			 // processResult is appended to the message, and a missing one appears as the text
       			 // "null".
       			 notePayableInfos.get(0).setNoteStatus("000002"); //作废
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
        		}
            	else if("9".equals(operStatus)) //处理结果：交易失败
            	{
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
            	}
            	else					//处理结果：其他状态
            	{
            		// Any operStatus other than "8" or "9", including a missing one, is UNKNOWN,
            		// so the state stays open for a later query.
            		EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage() + processResult);
            	}
        	}
        }
        
        return notePayableInfos;
	}

	@Override
	public int getBatchSize() {
		return 1;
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
		return ResManager.loadKDString("撤票同步","QueryRevocationNotePayableImpl_1","ebg-note-banks-cmbc-dc",new Object[0]);
	}
	
	@Override
	public boolean match(NotePayableInfo notePayableInfo) {
		// This query implementation is never selected through match.
		return false;
	}
	
	@Override
	public EBBankNotePayableResponse doBiz(BankNotePayableRequest bankNotePayableRequest)
	{
		return doBizNoPage(bankNotePayableRequest);
	}
	
	public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest bankNotePayableRequest) {

		bankNotePayableRequest.getHeader().getBizSeqID();

        try {
            String requestStr = pack(bankNotePayableRequest, null);
            // The full request XML is written to the info log.
            logger.info("发送数据"+requestStr);
            ConnectionFactory factory = getConnectionFactory();
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
            factory.setHttpHeader("Content-Length",String.valueOf(length));
            factory.setUri(Packer.getURL());				//请求路径，通过方法获得
            IConnection connection = getConnection(factory);
            EBBankNotePayableResponse response = null;
            openConnection(connection);
            try {
                // The output stream is closed only after the reply has been read and parsed,
                // because the input-stream block sits inside it.
                try (OutputStream outputStream = getOutputStream(connection)) {
                    send(outputStream, requestStr);
                    try (InputStream inputStream = getInputStream(connection)) {
                        String responseStr = recv(inputStream);
                        logger.info("接收到数据"+responseStr);
                        response = new EBBankNotePayableResponse(parse(bankNotePayableRequest, responseStr));
                    }
                }
            } catch (Throwable throwable) {
                EBContext.getContext().setThrowableAfterSend(throwable);
                return null;
            }

            return response;
        } catch (Exception exc) {
            throw EBExceiptionUtil.serviceException(exc);
        }
	}

}
