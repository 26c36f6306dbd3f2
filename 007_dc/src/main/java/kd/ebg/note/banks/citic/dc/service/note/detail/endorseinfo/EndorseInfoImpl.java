/*
 * Fetches the endorsement chain of one note for NoteDetailImpl.parse. getinfo packs a request with
 * NoteInfoPacker, passes it to the inherited doBussiness, and hands the returned string to
 * NoteInfoParser, which turns it into NoteSidesInfo entries.
 */
package kd.ebg.note.banks.citic.dc.service.note.detail.endorseinfo;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

public class EndorseInfoImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseInfoImpl.class);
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
        return null;
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // match always answers false here; NoteDetailImpl reaches this class by creating it and
        // calling getinfo directly.
        return false;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    /**
     * Runs one request-reply round trip per call. An error response makes NoteInfoParser throw, so
     * the list comes back only when the bank answered successfully, and it holds only the
     * endorsement rows the parser kept.
     */
    public List<NoteSidesInfo> getinfo(String billNo, String bussqNo,String accno) {
        List<NoteSidesInfo> list =new ArrayList<>(); //背书列表
        NoteInfoPacker packer = new NoteInfoPacker();
        NoteInfoParser parse = new NoteInfoParser();
        String rqstStr = packer.packNoteInfoRequest(billNo,bussqNo,accno);
        String rspStr = doBussiness(rqstStr);
        list.addAll(parse.parserNoteInfoResponse(rspStr));
        logger.info("信息数量："+list.size());
        return list;
    }
}
