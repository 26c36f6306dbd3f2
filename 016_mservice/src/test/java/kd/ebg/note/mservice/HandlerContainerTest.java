/*
 * Tests where EBServiceHandlerContainer gets its handlers and how events change them. After init
 * with an external JSON file, handlers come from that file, from the bundled definitions and from
 * plug-in register() output. An entry whose class cannot load is skipped. handler_remove and
 * handler_add events drop a handler and restore it, but handler_add only restores keys that were
 * loaded before.
 */
package kd.ebg.note.mservice;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.note.common.core.event.EventManager;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HandlerContainerTest {

    @Test
    void handlersComeFromTheExternalFileTheBundledFileAndPlugins(@TempDir Path dir) throws Exception {
        TestHost.start();
        Path external = dir.resolve("handlerNote.json");
        Files.writeString(external, "{\"externalNoteInfo\":{\"methodClass\":\"kd.ebg.note.business.noteinfo.QueryNoteInfoMethod\","
                + "\"requestClass\":\"kd.ebg.note.common.entity.biz.noteinfo.NoteInfoRequest\","
                + "\"responseClass\":\"kd.ebg.note.common.entity.biz.noteinfo.NoteInfoResponse\"},"
                + "\"brokenEntry\":{\"methodClass\":\"no.such.Method\"}}");
        EBServiceHandlerContainer.init(external.toString(), StandardCharsets.UTF_8);
        assertNotNull(EBServiceHandlerContainer.getHandler("externalNoteInfo"));
        assertNotNull(EBServiceHandlerContainer.getHandler("queryNoteInfo"));
        assertNotNull(EBServiceHandlerContainer.getHandler("pluginNoteInfo"));
        assertNull(EBServiceHandlerContainer.getHandler("brokenEntry"));

        EBPreCheckException unknown = assertThrows(EBPreCheckException.class,
                () -> EBServiceHandlerContainer.getHandlerEnhance("payAll"));
        assertTrue(unknown.getMessage().contains("不支持的方法:payAll"));
    }

    @Test
    void handlersAreRemovedAndAddedBackByEvents() {
        TestHost.start();
        EventManager events = EventManager.getInstance();
        events.emit("handler_remove", "{\"key\":\"noteStatusUpdate\"}");
        assertNull(EBServiceHandlerContainer.getHandler("noteStatusUpdate"));
        events.emit("handler_add", "{\"key\":\"noteStatusUpdate\"}");
        assertNotNull(EBServiceHandlerContainer.getHandler("noteStatusUpdate"));
        // A key that was never loaded cannot be added back by an event.
        events.emit("handler_add", "{\"key\":\"neverLoaded\"}");
        assertNull(EBServiceHandlerContainer.getHandler("neverLoaded"));
    }
}
