/*
 * Reads and writes payable-note records of the "note_payable" entity, converting between stored
 * rows and NotePayableInfo through NotePayableTransFormer. Lookups by batch, bank batch or
 * batch-plus-detail sequence all go through one private loader. save splits records by whether
 * their id is already stored, then inserts the new ones and updates the existing ones.
 */
package kd.ebg.note.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.transform.NotePayableTransFormer;

import org.springframework.stereotype.Component;

/**
 * Repository for the "note_payable" entity; each find method loads rows and converts every one
 * through NotePayableTransFormer.packNotePayable.
 */
@Component
public class NotePayableInfoRepository {

    EBGLogger log = EBGLogger.getInstance().getLogger(NotePayableInfoRepository.class);

    private final String PAYABLE_ENTITY = "note_payable";

    public List<NotePayableInfo> findByBatchSeqId(String batchSeqId) {
        return find(QFilter.of("batch_seq_id = ?", batchSeqId));
    }

    public long countByBatchSeqId(String batchSeqId) {
        QFilter filter = QFilter.of("batch_seq_id = ?", batchSeqId);
        // Only the id column is queried, because just the row count is wanted; closing the DataSet
        // in finally releases it even when counting throws.
        DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), PAYABLE_ENTITY, "id", filter.toArray(), "");
        try {
            return ds.count("id", false);
        } finally {
            ds.close();
        }
    }

    public List<NotePayableInfo> findByBankBatchSeqId(String bankBatchSeqId) {
        return find(QFilter.of("bank_batch_seq_id = ?", bankBatchSeqId));
    }

    public List<NotePayableInfo> findByBatchSeqIDAndDetailSeqID(String batchSeqID, String detailSeqID) {
        return find(QFilter.of("batch_seq_id = ? and detail_seq_id = ?", batchSeqID, detailSeqID));
    }

    private List<NotePayableInfo> find(QFilter filter) {
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(PAYABLE_ENTITY, NotePayableTransFormer.columns(), filter.toArray());
        // The list is sized to the loaded rows, so no match gives an empty list rather than null.
        List<NotePayableInfo> infos = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            infos.add(NotePayableTransFormer.getInstance().packNotePayable(dynamicObject));
        }
        return infos;
    }

    /**
     * Records whose id is already stored are updated, the others inserted; the same list is
     * returned.
     */
    public List<NotePayableInfo> save(List<NotePayableInfo> notePayableInfos) {
        List<NotePayableInfo> insertList = new ArrayList<>();
        List<NotePayableInfo> updateList = new ArrayList<>();
        for (NotePayableInfo info : notePayableInfos) {
            // Each record costs one existence query, so a list of n records makes n lookups before
            // anything is written.
            if (QueryServiceHelper.exists(PAYABLE_ENTITY, info.getId())) {
                updateList.add(info);
            } else {
                insertList.add(info);
            }
        }
        // New records are inserted before the existing ones are updated; insertAll writes the
        // generated ids back onto the inserted records, so every returned record then carries an
        // id.
        insertAll(insertList);
        updateAll(updateList);
        return notePayableInfos;
    }

    public void insertAll(List<NotePayableInfo> infos) {
        // With an empty list nothing is converted, logged or saved.
        if (infos.size() > 0) {
            DynamicObject[] dynamicObjects = new DynamicObject[infos.size()];
            for (int i = 0; i < infos.size(); i++) {
                dynamicObjects[i] = NotePayableTransFormer.getInstance().transNotePayable(infos.get(i));
            }
            log.info("待插入应付票据记录：{}条", infos.size());
            try {
                // The saved objects come back in input order, so objs[i] carries the id of infos.get(i).
                Object[] objs = SaveServiceHelper.save(dynamicObjects);
                for (int i = 0; i < objs.length; i++) {
                    infos.get(i).setId(((DynamicObject) objs[i]).getLong("id"));
                }
                log.info("应付票据记录插入完成");
            } catch (Exception e) {
                log.error("应付票据记录插入失败");
                // If the save fails, no ids are copied back, and the caller gets the error wrapped
                // as a service exception.
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }

    /**
     * synchronized lets only one thread at a time run updateAll on this instance; it does not
     * guard against other processes writing the same rows.
     */
    public synchronized void updateAll(List<NotePayableInfo> infos) {
        if (infos.size() > 0) {
            try {
                DynamicObject[] dynamicObjects = new DynamicObject[infos.size()];
                for (int i = 0; i < infos.size(); i++) {
                    // Each row is a fresh object filled only from the record, not one loaded from
                    // storage, so the record must hold every value to be kept.
                    DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(PAYABLE_ENTITY);
                    dynamicObjects[i] = NotePayableTransFormer.getInstance().transNotePayable(dynamicObject, infos.get(i));
                }
                log.info("待更新应付票据记录：{}条", infos.size());
                // The conversions and the records stay in the same order, so the i-th converted
                // object belongs to infos.get(i) when the transformer saves them.
                NotePayableTransFormer.getInstance().updateWithVersion(dynamicObjects, infos);
                log.info("应付票据记录更新完成");
            } catch (Exception e) {
                log.error("应付票据记录更新失败", e);
                throw EBExceiptionUtil.serviceException(e);
            }
        }
    }
}
