// Stand-in for the host platform (kd.bos): a field of a form's data; here only its key.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();
}
