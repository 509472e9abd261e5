// Stand-in for the analytics SDK's page-exposure hook (page-view logging is an outside service).
package qj;

import android.os.SystemClock;
import android.util.Log;

/** A page that reports its exposure: resumed and paused with its {@link LogViewConfig}. */
public interface PageLogReporter {
    LogViewConfig getLogViewConfig();

    default void onResumeLog() {
        LogViewConfig config = getLogViewConfig();
        if (config != null) config.setResumedAt(SystemClock.elapsedRealtime());
    }

    default void onPauseLog() {
        LogViewConfig config = getLogViewConfig();
        if (config == null || config.getResumedAt() == 0L) return;
        long shown = SystemClock.elapsedRealtime() - config.getResumedAt();
        config.setResumedAt(0L);
        Log.i("PageLog", config.getPageName() + " shown " + shown + " ms " + config.getParams());
    }
}
