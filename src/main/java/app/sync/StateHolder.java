/*
 * Singleton whose reset does nothing; getInstance returns the instance created at class load.
 */
package app.sync;

public class StateHolder {
    private static StateHolder instance = new StateHolder();

    private StateHolder() {

    }

    public static StateHolder getInstance() {
        if (instance == null) {
            instance = new StateHolder();
        }
        return instance;
    }

    public void reset() {
    }
}
