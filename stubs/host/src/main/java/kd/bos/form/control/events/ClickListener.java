// Stand-in for the host platform (kd.bos): listens to clicks of a form's buttons; the project handles none.
package kd.bos.form.control.events;

public interface ClickListener {
}
