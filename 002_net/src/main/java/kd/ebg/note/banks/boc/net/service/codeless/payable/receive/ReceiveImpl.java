/*
 * Reuses AcceptImpl's packing and parsing for prompt receipt by changing only the business code to
 * b2e0686, which renames every request and reply element.
 */
package kd.ebg.note.banks.boc.net.service.codeless.payable.receive;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.banks.boc.net.service.codeless.payable.accept.AcceptImpl;

/**
 * B2E0686 无纸化票据提示收票：每笔票据一个 b2e0686-rq，报文与提示承兑相同，按票号对回结果；结果由 QueryPayableImpl 同步。
 */
public class ReceiveImpl extends AcceptImpl {

    @Override
    public String getBizCode() {
        return "b2e0686";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("提示收票", "ReceiveImpl_0", "ebg-note-banks-boc-net", new Object[0]);
    }
}
