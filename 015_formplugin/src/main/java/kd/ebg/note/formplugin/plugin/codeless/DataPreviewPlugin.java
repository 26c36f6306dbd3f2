/*
 * Shows the text the caller passes in the "previewData" custom parameter in the "previewtap" code
 * editor control once the form's new data is created.
 */
package kd.ebg.note.formplugin.plugin.codeless;

import java.util.EventObject;

import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class DataPreviewPlugin extends AbstractFormPlugin implements ClickListener {
    private static final String KEY_DATA_PREVIEW = "previewtap";

    @Override
    public void afterCreateNewData(EventObject e) {
        // 获取参数
        String data = (String) this.getView().getFormShowParameter().getCustomParam("previewData");
        CodeEdit previewEdit = this.getControl(KEY_DATA_PREVIEW);
        previewEdit.setText(data);
    }
}
