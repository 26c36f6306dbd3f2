/*
 * Queries the bank for the endorsement records of one note and returns them as a list. It packs a
 * request with NoteInfoPacker, posts it as XML over an exchange connection whose content-type
 * charset comes from the request context, reads the whole reply and hands it to NoteInfoParser.
 * Any failure in packing, transport or parsing is rethrown as a service exception carrying the
 * original message.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail.endorseinfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl{

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * Never returns null because the list is created before the try; when the parser finds no
     * usable records the result is simply empty.
     */
    public List<NoteSidesInfo> getinfo(String billNo){
        List<NoteSidesInfo> list = new ArrayList<>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            String rspStr = "";
            NoteInfoParser parse = new NoteInfoParser();

            String rqstStr = packer.packNoteInfoRequest(billNo);
            logger.info("背书联查询的票号：" + billNo);
            logger.info("背书联查询的请求数据：" + rqstStr);

            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String encoding = RequestContextUtils.getCharset();
            // Set on the factory before the connection is created, so the content-type names the
            // same charset the request context reports.
            factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try (
                    OutputStream os = conn.getOutputStream();) {
                // The whole request is written before the input stream is opened, so the reply is
                // read only after sending completes.
                IOUtils.sendFully(os, rqstStr);

                try (InputStream is = conn.getInputStream();) {
                    rspStr = IOUtils.readFully(is);
                    //解析方法
                    list.addAll(parse.parserNoteInfoResponse(rspStr));
                    conn.closeConnection();
                    logger.info("获取到的背面信息合集" + list.size());
                }
            }
        } catch (Exception e) {
            // Every exception, including a ParseException from the parser, is wrapped here, so
            // callers never receive a partial list.
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("背书联查询异常：%1$s", "EndorseInfoImpl_1", "ebg-note-banks-ccb-dc"), e.getMessage()));
        }

        return list;
    }
}
