/*
 * Sends a file path to the bank: NoteInfoPacker builds the request, ConnectionFactory supplies an
 * exchange connection, and NoteInfoParser extracts SEND_FILE from the reply. Any failure along the
 * way becomes a localized upload service exception.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;

public class UploadFileImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(UploadFileImpl.class);

    /**
     * Returns the SEND_FILE value of a successful reply; a reply with another response code yields
     * an empty string, while I/O or parse failures throw.
     */
    public String getinfo(String path) {
        String result="";
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            String rspStr = "";
            NoteInfoParser parse = new NoteInfoParser();
            String rqstStr = packer.packNoteInfoRequest(path);
            logger.info("上传文件绝对路径为："+path);
            ConnectionFactory factory = ConnectionFactory
                    .getInstanceAutoInit();
            // The charset taken from the request context is declared in the content-type header
            // sent with the request.
            String encoding = RequestContextUtils.getCharset();//从RequestContext中取字符集
            factory.setHttpHeader("content-type",
                "text/xml; charset=" + encoding);
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try (OutputStream os = conn.getOutputStream()) {
                logger.info("发送数据"+rqstStr);
                // The request is written fully before the input stream is opened, and the reply is
                // read whole and logged before it is parsed.
                IOUtils.sendFully(os, rqstStr);
                try (InputStream is = conn.getInputStream()) {
                    rspStr = IOUtils.readFully(is);
                    logger.info("接收到数据"+rspStr);
                    result=parse.parserNoteInfoResponse(rspStr);
                    // Reached only after parsing succeeds, so the connection is closed here once a
                    // result has been produced.
                    conn.closeConnection();
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件上传异常","UploadFileImpl_0","ebg-note-banks-ccb-dc"), e);
        }
        return result;
    }
}
