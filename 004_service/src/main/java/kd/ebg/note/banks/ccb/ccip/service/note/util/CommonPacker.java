/*
 * Builds the Transaction_Header element placed at the top of each bank request. It fills fixed
 * codes, the current time and date, and the operator and customer number from the bank parameters
 * of the current context. It also adds the caller's sequence, trace ID and page jump, and the
 * local IP address. Every field goes through JDomExtUtils.addChildCDData, so an empty or null
 * value gives an empty element rather than no element.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.common.core.utils.JDomExtUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.utils.net.NetUtil;

import org.jdom2.Element;

/**
 * 公共报文头组装
 */
public class CommonPacker {
    /**
     * Short form for a first request: the trace ID is empty and the page jump is "1".
     */
    public static Element packCommonHeader(String sysTXCode, String sequence) {
        return packCommonHeader(sysTXCode, sequence, "", "1");
    }

    public static Element packCommonHeader(String sysTXCode, String sequence, String traceID, String nextPage) {
        IParameter parameter = EBContext.getContext().getParameter();
        Element root = new Element("Transaction_Header");
        JDomExtUtils.addChildCDData(root, "SYS_TX_CODE", sysTXCode); // 交易码
        JDomExtUtils.addChildCDData(root, "SYS_REQ_LEN", "1021");
        // Hours, minutes, seconds and milliseconds with no separators, so 14:05:09.123 becomes
        // "140509123".
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("HHmmssSSS");//小写的mm表示的是分钟
        try {
            JDomExtUtils.addChildCDData(root, "SYS_REQ_TIME", dateFormat.format(LocalDateTime.now()));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("格式化时间出错。", "CommonPacker_0", "ebg-note-banks-ccb-ccip", new Object[0]), e);
        }

        JDomExtUtils.addChildCDData(root, "SYS_TX_VRSN", "01");// 交易版本号
        JDomExtUtils.addChildCDData(root, "TXN_DT", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));// 交易日期
        JDomExtUtils.addChildCDData(root, "TXN_TM", LocalDateTime.now().format(DateTimeFormatter.ofPattern("HHmmss")));// 交易时间
        // Read from the bank parameters of the current context, so the context must be set up
        // before packing.
        String opNo = parameter.getBankParameter("cusopr");// 操作员
        JDomExtUtils.addChildCDData(root, "TXN_STFF_ID", opNo);// 操作员
        JDomExtUtils.addChildCDData(root, "MULTI_TENANCY_ID", "CN000");// 多租户ID
        JDomExtUtils.addChildCDData(root, "LNG_ID", "zh-cn");// 语言ID  "zh-cn"
        // The page size is fixed at 100 records, and callers only choose which page through
        // nextPage and traceID.
        JDomExtUtils.addChildCDData(root, "REC_IN_PAGE", "100");// 单页记录数
        JDomExtUtils.addChildCDData(root, "PAGE_JUMP", nextPage);// 分页跳转
        JDomExtUtils.addChildCDData(root, "STS_TRACE_ID", traceID);// 跟踪号
        String coustomerNo = parameter.getBankParameter("custid");// 客户编号
        JDomExtUtils.addChildCDData(root, "CHNL_CUST_NO", coustomerNo);// 渠道客户号
        JDomExtUtils.addChildCDData(root, "IttParty_Jrnl_No", sequence);// Itt Party Jrnl No.
        // The address is the local host as seen when the header is packed.
        String ip = NetUtil.getLocalhostStr();
        JDomExtUtils.addChildCDData(root, "Txn_Itt_IP_Adr", ip);// IP地址
        return root;
    }
}
