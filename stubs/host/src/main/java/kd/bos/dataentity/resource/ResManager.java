// Stand-in for the host platform (kd.bos): multi-language text lookup; here the given text is returned as is.
package kd.bos.dataentity.resource;

public class ResManager {

    /** Returns the given text; args are not applied (callers format the text themselves). */
    public static String loadKDString(String text, String key, String app, Object... args) {
        return text;
    }
}
