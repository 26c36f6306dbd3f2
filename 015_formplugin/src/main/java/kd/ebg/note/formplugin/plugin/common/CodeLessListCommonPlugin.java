package kd.ebg.note.formplugin.plugin.common;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Base of the list plug-ins of the codeless configuration (the scheme list); the operations of a
 * list are handled by its subclasses.
 */
public class CodeLessListCommonPlugin extends AbstractListPlugin {
}
