/*
 * Follows up P70104 requests as the default query class of ReceivePayableImpl. It uses the same
 * QueryUtil payable helpers as QueryCancleNotePayableImpl, so both queries build and read messages
 * the same way.
 */
package kd.ebg.note.banks.pab.dc.service.note.payable.receive;

import java.util.List;

import kd.ebg.note.banks.pab.dc.service.note.util.QueryUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public class QueryReceivePayableImpl extends AbstractQueryNotePayableImpl {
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
     * @param bankNotePayableRequest 请求数据
     * @return
     */
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        NotePayableInfo[] infos = bankNotePayableRequest.getNotePayableInfosAsArray();
        // All bills in the request go to QueryUtil.packerPayable as one array, which produces the
        // query text.
        return QueryUtil.packerPayable(infos);
    }

    /**
     * @param bankNotePayableRequest
     * @return 解析后的数据模型
     */
    public List<NotePayableInfo> parse(BankNotePayableRequest bankNotePayableRequest, String rspStr) {
        List<NotePayableInfo> infos = bankNotePayableRequest.getNotePayableInfoList();
        // The states are written into the infos in place by parserPayable, so the method returns
        // the request's own list.
        QueryUtil.parserPayable(infos, rspStr);
        return infos;
    }

    public int getBatchSize() {
        return 0;
    }
}
