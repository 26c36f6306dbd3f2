/*
 * Queries note information for new electronic notes (新电票) through automatic packing and parsing
 * with structure DLFETQQS and pages through the results by record offset. It then fetches
 * endorsement details for each note with structure DLFETZFM. Paging starts at tag "1",
 * getNextPageTag advances the tag by the number of rows returned, and isLastPage stops once the
 * tag exceeds totalNum. getSideImpl sends one extra bank request per note and attaches the sorted
 * endorsement entries from the first parsed result to that note.
 */
package kd.ebg.note.banks.citic.dc.service.codeless.detail;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.citic.dc.service.codeless.detail.endorseinfo.EndorseInfoImpl;
import kd.ebg.note.business.PackerUtil.PackerUtil;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 新电票票据信息查询
 */
public class CodelessNoteDetailImpl extends AbstractNoteDetailImpl {
    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "DLFETQQS";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新电票票据信息查询","CodelessNoteDetailImpl_0","ebg-note-banks-citic-dc",new Object[0]);
    }
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest)
    {
        // Accepts every request, so this class handles all note information queries that reach it.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0;
    }

    public String pack(BankNoteDetailRequest request, String pageTag) {
        return null;
    }

    public List<Detail> parse(BankNoteDetailRequest request, String responseStr) {
        return null;
    }

    @Override
    public boolean isPackerAuto() {
        return true;
    }

    @Override
    public boolean isParserAuto() {
        return true;
    }

    @Override
    public String getStructIdPacker() {
        return "DLFETQQS";
    }

    @Override
    public String getStructIdSide() {
        return "DLFETZFM";
    }


    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    /**
     * The tag is a 1-based record offset. For example, with tag "1" and a response holding 20 row
     * elements under list, the next tag is "21". The response must contain a list element, because
     * getChild returns null when it is missing.
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        Element stream = JDomUtils.string2Root(rspStr,encoding);
        Element list = stream.getChild("list");
        List row = list.getChildren("row");
        int i = Integer.parseInt(pageTag) + row.size();
        return i+"";
    }

    /**
     * The last page is reached only when totalNum is smaller than the tag. For example, with
     * totalNum 20, a tag of "21" ends paging, while a tag of "20" does not. totalNum must be
     * present and numeric for parseInt to succeed.
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        String encoding = RequestContextUtils.getCharset();
        Element stream = JDomUtils.string2Root(rspStr,encoding);
        String totalNum = stream.getChildTextTrim("totalNum");
        if(Integer.parseInt(totalNum)<Integer.parseInt(pageTag)){
            return true;
        }
        return false;
    }

    /**
     * 处理背书信息
     */
    public List<Detail> getSideImpl(List<Detail> details){
        // The account number, date string and packer field map are read once and reused for every
        // note's endorsement request.
        EBContext context = EBContext.getContext();
        String accno = context.getAcnt().getAccNo();
        String dateStr = getDateStr();
        Map<String, String> map = getStructMapPacker();
        // The endorsement request uses the side structure DLFETZFM together with the field map
        // from getStructMapPacker.
        String structId = getStructIdSide();
        EndorseInfoImpl impl1 = new EndorseInfoImpl();
        BankNoteDetailRequest request1 = new BankNoteDetailRequest();
        for(Detail detail:details){
            // Builds a separate request for each note, so a page of N notes causes N extra bank
            // calls.
            String rsp = PackerUtil.packerInfo(detail, map, structId, dateStr, accno);
            String responseStr = doBussiness(rsp);
            List<Detail> info = impl1.parse(request1, responseStr);
            // Uses only the first parsed entry; an empty parse result leaves this note's
            // endorsement information unset.
            if (info.isEmpty()) {
                continue;
            }
            List<NoteSidesInfo> noteSidesInfos = info.get(0).getNoteSidesInfo();
            // The endorsement entries are put in order by the inherited sortSide before they are
            // stored on the note.
            noteSidesInfos = sortSide(noteSidesInfos);
            detail.setNoteSidesInfo(noteSidesInfos);
        }
        // Returns the same list it received, with each note updated in place.
        return details;

    }

    @Override
    public boolean isCodelessSide(){
        // Tells the base class that endorsement data for this query comes from the Codeless side
        // request made by getSideImpl.
        return true;
    }

}
