// Replacement for the gateway framework (kd.ebg.egf): option labels of the gateway's settings (where receipt files are uploaded).
package kd.ebg.egf.common.constant;

public final class PropertiesOptions {

    private PropertiesOptions() {
    }

    public static String getUploadWayCangqiong() {
        return "苍穹文件服务器";
    }

    public static String getUploadWayKingdeeCloud() {
        return "金蝶云文件服务器";
    }
}
