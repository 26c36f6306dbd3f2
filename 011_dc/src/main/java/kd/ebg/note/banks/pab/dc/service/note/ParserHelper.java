/*
 * Splits a bank response into header and body. It re-encodes the response with the request-context
 * charset and walks the same fixed widths that PackerHelper writes. The return code and
 * description are copied onto the BankResponse, and the continuation flag and body text are
 * returned in a PageUtil.
 */
package kd.ebg.note.banks.pab.dc.service.note;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.note.banks.pab.dc.service.note.util.BytesReaderHelper;
import kd.ebg.note.banks.pab.dc.service.note.util.PageUtil;

public class ParserHelper {
    public static PageUtil parseResponse(String rspStr, BankResponse rsp) {
        String encoding = RequestContextUtils.getCharset();
        byte[] recieveBytes = EncodingUtil.encode(rspStr, encoding);
        PageUtil pageUtil = new PageUtil();
        BytesReaderHelper reader = new BytesReaderHelper(recieveBytes, RequestContextUtils.getCharset());
        try {
            // Every read consumes the next width in sequence, so unused fields must still be read
            // to keep later offsets right. The twenty widths total 222.
            reader.read(6);
            reader.read(2);
            reader.read(2);
            reader.read(20);
            String xmlLenth = reader.read(ResManager.loadKDString("接收报文长度","ParserHelper_0","ebg-note-banks-pab-dc",new Object[0]), 10);
            reader.read(ResManager.loadKDString("交易码","ParserHelper_1","ebg-note-banks-pab-dc",new Object[0]), 6);
            reader.read(5);
            reader.read(2);
            reader.read(8);
            reader.read(6);
            reader.read(20);
            String transCode = reader.read(ResManager.loadKDString("返回码","ParserHelper_2","ebg-note-banks-pab-dc",new Object[0]),  6);
            String transMsg = reader.read(ResManager.loadKDString("返回描述","ParserHelper_3","ebg-note-banks-pab-dc",new Object[0]),100);
            String morePackageStr = reader.read(ResManager.loadKDString("后续包标志","ParserHelper_4","ebg-note-banks-pab-dc",new Object[0]), 1);
            reader.read(ResManager.loadKDString("请求次数","ParserHelper_5","ebg-note-banks-pab-dc",new Object[0]), 3);
            reader.read(1);
            reader.read(1);
            reader.read(12);
            reader.read(10);
            reader.read(1);

            rsp.setResponseCode(transCode);
            rsp.setResponseMessage(transMsg);

            // Only an exact "1" means more pages. Anything else, including a blank flag, means
            // none.
            if ("1".equals(morePackageStr)) {
                pageUtil.setMorePage(true);
            } else {
                pageUtil.setMorePage(false);
            }
            // Non-numeric length text makes parseInt throw NumberFormatException. The finally
            // block still closes the reader in that case.
            int xmlLen = Integer.parseInt(xmlLenth);
            String xmlStr = reader.read(xmlLen);
            pageUtil.setXmlStr(xmlStr);
        } finally {
            reader.close();
        }
        return pageUtil;
    }
}
