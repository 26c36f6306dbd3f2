/*
 * Checks with the bank how a submitted sign-in on a receivable note turned out, then updates that
 * note's payment state and note status. pack builds a query from three values of the note: its
 * bank serial number, a transaction type mapped from its operation code, and its drawer account.
 * doBizNoPage sends the query and passes the reply to parse. parse checks the response head, then
 * goes through the returned records and acts on those whose billNo equals the note's bill number.
 * Only the first note in the request is read or changed.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.signin;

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
import kd.ebg.note.banks.cmbc.dc.services.util.NoteStatusUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.banks.cmbc.dc.services.util.QueryPackerUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.StatusMap;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.bank.EBBankNoteReceivableResponse;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * Named by SigninNoteReceivableImpl.defaultQueryClass as the follow-up query for its submissions.
 */
public class QuerySigninNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

	private final EBGLogger logger = EBGLogger.getInstance().getLogger(QuerySigninNoteReceivableImpl.class);
    /**
     * Reads only the first note, and pageTag is not used. Its bank serial number is the insId that
     * SigninNoteReceivableImpl.parse stored. Operation code 03 gives type 13, 10 gives 5, 20 gives
     * 11 and 02 gives 3. Any other code leaves the type as the empty string.
     */
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> list = request.getNoteReceivableInfos();
        String transtype="";
        String code=list.get(0).getOperationCode();
        if("03".equals(code)) {
        	transtype="13";
        }
        else if("10".equals(code)) {//背书签收
        	transtype="5";
        }
        else if("20".equals(code)) {
        	transtype="11";
        }
        else if("02".equals(code)) {
        	transtype="3";
        }

        return QueryPackerUtil.packerQuery(list.get(0).getBankSerialNo(),transtype,list.get(0).getDrawerAccNo());
    }

    /**
     * A non-zero response code marks every note UNKNOWN with the bank's code and message, then
     * returns the list.
     */
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
    	List<NoteReceivableInfo> list = request.getNoteReceivableInfos();
    	NoteReceivableInfo info = list.get(0);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse bankResponse = Parser.parseResponse(root);
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return list;
        }else if(-1!= bankResponse.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QuerySigninNoteReceivableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
        	EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN,
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return list;
        }
        // Each Map child of xDataBody/List is one transaction record.
        Element xdatabody = root.getChild("xDataBody");
        Element dtlListElement = xdatabody.getChild("List");
        List<Element> dtllists = dtlListElement.getChildren("Map");
        // Records are matched on billNo against the note's bill number. If no record matches, the
        // note keeps its previous state. If several records match, each one overwrites the last,
        // so the last match wins.
        String oldrgctId = info.getBillNo();
        for(Element rs:dtllists) {
			String rgctId = rs.getChildText("rgctId");
        	String operStatus = rs.getChildText("operStatus");//操作状态 
			String billNo = rs.getChildText("billNo");
			String processResult = rs.getChildText("processResult");//处理结果描述
			if(oldrgctId.equals(billNo)) {
				// Statuses 11 and 13 give SUCCESS, 12 and 14 give FAIL, and 26 gives SUBMITED. For
				// each of these five, the note status is refreshed first from NoteStatusUtil,
				// converted through StatusMap. The bank's processResult text is appended to the
				// localized message through %s.
				if ("11".equals(operStatus)) {
					// The lookup uses the bank reference key and drawer account, the same values
					// the sign-in request sent as rgctId and appAcNo.
					String bsCode = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
		            info.setNoteStatus(StatusMap.getCode(bsCode));
		            logger.info("票据状态："+StatusMap.getCode(bsCode));
					
	                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, bankResponse.getResponseCode(), String.format(ResManager.loadKDString("签收成功%s", "QuerySigninNoteReceivableImpl_6", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
					
				} else if ("12".equals(operStatus)) {
					String bsCode = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
		            info.setNoteStatus(StatusMap.getCode(bsCode));
					EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL,
							bankResponse.getResponseCode(), String.format(ResManager.loadKDString("签收失败%s", "QuerySigninNoteReceivableImpl_7", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
				} else if ("14".equals(operStatus)) {
					String bsCode = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
		            info.setNoteStatus(StatusMap.getCode(bsCode));
					EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL,
							bankResponse.getResponseCode(), String.format(ResManager.loadKDString("拒签失败%s", "QuerySigninNoteReceivableImpl_8", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
				} else if ("13".equals(operStatus)) {
					String bsCode = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
		            info.setNoteStatus(StatusMap.getCode(bsCode));
					EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS,
							bankResponse.getResponseCode(), String.format(ResManager.loadKDString("拒签成功%s", "QuerySigninNoteReceivableImpl_9", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
				} else if ("26".equals(operStatus)) {
					String bsCode = new NoteStatusUtil().getinfo(info.getBankRefKey(), info.getDrawerAccNo());
		            info.setNoteStatus(StatusMap.getCode(bsCode));
					EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED,
							bankResponse.getResponseCode(), String.format(ResManager.loadKDString("回复提交银行%s", "QuerySigninNoteReceivableImpl_10", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
				} else {
					// No status lookup happens on this branch, so the note status keeps its old
					// value. The message is the response message followed directly by
					// processResult.
					EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN,
							bankResponse.getResponseCode(), bankResponse.getResponseMessage()+processResult);
				}
				// info is the object already held at index 0, so this set leaves the list pointing
				// to the same note.
				list.set(0, info);
			}
        }

        return list;
    }

    /**
     * One note per query, which matches parse reading only index 0.
     */
    public int getBatchSize() {
        return 1;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    /**
     * Accepts every note given to it.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return true;
    }

    /**
     * No paging is used; the whole exchange is one request and one reply.
     */
    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
    	return doBizNoPage(request);
    }
    
    /**
     * Content-Length is counted in bytes of the request charset, the same charset parse decodes
     * with, so multibyte characters are counted correctly. Failures before the output stream is
     * opened, such as in pack or openConnection, are rethrown as a service exception. Any
     * Throwable from the output stream onward, parse included, is recorded on EBContext as thrown
     * after send, and null is returned.
     */
    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest request) {
        try {
            String requestStr = pack(request, null);
            ConnectionFactory connectionFactory = getConnectionFactory();
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;
            connectionFactory.setHttpHeader("Content-Length", String.valueOf(length));
            connectionFactory.setUri(Packer.getURL());
            IConnection conn = getConnection(connectionFactory);
            openConnection(conn);
            try (OutputStream outputStream = getOutputStream(conn)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(conn)) {
                    String responseStr = recv(inputStream);
                    return new EBBankNoteReceivableResponse(parse(request, responseStr));
                }
            } catch (Throwable e) {
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
