/*
 * Fetches the content of a detail or balance response file after a configured pause and splits it
 * into records. Each method first sleeps for the wait time from ABC_DCExtraConfig, in milliseconds
 * as Thread.sleep takes them. It then asks a new proxy for the named file, logs the raw content
 * and splits it on "|". The pause comes before every request, so each call costs at least the
 * configured wait, 500 ms when the value does not parse.
 */
package kd.ebg.note.banks.abc.dc.ext;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.abc.dc.proxy.BalanceFileFroxy;
import kd.ebg.note.banks.abc.dc.proxy.DetailFileFroxy;

public class ResponseFileUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(ResponseFileUtils.class);

    /**
     * 等待后获取明细响应文件，按 "|" 拆分为记录
     */
    public static String[] getDetailRspRecords(String fileName, String bizSeqId) {
        // Overwritten by the proxy result; only a thrown exception leaves it unused.
        String detailContent = "";
        long waiting4DataTime = ABC_DCExtraConfig.getWaiting4DataTime();
        try {
            Thread.sleep(waiting4DataTime);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code higher up can still see the interruption, then
            // aborts the fetch as a service exception instead of continuing without the wait.
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException(e);
        }
        DetailFileFroxy detailFileFroxy = new DetailFileFroxy();
        // getContent throws unless both response status checks pass, so reaching this line means
        // the file was returned successfully.
        detailContent = detailFileFroxy.getContent(fileName, bizSeqId);
        logger.info("hisDetail Content:{}", detailContent);
        return StringUtils.split(detailContent, "|");

    }


    /**
     * 等待后获取余额响应文件，按 "|" 拆分为记录
     */
    public static String[] getBalanceRspRecords(String fileName, String bizSeqId) {

        long waiting4DataTime = ABC_DCExtraConfig.getWaiting4DataTime();
        try {
            Thread.sleep(waiting4DataTime);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw EBExceiptionUtil.serviceException(e);
        }
        BalanceFileFroxy balanceFileFroxy = new BalanceFileFroxy();
        // Same flow as the detail fetch, but the request head carries a different business type.
        String balanceContent = balanceFileFroxy.getContent(fileName, bizSeqId);
        logger.info("balance Content:{}", balanceContent);
        return StringUtils.split(balanceContent, "|");


    }
}
