// Stand-in for the analytics SDK's page-view log record (page-view logging is an outside service).
package qj;

import java.util.HashMap;
import java.util.Map;

/** One page's view log: its name, its parameters and whether its load was reported. */
public class LogViewConfig {
    private final String pageName;
    private final Map<String, String> params = new HashMap<>();
    private boolean reported;
    private long resumedAt;

    public LogViewConfig(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public boolean getReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    long getResumedAt() {
        return resumedAt;
    }

    void setResumedAt(long resumedAt) {
        this.resumedAt = resumedAt;
    }
}
