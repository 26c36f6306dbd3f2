/*
 * Uploads a local file to a remote attachment service over HTTP, using a two-step token scheme.
 * uploadFile first gets an app token (getAppToken) and then an access token (getAccessToken). Each
 * token is read from CosmicCache under a key built from accountId and appId, and is requested by a
 * JSON POST only when the cached value is empty. upload then sends the file as a multipart POST,
 * with the access token and appId in the query string, and returns the URL reported in the reply.
 * All endpoint settings come from the bank parameters of the current EBContext, and failures are
 * rethrown as service exceptions.
 */
package kd.ebg.note.business.fileupload;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * 文件服务器工具类
 *
 */
public class FileServerUtil {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FileServerUtil.class);

    /**
     * 文件上传
     *
     * @param localPath 本地路径
     * @param fileName  文件名字
     * @return 上传后返回的文件路径
     */
    public static String uploadFile(String localPath, String fileName) {
        // The "url" bank parameter is used as a plain prefix, so it must already end with the
        // separator, e.g. a base "B/" gives "B/attachment/upload.do".
        IParameter parameter = EBContext.getContext().getParameter();
        String appId = parameter.getBankParameter("appId");
        String url = parameter.getBankParameter("url") + "attachment/upload.do";
        String path = "";
        try {
            // The app token is fetched first because getAccessToken sends it in its login request;
            // either token may come straight from the cache.
            String accessToken = getAccessToken(getAppToken());
            //文件上传
            StringBuilder requestUrl = new StringBuilder();
            // The query string carries the access token, the appId and a fixed fId value of
            // "t_receipt_match_bill"; the values are appended as they are, without URL encoding.
            requestUrl.append(url)
                    .append("?access_token=")
                    .append(accessToken)
                    .append("&&appId=").append(appId)
                    .append("&&fId=").append("t_receipt_match_bill");
            // localPath is passed twice: once as the file to read and once as the "url" text part
            // of the multipart body.
            path = upload(requestUrl.toString(), localPath, localPath, fileName);
        } catch (Exception e) {
            // Every failure is logged with the file name and rethrown wrapped, including the
            // service exceptions already raised by the token and upload helpers.
            logger.error("上传失败-{}-{}", fileName, e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        logger.info("文件{}已经上传,返回文件名：{}", localPath, path);
        return path;
    }

    /**
     * Returns the app token, reusing the cached value while it is non-empty and otherwise
     * requesting a new one with appId, appSecuret and accountId.
     */
    private static String getAppToken() {
        IParameter parameter = EBContext.getContext().getParameter();
        String appId = parameter.getBankParameter("appId");
        String url = parameter.getBankParameter("url") + "api/getAppToken.do";
        String appSecuret = parameter.getBankParameter("appSecuret");
        String accountId = parameter.getBankParameter("accountId");
        // 存入redis时的key
        String redisKey = accountId + appId + "app_token";

        try {
            String appToken = CosmicCache.get(redisKey);
            logger.info("从redis获得的apptoken：" + appToken);
            if (StringUtils.isEmpty(appToken)) {
                logger.info("需要发请求获取apptoken" + appToken);
                // This block is reached only on a cache miss. The client is closed by
                // try-with-resources after the response body has been read.
                try (CloseableHttpClient client = HttpClients.createDefault();){
                    HttpPost httpPost = new HttpPost(url);
                    //组装json报文
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("appId", appId);
                    jsonObject.put("appSecuret", appSecuret);
                    jsonObject.put("accountId", accountId);

                    StringEntity stringEntity = new StringEntity(jsonObject.toString());
                    stringEntity.setContentEncoding("utf-8");
                    stringEntity.setContentType("application/json");
                    httpPost.setEntity(stringEntity);
                    // 日志中不输出密钥
                    JSONObject logJson = new JSONObject(jsonObject);
                    logJson.put("appSecuret", "******");
                    logger.info("发送请求获取AppToken-请求报文：" + logJson.toJSONString());
                    logger.info("发送请求获取AppToken：" + httpPost.getURI());
                    HttpResponse response = client.execute(httpPost);

                    String strJson = EntityUtils.toString(response.getEntity());
                    logger.info("获取AppToken响应报文：" + strJson);
                    // The reply is expected to hold a "data" object with an "app_token" field. A
                    // missing "data" raises an error that quotes the parsed reply.
                    JSONObject json = JSONObject.parseObject(strJson);
                    // 解析苍穹返回结果封装object  {"code":0,"msg":"success","data":{"app_token":"<app_token>"},"success":true}
                    JSONObject obj = (JSONObject) json.get("data");
                    if (obj == null) {
                        throw EBExceiptionUtil.serviceException(
                                String.format(ResManager.loadKDString("苍穹返回报文没data数据%s", "FileServerUtil_7", "ebg-note-business"), json)
                        );
                    } else {
                        appToken = obj.get("app_token").toString();
                        // The token is cached with expiry argument 60, so calls made within that
                        // window skip the HTTP request.
                        CosmicCache.cosmicCache.put(redisKey, appToken, 60);
                        if (StringUtils.isEmpty(appToken)) {
                            throw EBExceiptionUtil.serviceException(
                                    String.format(ResManager.loadKDString("苍穹返回错误：%s", "FileServerUtil_6", "ebg-note-business"), strJson)
                            );
                        }
                    }
                } catch (Exception e) {
                    // Any error in the request or in parsing is logged and rewrapped with a
                    // generic message, keeping the original as the cause. This includes the
                    // service exceptions thrown just above.
                    logger.error("获取apptoken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("苍穹返回错误：", "FileServerUtil_0", "ebg-note-business"), e);
                }
            }
            return appToken;
        } catch (Exception e) {
            // The outer handler wraps a failed cache read, and it also wraps again the exceptions
            // rethrown by the inner handler.
            logger.error("获取apptoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * 获取accessToken
     *
     * @param appToken
     * @return
     */
    private static String getAccessToken(String appToken) {
        //获取本地配置参数
        IParameter parameter = EBContext.getContext().getParameter();
        // Logs in with the "user" parameter, the given app token and accountId, and caches the
        // returned access token under accountId + appId + "access_token".
        String appId = parameter.getBankParameter("appId");
        String url = parameter.getBankParameter("url") + "api/login.do";
        parameter.getBankParameter("appSecuret");
        String accountId = parameter.getBankParameter("accountId");
        String userKey = parameter.getBankParameter("user");

        if (StringUtils.isEmpty(appToken)) {
            getAppToken();
        }
        // 存入redis时的key
        String redisKey = accountId + appId + "access_token";

        String accessToken;
        try {
            // On a cache hit the stored access token is returned and no login request is sent.
            accessToken = CosmicCache.get(redisKey);
            logger.info("从redis获得的accessToken：" + accessToken);
            if (StringUtils.isEmpty(accessToken)) {
                try (CloseableHttpClient client = HttpClients.createDefault()) {
                    HttpPost httpPost = new HttpPost(url);
                    //组装json报文
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user", userKey);
                    jsonObject.put("apptoken", appToken);
                    jsonObject.put("accountId", accountId);
                    StringEntity stringEntity = new StringEntity(jsonObject.toString());
                    stringEntity.setContentEncoding("utf-8");
                    stringEntity.setContentType("application/json");
                    httpPost.setEntity(stringEntity);
                    logger.info("发送请求获取AccessToken-请求报文：" + jsonObject.toJSONString());
                    logger.info("发送请求获取AccessToken：" + httpPost.getURI());
                    HttpResponse response = client.execute(httpPost);

                    String strJson = EntityUtils.toString(response.getEntity());
                    logger.info("获取AccessToken响应报文：" + strJson);
                    JSONObject json = JSONObject.parseObject(strJson);

                    // 解析苍穹返回结果封装object
                    JSONObject obj = (JSONObject) json.get("data");
                    if (obj == null) {
                        throw EBExceiptionUtil.serviceException(
                                String.format(ResManager.loadKDString("苍穹返回报文没data数据%s", "FileServerUtil_7", "ebg-note-business"), strJson)
                        );
                    } else {
                        accessToken = obj.get("access_token").toString();
                        // The access token is cached with expiry argument 1800, against 60 for the
                        // app token, so it is requested far less often.
                        CosmicCache.cosmicCache.put(redisKey, accessToken, 1800);
                        if (StringUtils.isEmpty(accessToken)) {
                            throw EBExceiptionUtil.serviceException(
                                    String.format(ResManager.loadKDString("苍穹返回错误：%s","FileServerUtil_6", "ebg-note-business"), strJson));
                        }
                    }
                } catch (Exception e) {
                    // Errors are handled in the same way as in getAppToken: they are logged, then
                    // rewrapped with a generic message and the original cause.
                    logger.error("getAccessToken-苍穹返回错误：{}", e.getMessage());
                    throw EBExceiptionUtil.serviceException(
                            ResManager.loadKDString("苍穹返回错误：", "FileServerUtil_0", "ebg-note-business"), e);
                }
            }
            return accessToken;
        } catch (Exception e) {
            logger.error("获取accesstoken异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends one file as multipart form data. It returns the "url" field of the JSON reply when the
     * reply's "status" is "success".
     */
    private static String upload(String url, String path, String localPath, String fileName) {
        try (CloseableHttpClient client = HttpClients.createDefault();){
            String resultPath = null;
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder build = MultipartEntityBuilder.create();
            //单文件上传
            build.addBinaryBody("file", FileCommonUtils.getFileByPath(localPath), ContentType.MULTIPART_FORM_DATA, fileName);
            // The text part declares UTF-8 so that non-ASCII characters in the path are encoded
            // consistently.
            ContentType contentType = ContentType.create(ContentType.MULTIPART_FORM_DATA.getMimeType(), Charset.forName("UTF-8"));
            build.addTextBody("url", path, contentType);
            HttpEntity entity = build.build();
            httpPost.setEntity(entity);
            HttpResponse response = client.execute(httpPost);
            HttpEntity entity2 = response.getEntity();
            String responseStr = EntityUtils.toString(entity2);
            // An empty response body counts as a failure and is reported together with the path.
            if (StringUtils.isEmpty(responseStr)) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹未返回数据", "FileServerUtil_9", "ebg-note-business"), path));
            }
            logger.info("上传文件响应报文：" + responseStr);
            JSONObject jsonObject = JSONObject.parseObject(responseStr);
            // Any other status raises an error that quotes the whole reply. A reply without a
            // "status" field makes toString throw, and the catch below wraps that error.
            if ("success".equals(jsonObject.get("status").toString())) {
                resultPath = jsonObject.get("url").toString();
            } else {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("文件:%1$s上传失败,苍穹返回报文:%2$s", "FileServerUtil_8", "ebg-note-business"), path, jsonObject.toJSONString()));
            }
            return resultPath;
        } catch (Exception e) {
            logger.error("上传文件异常：{}", e.getMessage());
            // All upload errors, including the service exceptions above, reach the caller wrapped
            // in a generic upload-failure message.
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("上传文件异常：", "FileServerUtil_5", "ebg-note-business"), e);
        }
    }


}
