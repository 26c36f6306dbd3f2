/*
 * Fetches a note's holding detail and endorsement history and fills the given Detail in place.
 * getinfo packs the request once from the note number and then loops: getResponStr performs one
 * send-and-receive over an exchange connection, and the parser fills info. A failure from either
 * the transport or the parser counts as one attempt, and this includes a non-success bank code.
 * The third failed attempt ends in a service exception.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail.holdinfo;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.entity.biz.notedetail.Detail;

public class EndorseInfoImpl{

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    /**
     * Returns the object the parser returned, which is the Detail passed in, now with its drawer,
     * payee, acceptor, status and endorsement fields set.
     */
    public Detail getinfo(Detail info){
        NoteInfoPacker packer = new NoteInfoPacker();
        NoteInfoParser parse = new NoteInfoParser();

        // The request is packed once outside the loop, so every retry resends the identical
        // request with the same sequence number.
        String rqstStr = packer.packNoteInfoRequest(info.getNoteNo());
        boolean isRetry = false;
        String rspStr = "";
        int count = 0;
        do {
            try{
                //解析方法
                rspStr = getResponStr(rqstStr);
                info = parse.parserNoteInfoResponse(rspStr,info);
                break;
            }catch (Exception e){
                isRetry = true;
                count++;
                logger.info("query error ,try again", count);

                // Trace: two failures give counts 1 and 2 and the loop runs again; a third failure
                // makes count 3 and throws. A success on any attempt leaves the loop through
                // break.
                if (isRetry && count < 3) {
                    continue;
                } else if (count >= 3) {
                    throw EBExceiptionUtil.serviceException("query have been try 3 times,refused");
                }
            }
        } while (true);
        return info;
    }


    /**
     * Performs a single exchange and returns the raw reply text without retrying. Any error is
     * wrapped into a service exception, which getinfo then counts as a failed attempt.
     */
    public String getResponStr(String rqstStr) {
        String rspStr = "";
        try {
            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parse = new NoteInfoParser();

            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            String encoding = RequestContextUtils.getCharset();
            factory.setHttpHeader("content-type", "text/xml; charset=" + encoding);
            IConnection conn = factory.createExchangeConnection();
            conn.openConnection();
            try (
                    OutputStream os = conn.getOutputStream();) {
                IOUtils.sendFully(os, rqstStr);

                try (InputStream is = conn.getInputStream();) {
                    rspStr = IOUtils.readFully(is);
                    conn.closeConnection();
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("背书联查询异常：%1$s", "EndorseInfoImpl_1", "ebg-note-banks-ccb-dc"), e.getMessage()));
        }
        return rspStr;
    }
}
