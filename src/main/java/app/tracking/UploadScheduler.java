/*
 * Shared timer that signals its observers with null once every uploadIntervalMillis. Its
 * constructor registers it with LifecycleRegistry, so the registry's stop shuts it down. Observers
 * added through addObserver are called on the timer thread in the order they were added.
 */
package app.tracking;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.component.IObserver;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UploadScheduler implements Plugin {
    public Timer timer;
    public int uploadCountInterval = 30;
    public int uploadIntervalMillis = 60000;
    public ArrayList<IObserver<Void>> observers = new ArrayList<>();

    public static class UploaderHolder {
        public static final UploadScheduler instance = new UploadScheduler();
    }

    public static UploadScheduler getInstance() {
        return UploaderHolder.instance;
    }

    public UploadScheduler() {
        LifecycleRegistry.getInstance().register(this);
    }

    public void addObserver(IObserver<Void> flushListener) {
        observers.add(flushListener);
    }

    /**
     * Only the first call creates the timer; later calls return while it runs. The interval is
     * read here, so changing uploadIntervalMillis later does not change the running schedule; with
     * the default 60000 ms the first signal comes after 60 seconds and then every 60 seconds.
     */
    public final synchronized void startUploadTimer() {
        if(timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   AbxLog.d("Trying to upload events every " + (uploadIntervalMillis / 1000) + " seconds.", true);

                                   for (IObserver<Void> observer : observers) {
                                       observer.update(null);
                                   }
                               }
                           }, uploadIntervalMillis, uploadIntervalMillis
            );
        }
    }

    @Override
    public synchronized void stop() {
        if(timer != null) {
            timer.cancel();
            timer = null;
            observers.clear();
        }
    }
}
