/*
 * Runs one 6WH026 query round trip. NoteInfoPacker builds the request text, which is sent over an
 * exchange connection from the connection factory. NoteInfoParser turns the reply into a key/value
 * map. The content-type header, with the request context's charset, is set on the factory before
 * the connection is created.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.cancle.queryinfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryCancelInfoImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancelInfoImpl.class);

    public Map<String, String> getinfo(List<NotePayableInfo> notePayableInfos) {

        // Stays null only when an exception occurs, and in that case the method throws instead of
        // returning.
        Map<String, String> map = null;
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            String rspStr = "";
            NoteInfoParser parse = new NoteInfoParser();
            //组装报文
            String rqstStr = packer.packNoteInfoRequest(notePayableInfos);
            //获取连接
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String encoding = RequestContextUtils.getCharset();

            factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            // The response is read only after the full request has been written, inside the output
            // stream's try block, and both streams close on exit. Any failure, including an
            // unsupported operation code raised while packing, is rethrown as a service exception.
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, rqstStr);
                try (InputStream is = conn.getInputStream()) {
                    rspStr = IOUtils.readFully(is);
                    logger.info("接收到数据" + rspStr);
                    map = parse.parserNoteInfoResponse(rspStr);
                    //关闭连接
                    conn.closeConnection();
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return map;
    }
}
