/*
 * Queries the bank for the status of a discount that DiscountNoteReceivableImpl submitted, and
 * maps the answer onto the note. pack keys the query on the bank serial number that the submit
 * step stored, the code "7" and the drawer account. doBizNoPage sends the query, logs the request
 * and reply, and calls parse. parse walks the returned records and keeps those whose billNo equals
 * the note's bill number. For each matching record it turns operStatus into a payment state and,
 * for most statuses, first reloads the note status through NoteStatusUtil and StatusMap. A send or
 * receive failure is stored on EBContext and the method returns null instead of throwing.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.receivable.discount;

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
 *  电票票据贴现状态查询
 */
public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryDiscountNoteReceivableImpl.class);

    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        List<NoteReceivableInfo> list = bankNoteReceivableRequest.getNoteReceivableInfos();
        // Only the first note is queried; its bank serial number is the insId returned by the
        // discount submission.
        return QueryPackerUtil.packerQuery(list.get(0).getBankSerialNo(),"7",list.get(0).getDrawerAccNo());
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String s) {
        List<NoteReceivableInfo> list = bankNoteReceivableRequest.getNoteReceivableInfos();
        NoteReceivableInfo one = list.get(0);
        String charset = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(s, charset);
        BankResponse response = Parser.parseResponse(root);
        // A response code other than "0" marks every note UNKNOWN, with the bank's code and
        // message kept.
        if (!"0".equals(response.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        } else if (-1 != response.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage());
        } else {
            Element xdatabody = root.getChild("xDataBody");
            // Expects the structure xDataBody/List/Map; if either xDataBody or List is missing,
            // the following call throws a NullPointerException.
            Element dtlListElement = xdatabody.getChild("List");
            List<Element> dtlLists = dtlListElement.getChildren("Map");
            //旧的票据ID
            String oldrgctId=one.getBillNo();
            //遍历返回的列表
            for (Element rs: dtlLists) {
                String rgctid=rs.getChildText("rgctId");
                String operStatus=rs.getChildText("operStatus");
                String billNo=rs.getChildText("billNo");
                String processResult=rs.getChildText("processResult");
                //筛选与原票据号匹配的记录
                if(oldrgctId.equals(billNo)){
                    //1：排队中；2：已撤消（撤消成功）；3：处理中(提交成功）；4:签收成功（交易成功）；5：签收失败(交易失败）；6：人工干预(该交易是一笔非法交易，需要人工干预后才能进行后续处理）；7：兑付（贴现、支付）成功；8；兑付（贴现、支付）失败。
                    if("4".equals(operStatus)||"7".equals(operStatus)){
                        //同步状态更新
                        NoteStatusUtil noteStatusUtil=new NoteStatusUtil();
                        // Reloads the note's current status using the bank reference key and
                        // drawer account, then maps the returned status name to an internal code
                        // with StatusMap.
                        String ststusname=noteStatusUtil.getinfo(one.getBankRefKey(),one.getDrawerAccNo());
                        one.setNoteStatus(StatusMap.getCode(ststusname));
                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.SUCCESS, response.getResponseCode(), String.format(ResManager.loadKDString("签收成功%s", "QueryDiscountNoteReceivableImpl_4", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
                    }else if("5".equals(operStatus)||"8".equals(operStatus)){
                        //同步状态更新
                        NoteStatusUtil noteStatusUtil=new NoteStatusUtil();
                        String ststusname=noteStatusUtil.getinfo(one.getBankRefKey(),one.getDrawerAccNo());
                        one.setNoteStatus(StatusMap.getCode(ststusname));
                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.FAIL, response.getResponseCode(), String.format(ResManager.loadKDString("申请失败%s", "QueryDiscountNoteReceivableImpl_5", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));

                    }else if("1".equals(operStatus)||"3".equals(operStatus)
                    ){
                        //同步状态更新
                        NoteStatusUtil noteStatusUtil=new NoteStatusUtil();
                        String ststusname=noteStatusUtil.getinfo(one.getBankRefKey(),one.getDrawerAccNo());
                        one.setNoteStatus(StatusMap.getCode(ststusname));
                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.SUBMITED, response.getResponseCode(), String.format(ResManager.loadKDString("处理中%s", "QueryDiscountNoteReceivableImpl_6", "ebg-note-banks-cmbc-dc", new Object[0]),processResult));
                    }else{
                        // Any other status, including 2 (cancelled) and 6 (manual intervention),
                        // gives UNKNOWN without refreshing the note status; the message is the
                        // response message followed by processResult.
                        EBGNoteReceivableUtils.setPaymentState(list, PaymentState.UNKNOWN, response.getResponseCode(), response.getResponseMessage()+processResult);
                    }
                }
            }

        }
        return list;
    }

    @Override
    public int getBatchSize() {
        // One note per query, matching the single-element reads in pack and parse.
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
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public EBBankNoteReceivableResponse doBiz(BankNoteReceivableRequest request) {
        return doBizNoPage(request);
    }

    public EBBankNoteReceivableResponse doBizNoPage(BankNoteReceivableRequest bankNoteReceivableRequest) {
        try {
            String requestString = pack(bankNoteReceivableRequest, null);
            logger.info("发送数据"+requestString);
            ConnectionFactory factory = getConnectionFactory();
            // Content-Length counts encoded bytes in the request charset, so multibyte characters
            // are measured correctly.
            int length = requestString.getBytes(RequestContextUtils.getCharset()).length;
            factory.setHttpHeader("Content-Length", String.valueOf(length));
            factory.setUri(Packer.getURL());
            IConnection connection = getConnection(factory);
            openConnection(connection);
            try (OutputStream out = getOutputStream(connection)) {
                send(out, requestString);
                try (InputStream in = getInputStream(connection);) {
                    String responseData = recv(in);
                    logger.info("接收到数据"+responseData);
                    return new EBBankNoteReceivableResponse(parse(bankNoteReceivableRequest, responseData));
                }
            } catch (Throwable e) {
                // After the connection is open, any failure is stored on the request context and
                // the method returns null instead of a response.
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            // Failures in pack or in connection setup, before the inner try, are still thrown as
            // service exceptions.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
