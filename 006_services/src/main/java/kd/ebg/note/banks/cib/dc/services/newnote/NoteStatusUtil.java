/*
 * Queries the bank for notes that can be operated under a business type and merges the answer into
 * receivable infos. Each query method packs an XML request, sends it over a connection from the
 * AbstractImpl helpers, reads the reply and passes it to the matching parse method. The single
 * variant sends the bill number and returns the matched info or null. The batch variant sends only
 * account and business type and updates every matching info in the array. Parsing rejects any
 * response code other than "0" and, for split notes, checks that the bank's range lies inside the
 * caller's before copying it. The static code table is shared by all instances, which are normally
 * reached through INSTANCE.
 */
package kd.ebg.note.banks.cib.dc.services.newnote;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 票据兴业接口联调Pack
 *
 */
public class NoteStatusUtil extends AbstractImpl {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(NoteStatusUtil.class);
    /**
     * Filled once in the static block and afterwards only read through convert2Bank.
     */
    private static final Map<String, String> cancelTypeMap = new HashMap<String, String>();

    public static final NoteStatusUtil INSTANCE = new NoteStatusUtil();

    // 业务类型编码 -> 银行编码
    static {
        cancelTypeMap.put("0000", "000000");
        cancelTypeMap.put("0014", "000002");
        cancelTypeMap.put("0101", "010004");
        cancelTypeMap.put("0201", "020001");
        cancelTypeMap.put("0202", "020006");
        cancelTypeMap.put("0301", "030001");
        cancelTypeMap.put("0302", "030006");
        cancelTypeMap.put("0601", "100001");
        cancelTypeMap.put("0602", "100006");
        cancelTypeMap.put("0701", "110101");
        cancelTypeMap.put("0702", "110106");
        cancelTypeMap.put("0901", "180001");
        cancelTypeMap.put("0902", "180006");
        cancelTypeMap.put("1001", "190001");
        cancelTypeMap.put("1002", "190006");
        cancelTypeMap.put("1101", "200001");
        cancelTypeMap.put("1104", "200312");
    }

    public String convert2Bank(String ebgTypeCode) {
        // Returns null for any code not in the table: "0014" gives "000002", but "0015" gives
        // null.
        return cancelTypeMap.get(ebgTypeCode);
    }


    /**
     * 可操作性票据明细查询
     *
     * @param noteReceivableInfo
     * @return
     */
    public NoteReceivableInfo queryOperableNoteDetails(NoteReceivableInfo noteReceivableInfo, String bizType) {
        try {
            // The request is fully written and its stream closed before the response stream is
            // opened and read. Any exception from packing, transport or parsing, including the
            // service exceptions the parser throws, is rethrown through
            // EBExceiptionUtil.serviceException.
            String rqstStr = packOperableNoteDetail(noteReceivableInfo, bizType);
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            openConnection(conn);
            OutputStream os = getOutputStream(conn);
            send(os, rqstStr);
            closeOutputStreamQuietly(os);
            InputStream is = getInputStream(conn);
            String rspStr = recv(is);
            closeInputStreamQuietly(is);
            return parseOperableNoteDetail(noteReceivableInfo, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 可操作性票据明细查询请求报文
     *
     * @param info
     * @return rqstStr
     */
    public String packOperableNoteDetail(NoteReceivableInfo info, String bizType) {
        // Transaction id is today's date as yyyyMMdd followed by a generated sequence.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element NEWEBOPRNQUERYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBOPRNQUERYTRNRQ");
        JDomUtils.addChild(NEWEBOPRNQUERYTRNRQ, "TRNUID", TRNUID);
        // Only page 1 with at most 100 rows is requested, and no further pages are fetched.
        Element RQBODY = JDomUtils.addChildAttribute(NEWEBOPRNQUERYTRNRQ, "RQBODY", "PAGE", "1");
        RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(RQBODY, "ACCTID", info.getDrawerAccNo());
        JDomUtils.addChild(RQBODY, "RDYAPPLYBIZTYPE", bizType);
        // Sending the bill number narrows the bank's answer to that draft; the batch pack method
        // leaves this element out.
        JDomUtils.addChild(RQBODY, "DRAFTNO", info.getBillNo());


        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);

        return str;
    }

    /**
     * 可操作性票据明细查询返回报文
     *
     * @param noteReceivableInfo
     * @return
     */
    public NoteReceivableInfo parseOperableNoteDetail(NoteReceivableInfo noteReceivableInfo, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        logger.info("可操作性票据查询返回结果：" + rspStr);
        // Any code other than "0" is treated as the note not being found, so the call fails
        // instead of returning null.
        if (!"0".equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，未查询到该票据，请核实票据状态", "NoteStatusUtil_0", "ebg-note-banks-cib-dc", new Object[0]));
        }

        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element NEWEBOPRNQUERYTRNRS = eb1.getChild("NEWEBOPRNQUERYTRNRS");
        Element RSBODY = NEWEBOPRNQUERYTRNRS.getChild("RSBODY");
        //未查询到结果直接返回
        if (RSBODY == null) {
            return null;
        }

        List<Element> contentList = RSBODY.getChildren("CONTENT");
        for (int i = 0; i < contentList.size(); i++) {
            Element rs = contentList.get(i);
            String DRAFTNO = JDomUtils.getChildText(rs, "DRAFTNO");
            String DRAFTRANGE = JDomUtils.getChildText(rs, "DRAFTRANGE");
            String SPLITFLAG = JDomUtils.getChildText(rs, "SPLITFLAG");
            String DRAFTAMT = JDomUtils.getChildText(rs, "DRAFTAMT");
            // Only the first CONTENT whose draft number equals the bill number is used, and the
            // same info object is updated and returned.
            if (DRAFTNO.equals(noteReceivableInfo.getBillNo())) {
                // The range is checked and copied only for split notes whose range contains a
                // comma; otherwise only the amount is taken.
                if ("1".equals(SPLITFLAG) && DRAFTRANGE.indexOf(",") > -1) {
                    String[] FixSubBillRng = DRAFTRANGE.split(",");
                    if (FixSubBillRng.length > 1) {
                        String startNoStr = FixSubBillRng[0];
                        String endNoStr = FixSubBillRng[1];
                        int startNumber = Integer.parseInt(startNoStr);
                        int endNumber = Integer.parseInt(endNoStr);
                        String origStartNo = noteReceivableInfo.getStartNo();
                        String origEndNo = noteReceivableInfo.getEndNo();
                        // A split result requires the caller to have sent both ends, because the
                        // check below compares against them.
                        if (origStartNo == null || origEndNo == null) {
                            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务系统未上送票据范围", "NoteStatusUtil_1", "ebg-note-banks-cib-dc", new Object[0]));
                        }
                        int origStartNumber = Integer.parseInt(origStartNo);
                        int origEndNumber = Integer.parseInt(origEndNo);
                        // Example: caller range 1..100 and bank range "000000000010,000000000050"
                        // parse to 10..50. That lies inside, so the bank strings replace the
                        // caller's ends. A bank range starting at 0 would fail, because 0 < 1.
                        if (startNumber < origStartNumber || endNumber > origEndNumber) {
                            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作性票据查询票据范围检查未通过，操作失败！", "NoteStatusUtil_2", "ebg-note-banks-cib-dc", new Object[0]));
                        }
                        noteReceivableInfo.setStartNo(startNoStr);
                        noteReceivableInfo.setEndNo(endNoStr);
                    }
                }
                // The draft amount is carried back in reserved4.
                noteReceivableInfo.setReserved4(DRAFTAMT);
                return noteReceivableInfo;
            }
        }
        // No CONTENT matched the bill number.
        return null;
    }


    /**
     * 可操作性票据明细查询
     *
     * @param noteReceivableInfos
     * @return
     */
    public NoteReceivableInfo[] queryOperableNoteDetails(NoteReceivableInfo[] noteReceivableInfos, String bizType) {
        try {
            // The request is built from the first info only, so all infos are expected to share
            // its drawer account. An empty array fails here and is rethrown as a service
            // exception.
            String rqstStr = packOperableNoteDetails(noteReceivableInfos[0], bizType);
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            openConnection(conn);
            OutputStream os = getOutputStream(conn);
            send(os, rqstStr);
            closeOutputStreamQuietly(os);
            InputStream is = getInputStream(conn);
            String rspStr = recv(is);
            closeInputStreamQuietly(is);
            return parseOperableNoteDetails(noteReceivableInfos, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 可操作性票据明细查询请求报文
     *
     * @param info
     * @return rqstStr
     */
    public String packOperableNoteDetails(NoteReceivableInfo info, String bizType) {
        // Same as packOperableNoteDetail but without DRAFTNO, so the bank returns operable drafts
        // for the whole account and business type.
        String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element NEWEBOPRNQUERYTRNRQ = JDomUtils.addChild(msgsv, "NEWEBOPRNQUERYTRNRQ");
        JDomUtils.addChild(NEWEBOPRNQUERYTRNRQ, "TRNUID", TRNUID);
        Element RQBODY = JDomUtils.addChildAttribute(NEWEBOPRNQUERYTRNRQ, "RQBODY", "PAGE", "1");
        RQBODY.setAttribute("SIZE", "100");
        JDomUtils.addChild(RQBODY, "ACCTID", info.getDrawerAccNo());
        JDomUtils.addChild(RQBODY, "RDYAPPLYBIZTYPE", bizType);

        String encoding = RequestContextUtils.getCharset();
        String str = JDomUtils.root2String(cms, encoding);

        return str;
    }

    /**
     * 可操作性票据明细查询返回报文
     *
     * @param noteReceivableInfos
     * @return
     */
    public NoteReceivableInfo[] parseOperableNoteDetails(NoteReceivableInfo[] noteReceivableInfos, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        BankResponse bankResponse = CIB_DC_Parser.noteParseString2Root(root);
        logger.info("可操作票据查询返回结果：" + rspStr);
        if (!"0".equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作票据查询报错，未查询到该票据，请核实票据状态", "NoteStatusUtil_0", "ebg-note-banks-cib-dc", new Object[0]));
        }

        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element NEWEBOPRNQUERYTRNRS = eb1.getChild("NEWEBOPRNQUERYTRNRS");
        Element RSBODY = NEWEBOPRNQUERYTRNRS.getChild("RSBODY");
        //未查询到结果直接返回
        if (RSBODY == null) {
            // Unlike the single variant, the array comes back unchanged rather than null.
            return noteReceivableInfos;
        }

        List<Element> contentList = RSBODY.getChildren("CONTENT");
        // Each CONTENT is compared with every info, so later matching rows overwrite earlier ones,
        // and infos that match no row are left as they were.
        for (int i = 0; i < contentList.size(); i++) {
            Element rs = contentList.get(i);
            String DRAFTNO = JDomUtils.getChildText(rs, "DRAFTNO");
            String DRAFTRANGE = JDomUtils.getChildText(rs, "DRAFTRANGE");
            String SPLITFLAG = JDomUtils.getChildText(rs, "SPLITFLAG");
            String DRAFTAMT = JDomUtils.getChildText(rs, "DRAFTAMT");

            for (NoteReceivableInfo noteReceivableInfo : noteReceivableInfos) {
                if (DRAFTNO.equals(noteReceivableInfo.getBillNo())) {
                    if ("1".equals(SPLITFLAG) && DRAFTRANGE.indexOf(",") > -1) {
                        String[] FixSubBillRng = DRAFTRANGE.split(",");
                        if (FixSubBillRng.length > 1) {
                            String startNoStr = FixSubBillRng[0];
                            String endNoStr = FixSubBillRng[1];
                            int startNumber = Integer.parseInt(startNoStr);
                            int endNumber = Integer.parseInt(endNoStr);
                            String origStartNo = noteReceivableInfo.getStartNo();
                            String origEndNo = noteReceivableInfo.getEndNo();
                            if (origStartNo == null || origEndNo == null) {
                                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务系统未上送票据范围", "NoteStatusUtil_1", "ebg-note-banks-cib-dc", new Object[0]));
                            }
                            int origStartNumber = Integer.parseInt(origStartNo);
                            int origEndNumber = Integer.parseInt(origEndNo);
                            // Same containment check as the single variant; one failing info
                            // aborts the whole batch.
                            if (startNumber < origStartNumber || endNumber > origEndNumber) {
                                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可操作性票据查询票据范围检查未通过，操作失败！", "NoteStatusUtil_2", "ebg-note-banks-cib-dc", new Object[0]));
                            }
                            noteReceivableInfo.setStartNo(startNoStr);
                            noteReceivableInfo.setEndNo(endNoStr);
                        }
                    }
                    noteReceivableInfo.setReserved4(DRAFTAMT);
                }
            }
        }
        // This is the array that was passed in, with matching elements updated in place.
        return noteReceivableInfos;
    }
}
