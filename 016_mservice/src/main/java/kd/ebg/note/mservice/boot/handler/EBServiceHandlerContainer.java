/*
 * Builds a static registry that maps operation keys to service handlers, filled from JSON whose
 * entries name a method class, a request class and a response class. init loads an external file
 * when one exists, then the bundled classpath file, then the JSON returned by register() on each
 * EBServiceMethod subtype that ReflectUtil reports. Keys already present are skipped, so the first
 * source to supply a key wins. Each loaded key gets a plain handler and an enhanced handler, and
 * its JSON entry is kept so that event listeners can unload and reload keys at run time.
 */
package kd.ebg.note.mservice.boot.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.io.Resources;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.core.event.EventManager;
import kd.ebg.note.common.utils.ClassUtil;
import kd.ebg.note.common.utils.ReflectUtil;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 服务方法集合
 */
public class EBServiceHandlerContainer {

    private static Logger logger = LoggerFactory.getLogger(EBServiceHandlerContainer.class);

    private static final String packageScan = "kd.ebg.note.banks";

    /**
     * Keyed by operation name. The handler_remove event deletes entries only from this map, while
     * enhanceHandlers keeps its entry for the same key.
     */
    private static ConcurrentMap<String, EBServiceHandler<? extends EBRequest, ? extends EBResponse>> handlers = new ConcurrentHashMap<>();

    private static ConcurrentMap<String, EBServiceHandlerEnhance> enhanceHandlers = new ConcurrentHashMap<>();

    /**
     * Holds the raw JSON entry of each key that loaded successfully, so a key dropped by
     * handler_remove can be rebuilt by handler_add. This class never removes entries from it.
     */
    private static Map<String, JSONObject> handlerInfo = new HashMap<>();

    final static String innerConfigFileName = "handlerNote.json";

    /**
     * The order of the steps sets precedence, because loading skips keys that are already present:
     * the external file beats the bundled file, and the bundled file beats plugin entries. A blank
     * configFile, or a path that is not an existing regular file, skips the external step without
     * logging. A read or parse failure is logged and loading continues. The listeners are
     * registered last, after the maps are filled.
     */
    public synchronized static void init(String configFile, Charset charset) {
        if (StrUtil.isNotBlank(configFile)) {
            // Splits the path and joins it again, for example "conf/h.json" becomes directory
            // "conf/" and name "h.json".
            File userFile = new File(FilenameUtils.getFullPath(configFile), FilenameUtils.getName(configFile));
            if (userFile.exists() && userFile.isFile()) {
                try {
                    URL url = userFile.toURI().toURL();
                    String content = Resources.toString(url, charset);
                    loadFromConfig(content);
                } catch (Exception e) {
                    logger.warn("外部handler 配置文件：{} 加载失败", userFile.getAbsolutePath());
                    logger.error("具体原因为", e);
                }
            }
        }
        initInner();

        initCustomize();

        registerOnRemove();
        registerOnAdd();
    }

    static Map<String, JSONObject> getHandlerInfo() {
        return handlerInfo;
    }


    private synchronized static void initInner() {
        // Guava's getResource throws IllegalArgumentException when the resource is missing. That
        // call sits outside the try, so the exception propagates out of init.
        URL url = Resources.getResource(innerConfigFileName);
        try {
            String content = Resources.toString(url, StandardCharsets.UTF_8);
            loadFromConfig(content);
        } catch (Exception e) {
            logger.warn("内部handler 配置文件：{} 加载失败", innerConfigFileName);
            logger.error("具体原因为", e);
        }
    }

    private synchronized static void initCustomize() {
        try {
            // Each subtype needs a public no-arg constructor and a public register() that returns
            // JSON in the same shape as the config file. The try encloses the whole loop, so an
            // exception from one class stops the scan of the remaining classes.
            Set<Class<?>> implSet = ReflectUtil.getSubTypesOf(EBServiceMethod.class);
            for (Class c : implSet) {
                Method method = c.getMethod("register");
                String content = (String) method.invoke(c.newInstance());
                loadFromCustomize(content);
            }
        } catch (Exception e) {
            logger.error("扫描插件包出错");
        }
    }


    private static void registerOnRemove() {
        EventManager.getInstance().onAlways("handler_remove", (params) -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String removeKey = jsonObject.getString("key");
            // The event payload is JSON with a "key" field. A blank key, or a key that is not
            // loaded, is ignored.
            if (StrUtil.isNotBlank(removeKey)) {
                if (handlers.containsKey(removeKey)) {
                    handlers.remove(removeKey);
                    logger.info("卸载 handler : {}", removeKey);
                }
            }
        });

    }

    private static void registerOnAdd() {

        EventManager.getInstance().onAlways("handler_add", (params) -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String addKey = jsonObject.getString("key");
            // Only keys that loaded before and are currently absent from handlers are rebuilt. The
            // rebuild creates fresh method instances and also replaces the enhanced entry.
            if (handlerInfo.containsKey(addKey) && !handlers.containsKey(addKey)) {
                JSONObject info = handlerInfo.get(addKey);
                loadHandler(addKey, info);
                logger.info("装载 handler ：{}", addKey);
            }
        });

    }

    /**
     * Expects a top-level object whose keys are operation names and whose values hold methodClass,
     * requestClass and responseClass. Each key is loaded in its own try that catches Throwable, so
     * a bad class name or a linkage error only logs and the other keys still load.
     */
    private static void loadFromConfig(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现业务框架标识，共计{}个", jsonObject.keySet().size());

        for (String key : jsonObject.keySet()) {
            if (!handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("业务框架标识: {}的配置加载失败", key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("业务框架标识: {}已经加载", key);
            }
        }
    }


    /**
     * Follows the same rules as loadFromConfig. Only the log text differs.
     */
    private static void loadFromCustomize(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现定制化业务标识，共计{}个", jsonObject.keySet().size());

        for (String key : jsonObject.keySet()) {
            if (!handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("定制化业务标识: {}的配置加载失败", key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("定制化业务标识: {}已经加载", key);
            }
        }
    }

    /**
     * The two handlers get separate instances of the method class. Every put happens after class
     * loading and construction succeed, so a failure leaves all three maps unchanged for that key.
     * handlerInfo is written last.
     */
    private static void loadHandler(String key, JSONObject handler) {
        String methodClassName = handler.getString("methodClass");
        String requestClassName = handler.getString("requestClass");
        String responseClassName = handler.getString("responseClass");

        Class<EBServiceMethod> methodClass = ClassUtil.loadClass(methodClassName);
        Class<? extends BankRequest> requestClass = ClassUtil.loadClass(requestClassName);
        Class<? extends EBBankResponse> responseClass = ClassUtil.loadClass(responseClassName);

        EBServiceHandler serviceHandler = new EBServiceHandler<>(key,
                ReflectUtil.newInstance(methodClass),
                requestClass, responseClass
        );
        EBServiceHandlerEnhance enhance = new EBServiceHandlerEnhance<>(key,
                ReflectUtil.newInstance(methodClass),
                requestClass, responseClass
        );

        handlers.put(key, serviceHandler);
        enhanceHandlers.put(key, enhance);
        logger.info("业务框架标识 {} 加载完毕 , EBServiceMethod:{} , requestClass:{} , responseClass:{}",
                key, methodClassName, requestClassName, responseClassName);
        handlerInfo.put(key, handler);
    }

    /**
     * Returns null for an unknown key, whereas getHandlerEnhance throws for one.
     */
    public static EBServiceHandler<? extends EBRequest, ? extends EBResponse> getHandler(String method) {
        return handlers.get(method);
    }

    public static EBServiceHandlerEnhance getHandlerEnhance(String method) {
        // An unknown key raises a pre-check exception, with the key formatted into the localized
        // "unsupported method" message.
        if (!enhanceHandlers.containsKey(method)) {
            throw EBExceiptionUtil
                    .preCheckException(String.format(ResManager.loadKDString(
                            "不支持的方法:%s", "EBServiceHandlerContainer_4",
                            "ebg-note-mservice", new Object[]{}), method));
        }
        return enhanceHandlers.get(method);
    }

    public static EBServiceHandlerEnhance getHandlerEnhance(EBRequest request) {
        // A null request, or a null header, fails checkArgument with an IllegalArgumentException.
        Preconditions.checkArgument(Objects.nonNull(request), ResManager
                .loadKDString("请求对象为 null",
                        "EBServiceHandlerContainer_1", "ebg-note-mservice",
                        new Object[]{}));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()),
                    ResManager.loadKDString("请求头对象为 null",
                            "EBServiceHandlerContainer_2", "ebg-note-mservice",
                            new Object[]{}));
            if (request.getHeader() != null) {
                // The key comes from operationName, falling back to bizType when it is blank. For
                // example, operationName "" with bizType "x" looks up "x".
                String operationName = request.getHeader().getOperationName();
                if (StrUtil.isBlank(operationName))
                    operationName = request.getHeader().getBizType();
                // When both names are blank, a pre-check exception is raised before any lookup.
                if (StrUtil.isBlank(operationName))
                    throw EBExceiptionUtil.preCheckException(ResManager.loadKDString(
                            "调用的方位名为空", "EBServiceHandlerContainer_3",
                            "ebg-note-mservice", new Object[]{}));
                return getHandlerEnhance(operationName);
            }
            return null;
        }
        return null;
    }
}
