/*
 * Offers the synchronous note operations (detail query, info query and status update), each sent
 * to the handler that EBServiceHandlerContainer picks for its request. It also offers noteService,
 * which takes a raw JSON string, runs it through the EBGateway singleton and returns the gateway's
 * ApiResult as JSON.
 */
package kd.ebg.note.mservice;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailResponse;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoResponse;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateResponse;
import kd.ebg.note.mservice.api.EBSyncService;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;

/**
* @description: 同步接口
*/
public class EBSyncServiceImpl implements EBSyncService {
    @Override
    public NoteDetailResponse queryNoteDetail(NoteDetailRequest request) {
        return (NoteDetailResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    @Override
    public NoteInfoResponse queryNoteInfo(NoteInfoRequest request) {
        NoteInfoResponse noteInfoResponse=(NoteInfoResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
        return noteInfoResponse;
    }

    @Override
    public NoteStatusUpdateResponse noteStatusUpdate(NoteStatusUpdateRequest request) {
        NoteStatusUpdateResponse ret=(NoteStatusUpdateResponse) EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
        return ret;
    }

    /**
     * fastjson's parse must yield an object for the Map cast, so a JSON array or scalar text
     * throws ClassCastException before the gateway is reached. Validation and business failures
     * come back with success false inside the serialized ApiResult.
     */
    @Override
    public String  noteService(String request) {
        Map<String, Object> params = (Map<String, Object>)JSON.parse(request);
        ApiResult result = EBGateway.getInstance().doCustomService(params);
        String response = JSON.toJSONString(result);
        return  response;
    }
}
