/*
 * Helpers for matching data against the ABC bank. One tests exact membership of a key in a string
 * array. Two same-bank checks: one takes a bank version id and name and defers to SameBankUtil,
 * the other looks for bank keywords in the payee bank name. Two area-code methods resolve a payee
 * account through BankAcntService and pass it to AcntNumberHelper.
 */
package kd.ebg.note.banks.abc.dc.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class MatchUtils {
    /**
     * Linear scan that stops at the first equal entry. Null or empty entries are skipped, so an
     * empty key never matches; for {"", "A"} and key "A" the result is true.
     */
    public static boolean match(String[] contents, String key) {
        boolean flag = false;
        for (String temp : contents) {
            if (StringUtils.isEmpty(temp)) {
                continue;
            }
            if (temp.equals(key)) {
                flag = true;
                break;
            }
        }
        return flag;

    }
    public static void main(String[] args) {
    }
    public static boolean isSameBank(String BankVersionId,String BankName){
        String result= SameBankUtil.isSameBank(BankVersionId,BankName);
        // Only the exact string "0" from SameBankUtil means a different bank; every other result
        // counts as the same bank.
        if (result.equals("0")){
            return false;
        }
        return true;
    }
    /**
     * 是否是同一家银行
     * @param info
     * @return
     */
    public static boolean isSameBank(NoteReceivableInfo info) {
        // An empty payee bank name gives false. Otherwise the result is true when the name
        // contains either localized keyword loaded through ResManager.
        if (StringUtils.isNotEmpty(info.getPayeeBankName())) {
            //收款行名称包含农行或者农业银行
            if (info.getPayeeBankName().contains(ResManager.loadKDString("农行","MatchUtils_0","ebg-note-banks-abc-dc",new Object[0]))
                    ||
                    info.getPayeeBankName().contains(ResManager.loadKDString("农业银行","MatchUtils_1","ebg-note-banks-abc-dc",new Object[0]))) {

                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static String getAreaCode(NotePayableInfo info) {
        // If the payee account is not registered, a BankAcnt is built from the payee account
        // number, city and province, so an area code can still be derived.
        BankAcnt acnt = BankAcntService.getInstance().selectByAccNo(info.getPayeeAccNo());
        if (null == acnt) {
            acnt = new BankAcnt();
            acnt.setAccNo(info.getPayeeAccNo());
            acnt.setCity(info.getPayeeCity());
            acnt.setProvince(info.getPayeeProvince());
        }
        return AcntNumberHelper.getAreaCodeByAcnt(acnt);
    }
    /**
     * Same lookup and fallback as the payable variant, using the receivable's payee fields.
     */
    public static String getAreaCode(NoteReceivableInfo info) {
        BankAcnt acnt = BankAcntService.getInstance().selectByAccNo(info.getPayeeAccNo());
        if (null == acnt) {
            acnt = new BankAcnt();
            acnt.setAccNo(info.getPayeeAccNo());
            acnt.setCity(info.getPayeeCity());
            acnt.setProvince(info.getPayeeProvince());
        }
        return AcntNumberHelper.getAreaCodeByAcnt(acnt);
    }
}
