/*
 * Submits sign-receipt (prompt receive) instructions for bills and names
 * QueryReceiveNotePayableImpl as the class that tracks their status. A single bill is sent as a
 * 6WH004 request. Several bills are written into a pipe-delimited file text and handed to
 * BatchUtil for the 6WH055 batch. The reply goes to NoteCommonParser, and the request's own list
 * is returned.
 */
package kd.ebg.note.banks.ccb.dc.services.note.payable.receive;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.BatchUtil;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class ReceiveNotePayableImpl extends AbstractNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);

    private static final String SEPERATOR = "|";

    /**
     * 6WH055获取批次号时不超过200条
     */
    @Override
    public int getBatchSize() {
        // Matches the 200-row page size of the status query class.
        return 200;
    }


    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass() {
        return QueryReceiveNotePayableImpl.class;
    }

    @Override
    public String pack(BankNotePayableRequest request, String pageTag) {
        List<NotePayableInfo> notePayableInfos = request.getNotePayableInfoList();

        // An empty list falls through to the single-bill branch and fails on get(0), so at least
        // one bill is required.
        if (notePayableInfos.size() > 1) {
            StringBuilder sBuffer = new StringBuilder();
            // After the header line, each bill adds one CRLF-ended line with its bill number, its
            // explanation and an empty order-number column, each followed by "|"; for example,
            // bill B1 with explanation X gives "B1|X||".
            sBuffer.append(ResManager.loadKDString("#电子票据号码|出票人备注|订单号|", "ReceiveNotePayableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
            sBuffer.append("\r\n");

            for (int i = 0; i < notePayableInfos.size(); i++) {
                NotePayableInfo info = notePayableInfos.get(i);
                sBuffer.append(info.getBillNo()).append(SEPERATOR);
                sBuffer.append(info.getExplanation()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append("\r\n");
            }
            String fileContent = sBuffer.toString();
            // The value BatchUtil returns for this file text is what pack returns as the request.
            return BatchUtil.uploadFile6WH055Payable(fileContent, notePayableInfos, "0001");

        } else {
            NotePayableInfo info = notePayableInfos.get(0);
            Element header = CCB_DC_Packer.createTransactionHeader("6WH004", info.getBankBatchSeqId());
            // The bill's bank batch id is used twice: as the header sequence and as the third
            // argument of the body.
            Element txbody = NoteCommonPacker.createTransactionBody(header, "", info.getBankBatchSeqId());

            JDomUtils.addChild(txbody, "BkListNo1", info.getBillNo());//子票号
            JDomUtils.addChild(txbody, "BkDetail1", info.getExplanation());

            return NoteCommonPacker.root2StringSafeMod(header);
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        // Returns the same list object that was passed to the parser, so anything the parser sets
        // on those bills reaches the caller without copying.
        NoteCommonParser.parsePayable(request.getNotePayableInfoList(), responseStr);
        return request.getNotePayableInfoList();
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票", "ReceiveNotePayableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    /**
     * 不间隔时间,实时发送
     */
    @Override
    public long getBankInterval() {
        return 0;
    }
}
