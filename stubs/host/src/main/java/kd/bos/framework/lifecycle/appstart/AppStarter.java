// Stand-in for the host platform (kd.bos): an application's start hook, called by the host when it starts the app.
package kd.bos.framework.lifecycle.appstart;

public interface AppStarter {

    void start();
}
