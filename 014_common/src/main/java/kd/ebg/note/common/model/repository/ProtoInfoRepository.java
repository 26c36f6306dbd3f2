/*
 * Answers ProtoInfo requests without any storage access: lookups return a new empty list or a new
 * ProtoInfo, and save has no effect.
 */
package kd.ebg.note.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.note.common.model.ProtoInfo;

import org.springframework.stereotype.Component;

@Component
public class ProtoInfoRepository {

    public List<ProtoInfo> findByCreditCodeAndType(String creditCode, int type){
        return new ArrayList<>();
    }

    public ProtoInfo findById(String id) {
        return new ProtoInfo();
    }

    public void save(ProtoInfo protoInfo) {
    }
}
