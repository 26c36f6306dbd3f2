/*
 * Command-line run of one signed gateway call. The optional first argument names the folder that
 * holds example.properties (tenant, user, signPrivateKey) and request.json; it defaults to
 * "example". The tenant from the properties replaces any customerID in the request, and the
 * timestamp is the current time. System.exit(0) ends the process after printing, even if the app
 * left threads running.
 */
package kd.ebg.note.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.ebg.egf.common.framework.security.util.EBFrontUtil;
import kd.ebg.note.mservice.EBGateway;
import kd.ebg.note.mservice.boot.appstarter.EBGAppStarter;

/**
 * Does the host's part and no more: sets the request context, starts the app, reads one request
 * from request.json, signs it with the key in example.properties, calls the gateway and prints the
 * ApiResult.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "example");
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(dir.resolve("example.properties"), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        String tenant = settings.getProperty("tenant");
        RequestContext context = new RequestContext();
        context.setTenantId(tenant);
        context.setUserId(settings.getProperty("user"));
        RequestContext.set(context);

        new EBGAppStarter().start();

        JSONObject params = JSON.parseObject(Files.readString(dir.resolve("request.json")));
        long timestamp = System.currentTimeMillis();
        params.put("customerID", tenant);
        params.put("timestamp", timestamp);
        // data must be text for signing. The parsed object is serialized again, so the signed text
        // is fastjson's rendering, not the file's own bytes.
        params.put("data", JSON.toJSONString(params.get("data")));
        // The same concatenation TestHost signs: customerID, timestamp, bizType and data, with no
        // separators.
        String content = tenant + timestamp + params.getString("bizType") + params.getString("data");
        params.put("signature", EBFrontUtil.sign(content, settings.getProperty("signPrivateKey")));
        params.put("signAlgorithm", "SHA1withRSA");

        ApiResult result = EBGateway.getInstance().doCustomService(params);
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat));
        System.exit(0);
    }
}
