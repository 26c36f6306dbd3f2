/*
 * Runs the information query end to end: NoteInfoPacker builds the request from the given notes, a
 * connection from ConnectionFactory sends it and reads the reply, and NoteInfoParser turns the
 * reply into a map. The returned map is whatever the parser produces, so it is empty when the bank
 * reports a non-success code.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.cancel.queryinfo;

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
import kd.ebg.note.common.model.NoteReceivableInfo;

public class QueryCancelInfoImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCancelInfoImpl.class);

    public Map<String, String> getinfo(List<NoteReceivableInfo> receivableInfos) {
        // The only normal exit returns from inside the inner try block, so the initial null is
        // never handed back to a caller.
        Map<String, String> map = null;
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            String rspStr = "";
            NoteInfoParser parse = new NoteInfoParser();
            String rqstStr = packer.packNoteInfoRequest(receivableInfos);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String encoding = RequestContextUtils.getCharset();
            factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
            //创建连接
            IConnection conn = factory.createExchangeConnection();
            // The connection is opened before either stream is taken; try-with-resources closes
            // the output and input streams when the method leaves them.
            conn.openConnection();
            try (OutputStream os = conn.getOutputStream()) {
                //发送请求报文
                IOUtils.sendFully(os, rqstStr);
                try (InputStream is = conn.getInputStream()) {
                    //获取到返回结果
                    rspStr = IOUtils.readFully(is);
                    map = parse.parserNoteInfoResponse(rspStr);
                    conn.closeConnection();
                    return map;
                }
            }
        } catch (Exception e) {
            // Any failure, whether from packing, the connection or parsing, and including the
            // service exceptions thrown by the packer, reaches the caller wrapped in a service
            // exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
