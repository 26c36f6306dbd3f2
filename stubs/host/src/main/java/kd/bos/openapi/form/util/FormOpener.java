// Stand-in for the host platform (kd.bos): shows an error on a form.
package kd.bos.openapi.form.util;

import kd.bos.form.IFormView;

public class FormOpener {

    /** Shows the exception's message (its class name when it has none) as an error notification. */
    public static void showErrorMessage(IFormView view, Exception e) {
        view.showErrorNotification(e.getMessage() == null ? e.getClass().getName() : e.getMessage());
    }
}
