/*
 * Builds the request XML for the bank's batch transactions 6WH020, 6WH055 and 6WH022, and uploads
 * the batch's detail file before packing. Each method writes fileContent to a file named after the
 * first info's bank detail sequence id and uploads it through CCB_DCFileUtil to get a file name
 * and an MD5. It turns that name into the SEND_FILE value through UploadFileImpl, then packs a
 * header and a TX_INFO body carrying the item count, type, MD5 and file name. Batch-level values
 * such as the sequence ids, and for 6WH022 the operation code, are read only from the first
 * element, so a non-empty list is required.
 */
package kd.ebg.note.banks.ccb.dc.services.note;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.ccb.dc.services.CCB_DC_Packer;
import kd.ebg.note.banks.ccb.dc.services.note.payable.receive.ReceiveNotePayableImpl;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.CCB_DCFileUtil;
import kd.ebg.note.banks.ccb.dc.services.note.payable.register.FileUtil.UploadFileImpl;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 批量文件上传
 */
public class BatchUtil {
    /**
     * Entries logged by these methods are recorded under the ReceiveNotePayableImpl class rather
     * than BatchUtil.
     */
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ReceiveNotePayableImpl.class);

    /**
     * Packs a 6WH020 request for receivable infos, writing type into BkType1 as given and adding
     * BkLevel1, Bk60Name2 and Bk8Date3 with no value. It throws a service exception when the
     * upload returns no map, or a map without a file name or MD5.
     */
    public static String uploadFile6WH020(String fileContent, List<NoteReceivableInfo> receivableInfos, String type) {
        // 第一步：上传文件
        CCB_DCFileUtil fileUtil = new CCB_DCFileUtil();
        // An empty list fails here with IndexOutOfBoundsException before any upload; for example,
        // a detail sequence id of D001 gives the file name D001.txt.
        String fileName = receivableInfos.get(0).getBankDetailSeqId() + ".txt";
        // The returned map is read for two keys: fileName, which is later passed to
        // UploadFileImpl.getinfo, and MD5, which is sent in BkDetail1.
        Map<String, String> map = fileUtil.uploadFileMD5(fileName, fileContent);
        if (map == null) {
            logger.info("上传文件失败");
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("批量上传文件失败", "BatchUtil_0", "ebg-note-banks-ccb-dc"));
        }
        String absoluteFileName = map.get("fileName");
        String MD5 = map.get("MD5");

        logger.info("fileName：" + fileName);
        logger.info("MD5：" + MD5);
        // Both values are required: an empty file name or MD5 skips packing and ends in the
        // service exception of the else branch.
        if (!StringUtils.isEmpty(absoluteFileName) && !StringUtils.isEmpty(MD5)) {
            // 获取请求文件名
            UploadFileImpl filename = new UploadFileImpl();
            // getinfo turns the uploaded file name into the value written to SEND_FILE.
            String finalName = filename.getinfo(absoluteFileName);
            logger.info("finalName：" + finalName);
            if (StringUtils.isEmpty(fileName)) {
                throw EBExceiptionUtil
                        .serviceException(ResManager.loadKDString("文件上传失败", "BatchUtil_2", "ebg-note-banks-ccb-dc"));
            }

            // The header carries the transaction code and the first info's bank batch sequence id.
            // The body gets an empty SIGN_INFO, and its BkElctSgn1 holds the first info's batch
            // sequence id.
            Element header = CCB_DC_Packer.createTransactionHeader("6WH020", receivableInfos.get(0).getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", receivableInfos.get(0).getBatchSeqId());
            // BkNum1 is the list size as text; for example, three infos give "3".
            JDomUtils.addChild(txBody, "BkNum1", receivableInfos.size() + "");
            JDomUtils.addChild(txBody, "BkType1", type);
            // BkType2 is AC01 on every call of this method.
            JDomUtils.addChild(txBody, "BkType2", "AC01");
            JDomUtils.addChild(txBody, "BkDetail1", MD5);
            JDomUtils.addChild(txBody, "BkListNo2", "");
            JDomUtils.addChild(txBody, "BkLevel1");
            JDomUtils.addChild(txBody, "Bk60Name2");
            JDomUtils.addChild(txBody, "Bk8Date3");
            JDomUtils.addChild(txBody, "SEND_FILE", finalName);
            // The returned XML ends with two CRLF pairs added by root2StringSafeMod.
            return NoteCommonPacker.root2StringSafeMod(header);

        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("文件上传异常，获取不到数据", "BatchUtil_1", "ebg-note-banks-ccb-dc"));
        }
    }

    /**
     * Packs a 6WH055 request for receivable infos through the same upload steps as
     * uploadFile6WH020. Its body stops after BkDetail1 and SEND_FILE, with no BkListNo2, BkLevel1,
     * Bk60Name2 or Bk8Date3.
     */
    public static String uploadFile6WH055(String fileContent, List<NoteReceivableInfo> receivableInfos, String type) {
        // 第一步：上传文件
        CCB_DCFileUtil fileUtil = new CCB_DCFileUtil();
        String fileName = receivableInfos.get(0).getBankDetailSeqId() + ".txt";
        Map<String, String> map = fileUtil.uploadFileMD5(fileName, fileContent);
        if (map == null) {
            logger.info("上传文件失败");
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("批量上传文件失败", "BatchUtil_0", "ebg-note-banks-ccb-dc"));
        }
        String absoluteFileName = map.get("fileName");
        String MD5 = map.get("MD5");

        logger.info("fileName：" + fileName);
        logger.info("MD5：" + MD5);
        if (!StringUtils.isEmpty(absoluteFileName) && !StringUtils.isEmpty(MD5)) {
            // 获取请求文件名
            UploadFileImpl filename = new UploadFileImpl();
            String finalName = filename.getinfo(absoluteFileName);
            logger.info("finalName：" + finalName);
            if (StringUtils.isEmpty(fileName)) {
                throw EBExceiptionUtil
                        .serviceException(ResManager.loadKDString("文件上传调用失败", "BatchUtil_3", "ebg-note-banks-ccb-dc"));
            }

            // Uses the same header and body builders as uploadFile6WH020, so the sequence ids
            // again come from the first element only.
            Element header = CCB_DC_Packer.createTransactionHeader("6WH055", receivableInfos.get(0).getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", receivableInfos.get(0).getBatchSeqId());
            JDomUtils.addChild(txBody, "BkNum1", receivableInfos.size() + "");
            JDomUtils.addChild(txBody, "BkType1", type);
            JDomUtils.addChild(txBody, "BkType2", "AC01");
            JDomUtils.addChild(txBody, "BkDetail1", MD5);
            JDomUtils.addChild(txBody, "SEND_FILE", finalName);
            return NoteCommonPacker.root2StringSafeMod(header);

        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("文件上传异常，获取不到数据", "BatchUtil_1", "ebg-note-banks-ccb-dc"));
        }
    }

    /**
     * Payable version of uploadFile6WH055, producing the same 6WH055 request and field order, with
     * the file name, sequence ids and count taken from NotePayableInfo items.
     */
    public static String uploadFile6WH055Payable(String fileContent, List<NotePayableInfo> notePayableInfos, String type) {
        // 第一步：上传文件
        CCB_DCFileUtil fileUtil = new CCB_DCFileUtil();
        String fileName = notePayableInfos.get(0).getBankDetailSeqId() + ".txt";
        Map<String, String> map = fileUtil.uploadFileMD5(fileName, fileContent);
        if (map == null) {
            logger.info("上传文件失败");
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("批量上传文件失败", "BatchUtil_0", "ebg-note-banks-ccb-dc"));
        }
        String absoluteFileName = map.get("fileName");
        String MD5 = map.get("MD5");

        logger.info("fileName：" + fileName);
        logger.info("MD5：" + MD5);
        if (!StringUtils.isEmpty(absoluteFileName) && !StringUtils.isEmpty(MD5)) {
            // 获取请求文件名
            UploadFileImpl filename = new UploadFileImpl();
            String finalName = filename.getinfo(absoluteFileName);
            logger.info("finalName：" + finalName);
            if (StringUtils.isEmpty(fileName)) {
                throw EBExceiptionUtil
                        .serviceException(ResManager.loadKDString("文件上传调用失败", "BatchUtil_3", "ebg-note-banks-ccb-dc"));
            }

            Element header = CCB_DC_Packer.createTransactionHeader("6WH055", notePayableInfos.get(0).getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", notePayableInfos.get(0).getBatchSeqId());
            // The count comes from the payable list; for example, 40 payable infos give BkNum1
            // "40".
            JDomUtils.addChild(txBody, "BkNum1", notePayableInfos.size() + "");
            JDomUtils.addChild(txBody, "BkType1", type);
            JDomUtils.addChild(txBody, "BkType2", "AC01");
            JDomUtils.addChild(txBody, "BkDetail1", MD5);
            JDomUtils.addChild(txBody, "SEND_FILE", finalName);
            return NoteCommonPacker.root2StringSafeMod(header);

        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("文件上传异常，获取不到数据", "BatchUtil_1", "ebg-note-banks-ccb-dc"));
        }
    }

    /**
     * Packs a 6WH022 request for receivable infos. The type argument is not used as passed,
     * because it is replaced from the first info's operation code before BkType1 is written.
     */
    public static String uploadFile6WH022(String fileContent, List<NoteReceivableInfo> receivableInfos, String type) {
        // 第一步：上传文件
        CCB_DCFileUtil fileUtil = new CCB_DCFileUtil();
        String fileName = receivableInfos.get(0).getBankDetailSeqId() + ".txt";
        Map<String, String> map = fileUtil.uploadFileMD5(fileName, fileContent);
        if (map == null) {
            logger.info("上传文件失败");
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("批量上传文件失败", "BatchUtil_0", "ebg-note-banks-ccb-dc"));
        }
        String absoluteFileName = map.get("fileName");
        String MD5 = map.get("MD5");

        logger.info("fileName：" + fileName);
        logger.info("MD5：" + MD5);
        if (!StringUtils.isEmpty(absoluteFileName) && !StringUtils.isEmpty(MD5)) {
            // 获取请求文件名
            UploadFileImpl filename = new UploadFileImpl();
            String finalName = filename.getinfo(absoluteFileName);
            logger.info("finalName：" + finalName);
            if (StringUtils.isEmpty(fileName)) {
                throw EBExceiptionUtil
                        .serviceException(ResManager.loadKDString("文件上传调用失败", "BatchUtil_3", "ebg-note-banks-ccb-dc"));
            }

            Element header = CCB_DC_Packer.createTransactionHeader("6WH022", receivableInfos.get(0).getBankBatchSeqId());
            Element txBody = NoteCommonPacker.createTransactionBody(header, "", receivableInfos.get(0).getBatchSeqId());
            // Operation code "10" gives BkType1 0002 and any other code gives 0001. A null
            // operation code throws NullPointerException here, after the file has already been
            // uploaded.
            if (receivableInfos.get(0).getOperationCode().equals("10")) {
                type = "0002";
            } else {
                type= "0001";
            }
            JDomUtils.addChild(txBody, "BkType1", type);
            // BkRole is always RC01, and this body writes BkType1 before BkNum1, unlike the other
            // three methods.
            JDomUtils.addChild(txBody, "BkRole", "RC01");
            JDomUtils.addChild(txBody, "BkNum1", receivableInfos.size() + "");
            JDomUtils.addChild(txBody, "BkDetail1", MD5);
            JDomUtils.addChild(txBody, "SEND_FILE", finalName);
            return NoteCommonPacker.root2StringSafeMod(header);

        } else {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("文件上传异常，获取不到数据", "BatchUtil_1", "ebg-note-banks-ccb-dc"));
        }
    }
}
