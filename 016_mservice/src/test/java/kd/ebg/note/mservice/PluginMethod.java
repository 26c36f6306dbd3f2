/*
 * Test business method that answers every request with an empty NoteInfoResponse. Its register()
 * JSON declares the handler key pluginNoteInfo with this class and the note-info request and
 * response classes, which HandlerContainerTest expects to find.
 */
package kd.ebg.note.mservice;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest;
import kd.ebg.note.common.entity.biz.noteinfo.NoteInfoResponse;

/** A business-method plug-in of the tests that brings a handler of its own through register(). */
public class PluginMethod implements EBServiceMethod<NoteInfoRequest, NoteInfoResponse> {

    @Override
    public NoteInfoResponse executeClientRequest(NoteInfoRequest request, EBContext context) {
        return new NoteInfoResponse();
    }

    @Override
    public String register() {
        return "{\"pluginNoteInfo\":{\"methodClass\":\"" + PluginMethod.class.getName()
                + "\",\"requestClass\":\"" + NoteInfoRequest.class.getName()
                + "\",\"responseClass\":\"" + NoteInfoResponse.class.getName() + "\"}}";
    }
}
