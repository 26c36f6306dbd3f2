// Replacement for the gateway framework (kd.ebg.egf): reads the stored text of a ciphered file: "v<n>:" then the Base64 cipher text, or only the cipher text for version 0.
package kd.ebg.egf.common.framework.security.manage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.stereotype.Component;

@Component
public class AESCipherSecurity {
    private static final Pattern VERSIONED = Pattern.compile("v(\\d+):(.*)", Pattern.DOTALL);

    public CipherInfo getCipherInfo(String data) {
        CipherInfo info = new CipherInfo();
        Matcher matcher = VERSIONED.matcher(data == null ? "" : data.trim());
        if (matcher.matches()) {
            info.setCipherVersion(Integer.parseInt(matcher.group(1)));
            info.setCipherData(matcher.group(2));
        } else {
            info.setCipherData(data == null ? "" : data.trim());
        }
        return info;
    }
}
