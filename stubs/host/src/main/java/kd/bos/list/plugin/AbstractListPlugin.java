// Stand-in for the host platform (kd.bos): base of list plug-ins (a list is a form here).
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractListPlugin extends AbstractFormPlugin {
}
