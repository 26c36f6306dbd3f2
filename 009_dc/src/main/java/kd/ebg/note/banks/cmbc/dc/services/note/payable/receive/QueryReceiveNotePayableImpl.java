/*
 * Queries the bank for the outcome of one presentation-for-receipt of a note and maps the reply
 * back onto the request's note records. doBiz hands off to doBizNoPage, which calls pack to build
 * the query from the first record, posts it over HTTP to the URL from Packer, reads the reply and
 * passes it to parse. parse sets the payment state on every record in the request list, but sets
 * the note status on the first record only. Only index 0 is ever read, which matches the batch
 * size of one.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.receive;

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

public class QueryReceiveNotePayableImpl extends AbstractQueryNotePayableImpl {
    /**
     * 日志工具
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReceiveNotePayableImpl.class);

    /**
     * 报文打包
     *
     * @param request 报文请求
     * @return 请求报文字符串
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        // Only the first record is used. Its bank serial number, which
        // ReceiveNotePayableImpl.parse stores from the bank's insId, is sent together with the
        // drawer account to identify the submission being queried.
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();
        return QueryPackerUtil.packerQuery(notePayableInfos.get(0).getBankSerialNo(), "2",
                notePayableInfos.get(0).getDrawerAccNo());
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();/*获取请求的票据信息*/
        NotePayableInfo info = infos.get(0);
        String encoding = RequestContextUtils.getCharset();/*获取配置的字符集*/
        Element root = JDomUtils.string2Root(responseStr, encoding);/* 响应报文转化为报文根节点root */
        BankResponse rsp = Parser.parseResponse(root);/* 获得响应代码和响应内容 */
        // A non-"0" code marks every record UNKNOWN with the bank's code and message rather than
        // FAIL. A "0" code whose message contains the localized no-related-records text is also
        // marked UNKNOWN, because there is no record to judge.
        if (!"0".equals(rsp.getResponseCode())) /* 反馈码不等于0 */ {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else if (-1 != rsp.getResponseMessage().indexOf(ResManager.loadKDString("没有相关的交易记录", "QueryReceiveNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]))) {
            // 没有相关的交易记录
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // Reached only with a "0" code and records present. The reply is expected to hold
            // xDataBody, then List, then Map elements.
            Element xdatabody = root.getChild("xDataBody");/*获取xDataBody节点*/
            Element dtlListElement = xdatabody.getChild("List");
            List<Element> dtlLists = dtlListElement.getChildren("Map");
            info.getBillNo();
            // Each Map entry is applied in turn to the same records, so when several entries come
            // back, the state from the last one is what remains. With no entries, the records keep
            // the state they already had.
            for (Element rs : dtlLists) {
                rs.getChildText("rgctId");
                String operStatus = rs.getChildText("operStatus");/* 处理状态 */
                rs.getChildText("billNo");
                String processResult = rs.getChildText("processResult");/* 处理结果 */
                // operStatus "4" gives SUCCESS with note status "030006", "3" gives SUBMITED with
                // "030001", and "2" or "5" give FAIL with "020006". Any unlisted value gives
                // UNKNOWN. In these cases processResult is appended directly to the bank message,
                // so message "OK" and result "done" give "OKdone".
                if ("4".equals(operStatus)) {
                    info.setNoteStatus("030006");
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUCCESS, rsp.getResponseCode(), rsp.getResponseMessage() +
                            processResult);
                } else if ("3".equals(operStatus)) {
                    info.setNoteStatus("030001");
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), rsp.getResponseMessage() +
                            processResult);
                } else if ("2".equals(operStatus) || "5".equals(operStatus)) {
                    info.setNoteStatus("020006");
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, rsp.getResponseCode(), rsp.getResponseMessage() +
                            processResult);
                } else if ("1".equals(operStatus)) {
                    // Status "1" keeps the note status unchanged and replaces the bank message
                    // with the localized in-process text, filled with processResult.
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, rsp.getResponseCode(), String.format(ResManager.loadKDString("处理中%s", "QueryReceiveNotePayableImpl_3", "ebg-note-banks-cmbc-dc", new Object[0]), processResult));
                } else {
                    EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage() +
                            processResult);
                }
            }
        }
        return infos;
    }


    /**
     * 每批处理笔数。
     */
    @Override
    public int getBatchSize() {
        // One record per batch, matching pack and parse, which read only index 0.
        return 1;
    }


    /**
     * 开发者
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
        return ResManager.loadKDString("提示收票同步", "QueryReceiveNotePayableImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]);
    }

    /**
     * 是否匹配当前参数
     *
     * @param notePayableInfo 参数
     * @return 是否匹配
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        // Accepts every record, so this implementation is never excluded by its parameters.
        return true;
    }

    /**
     * 执行业务方法
     *
     * @param request 业务参数
     * @return 业务响应
     */
    @Override
    public EBBankNotePayableResponse doBiz(BankNotePayableRequest request) {
        // No paging is used: doBizNoPage passes a null page tag to pack, which ignores it.
        return doBizNoPage(request);
    }

    public EBBankNotePayableResponse doBizNoPage(BankNotePayableRequest request) {
        request.getHeader().getBizSeqID();
        try {
            String requestStr = pack(request, null);//组装报文
            ConnectionFactory factory = getConnectionFactory();//获取连接工厂
            // Content-Length must be the byte count in the configured charset, not the character
            // count. For example, two Chinese characters have a String length of 2 but take 6
            // bytes in UTF-8, so String.length() would understate the body.
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;//设置http连接的Content-Length为最终报文长度

            factory.setHttpHeader("Content-Length", String.valueOf(length));
            factory.setUri(Packer.getURL());//设置http连接的url
            IConnection connection = getConnection(factory);
            // openConnection sits outside the inner try, so a failure to open goes to the outer
            // catch and is thrown as a service exception.
            openConnection(connection);
            // A Throwable from getting the streams, sending, receiving or parsing is caught and
            // stored on the EBContext as an after-send error. The method then returns null instead
            // of throwing.
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);//发送请求报文
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    return new EBBankNotePayableResponse(parse(request, responseStr));
                }
            } catch (Throwable t) {
                // 记录发送后出现的异常
                EBContext.getContext().setThrowableAfterSend(t);
            }
        } catch (Exception e) {
            // Exceptions from pack or from connection setup are wrapped by
            // EBExceiptionUtil.serviceException and rethrown.
            throw EBExceiptionUtil.serviceException(e);
        }
        return null;
    }
}
