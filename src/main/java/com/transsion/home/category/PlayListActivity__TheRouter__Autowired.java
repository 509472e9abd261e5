/*
 * Fills the category, label and recType String fields of a PlayListActivity from values returned
 * by TheRouter's registered autowired parsers. The static autowiredInject checks the target's type
 * and then asks every parser in TheRouter.getParserList() for each field in turn. A non-null
 * result is written into the field, while a null or a thrown exception leaves the field as it was.
 */
package com.transsion.home.category;

import androidx.annotation.Keep;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

@Keep
public class PlayListActivity__TheRouter__Autowired {
    public static final String TAG = "Created by router-author, and APT Version is 1.3.0.";

    public static final String THEROUTER_APT_VERSION = "1.3.0";

    /**
     * Does nothing unless target is a PlayListActivity; a null target fails the instanceof check
     * and is skipped too.
     */
    public static void autowiredInject(final Object target) {
        if (target instanceof com.transsion.home.category.PlayListActivity) {
            final com.transsion.home.category.PlayListActivity _t = (com.transsion.home.category.PlayListActivity) target;
            // Parsers run in list order and each may set every field, so when two parsers return
            // non-null values for one field, the later value stays.
            for (AutowiredParser _injectServiceFromSPI : TheRouter.getParserList()) {
                // Each field has its own try, so a failure on one field does not skip the rest.
                // The exception is printed only in the router's debug mode.
                try {
                    // The item marks the field as not required; a result that is not a String
                    // fails the cast and is handled by the catch below.
                    final String category = (String) _injectServiceFromSPI
                            .parse("java.lang.String", _t, new AutowiredItem("java.lang.String", "category", 0, "", "com.transsion.home.category.PlayListActivity", "category", false, "No desc."));
                    if (category != null) {
                        _t.category = category;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
                try {
                    final String label = (String) _injectServiceFromSPI
                            .parse("java.lang.String", _t, new AutowiredItem("java.lang.String", "label", 0, "", "com.transsion.home.category.PlayListActivity", "label", false, "No desc."));
                    if (label != null) {
                        _t.label = label;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
                try {
                    final String recType = (String) _injectServiceFromSPI
                            .parse("java.lang.String", _t, new AutowiredItem("java.lang.String", "recType", 0, "", "com.transsion.home.category.PlayListActivity", "recType", false, "No desc."));
                    if (recType != null) {
                        _t.recType = recType;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
