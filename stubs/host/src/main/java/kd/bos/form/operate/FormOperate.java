// Stand-in for the host platform (kd.bos): an operation run on a form or list.
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
