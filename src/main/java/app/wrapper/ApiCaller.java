/*
 * Holds an ActionApi and exposes flushEvents as a method returning a null Void.
 */
package app.wrapper;

import app.api.ActionApi;

public class ApiCaller {

    public ActionApi api;

    public ApiCaller(ActionApi api){
        this.api = api;
    }

    public Void flushEvents() {
        api.flushEvents();
        return null;
    }
}
