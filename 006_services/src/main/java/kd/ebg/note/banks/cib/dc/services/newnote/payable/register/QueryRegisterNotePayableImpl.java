/*
 * Builds and parses the bank status query for issued drafts. When online registration is on and
 * the first note's draft type is AC01, it sends a financing-result query, and a ready result means
 * downloading the bank's contract file, uploading it to the file server and recording its id,
 * server path and MD5 on the first note. Otherwise it delegates packing to QueryNotePayableImpl
 * and reads the business-process status reply. pack and parse test the same condition on the first
 * note, so each reply is read by the branch that built its request.
 */
package kd.ebg.note.banks.cib.dc.services.newnote.payable.register;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.file.CleanPathUtil;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.cib.dc.BankBusinessConfig;
import kd.ebg.note.banks.cib.dc.services.Common;
import kd.ebg.note.banks.cib.dc.services.newnote.NoteStatusUtil;
import kd.ebg.note.banks.cib.dc.services.newnote.payable.QueryNotePayableImpl;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Packer;
import kd.ebg.note.banks.cib.dc.services.util.CIB_DC_Parser;
import kd.ebg.note.business.fileupload.FileServerUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.utils.FileStorageUtil;

import org.jdom2.Element;

public class QueryRegisterNotePayableImpl extends AbstractQueryNotePayableImpl {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterNotePayableImpl.class);

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "NEWEBQUERYDRAWFINANCETRNRQ/EBBATCHSTATUSTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询出票状态", "QueryRegisterNotePayableImpl_17", "ebg-note-banks-cib-dc");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return true;
    }

    /**
     * The first note of the list is read without a size check, so an empty list fails here before
     * any request is built.
     */
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String reqStr) {

        if (BankBusinessConfig.isOnlineRegister()
                && "AC01".equals(bankNotePayableRequest.getNotePayableInfoList().get(0).getDraftType())) {
            logger.info("*********** 融资申请处理结果查询");
            NotePayableInfo info = bankNotePayableRequest.getNotePayableInfoList().get(0);

            // The transaction id is the current date as yyyyMMdd followed by
            // Sequence.gen14Sequence(), so a new id is made on each call.
            String TRNUID = DateTimeUtils.format(new Date(), "yyyyMMdd") + Sequence.gen14Sequence();
            Element cms = CIB_DC_Packer.buildHeadMessage();
            Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
            Element QUERYDRAWFINANCETRNRQ = JDomUtils.addChild(msgsv, "NEWEBQUERYDRAWFINANCETRNRQ");
            JDomUtils.addChild(QUERYDRAWFINANCETRNRQ, "TRNUID", TRNUID);
            Element body = JDomUtils.addChild(QUERYDRAWFINANCETRNRQ, "RQBODY");                                                                    //包体
            // The query is keyed only by the bank serial number of the first note, so only that
            // note is queried.
            JDomUtils.addChild(body, "CLIENTREF", info.getBankSerialNo());                                       //交易流水号

            String encoding = RequestContextUtils.getCharset();
            return JDomUtils.root2String(cms, encoding);

        } else {
            return new QueryNotePayableImpl().pack(bankNotePayableRequest, reqStr);
        }
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        // This must stay the same test as in pack, or an online reply would be read by the common
        // parser and the reverse.
        if (BankBusinessConfig.isOnlineRegister()
                && "AC01".equals(bankNotePayableRequest.getNotePayableInfoList().get(0).getDraftType())) {

            parseQueryPayByOnline(bankNotePayableRequest.getNotePayableInfoList(), rspStr);

            return bankNotePayableRequest.getNotePayableInfoList();

        }
        parseQueryPayByCommon(bankNotePayableRequest.getNotePayableInfoList(), rspStr);
        return bankNotePayableRequest.getNotePayableInfoList();
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * A nonzero header code gives UNKNOWN for 3000 and 4000 and FAIL for any other code, for every
     * note. With code 0, each CONTENT row is mapped by CPEBIZPRCSTS.
     */
    private void parseQueryPayByCommon(List<NotePayableInfo> notePayableInfos, String rspStr) {
        Map<String, String> unknow = new HashMap<String, String>() {
            {
                put("3000", ResManager.loadKDString("文件上传失败-达到服务最大限制", "QueryRegisterNotePayableImpl_18", "ebg-note-banks-cib-dc"));
                put("4000", ResManager.loadKDString("运行时错误", "QueryRegisterNotePayableImpl_19", "ebg-note-banks-cib-dc"));
            }
        };

        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("NEWEBBIZPROCESSSTSQUERYTRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        logger.info("code:" + code + ",MESSAGE:" + MESSAGE);
        if (!"0".equals(code)) {     //交易异常
            // For example, code 3000 finds a text in the map and gives UNKNOWN, while code 1234
            // finds none and gives FAIL.
            if (!StringUtils.isEmpty(unknow.get(code))) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, MESSAGE);
                return;
            }
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, MESSAGE);
            return;

        }
        Element RSBODY = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        List<Element> list = RSBODY.getChildren("CONTENT");
        // Every CONTENT row writes into this first note, so with several rows the values of the
        // last row remain on it.
        NotePayableInfo info=notePayableInfos.get(0);
        for (Element rs : list) {

            String rsBillNo = rs.getChildText("DRAFTNO");  //票号
            String DRAFTRANGE=rs.getChildText("DRAFTRANGE");  //子票区间
            info.setSubRange(DRAFTRANGE);

            String BILLSTATUS = rs.getChildText("DRAFTSTATUS"); //查询的票据状态值
            String TRANSFLAG = rs.getChildText("TRANSFLAG"); //系统内部票状态，可转让
            String CIBDRAFTSTATUS=rs.getChildText("CIBDRAFTSTATUS"); //系统内部票状态(描述)
            info.setCirStatus(TRANSFLAG);
            info.setNoteStatus(NoteStatusUtil.INSTANCE.convert2Bank(CIBDRAFTSTATUS));

            // The transfer flag is stored both as circulation status and as keep flag.
            info.setKeepFlag(TRANSFLAG);

            String RSLTMSG=rs.getChildText("RSPREMARK");   //返回结果描述   RSPREMARK

            info.setBillNo(rsBillNo);
            // This sets the raw DRAFTSTATUS value as note status after the converted
            // CIBDRAFTSTATUS value, so the raw value is the one kept.
            info.setNoteStatus(BILLSTATUS);
            logger.info("BILLSTATUS:"+BILLSTATUS+",rsBillNo:"+rsBillNo+",cirStatus:"+TRANSFLAG);

            String CPEBIZPRCSTS = rs.getChildText("CPEBIZPRCSTS");
            // SUBMITED and SUCCESS are set only on the first note, while FAIL and UNKNOWN are set
            // on the whole list. A status outside all listed codes, including a missing one, gives
            // UNKNOWN.
            if ("S01".equals(CPEBIZPRCSTS) || "R02".equals(CPEBIZPRCSTS) || "R03".equals(CPEBIZPRCSTS)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUBMITED,CPEBIZPRCSTS,RSLTMSG);

            } else if ("S03".equals(CPEBIZPRCSTS) || "S05".equals(CPEBIZPRCSTS) || "S07".equals(CPEBIZPRCSTS) || "R06".equals(CPEBIZPRCSTS) || "R08".equals(CPEBIZPRCSTS) || "R10".equals(CPEBIZPRCSTS) || "R12".equals(CPEBIZPRCSTS)) {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, CPEBIZPRCSTS,RSLTMSG);
            } else if ("S02".equals(CPEBIZPRCSTS) || "S06".equals(CPEBIZPRCSTS) || "R05".equals(CPEBIZPRCSTS) || "R09".equals(CPEBIZPRCSTS)) {
                EBGNotePayableUtils.setPaymentState(info, PaymentState.SUCCESS, CPEBIZPRCSTS , RSLTMSG);
            } else {
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, CPEBIZPRCSTS,RSLTMSG);
            }

        }


    }


    /**
     * Reads the financing-result reply into the whole list and fills file fields on the first
     * note. A nonzero header code gives FAIL. Otherwise RESULTCODE 01 gives UNKNOWN, 02 gives
     * SUBMITED, 03 gives FAIL and 04 starts the file download. Any other result code leaves the
     * states unchanged.
     */
    private void parseQueryPayByOnline(List<NotePayableInfo> notePayableInfos, String rspStr) {
        NotePayableInfo payableInfo = notePayableInfos.get(0);
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element EBBATCHSTATUSTRNRS = eb1.getChild("NEWEBQUERYDRAWFINANCETRNRS");
        Element STATUS = EBBATCHSTATUSTRNRS.getChild("STATUS");
        String code = JDomUtils.getChildText(STATUS, "CODE");
        String MESSAGE = JDomUtils.getChildText(STATUS, "MESSAGE");
        if (!"0".equals(code)) {     //交易异常
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, code, MESSAGE);
            return;
        }
        Element body = EBBATCHSTATUSTRNRS.getChild("RSBODY");
        String resultCode = JDomUtils.getChildText(body, "RESULTCODE");

        if ("01".equals(resultCode)) {     //交易异常
            String errMessage = JDomUtils.getChildText(body, "ERRMESSAGE");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.UNKNOWN, code, errMessage);
            return;
        } else if ("02".equals(resultCode)) {     //待提交审核
            String errMessage = JDomUtils.getChildText(body, "ERRMESSAGE");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, resultCode, errMessage);

        } else if ("03".equals(resultCode)) {     //商票文件未归集
            String errMessage = JDomUtils.getChildText(body, "ERRMESSAGE");
            EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.FAIL, resultCode, errMessage);

        } else if ("04".equals(resultCode)) {     //商票文件下载
            File file = null;
            try {
                String fileName = JDomUtils.getChildText(body, "FILENAME");    //文件名称
                String fileId = JDomUtils.getChildText(body, "FILEID");        //文件ID
                String filePath = "";
                logger.info("*******文件生成成功，开始下载文件");
                // The download returns a local path, and an empty path ends the method without
                // setting any payment state.
                filePath = Common.downloadFileFromBank2(fileName, fileId);          //下载 文件
                logger.info("*******下载文件完成:文件名：" + fileName + ";文件id=" + fileId + ";文件路径：" + filePath);
                if (StringUtils.isEmpty(filePath)) {
                    this.logger.error("融资申请处理结果查询：未获取到文件");
                    return;
                }


                logger.info("*******上传文件至sftp");
                // The path is used without its .gz text, so the code expects the uncompressed file
                // under that name.
                filePath = filePath.replace(".gz", "");
                file = new File(CleanPathUtil.cleanString(filePath));
                String path = FileStorageUtil.getStorageRootPath();
                // 等待文件落地，每次间隔3秒重试
                for (int i = 0; i <= 20; i++) {
                    logger.info("第" + i + "次寻找文件");
                    if (file.exists()) {
                        logger.info("*******该路径下文件存在");
                        break;
                    } else {
                        logger.info("*******该路径下文件不存在");
                        File filePathDir = FileCommonUtils.getFileByPath(path);
                        File[] array = filePathDir.listFiles();
                        for (int j = 0; j < array.length; j++) {
                            if (array[j].isFile()) {
                                logger.info("该目录下文件：{},文件名：{}", j, array[j].getName());
                            }
                        }
                        Thread.sleep(3000);
                        file = new File(filePath);
                    }
                }
                logger.info("文件名保存到备用字段中");
                File finalFile = file;
                // The file id is saved before the existence check, so it stays on the note even
                // when the file is not found.
                payableInfo.setReserved1(fileId);
                if (!finalFile.exists()) {
                    // A file still missing after the wait gives SUBMITED rather than FAIL, so a
                    // later query can retry.
                    EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUBMITED, resultCode, ResManager.loadKDString("文件名获取成功，文件下载未完成", "QueryRegisterNotePayableImpl_11", "ebg-note-banks-cib-dc"));
                    return;
                }

                logger.info("*******上传文件至文件服务器");
                String ServerPath = FileServerUtil.uploadFile(filePath, fileName);    //将文件上传至文件服务器
                payableInfo.setReserved3(ServerPath);
                // Success stores the server path in reserved3 and sets note status 000001.
                payableInfo.setNoteStatus("000001");
                EBGNotePayableUtils.setPaymentState(notePayableInfos, PaymentState.SUCCESS, resultCode, ResManager.loadKDString("电子合同生成成功,请确认合同", "QueryRegisterNotePayableImpl_12", "ebg-note-banks-cib-dc"));

                // The MD5 is taken before the finally block deletes the local file, and it is
                // stored in reserved4.
                String md5 = Common.getMD5(new File(filePath));
                logger.info("对本地文件进行删除，MD5=" + md5);
                payableInfo.setReserved4(md5);

            } catch (Exception e) {
                this.logger.error("融资申请处理结果查询解析报错" + e);
                // Any failure in the download branch, including an interrupted sleep, is rethrown
                // as a service exception after logging.
                throw EBExceiptionUtil.serviceException(e);
            } finally {
                // The local file is deleted on every exit from the download branch once a file
                // object exists, including failures.
                if(file!=null) {
                    file.delete();
                }

            }
        }



    }


}
