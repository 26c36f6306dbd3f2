package kd.ebg.note.common.entity.biz.status;

/**
 * 返回给接入方的票据处理状态（由内部付款状态 PaymentState 折算而来）
 */
public enum EbStatus {
    //处理中：尚未提交、已打包、提交中、银行处理中
    PROCESSING("BANK_PROCESSING"),
    //交易成功
    SUCCESS("BANK_SUCCESS"),
    //交易失败（含明细业务编号重复）
    FAIL("BANK_FAIL"),
    //交易结果未知（含程序出错）
    UNKNOWN("BANK_UNKNOWN");

    //返回给接入方的状态名
    private String name;

    EbStatus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * SUCCESS and FAIL are final; UNKNOWN and ERROR give UNKNOWN; every other state is still being
     * processed. A null state counts as UNKNOWN.
     */
    public static EbStatus convertBankState2EBG(PaymentState state) {
        if (state == null) {
            return UNKNOWN;
        }
        switch (state) {
            case SUCCESS:
                return SUCCESS;
            case FAIL:
            // A duplicate detail business number is final, so it counts as FAIL rather than
            // UNKNOWN.
            case DETAIL_BIZ_NO_INVALIDATED:
                return FAIL;
            case UNKNOWN:
            case ERROR:
                return UNKNOWN;
            // Any PaymentState without its own case lands here, so a new final state needs an
            // explicit case.
            default:
                return PROCESSING;
        }
    }
}
