// Replacement for the gateway framework (kd.ebg.egf): the address of this host, as bank plug-ins put it in their message headers.
package kd.ebg.egf.common.utils.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtil {

    /** The IP of the local host; "127.0.0.1" when it cannot be resolved. */
    public static String getLocalhostStr() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }
}
