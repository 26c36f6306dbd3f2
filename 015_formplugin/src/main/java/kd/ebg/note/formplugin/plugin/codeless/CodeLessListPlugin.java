/*
 * Handles the "exportksql" list operation: it collects the primary keys of the selected rows, uses
 * CodeLessRepository from the Spring context to make sure they all belong to one bank version,
 * then passes the ids and that version's lowercased number to ExportKsqlUtils.
 */
package kd.ebg.note.formplugin.plugin.codeless;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.ebg.egf.common.repository.codeless.CodeLessRepository;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.formplugin.plugin.common.CodeLessListCommonPlugin;
import kd.ebg.note.formplugin.plugin.util.ExportKsqlUtils;

public class CodeLessListPlugin extends CodeLessListCommonPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The superclass handling runs first for every operation.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("exportksql", formOperate.getOperateKey())) {
            // 获取列表选中的当前行数据
            ListSelectedRowCollection listSelectedRowCollection = args.getListSelectedData();
            CodeLessRepository codeLessRepository = SpringContextUtil.getBean(CodeLessRepository.class);

            // With no rows selected, nothing is exported and no message is shown.
            if (listSelectedRowCollection != null && listSelectedRowCollection.size() > 0) {
                List<Long> listIds = new ArrayList<>();
                listSelectedRowCollection.forEach(selectedRow -> listIds.add((Long) selectedRow.getPrimaryKeyValue()));
                int countBankVersionIDs = codeLessRepository.countDistinctBankVersionIDByIds(listIds);
                // More than one distinct bank version stops the export with a tip giving the
                // count; rows from two versions report 2.
                if (countBankVersionIDs > 1) {
                    this.getView().showTipNotification(String.format(ResManager
                                    .loadKDString("单次仅允许导出某一个银行版本的ksql脚步，当前选择了%s个银行版本。",
                                            "CodeLessListPlugin_0",
                                            "ebg-note-formplugin", new Object[0]),
                            countBankVersionIDs));
                    return;
                }
                // Since every selected row shares one version, the first id's version number
                // stands for the whole batch.
                ExportKsqlUtils.exportKsql(listIds, this.getView(),
                        codeLessRepository.findBankVersionNumberByID(listIds.get(0)).toLowerCase());
            }
        }

    }
}
