package kd.ebg.note.common.framework.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.repository.NotePayableInfoRepository;
import kd.ebg.note.common.utils.SpringContextUtil;

import org.springframework.stereotype.Component;

/**
 * Stored payable notes ("note_payable"), as the business methods and bank tasks use them.
 */
@Component
public class NotePayableInfoService {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(NotePayableInfoService.class);

    private final NotePayableInfoRepository repository;

    public NotePayableInfoService(NotePayableInfoRepository repository) {
        this.repository = repository;
    }

    /**
     * Looks up this service's Spring bean on each call instead of holding a static reference.
     */
    public static NotePayableInfoService getInstance() {
        return SpringContextUtil.getBean(NotePayableInfoService.class);
    }

    public boolean batchSeqIDExist(String batchSeqID) {
        return repository.countByBatchSeqId(batchSeqID) > 0;
    }

    public List<NotePayableInfo> selectByBatchSeqID(String batchSeqID) {
        return repository.findByBatchSeqId(batchSeqID);
    }

    public List<NotePayableInfo> selectByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return repository.findByBatchSeqIDAndDetailSeqID(batchSeqID, detailSeqID);
    }

    public List<NotePayableInfo> save(List<NotePayableInfo> infos) {
        return repository.save(infos);
    }

    /**
     * Moves to state {@code update} only the given notes whose stored state is {@code expect}, and
     * returns them; a note another task has already moved on is left out. Synchronized, so two
     * tasks of this node cannot both take the same note; when another node changed a stored row
     * in between (version check), no note is taken and the list is empty.
     */
    public synchronized List<NotePayableInfo> compareAndStateState(List<NotePayableInfo> infos, PaymentState expect, PaymentState update) {
        // Stored state per note id, filled one bank batch at a time. A note whose id already came
        // in with an earlier batch triggers no further query.
        Map<Long, Integer> storedStatus = new HashMap<>();
        for (NotePayableInfo info : infos) {
            if (!storedStatus.containsKey(info.getId())) {
                // Rows are loaded by bankBatchSeqId, not by id, so a note is found only when its
                // bankBatchSeqId equals that of its stored row.
                for (NotePayableInfo stored : repository.findByBankBatchSeqId(info.getBankBatchSeqId())) {
                    storedStatus.put(stored.getId(), stored.getStatus());
                }
            }
        }
        List<NotePayableInfo> changed = new ArrayList<>(infos.size());
        for (NotePayableInfo info : infos) {
            Integer status = storedStatus.get(info.getId());
            // A note with no stored row, or with a stored state other than expect, is left out and
            // keeps its in-memory state.
            if (status != null && status == expect.getId()) {
                info.setStatus(update.getId());
                info.setStatusName(update.getEnName());
                info.setStatusMsg(update.getCnName());
                changed.add(info);
            }
        }
        try {
            repository.updateAll(changed);
        } catch (EBServiceException e) {
            log.warn("状态修改失败，记录已被其他节点修改", e);
            // Every note of the call is put back to expect, including ones that would not have
            // collided, so callers holding these objects never see a state that was not written.
            for (NotePayableInfo info : changed) {
                info.setStatus(expect.getId());
                info.setStatusName(expect.getEnName());
                info.setStatusMsg(expect.getCnName());
            }
            // A new empty list, so callers can tell "nothing taken" by size alone.
            return new ArrayList<>();
        }
        return changed;
    }
}
