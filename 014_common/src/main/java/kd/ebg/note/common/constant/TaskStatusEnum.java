/*
 * Lists the statuses a task can hold, from creation through pre-processing, download, retry,
 * completeness check and receipt-code matching to finish or failure. Each constant carries a
 * numeric id, a localized display name and a fixed English name.
 */
package kd.ebg.note.common.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum TaskStatusEnum {
    /**
     * 创建
     */
    CREATE(1, new MultiLangEnumBridge("创建", "TaskStatusEnum_0", "ebg-note-common"), "CREATE"),
    /**
     * 预处理中
     */
    PROCESSING(2, new MultiLangEnumBridge("预处理中", "TaskStatusEnum_1", "ebg-note-common"), "PROCESSING"),
    /**
     * 预处理完成
     */
    COMPLETED(3, new MultiLangEnumBridge("预处理完成", "TaskStatusEnum_2", "ebg-note-common"), "COMPLETED"),
    /**
     * 下载中
     */
    DOWNLOADING(4, new MultiLangEnumBridge("下载中", "TaskStatusEnum_3", "ebg-note-common"), "DOWNLOADING"),
    /**
     * 下载完成
     */
    DOWNLOADED(5, new MultiLangEnumBridge("下载完成", "TaskStatusEnum_4", "ebg-note-common"), "DOWNLOADED"),
    /**
     * 失败待重试
     */
    RETRYING(6, new MultiLangEnumBridge("失败待重试", "TaskStatusEnum_5", "ebg-note-common"), "RETRYING"),
    /**
     * 完整度检查中
     */
    CHECKING(7, new MultiLangEnumBridge("完整度检查中", "TaskStatusEnum_6", "ebg-note-common"), "CHECKING"),
    /**
     * 完整度检查完成
     */
    CHECKED(8, new MultiLangEnumBridge("完整度检查完成", "TaskStatusEnum_7", "ebg-note-common"), "CHECKED"),
    /**
     * 回单码匹配中
     */
    MATCHING(9, new MultiLangEnumBridge("回单码匹配中", "TaskStatusEnum_8", "ebg-note-common"), "MATCHING"),
    /**
     * 完成
     */
    FINISH(10, new MultiLangEnumBridge("完成", "TaskStatusEnum_9", "ebg-note-common"), "FINISH"),
    /**
     * 失败
     */
    FAILED(11, new MultiLangEnumBridge("失败", "TaskStatusEnum_10", "ebg-note-common"), "FAILED");

    /**
     * Ids run from 1 to 11 in declaration order, one more than ordinal(), so code that stores
     * getId() values cannot switch to ordinal() without shifting every stored number by one.
     */
    private int id;
    private MultiLangEnumBridge cnName;
    private String enName;

    TaskStatusEnum(int id, MultiLangEnumBridge cnName, String enName) {
        this.id = id;
        this.cnName = cnName;
        this.enName = enName;
    }

    public int getId() {
        return id;
    }

    /**
     * The text is loaded on each call, not at class load, so it follows the language in effect
     * when it is read.
     */
    public String getCnName() {
        return this.cnName.loadKDString();
    }

    /**
     * For each constant as declared, enName equals the constant's name().
     */
    public String getEnName() {
        return enName;
    }
}
