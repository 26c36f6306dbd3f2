// Stand-in for the host platform (kd.bos): told when a value of the form's data changes.
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public interface IDataModelChangeListener {
    void propertyChanged(PropertyChangedArgs e);
}
