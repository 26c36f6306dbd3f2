/*
 * Spring service bean holding only a class logger. getInstance looks up the container-managed bean
 * through SpringContextUtil instead of creating one.
 */
package kd.ebg.note.mservice.boot.services;

import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.springframework.stereotype.Service;

@Service
public class BankUsedInfoService {
    static EBGLogger log = EBGLogger.getInstance().getLogger(BankUsedInfoService.class);

    public static BankUsedInfoService getInstance() {
        return SpringContextUtil.getBean(BankUsedInfoService.class);
    }
}
