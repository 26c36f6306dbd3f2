package kd.ebg.note.banks.cib.dc.services;

import java.io.File;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.cib.dc.services.util.FileUtil;
import kd.ebg.note.banks.cib.dc.services.util.Util;
import kd.ebg.note.common.utils.FileStorageUtil;

import netbank.firm.exception.DcfirmException;

/**
 * File helpers of the online financing flow: fetching a file the bank made from its front-end's
 * file service, and the MD5 of a local file.
 */
public class Common {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Common.class);

    /** 银行登录参数：前置机文件服务端口、文件接收目录（为空时放在文件存储根目录） */
    public static final String PARAM_FILE_PORT = "filePort";

    public static final String PARAM_FILE_PATH = "fileReceivePath";

    /**
     * Downloads the file with this name and id from the front-end at the bank login's ip and file
     * port, and returns the local path it was written to.
     */
    public static String downloadFileFromBank2(String fileName, String fileId) throws DcfirmException {
        String ip = RequestContextUtils.getBankParameterValue("ip");
        // The port is trimmed so stray spaces in the setting are tolerated. A non-numeric filePort
        // throws NumberFormatException before any download starts.
        int port = Integer.parseInt(RequestContextUtils.getBankParameterValue(PARAM_FILE_PORT).trim());
        String path = RequestContextUtils.getBankParameterValue(PARAM_FILE_PATH);
        // An empty receive directory falls back to the file storage root, so this setting is
        // optional.
        if (StringUtils.isEmpty(path)) {
            path = FileStorageUtil.getStorageRootPath();
        }
        logger.info("下载银行文件：" + fileName + "，文件id：" + fileId + "，存放目录：" + path);
        return new FileUtil().downloadFile(fileName, fileId, ip, port, path);
    }

    /**
     * MD5 of the local file's contents, as computed by Util.
     */
    public static String getMD5(File file) {
        return Util.getMD5(file);
    }
}
