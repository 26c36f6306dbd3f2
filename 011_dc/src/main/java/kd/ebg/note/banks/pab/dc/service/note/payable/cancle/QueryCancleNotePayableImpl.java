/*
 * Follows up P70106 withdrawals as the default query class of CancleNotePayableImpl. It builds no
 * message itself: the query text and the reading of the reply both come from QueryUtil's payable
 * helpers.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.cancle;

import java.util.List;

import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryCancleNotePayableImpl extends AbstractQueryNotePayableImpl {
    /**
     * 开发人
     *
     * @return
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * 接口码
     *
     * @return
     */
    public String getBizCode() {
        return null;
    }

    /**
     * 接口码描述
     *
     * @return
     */
    public String getBizDesc() {
        return null;
    }

    /**
     * 支付批次是否匹配当前的实现类
     *
     * @param notePayableInfo 单据数据
     * @return
     */
    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    /**
     * 报文打包，即将业务数据，生成指定银行接口规定的报文
     *
     * @param request 请求数据
     * @return
     */
    public String pack(BankNotePayableRequest request, String pageTag) {
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        // The whole batch goes to QueryUtil.packerPayable as one array, which builds the query
        // text.
        return QueryUtil.packerPayable(infos);
    }

    /**
     * @param request
     * @return 解析后的数据模型
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String responseStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // parserPayable updates the infos in place, so the request's own list is returned rather
        // than a new one.
        QueryUtil.parserPayable(infos, responseStr);
        return infos;
    }

    public int getBatchSize() {
        return 0;
    }
}
