/*
 * Collects pre-issued bills for the requesting account in two stages, each over its own bank
 * connection. doBizNoPage first sends a 6WH274 query built by packerAuto and reduces the reply to
 * a list of acceptance agreement numbers through getNoLists. Then, for each number, it opens a new
 * connection, sends a 6WH275 query from packQueryRegister, and appends the Details that
 * parseDeatail and getRegisterDetails produce. Only result groups whose drawer account is empty or
 * equals the requesting account's number are returned. pack and parse return null; requests and
 * replies are handled instead by the helper methods called from doBizNoPage.
 */
package kd.ebg.note.banks.ccb.dc.services.codeless.detail.endorseInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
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

public class PreRegisterImpl extends AbstractNoteDetailImpl {
    private final EBGLogger logger = EBGLogger.getInstance().getLogger(PreRegisterImpl.class);


    /**
     * Returns null; request text is built by packQueryRegisterNo and packQueryRegister instead.
     */
    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    /**
     * Each exchange follows the same order: connection factory, connection, open, send on the
     * output stream, then receive on the input stream, with both streams closed by
     * try-with-resources. Any failure, including one raised while handling a later agreement
     * number, ends in a service exception built from its message, so details already collected for
     * earlier numbers are not returned.
     */
    @Override
    public EBBankDetailResponse doBizNoPage(BankNoteDetailRequest rqst) {
        //获得当前的请求账号
        BankAcnt ancAcnt = rqst.getAcnt();

        //1.查询协议号信息
        List<Detail> detailList = new ArrayList<>();
        try {

            //2.报文拼接
            String rqstStr = packQueryRegisterNo(rqst);

            //获得连接工厂
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getConnection(factory);

            //打开连接
            openConnection(conn);

            //得到输出流
            try (OutputStream os = getOutputStream(conn)) {
                //请求银行服务
                send(os, rqstStr);

                //得到输入流
                try (InputStream is = getInputStream(conn)) {
                    String rspStr = recv(is);
                    // The first reply is reduced to agreement numbers; each number drives one
                    // second-stage query.
                    List<String> list = getNoLists(rqst, rspStr);
                    logger.info("获取到协议号，长度为："+list.size());
                    // An empty list of numbers returns an empty response and sends no second-stage
                    // query.
                    if (list != null && list.size() > 0) {
                        for(int i=0;i<list.size();i++){
                            logger.info("协议号查询预出票列表，协议号为："+list.get(i));
                            String billquery = packQueryRegister(rqst, list.get(i));
                            //获得连接工厂
                            ConnectionFactory factory1 = getConnectionFactory();
                            // Every agreement number gets a new connection; the first-stage
                            // connection is not reused.
                            IConnection conn1 = getConnection(factory1);

                            //打开连接
                            openConnection(conn1);
                            //得到输出流
                            try (OutputStream os1 = getOutputStream(conn1)) {
                                //请求银行服务
                                send(os1, billquery);

                                //得到输入流
                                try (InputStream is1 = getInputStream(conn1)) {
                                    String rspStr1 = recv(is1);
                                    // Details are appended in the order of the agreement numbers,
                                    // and each one is tagged with the number it came from.
                                    detailList.addAll(parseDeatail(rspStr1, list.get(i), ancAcnt));
                                } catch (Exception ex) {
                                    // Receive or parse failures are wrapped with a fixed message,
                                    // and the original exception is kept as the cause.
                                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "PreRegisterImpl_0", "ebg-note-banks-ccb-dc", new Object[0]), ex);
                                }
                            } catch (Exception ex) {
                                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("票据信息业务出现异常", "PreRegisterImpl_0", "ebg-note-banks-ccb-dc", new Object[0]), ex);
                            }
                            // The request text is logged only after its exchange has finished.
                            logger.info("根据协议查询预出票列表："+billquery);
                        }
                        logger.info("获取到预出票数据，长度为："+detailList.size());
                        return new EBBankDetailResponse(detailList);
                    }else {
                        return new EBBankDetailResponse(new ArrayList<>());
                    }
                }
            }
        } catch (Exception ex) {
            throw EBExceiptionUtil.serviceException(ex.getMessage(), ex);
        }

    }
    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String s) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    /**
     * Selected only when the request body's transaction type is "40"; a null transaction type
     * throws a NullPointerException.
     */
    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        if (noteDetailRequest.getBody().getTranType().equals("40")) {
            return true;
        }
        return false;
    }

    public long getBankInterval() {
        return 0;
    }
    /**
     * 获得协议号查询报文
     */
    public String packQueryRegisterNo(BankNoteDetailRequest rqst){
        // Delegates to packerAuto with an empty second argument and transaction code 6WH274.
        return packerAuto(rqst,"","6WH274");
    }

    /**
     * 解析协议号列表
     */
    public List<String> getNoLists(BankNoteDetailRequest rqst,String rspStr){
        // Each Detail that parserAuto yields for 6WH274 contributes its contract number as is, so
        // duplicate or null numbers pass through unchanged; any exception is rewrapped as a
        // service exception with a fixed message.
        try {
            List<String> result = new ArrayList<>(16);
            List<Detail> details = parserAuto(rqst, "6WH274", rspStr);
            for (Detail detail : details) {
                result.add(detail.getContractNo());
            }
            return result;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
                    "解析承兑合同号异常", "PreRegisterImpl_1",
                    "ebg-note-banks-ccb-dc", new Object[0]), e);
        }
    }

    /**
     * 得到查询的报文
     */
    public String packQueryRegister(BankNoteDetailRequest request, String no) {

        // Asks for page 1 with up to 200 records, with Expy_IndCd set to N and the agreement
        // number in Bill_Acpt_Agrm_ID.
        Element root = CCB_DC_Packer.createTransactionHeader("6WH275", Sequence.gen16NumSequence() + "");
        Element tx_info= JDomUtils.addChild(root, "TX_INFO");
        JDomUtils.addChild(tx_info,"PAGE_JUMP","1");
        JDomUtils.addChild(tx_info,"REC_IN_PAGE","200");
        JDomUtils.addChild(tx_info,"CHNL_CUST_NO", RequestContextUtils.getBankParameterValue("CUST_ID"));
        JDomUtils.addChild(tx_info,"Expy_IndCd","N");
        JDomUtils.addChild(tx_info,"Bill_Acpt_Agrm_ID",no);
        return NoteCommonPacker.root2StringSafeMod(root);


    }

    /**
     * 处理返回的报文
     */
    public List<Detail> parseDeatail(String rspStr,String no,BankAcnt ancAcnt) {
        Element root = CCB_DC_Parser.parseString2Root(rspStr);
        BankResponse response = CCB_DC_Parser.parseResponse(root);
        String rspCode = response.getResponseCode();
        List<Detail> result = new ArrayList<>();
        // A non-success code returns an empty list instead of throwing, so a failed query for one
        // agreement adds nothing and the loop in doBizNoPage carries on.
        if ("000000".equals(rspCode)) {
            // 交易成功，解析票据信息
            Element txBody    = JDomUtils.getChildElement(root, "TX_INFO");
            List<Element> rslt_grp = txBody.getChildren("Rslt_GRP");
            result = getRegisterDetails(rslt_grp, ancAcnt,no);
        }

        return result;
    }

    /**
     * Maps each Rslt_GRP element to a Detail, dropping groups that belong to another drawer
     * account.
     */
    private List<Detail> getRegisterDetails(List<Element> detailLists, BankAcnt ancAcnt,String no) {
        List<Detail> result = new ArrayList<>(16);
        for (Element node : detailLists) {
            //检查账号是否相同，不相同过滤掉不返回
            String applicationAccno = JDomUtils.getChildText(node, "Rmtr_AcNoInf");
            // For example, with requesting account 123, groups whose Rmtr_AcNoInf is 123 or empty
            // are kept and a group with 456 is dropped.
            if(StringUtils.isEmpty(applicationAccno)||ancAcnt.getAccNo().equals(applicationAccno)){
                Detail info = new Detail();
                info.setNoteNo(JDomUtils.getChildText(node, "Bl_Acpt_Agrm_Bl_No"));
                logger.info("获取到的票号为："+JDomUtils.getChildText(node, "Bl_Acpt_Agrm_Bl_No"));
                // IssuOfPpr_Dt fills both the application date and, when it is not empty, the
                // issue date below.
                String applicationDateStr = JDomUtils.getChildText(node, "IssuOfPpr_Dt");
                info.setApplicationDate(applicationDateStr);
                info.setContractNo(no);
                //收款人信息
                String bl_rcvPymtPs_accNm = JDomUtils.getChildTextTrim(node, "Bl_RcvPymtPs_AccNm");//收款人户名

                info.setPayeeAccName(bl_rcvPymtPs_accNm);

                String rcvPymtPs_accNo = JDomUtils.getChildTextTrim(node, "RcvPymtPs_AccNo");///收款人账号
                info.setPayeeAccNo(rcvPymtPs_accNo);

                String rppdBnk_brNo = JDomUtils.getChildTextTrim(node, "RPPDBnk_BrNo");//收款人开户行行号
                info.setPayeeCnapsCode(rppdBnk_brNo);

                //出票人信息
                info.setDrawerAccName(JDomUtils.getChildText(node, "Bl_Rmtr_AccNm"));
                info.setDrawerAccNo(JDomUtils.getChildText(node, "Rmtr_AcNoInf"));
                info.setAcceptorAccName(JDomUtils.getChildText(node, "Bl_Acptr_AccNm"));
                // Draft type is fixed to AC01 for every returned Detail.
                info.setDraftType("AC01");
                //票据金额
                String amount = JDomUtils.getChildText(node, "ExgBill_Plc_Bl_Amt");
                if (!StringUtils.isEmpty(amount)) {
                    // The untrimmed amount text must parse as a BigDecimal or a
                    // NumberFormatException is thrown; for example, "01000.50" is stored as
                    // "1000.50".
                    info.setAmount(new BigDecimal(amount).toString());
                }
                //票据出票日
                String dueStartDate = JDomUtils.getChildText(node, "IssuOfPpr_Dt");
                if (!StringUtils.isEmpty(dueStartDate)) {
                    info.setIssueDate(dueStartDate);
                } else {
                    logger.info("银行返回出票日期为空，不作处理，票号：" + JDomUtils.getChildText(node, "BkListNo1"));
                }
                //票据到期日
                String dueDate = JDomUtils.getChildText(node, "Bill_ExDat");
                if (!StringUtils.isEmpty(dueDate)) {
                    info.setDueDate(dueDate);
                }
                //票据状态统一设置
                info.setNoteStatus("999999");
                //处理ecds值
                info.setIsNewECDS("0");
                result.add(info);
            }
        }

        return result;
    }
}
