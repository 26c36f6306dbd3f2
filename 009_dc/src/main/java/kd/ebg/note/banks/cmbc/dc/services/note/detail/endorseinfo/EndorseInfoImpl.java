/*
 * Fetches the back-side (endorsement) records of one draft from the bank and returns them as
 * NoteSidesInfo rows. NoteInfoPacker builds the XML request, which is posted over an exchange
 * connection to Packer.getURL() with an explicit Content-Length. NoteInfoParser then turns the
 * reply into rows. Every failure, whether packing, connecting, sending or parsing, reaches the
 * caller as a service exception, so the method never returns a partial list.
 */
package kd.ebg.note.banks.cmbc.dc.services.note.detail.endorseinfo;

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
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cmbc.dc.services.util.Packer;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * The request is built from bussqNo and accno. The result is empty when the parser finds the
     * bank's no-records message and otherwise holds one row per endorsement entry the parser
     * keeps.
     */
    public List<NoteSidesInfo> getinfo(String billNo, String bussqNo, String accno){
        List<NoteSidesInfo> list = new ArrayList<>();
        try
        {
            NoteInfoPacker packer = new NoteInfoPacker();
            String rspStr = "";
            NoteInfoParser parse = new NoteInfoParser();
            String rqstStr = packer.packNoteInfoRequest(billNo, bussqNo, accno);
            logger.info("背书联查询的请求数据：" + rqstStr);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // Content-Length counts encoded bytes in the request charset, not characters. In a
            // multi-byte charset such as UTF-8, the two characters 背书 take six bytes, so
            // String.length() would understate the body size.
            int length = rqstStr.getBytes(RequestContextUtils.getCharset()).length;

            // The header and URI are set on the factory before createExchangeConnection, so the
            // connection is built with them.
            factory.setHttpHeader("Content-Length", String.valueOf(length));
            factory.setUri(Packer.getURL());
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try
            {
                try (OutputStream os = conn.getOutputStream()) {

                    IOUtils.sendFully(os, rqstStr);
                    try
                    {
                        try (InputStream is = conn.getInputStream()){
                            rspStr = IOUtils.readFully(is);
                            list.addAll(parse.parserNoteInfoResponse(rspStr));
                            conn.closeConnection();
                        }
                    }
                    catch (Exception e)
                    {
                        // The base message is used when the exception has no text. Otherwise the
                        // exception's message is appended after the colon.
                        String errorMsg = ResManager.loadKDString("背面信息查询出现异常", "EndorseInfoImpl_0", "ebg-note-banks-cmbc-dc", new Object[0]);
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常:%s", "EndorseInfoImpl_1", "ebg-note-banks-cmbc-dc", new Object[0]), new Object[] { e.getMessage() });
                        }
                        throw EBExceiptionUtil.serviceException(errorMsg, e);
                    }
                }
            }
            catch (Exception e)
            {
                // Rewraps anything thrown while writing, reading or parsing, including the service
                // exception built just above.
                throw EBExceiptionUtil.serviceException(e);
            }
            logger.info("获取到的背面信息合集" + list.size());
        }
        catch (Exception e){
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }
}
