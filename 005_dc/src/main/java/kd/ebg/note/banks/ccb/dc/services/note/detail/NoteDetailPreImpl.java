/*
 * Queries the bank for note details of one account in two rounds, each over its own connection.
 * doBiz sends a 6WH023 request, getNoLists pulls every BkListNo1 from the reply, and each number
 * then drives a 6WH024 request whose reply parseDeatail and getRegisterDetails turn into Detail
 * objects, all gathered into one EBBankDetailResponse. Only replies with code 000000 yield data;
 * any other code gives an empty list at that step. The paging hooks getFirstPageTag,
 * getNextPageTag and isLastPage compare a TOTAL_REC count with PAGE_SIZE, while doBiz itself
 * queries without paging.
 */
package kd.ebg.note.banks.ccb.dc.services.note.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Parser;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteDetail.bank.EBBankDetailResponse;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

import org.jdom2.Element;

/**
 * 建行电票票据查询适配器
 * 获取企业账户下票据清单
 */
public class NoteDetailPreImpl extends AbstractNoteDetailImpl {
    /**
     * Records per page that isLastPage assumes when it compares the pages already read with
     * TOTAL_REC.
     */
    public static final int PAGE_SIZE = 200;
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(NoteDetailPreImpl.class);

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Business code reported for this class; the requests actually sent carry the codes 6WH023
        // and 6WH024.
        return "6WH028";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("待应答查询", "NoteDetailPreImpl_0", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        // Accepts every request without looking at its header or body.
        return true;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }

    /**
     * 获取首次查询页标签，一般为"1"
     */
    @Override
    public String getFirstPageTag() {
        return "1";
    }

    /**
     * 获取后续查询页标签
     *
     * @param rspStr  当前页应答报文字符串
     * @param pageTag 页标签，当前页页标签
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        // Parses the current tag as a decimal integer and returns it plus one, e.g. "1" becomes
        // "2"; a non-numeric tag throws NumberFormatException.
        Integer page = Integer.parseInt(pageTag);
        Integer currentPage = page;
        page = page + 1;
        return page + "";
    }

    /**
     * 判断是否是最后一页
     *
     * @param rspStr  当前页应答报文字符串
     * @param pageTag 页标签，当前页页码
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag, BankNoteDetailRequest noteDetailRequest) {
        // Starts as not last; every branch below except a non-zero TOTAL_REC of PAGE_SIZE or more
        // forces it to true.
        boolean flag = false;
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        String subBizType = noteDetailRequest.getHeader().getSubBizType();
        String pageTotalNumStr = "";
        // Any response code other than 000000 ends paging at once.
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            // Both branches read TOTAL_REC; the revocation sub-type only adds a log line.
            if ("revocation".equals(subBizType)) {
                logger.info("进入撤销分页");
                pageTotalNumStr = JDomUtils.getChildText(txBody, "TOTAL_REC");
            } else {
                pageTotalNumStr = JDomUtils.getChildText(txBody, "TOTAL_REC");
            }
            logger.info("总数为" + pageTotalNumStr);
            // An empty or "0" total also counts as the last page.
            if (!StringUtils.isEmpty(pageTotalNumStr) && !"0".equals(pageTotalNumStr)) {
                Integer pageTotalNum = Integer.parseInt(pageTotalNumStr);
                // pageTag minus one is the number of pages before the current one; e.g. with total
                // 450, tag "3" gives 400 >= 450, false, and tag "4" gives 600 >= 450, true.
                Integer page = Integer.parseInt(pageTag) - 1;
                flag = page * PAGE_SIZE >= pageTotalNum;
                // A total below PAGE_SIZE fits on one page, so e.g. total 150 with tag "1" gives 0
                // >= 150, false, but is overridden to true here.
                if (pageTotalNum < PAGE_SIZE) {
                    flag = true;
                }
            } else {
                flag = true;
            }
        } else {
            flag = true;
        }
        // Logs the result under the revocation label for every sub-type.
        logger.info("进入撤销分页" + flag);
        return flag;
    }

    @Override
    public EBBankDetailResponse doBiz(BankNoteDetailRequest noteDetailRequest) {
        // Skips the paging hooks and fetches everything in one call.
        return noteDetailWithOutPage(noteDetailRequest);
    }

    /**
     * Runs the list query, then one detail query per returned number, appending each batch of
     * Detail objects in list order; an empty or failed list reply gives an empty response.
     */
    private EBBankDetailResponse noteDetailWithOutPage(BankNoteDetailRequest rqst) {
        BankAcnt ancAcnt = rqst.getAcnt();
        List<Detail> detailList = new ArrayList<>();
        try {
            // First round: the 6WH023 request that returns the numbers to query.
            String rqstStr = packQueryRegisterNo(rqst);
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);
            openConnection(conn);
            OutputStream os = getOutputStream(conn);
            // t1, t2, os1Error and is1Error hand-roll try-with-resources: each stream is closed in
            // finally, and if the body already failed, a close failure is attached as suppressed
            // to that error instead of replacing it.
            Throwable t1 = null;

            try {
                send(os, rqstStr);
                InputStream is = getInputStream(conn);
                Throwable t2 = null;

                try {
                    String rspStr = recv(is);
                    // A non-000000 reply yields an empty list here, which falls through to the
                    // empty response below.
                    List<String> list = this.getNoLists(rqst, rspStr);
                    this.logger.info("获取到协议号，长度为：" + list.size());
                    if (list != null && list.size() > 0) {
                        for (int m = 0; m < list.size(); ++m) {
                            this.logger.info("协议号查询预出票列表，协议号为：" + list.get(m));
                            String rqstStr1 = this.packQueryRegister(rqst, list.get(m));
                            // Each number gets a fresh connection instead of reusing conn from the
                            // first round.
                            ConnectionFactory factory1 = this.getConnectionFactory();
                            IConnection conn1 = this.getConnection(factory1);
                            this.openConnection(conn1);

                            try {
                                OutputStream os1 = this.getOutputStream(conn1);
                                Throwable os1Error = null;

                                try {
                                    this.send(os1, rqstStr1);

                                    try {
                                        InputStream is1 = this.getInputStream(conn1);
                                        Throwable is1Error = null;

                                        try {
                                            String rspStr1 = this.recv(is1);
                                            // The number is passed along so every Detail from this
                                            // reply records it as its contract number.
                                            List<Detail> detailList1 = this.parseDeatail(rspStr1, list.get(m), ancAcnt);
                                            detailList.addAll(detailList1);
                                        } catch (Throwable readError) {
                                            is1Error = readError;
                                            throw readError;
                                        } finally {
                                            if (is1 != null) {
                                                if (is1Error != null) {
                                                    try {
                                                        is1.close();
                                                    } catch (Throwable closeError) {
                                                        is1Error.addSuppressed(closeError);
                                                    }
                                                } else {
                                                    is1.close();
                                                }
                                            }

                                        }
                                    } catch (Exception recvException) {
                                        // A receive or parse failure for one number aborts the
                                        // whole query, and details gathered for earlier numbers
                                        // are not returned.
                                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "NoteDetailPreImpl_1", "ebg-note-banks-ccb-dc", new Object[0]), recvException);
                                    }
                                } catch (Throwable sendError) {
                                    os1Error = sendError;
                                    throw sendError;
                                } finally {
                                    if (os1 != null) {
                                        if (os1Error != null) {
                                            try {
                                                os1.close();
                                            } catch (Throwable closeError) {
                                                os1Error.addSuppressed(closeError);
                                            }
                                        } else {
                                            os1.close();
                                        }
                                    }

                                }
                            } catch (Exception queryException) {
                                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "NoteDetailPreImpl_1", "ebg-note-banks-ccb-dc", new Object[0]), queryException);
                            }
                        }

                        this.logger.info("获取到预出票数据，长度为：" + detailList.size());
                        return new EBBankDetailResponse(detailList);
                    }

                    return new EBBankDetailResponse(new ArrayList<>());
                } catch (Throwable readError) {
                    t2 = readError;
                    throw readError;
                } finally {
                    if (is != null) {
                        if (t2 != null) {
                            try {
                                is.close();
                            } catch (Throwable closeError) {
                                t2.addSuppressed(closeError);
                            }
                        } else {
                            is.close();
                        }
                    }

                }
            } catch (Throwable sendError) {
                t1 = sendError;
                throw sendError;
            } finally {
                if (os != null) {
                    if (t1 != null) {
                        try {
                            os.close();
                        } catch (Throwable closeError) {
                            t1.addSuppressed(closeError);
                        }
                    } else {
                        os.close();
                    }
                }

            }
        } catch (Exception e) {
            // Any Exception escaping the steps above is rethrown as a service exception with
            // message key NoteDetailPreImpl_1 and the cause attached.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "NoteDetailPreImpl_1", "ebg-note-banks-ccb-dc", new Object[0]), e);
        }
    }

    @Override
    public String pack(BankNoteDetailRequest noteQueryRequest, String s) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest noteQueryRequest, String responseStr) {
        return null;
    }

    /**
     * Builds the 6WH024 request for one number: header with a fresh sequence number, then BkFlag1
     * fixed to "0" and BkListNo1 set to the number; the request argument is not read, so the
     * output matches packQueryRegister(String).
     */
    public String packQueryRegister(BankNoteDetailRequest noteQueryRequest, String no) {
        String txCode = "6WH024";
        String seqNo = Sequence.gen16NumSequence() + "";
        Element root = CCB_DC_Packer.createTransactionHeader(txCode, seqNo);
        Element txBody = NoteCommonPacker.createTransactionBody(root, "", "");
        JDomUtils.addChild(txBody, "BkFlag1", "0");
        JDomUtils.addChild(txBody, "BkListNo1", no);
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    /**
     * Builds the 6WH023 request as a header with a fresh sequence number plus an empty TX_INFO
     * element; nothing is taken from the request.
     */
    public String packQueryRegisterNo(BankNoteDetailRequest noteQueryRequest) {
        String txCode = "6WH023";
        String seqNo = Sequence.gen16NumSequence() + "";
        this.logger.info("获取到的序列号为：" + seqNo);
        Element root = CCB_DC_Packer.createTransactionHeader(txCode, seqNo);
        JDomUtils.addChild(root, "TX_INFO", "");
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    /**
     * Walks TX_INFO, DETAILLIST and each DETAILINFO child in document order, collecting BkListNo1
     * values; duplicates are kept, and a non-000000 code returns an empty list.
     */
    public List<String> getNoLists(BankNoteDetailRequest rqst, String rspStr) {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        List<String> result = new ArrayList<>();
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            Element detailListNode = JDomUtils.getChildElement(txBody, "DETAILLIST");
            List<Element> detailLists = detailListNode.getChildren("DETAILINFO");
            for (Element node : detailLists) {
                String bkListNo1 = JDomUtils.getChildText(node, "BkListNo1");
                result.add(bkListNo1);
            }
        }
        return result;
    }

    /**
     * Produces the same 6WH024 request as the two-argument overload, for callers without a request
     * object.
     */
    public String packQueryRegister(String no) {
        String txCode = "6WH024";
        String seqNo = Sequence.gen16NumSequence() + "";
        Element root = CCB_DC_Packer.createTransactionHeader(txCode, seqNo);
        Element txBody = NoteCommonPacker.createTransactionBody(root, "", "");
        JDomUtils.addChild(txBody, "BkFlag1", "0");
        JDomUtils.addChild(txBody, "BkListNo1", no);
        return NoteCommonPacker.root2StringSafeMod(root);
    }

    /**
     * Same path to the DETAILINFO elements as getNoLists, but hands them to getRegisterDetails; a
     * non-000000 code returns an empty list.
     */
    public List<Detail> parseDeatail(String rspStr, String no, BankAcnt ancAcnt) {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        List<Detail> result = new ArrayList<>();
        if ("000000".equals(rspCode)) {
            Element txBody = JDomUtils.getChildElement(root, "TX_INFO");
            Element detailListNode = JDomUtils.getChildElement(txBody, "DETAILLIST");
            List<Element> detailLists = detailListNode.getChildren("DETAILINFO");
            result = getRegisterDetails(detailLists, ancAcnt, no);
        }
        return result;
    }

    /**
     * Maps each DETAILINFO element to a Detail, keeping only records drawn on the queried account
     * or with no drawer account at all.
     */
    private List<Detail> getRegisterDetails(List<Element> detailLists, BankAcnt ancAcnt, String no) {
        List<Detail> result = new ArrayList<>(16);
        for (Element node : detailLists) {
            Detail info = new Detail();
            info.setNoteNo(JDomUtils.getChildText(node, "BkListNo1"));
            logger.info("获取到的票号为："+JDomUtils.getChildText(node, "BkListNo1"));
            String applicationDateStr = JDomUtils.getChildText(node, "Bk8Date3");
            info.setApplicationDate(applicationDateStr);
            // Draft type is fixed to AC01, and the contract number is the list number this reply
            // was queried with, not a value from the element.
            info.setDraftType("AC01");
            info.setContractNo(no);
            info.setPayeeAccName(JDomUtils.getChildText(node, "Bk60Name2"));
            info.setPayeeAccNo(JDomUtils.getChildText(node, "BkAcctNo2"));
            info.setPayeeCnapsCode(JDomUtils.getChildText(node, "BkBrchNo2"));
            info.setDrawerAccName(JDomUtils.getChildText(node, "Bk60Name1"));
            String applicationAccno = JDomUtils.getChildText(node, "BkAcctNo1");

            // 跳过出票人账号与当前账号不一致的记录
            if (!StringUtils.isEmpty(applicationAccno) && !ancAcnt.getAccNo().equals(applicationAccno)) {
                // Fields already set on info are dropped with the skipped record; a record whose
                // BkAcctNo1 is empty is kept.
                continue;
            }
            info.setDrawerAccNo(JDomUtils.getChildText(node, "BkAcctNo1"));

            info.setAcceptorAccName(JDomUtils.getChildText(node, "Bk60Name4"));
            String amount = JDomUtils.getChildText(node, "BkAmt1");
            if (!StringUtils.isEmpty(amount)) {
                // BkAmt1 is parsed as BigDecimal, so a non-numeric amount throws
                // NumberFormatException and aborts the whole query; an empty amount leaves the
                // field unset.
                info.setAmount(new BigDecimal(amount).toString());
            }

            String dueStartDate = JDomUtils.getChildText(node, "Bk8Date1");
            if (!StringUtils.isEmpty(dueStartDate)) {
                info.setIssueDate(dueStartDate);
            } else {
                logger.info("银行返回出票日期为空，不作处理，票号："+JDomUtils.getChildText(node, "BkListNo1"));
            }

            // Due date is set only when Bk8Date2 is non-empty, without a log line unlike the issue
            // date.
            String dueDate = JDomUtils.getChildText(node, "Bk8Date2");
            if (!StringUtils.isEmpty(dueDate)) {
                info.setDueDate(dueDate);
            }

            // Status is fixed to 999999 for every record kept.
            info.setNoteStatus("999999");
            result.add(info);
        }
        return result;
    }

}
