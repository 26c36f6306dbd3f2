/*
 * Packs discount requests for receivable notes in one of two shapes chosen by list size. Several
 * notes become pipe-separated text, one header row plus one row per note, that BatchUtil uploads
 * with type code "0003". A single note becomes an XML transaction with one DETAILINFO element,
 * keyed by the note's bank batch sequence id. Both shapes take the applicant's name, account and
 * bank code from the request account and refuse a note with no discount type. The bank's reply is
 * handed to NoteCommonParser.parsePay.
 */
package kd.ebg.note.banks.ccb.dc.services.note.receivable.discount;

import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.BatchUtil;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonPacker;
import kd.ebg.note.banks.ccb.dc.services.note.NoteCommonParser;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class DiscountNoteReceivableImpl extends AbstractNoteReceivableImpl {
    /**
     * Column separator for the batch text; every column, the last one included, is followed by
     * one.
     */
    private static final String SEPERATOR = "|";
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(DiscountNoteReceivableImpl.class);

    @Override
    public int getBatchSize() {
        return 200;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryDiscountNoteReceivableImpl.class;
    }




    /**
     * More than one note selects the batch text; exactly one selects the XML form; an empty list
     * fails at get(0) in the single-note branch.
     */
    @Override
    public String pack(BankNoteReceivableRequest request, String pageTag) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        BankAcnt acnt = request.getAcnt();
        // 批量请求
        if (receivableInfos.size() > 1) {
            // When the TEST_DATE bank parameter is non-empty it replaces today's date in the
            // discount-date column of every row.
            String signDate4Test = RequestContextUtils.getBankParameterValue("TEST_DATE");
            StringBuilder sBuffer = new StringBuilder();
            // The header row names 30 columns and ends in a separator; each data row below writes
            // 30 values in the same order, so adding or moving a column means changing both the
            // header and the row code.
            sBuffer.append(ResManager.loadKDString("#电子票据号码|票据金额|出票日|到期日|贴现日期|贴现种类|贴现利率|贴现实付金额|贴现不得转让标记|贴现交易合同编号|贴现发票号码|贴出人备注|批次号|入账账号|入账开户行|入账开户行名称|贴现申请人名称|贴现申请人账号|贴现申请人开户行行号|贴现申请人开户行名称|贴入人名称|贴入人账号|贴入人开户行行号|贴入人开户行名称|付息方式|付息人名称|付息人账号|付息比例|备注2|清算方式|", "DiscountNoteReceivableImpl_0", "ebg-note-banks-ccb-dc", new Object[0]));
            sBuffer.append("\r\n");
            for (int i = 0; i < receivableInfos.size(); i++) {
                NoteReceivableInfo info = receivableInfos.get(i);
                sBuffer.append(info.getBillNo()).append(SEPERATOR);
                sBuffer.append(info.getDisCountAmount()).append(SEPERATOR);
                // Issue and due dates go out as eight-digit yyyyMMdd values.
                sBuffer.append(info.getIssueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);
                sBuffer.append(info.getDueDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))).append(SEPERATOR);
                if (StringUtils.isEmpty(signDate4Test)) {
                    sBuffer.append(DateUtil.formatDate(new Date())).append(SEPERATOR);
                } else {
                    sBuffer.append(signDate4Test).append(SEPERATOR);
                }
                sBuffer.append("RM00").append(SEPERATOR);
                // Column 7 holds the rate as a fraction: a rate string "3" gives 3 / 100 = 0.03,
                // while column 28 later writes the same string unchanged as "3". A null or
                // non-numeric rate makes parseDouble throw.
                Double rate = Double.parseDouble(info.getDisCountRate()) / 100;
                sBuffer.append(rate.toString()).append(SEPERATOR);
                sBuffer.append(info.getAmount().toString()).append(SEPERATOR);
                sBuffer.append(info.getTransferFlag()).append(SEPERATOR);
                // Empty strings keep columns 10 and 11 in place so later values stay aligned with
                // the header.
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append(info.getExplanation()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                // Columns 14 and 15 take the acceptor's account number and bank code.
                sBuffer.append(info.getAcceptorAccNo()).append(SEPERATOR);
                sBuffer.append(info.getAcceptorBankCnaps()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                // Columns 17 to 19 describe the applicant from the request account rather than
                // from the note.
                sBuffer.append(acnt.getAccName()).append(SEPERATOR);
                sBuffer.append(acnt.getAccNo()).append(SEPERATOR);
                sBuffer.append(acnt.getCnaps()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                sBuffer.append(info.getPayeeAccName()).append(SEPERATOR);
                sBuffer.append(info.getPayeeAccNo()).append(SEPERATOR);
                sBuffer.append(info.getPayeeBankCnaps()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                // A missing discount type on any note aborts the whole batch before anything is
                // uploaded, even if earlier rows were complete.
                if (StringUtils.isEmpty(info.getDiscountType())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现信息获取失败", "DiscountNoteReceivableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
                } else {
                    // Type "2" is written as "2" and type "1" as "1", the latter with empty
                    // columns 26 and 27; any other type is written as "3" with the discount
                    // account name and number. The single-note branch sends such other types as
                    // "1" instead, so the two paths differ for that input.
                    if ("2".equals(info.getDiscountType())) {
                        sBuffer.append("2").append(SEPERATOR);
                        sBuffer.append(info.getDiscountAccName()).append(SEPERATOR);
                        sBuffer.append(info.getDiscountAccNo()).append(SEPERATOR);
                    } else {
                        if ("1".equals(info.getDiscountType())) {
                            sBuffer.append("1").append(SEPERATOR);
                            sBuffer.append("").append(SEPERATOR);
                            sBuffer.append("").append(SEPERATOR);
                        } else {
                            sBuffer.append("3").append(SEPERATOR);
                            sBuffer.append(info.getDiscountAccName()).append(SEPERATOR);
                            sBuffer.append(info.getDiscountAccNo()).append(SEPERATOR);
                        }
                    }
                }
                sBuffer.append(info.getDisCountRate()).append(SEPERATOR);
                sBuffer.append("").append(SEPERATOR);
                //清算方式
                sBuffer.append("SM00").append(SEPERATOR);
                // Each data row ends in a separator followed by CRLF, the same as the header row.
                sBuffer.append("\r\n");
            }

            String fileContent = sBuffer.toString();

            // The finished text goes to BatchUtil together with the notes and type code "0003",
            // and the string it returns becomes the packed request.
            return BatchUtil.uploadFile6WH020(fileContent, receivableInfos, "0003");
        } else {
            NoteReceivableInfo info = receivableInfos.get(0);
            //报文头
            Element root = CCB_DC_Packer.createTransactionHeader("6WH008", info.getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(root, "", info.getBankBatchSeqId());
            // The body declares a count of one and the note's discount amount, matching the single
            // DETAILINFO added below.
            JDomUtils.addChild(txBody, "BkNum1", "1"); //每包的缺省值
            JDomUtils.addChild(txBody, "BkAmt9", info.getDisCountAmount());
            //明细项
            Element detaillist = JDomUtils.addChild(txBody, "DETAILLIST");
            Element detailinfo = JDomUtils.addChild(detaillist, "DETAILINFO");
            JDomUtils.addChild(detailinfo, "BkListNo1", info.getBillNo());
            JDomUtils.addChild(detailinfo, "BKEcdsType", info.getDraftType());
            JDomUtils.addChild(detailinfo, "Bk60Name1", acnt.getAccName());
            JDomUtils.addChild(detailinfo, "BkAcctNo1", acnt.getAccNo());
            JDomUtils.addChild(detailinfo, "BkBrchNo1", acnt.getCnaps());
            JDomUtils.addChild(detailinfo, "BkRate1", info.getDisCountRate());

            // Operation code "RM01" adds the rate type, the redemption start and end dates as
            // yyyyMMdd, and the amount in BkAmt3; other codes send none of these fields, while
            // BkType1 below is "RM00" in both cases.
            if ("RM01".equals(info.getOperationCode())) { //带赎回信息
                JDomUtils.addChild(detailinfo, "BkRate2", info.getRateType());
                JDomUtils.addChild(detailinfo, "Bk8Date2", info.getRedemptionSDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(detailinfo, "Bk8Date3", info.getRedemptionEDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
                JDomUtils.addChild(detailinfo, "BkAmt3", info.getAmount().toString());
            }

            JDomUtils.addChild(detailinfo, "BkType1", "RM00");
            JDomUtils.addChild(detailinfo, "BkAmt2", info.getAmount().toString());
            JDomUtils.addChild(detailinfo, "BkListNo2", info.getContractNo());
            JDomUtils.addChild(detailinfo, "BkListNo3", "");
            JDomUtils.addChild(detailinfo, "Bk60Name3", info.getPayeeAccName());
            JDomUtils.addChild(detailinfo, "BkBrchNo3", info.getPayeeBankCnaps());
            JDomUtils.addChild(detailinfo, "BkAcctNo4", info.getAcceptorAccNo());
            JDomUtils.addChild(detailinfo, "BkBrchNo4", info.getAcceptorBankCnaps());

            //贴现信息获取失败
            if (StringUtils.isEmpty(info.getDiscountType())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("贴现信息获取失败", "DiscountNoteReceivableImpl_1", "ebg-note-banks-ccb-dc", new Object[0]));
            } else {
                JDomUtils.addChild(detailinfo, "BkRate", info.getIncreaseRate());
                // Types "2" and "3" send the discount account name and number; every other type is
                // sent as "1" with both fields empty.
                if ("2".equals(info.getDiscountType())) {
                    //类型2，带第三方账户
                    JDomUtils.addChild(detailinfo, "BkFlag3", "2");
                    JDomUtils.addChild(detailinfo, "Bk60Name4", info.getDiscountAccName());
                    JDomUtils.addChild(detailinfo, "BkAcctNo5", info.getDiscountAccNo());
                } else {
                    if ("3".equals(info.getDiscountType())) {
                        //类型3，带第三方账户
                        JDomUtils.addChild(detailinfo, "BkFlag3", "3");
                        JDomUtils.addChild(detailinfo, "Bk60Name4", info.getDiscountAccName());
                        JDomUtils.addChild(detailinfo, "BkAcctNo5", info.getDiscountAccNo());
                    } else {
                        //无第三方
                        JDomUtils.addChild(detailinfo, "BkFlag3", "1");
                        JDomUtils.addChild(detailinfo, "Bk60Name4", "");
                        JDomUtils.addChild(detailinfo, "BkAcctNo5", "");
                    }
                }
            }

            JDomUtils.addChild(detailinfo, "BkEcdBatchNo", "");
            JDomUtils.addChild(detailinfo, "BkDetail1", "");
            JDomUtils.addChild(detailinfo, "BkDetail2", info.getExplanation());
            return NoteCommonPacker.root2StringSafeMod(root);
        }
    }

    /**
     * Passes the request's notes and the reply to NoteCommonParser.parsePay, then returns that
     * same list, so the caller receives the request's own note objects.
     */
    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        NoteCommonParser.parsePay(request.getNoteReceivableInfos(), responseStr);
        return request.getNoteReceivableInfos();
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
        return ResManager.loadKDString("贴现", "DiscountNoteReceivableImpl_2", "ebg-note-banks-ccb-dc", new Object[0]);
    }

    /**
     * Returns false for every note.
     */
    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    /**
     * Reports a bank interval of 0.
     */
    @Override
    public long getBankInterval() {
        return 0;
    }


}
