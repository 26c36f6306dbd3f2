/*
 * Static checks run by the front API before it handles a request. The time window checks the
 * request timestamp against the current clock. The checkRequest overloads reject a missing
 * request, a blank customer ID or a null timestamp, and one overload also requires a given
 * customer ID. checkDataBase pairs the data center version with the version read from a patch XML
 * file. checkIPAllow tests an IP against newline-separated allow and block lists. Failed argument
 * checks throw Guava's IllegalArgumentException with a localized message.
 */
package kd.ebg.note.common.front.api.boot.utils;

import com.google.common.base.Preconditions;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.service.EBBaseRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.note.common.model.DataCenter;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class FrontCheckUtil {

    private static final long TIME_STAMP_1S = 1000L;

    /**
     * Uses a default one-second tolerance for timestamps that are slightly ahead of this server's
     * clock.
     */
    public static boolean checkTimeLimited(EBBaseRequest request, long millSecond) {
        return checkTimeLimited(request, millSecond, TIME_STAMP_1S);
    }

    public static boolean checkTimeLimited(EBBaseRequest request, long millSecond, long tolerateTime) {
        long timeNow = System.currentTimeMillis();
        // Both bounds are inclusive. For example, with now=10000, millSecond=5000 and
        // tolerateTime=1000, timestamps from 5000 to 11000 pass.
        long timeAhead = timeNow - millSecond;
        long timeLater = timeNow + tolerateTime;
        return timeAhead <= request.getTimestamp() && request.getTimestamp() <= timeLater;
    }

    /**
     * The customer ID comparison is an exact, case-sensitive equals, so a null customID always
     * fails the check.
     */
    public static void checkRequest(EBBaseRequest request, String customID){
        Preconditions.checkArgument(Objects.nonNull(request), String.format("request %s null",
                        ResManager.loadKDString("对象为", "FrontCheckUtil_6", "ebg-note-common", new Object[0])));
        if(request != null){
            String customerID = request.getCustomerID();
            Preconditions.checkArgument(!StringUtils.isBlank(customerID),
                    ResManager.loadKDString("customerID 为空", "FrontCheckUtil_1", "ebg-note-common", new Object[0]));
            Preconditions.checkArgument(customerID.equals(customID),
                    ResManager.loadKDString("请求customerID 不一致", "FrontCheckUtil_2", "ebg-note-common", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getTimestamp()),
                    ResManager.loadKDString("请求时间戳 为空", "FrontCheckUtil_3", "ebg-note-common", new Object[0]));
        }
    }



    /**
     * Runs the same checks as the other overload but does not compare the customer ID with an
     * expected value.
     */
    public static void checkRequest(EBBaseRequest request){
        Preconditions.checkArgument(Objects.nonNull(request),
                ResManager.loadKDString("request 对象为 null", "FrontCheckUtil_0", "ebg-note-common", new Object[0]));
        if(request != null){
            String customerID = request.getCustomerID();
            Preconditions.checkArgument(!StringUtils.isBlank(customerID),
                    ResManager.loadKDString("customerID 为空", "FrontCheckUtil_1", "ebg-note-common", new Object[0]));
            Preconditions.checkArgument(Objects.nonNull(request.getTimestamp()),
                    ResManager.loadKDString("请求时间戳 为空", "FrontCheckUtil_3", "ebg-note-common", new Object[0]));
        }
    }

    /**
     * 返回数据中心版本与补丁文件版本
     */
    public static String[] checkDataBase(Optional<DataCenter> app) {
        String[] re = new String[2];
        // An absent DataCenter is replaced with new DataCenter(""), so re[0] holds whatever
        // version that empty object reports.
        DataCenter appObj = app.orElseGet(()->create(""));
        String appDbVersion = appObj.getVersion();
        re[0] = appDbVersion;
        // System.getProperty 读取
        
        File user = FileCommonUtils.getFileByPath(System.getProperty("user.dir"));
        // The patch file is looked for next to the working directory, in its parent directory.
        String txtPath = user.getParent() + File.separator + "ebgPatch.xml";
        SAXReader reader = new SAXReader();
        try {
            // 防止XXE漏洞
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // If the parser rejects these settings, no file is read and the failure is wrapped in
            // EBServiceException.
            throw new EBServiceException(e);
        }
        try {
            File file = new File(FilenameUtils.getFullPath(txtPath), FilenameUtils.getName(txtPath));
            // A missing file raises a service exception from inside this method instead of giving
            // an empty patch version.
            if (!file.exists()) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("文件不存在", "FrontCheckUtil_4", "ebg-note-common", new Object[0]));
            }
            Document document = reader.read(file);
            Element rootElement = document.getRootElement();
            // Dots are turned into underscores, so version "1.2.3" becomes "1_2_3".
            String ebPatchVersion = rootElement.attributeValue("version").replace(".","_");
            re[1] = ebPatchVersion;
        } catch (DocumentException e) {
            // A file that cannot be parsed leaves the patch version as an empty string.
            re[1] = "";
        }
        return re;
    }

    
    private static DataCenter create(String appDbVersion) {
        return new DataCenter("");
    }


    public static boolean checkIPAllow(String ip, String allowIPStrings, String blockIPStrings) {
        boolean allowConform = true;
        boolean blockConform = false;
        if (!Objects.isNull(allowIPStrings)) {
            allowConform = match(ip, allowIPStrings);
        }
        if (!Objects.isNull(blockIPStrings)) {
            blockConform = match(ip, blockIPStrings);
        }
        return allowConform && !blockConform;
    }

    private static String[] getIP(String ipStrings) {
        Preconditions.checkArgument(Objects.nonNull(ipStrings),
                ResManager.loadKDString("ipStrings 对象为 null", "FrontCheckUtil_5", "ebg-note-common", new Object[0]));
        if (ipStrings != null) {
            // Entries are compared exactly, so a trailing space or a carriage return from CRLF
            // text stops an entry from matching.
            return ipStrings.split("\n");
        }
        return null;
    }

      
    public static boolean match(String ip, String ipStrings) {
        return match(ip,getIP(ipStrings));
    }

     
    /**
     * Returns true at the first entry equal to ip. An empty list gives false.
     */
    public static boolean match(String ip, String[] ipLists) {
        boolean flag = false;
        for (String nowIP:ipLists) {
            if (ip.equals(nowIP)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

}
