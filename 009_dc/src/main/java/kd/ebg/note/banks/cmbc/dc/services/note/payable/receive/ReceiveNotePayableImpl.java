/*
 * Submits a presentation-for-receipt request for one note and records the bank's acknowledgement.
 * pack first gets the note's rgctId from NoteCancelUtil's QryPresentableDraft lookup for the
 * drawer account, then builds an Issuance message; doBizNoPage sends it over HTTP and parse reads
 * the reply. A successful reply only marks the records SUBMITED and stores the returned insId as
 * the bank serial number. QueryReceiveNotePayableImpl, named by defaultQueryClass, later sends
 * that serial number to fetch the final result.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.payable.receive;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.NoteCancelUtil;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.banks.cmbc.dc.services.util.Parser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.bank.EBBankNotePayableResponse;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {
    /**
     * 日志工具
     */
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);

    /**
     * 每批处理笔数，单笔处理，pack中只取第一条。
     */
    @Override
    public int getBatchSize() {
        // One record per batch, matching pack and parse, which read only index 0.
        return 1;
    }

    /**
     * 对应的查询类
     *
     * @return 查询实现类
     */
    @Override
    public java.lang.Class<? extends IQueryNotePayable> defaultQueryClass() {
        // The pack method of this query class sends the bank serial number that parse here stores
        // on the first record.
        return QueryReceiveNotePayableImpl.class;
    }

    /**
     * 报文打包
     *
     * @param request 报文请求
     * @return 请求报文字符串
     */
    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();/* 请求参数 */
        NotePayableInfo info = notePayableInfos.get(0);/* 取第一条对象 */
        NoteCancelUtil query = new NoteCancelUtil();/* 票据查询工具类 */
        // The returned map is looked up by the note's bill number. The value found is cast to
        // String and used as the rgctId in the request body.
        Map map = query.getinfo("QryPresentableDraft", info.getDrawerAccNo());
        String billno = (String) map.get(info.getBillNo());/* 根据票号获取对应的rgctId */
        // If the bill number is absent from the map or maps to an empty value, a service exception
        // is thrown here, before any connection is made, so no Issuance request goes out for that
        // note.
        if (StringUtils.isEmpty(billno)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回该票据无法提示收票，请确认票据状态", "ReceiveNotePayableImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]));
        }
        // The body carries the record's bank batch sequence id as insId, the drawer account as
        // appAcNo, the looked-up rgctId, and the explanation as remark. It is serialized in the
        // configured charset.
        Element root = Packer.createMessageWithHead("Issuance");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "insId", info.getBankBatchSeqId());/* 流水号 */
        JDomUtils.addChild(xdataBody, "appAcNo", info.getDrawerAccNo());/* 账号 */
        JDomUtils.addChild(xdataBody, "rgctId", billno);/* 票据rgctId */
        JDomUtils.addChild(xdataBody, "remark", info.getExplanation());/* 备注 */
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /**
     * 报文解析
     *
     * @param request     请求参数
     * @param responseStr 响应报文字符串
     * @return 票据信息列表
     */
    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();/*获取请求的票据信息*/
        String encoding = RequestContextUtils.getCharset();/*获取配置的字符集*/
        Element root = JDomUtils.string2Root(responseStr, encoding);/*响应报文转化为报文根节点root*/
        BankResponse rsp = Parser.parseResponse(root);/*获取响应代码和响应内容*/
        // A non-"0" code marks every record UNKNOWN rather than FAIL, keeping the bank's code and
        // message.
        if (!"0".equals(rsp.getResponseCode())) /*反馈码不等于0 */ {
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element xdatabody = root.getChild("xDataBody");/*获取xDataBody节点*/
            String insId = xdatabody.getChildText("insId");/*获取流水号的内容*/
            // The insId from the reply overwrites the first record's bank serial number. The query
            // class packs this value as its lookup key.
            notePayableInfos.get(0).setBankSerialNo(insId);/*更改第一条流水号的内容*/
            // SUBMITED only means the bank accepted the request. The final outcome is set later by
            // the query class.
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("提交银行成功", "ReceiveNotePayableImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]));

        }
        return notePayableInfos;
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
        return ResManager.loadKDString("提示收票", "ReceiveNotePayableImpl_2", "ebg-note-banks-cmbc-dc", new Object[0]);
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

    @Override
    public long getBankInterval() {
        return 0;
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
        try {
            String requestStr = pack(request, null);//组装报文
            ConnectionFactory factory = getConnectionFactory();//获取连接工厂
            // Content-Length is the byte count in the configured charset. For example, two Chinese
            // characters in the remark add 6 bytes in UTF-8 but only 2 to String.length().
            int length = requestStr.getBytes(RequestContextUtils.getCharset()).length;//设置http连接的Content-Length为最终报文长度

            factory.setHttpHeader("Content-Length", String.valueOf(length));
            factory.setUri(Packer.getURL());//设置http连接的url
            IConnection connection = getConnection(factory);
            openConnection(connection);
            // A Throwable from getting the streams, sending, receiving or parsing is stored on the
            // EBContext as an after-send error, and the method returns null instead of throwing.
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
            // The missing-rgctId exception from pack and any connection-setup failure arrive here
            // and are wrapped as a service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
        return null;
    }

}
