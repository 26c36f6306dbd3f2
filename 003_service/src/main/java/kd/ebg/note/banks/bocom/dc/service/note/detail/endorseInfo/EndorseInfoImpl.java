/*
 * Queries the back-side (endorsement) records of one note from the bank. NoteInfoPacker builds the
 * request text, which is sent over an exchange connection from ConnectionFactory. The full reply
 * is read back and handed to NoteInfoParser, and the parsed records are returned. Any failure
 * while packing, sending, reading or parsing is rethrown as a service exception. That exception
 * carries a localized message, with the cause's own message appended when it has one.
 */
package kd.ebg.note.banks.bocom.dc.service.note.detail.endorseInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);


    public List<NoteSidesInfo> getMessage(String billNo,String accNo){
        List<NoteSidesInfo> list = new ArrayList<>();
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parse = new NoteInfoParser();
            String rspStr = "";
            String rqstStr = packer.packNoteInfoRequest(billNo,accNo);
            logger.info("发送数据" + rqstStr);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try (OutputStream os = conn.getOutputStream()) {
                IOUtils.sendFully(os, rqstStr);

                // The response stream is opened only after the request has been fully written, and
                // inside the output stream's try block, so try-with-resources closes the input
                // stream first and then the output stream.
                try (InputStream is = conn.getInputStream()) {
                    rspStr = IOUtils.readFully(is);
                    logger.info("接收到数据" + rspStr);
                    list.addAll(parse.parseNoteInfoResponse(rspStr));
                    // closeConnection is reached only after the reply has been read and parsed,
                    // just before the list is returned.
                    conn.closeConnection();
                    return  list;
                } catch (Exception e) {
                    String errorMsg = ResManager.loadKDString("背面信息查询出现异常","EndorseInfoImpl_0",
                            "ebg-note-banks-bocom-dc",new Object[0]);
                    // A non-empty cause message selects the template with a %s slot so the cause
                    // text is shown, for example "…异常:timeout"; a null or empty one keeps the
                    // plain text.
                    if(!StringUtils.isEmpty(e.getMessage())){
                        errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常:%s",
                                "EndorseInfoImpl_1",
                                "ebg-note-banks-bocom-dc",new Object[0]),e.getMessage());
                    }
                    throw EBExceiptionUtil.serviceException(errorMsg, e);
                }
            } catch (Exception e) {
                String errorMsg = ResManager.loadKDString("背面信息查询出现异常","EndorseInfoImpl_0",
                        "ebg-note-banks-bocom-dc",new Object[0]);
                if(!StringUtils.isEmpty(e.getMessage())){
                    errorMsg = String.format(ResManager.loadKDString("背面信息查询出现异常:%s",
                            "EndorseInfoImpl_1",
                            "ebg-note-banks-bocom-dc",new Object[0]),e.getMessage());
                }
                throw EBExceiptionUtil.serviceException(errorMsg, e);
            }
        }catch (Exception e){
            throw EBExceiptionUtil.serviceException(e);
        }
    }

}
