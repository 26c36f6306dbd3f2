/*
 * Opens the preview form with a previewData custom parameter and checks that the code editor shows
 * that text unchanged, CRLFs and indentation included.
 */
package kd.ebg.note.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.form.control.CodeEdit;
import kd.ebg.note.formplugin.plugin.codeless.DataPreviewPlugin;

import org.junit.jupiter.api.Test;

/** Job 4: the preview form shows the text it was opened with. */
class DataPreviewPluginTest {

    @Test
    void showsThePreviewData() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("note_param_priview");
        parameter.setCustomParam("previewData", "<Req>\r\n  <No>7</No>\r\n</Req>");
        RecordingFormView view = new RecordingFormView(parameter, null);
        view.addControl(new CodeEdit("previewtap"));
        view.addPlugin(new DataPreviewPlugin());
        view.open();
        assertEquals("<Req>\r\n  <No>7</No>\r\n</Req>", ((CodeEdit) view.getControl("previewtap")).getText());
    }
}
