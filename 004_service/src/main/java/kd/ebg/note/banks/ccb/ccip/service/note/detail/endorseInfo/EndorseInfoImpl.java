/*
 * Fetches the back-side endorsement and pledge records of one note in a loop. Each round builds a
 * P1ECDS278 request with NoteInfoPacker, exchanges it over a new connection, parses the answer
 * with NoteInfoParser and adds the records to the list. The loop repeats until NoteInfoPage
 * reports the last page. Any failure leaves the loop as a service exception, so a caller gets
 * either the full list or none.
 */
package kd.ebg.note.banks.ccb.ccip.service.note.detail.endorseInfo;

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
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

/**
 * 获取票据背书信息
 */
public class EndorseInfoImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);

    public List<NoteSidesInfo> getMessage(String billNo) {
        List<NoteSidesInfo> list = new ArrayList<>();
        try {

            NoteInfoPacker packer = new NoteInfoPacker();
            NoteInfoParser parse = new NoteInfoParser();
            // NoteInfoPage holds the paging rules, with the tag starting at "1" and growing by 50
            // per round. rspStr carries the latest response into the loop condition.
            NoteInfoPage page = new NoteInfoPage();
            String pageTag = page.getFirstPageTag();
            String rspStr = "";
            do {
                // The request depends only on billNo, so every round sends the same request, and
                // NoteInfoPage's checks are what end the loop.
                String rqstStr = packer.packNoteInfoRequest(billNo);
                logger.info("发送数据" + rqstStr);

                ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
                RequestContextUtils.getCharset();
                // A fresh exchange connection is opened for each round.
                IConnection conn = factory.createExchangeConnection();
                conn.openConnection();
                try (OutputStream os = conn.getOutputStream();) {
                    IOUtils.sendFully(os, rqstStr);
                    try (InputStream is = conn.getInputStream();) {
                        rspStr = IOUtils.readFully(is);
                        logger.info("接收到数据" + rspStr);
                        // Parsing happens before the tag advances, so a bank failure reported by
                        // the parser aborts the loop before the page count moves.
                        list.addAll(parse.parseNoteInfoResponse(rspStr));
                        conn.closeConnection();
                        pageTag = page.getNextPageTag(pageTag);
                        logger.info("当前获取到的页码：" + pageTag);
                    } catch (Exception ioEx) {
                        String errorMsg = ResManager.loadKDString("背面信息查询出现异常",
                                "EndorseInfoImpl_0", "ebg-note-banks-ccb-ccip", new Object[0]);
                        if (!StringUtils.isEmpty(ioEx.getMessage())) {
                            errorMsg = String
                                    .format(ResManager
                                                    .loadKDString("背面信息查询出现异常:%s",
                                                            "EndorseInfoImpl_1",
                                                            "ebg-note-banks-ccb-ccip",
                                                            new Object[0]),
                                            ioEx.getMessage());
                        }
                        throw EBExceiptionUtil
                                .serviceException(errorMsg, ioEx);
                    }
                } catch (Exception e) {
                    String errorMsg = ResManager.loadKDString("待签收票据查询出现异常",
                            "EndorseInfoImpl_2", "ebg-note-banks-ccb-ccip", new Object[0]);
                    if (!StringUtils.isEmpty(e.getMessage())) {
                        errorMsg = String
                                .format(ResManager
                                                .loadKDString("待签收票据查询出现异常:%s",
                                                        "EndorseInfoImpl_3",
                                                        "ebg-note-banks-ccb-ccip",
                                                        new Object[0]),
                                        e.getMessage());
                    }
                    throw EBExceiptionUtil
                            .serviceException(errorMsg, e);
                }
            } while (!page.isLastPage(rspStr, pageTag));

        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return list;
    }

}
