/*
 * Copies routing values into four String fields of a LiveSportsDetailActivity: betFrom, matchId,
 * leagueId and ops. autowiredInject ignores any object that is not that activity, then walks
 * TheRouter's parser list and asks each parser for every field in turn. A non-null answer
 * overwrites the field, so across parsers the last non-null value wins; null answers and
 * exceptions leave the field unchanged.
 */
package com.transsion.livesports.detail.ui;

import androidx.annotation.Keep;

import com.therouter.TheRouter;
import com.therouter.router.AutowiredItem;

import com.therouter.router.interceptor.AutowiredParser;

import java.util.LinkedList;

@Keep
public class LiveSportsDetailActivity__TheRouter__Autowired {
    public static final String TAG = "Created by router-author, and APT Version is 1.3.0.";

    public static final String THEROUTER_APT_VERSION = "1.3.0";

    /**
     * A null target fails the instanceof test, so the call returns without touching anything.
     */
    public static void autowiredInject(final Object target) {
        if (target instanceof com.transsion.livesports.detail.ui.LiveSportsDetailActivity) {
            final com.transsion.livesports.detail.ui.LiveSportsDetailActivity _t = (com.transsion.livesports.detail.ui.LiveSportsDetailActivity) target;
            for (AutowiredParser _injectServiceFromSPI : TheRouter.getParserList()) {
                // Each field has its own try, so a failure here still lets the other fields be
                // filled. The exception is printed only in the router's debug mode.
                try {
                    // The item names the key bet_from while the value goes into the betFrom field;
                    // key and field name differ, so renaming one side alone changes what is read.
                    final String betFrom = (String) _injectServiceFromSPI
                            .parse("java.lang.String", _t, new AutowiredItem("java.lang.String", "bet_from", 0, "", "com.transsion.livesports.detail.ui.LiveSportsDetailActivity", "betFrom", false, "No desc."));
                    // The null check keeps any value set earlier, by a previous parser or by the
                    // activity itself, when this parser has none.
                    if (betFrom != null) {
                        _t.betFrom = betFrom;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The item names the key id, not matchId, for this field.
                    final String matchId = (String) _injectServiceFromSPI
                            .parse("java.lang.String", _t, new AutowiredItem("java.lang.String", "id", 0, "", "com.transsion.livesports.detail.ui.LiveSportsDetailActivity", "matchId", false, "No desc."));
                    if (matchId != null) {
                        _t.matchId = matchId;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Same split as above: key league_id, field leagueId.
                    final String leagueId = (String) _injectServiceFromSPI
                            .parse("java.lang.String", _t, new AutowiredItem("java.lang.String", "league_id", 0, "", "com.transsion.livesports.detail.ui.LiveSportsDetailActivity", "leagueId", false, "No desc."));
                    if (leagueId != null) {
                        _t.leagueId = leagueId;
                    }
                } catch (Exception e) {
                    if (TheRouter.isDebug()) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Only ops uses the same text for key and field.
                    final String ops = (String) _injectServiceFromSPI
                            .parse("java.lang.String", _t, new AutowiredItem("java.lang.String", "ops", 0, "", "com.transsion.livesports.detail.ui.LiveSportsDetailActivity", "ops", false, "No desc."));
                    if (ops != null) {
                        _t.ops = ops;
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
