package a;

import android.content.Context;

import com.therouter.TheRouter;
import com.therouter.flow.Digraph;
import com.therouter.inject.Interceptor;
import com.therouter.router.RouteItem;
import com.therouter.router.RouteMapKt;

import java.lang.reflect.Method;

/**
 * TheRouter's entry points that its Gradle plugin would generate in the app; the Maven build has no such
 * plugin, so they are written here and take the place of the empty ones in the router's AAR.
 */
public final class TheRouterServiceProvideInjecter {
    /** True: injection runs through {@link #autowiredInject}, not through the router's debug-only index. */
    public static boolean asm = true;

    /** The route table: path, then the class name of the activity (or fragment) it opens. */
    private static final String[][] ROUTES = {
            {"/kids/manage_profiles", "com.transsion.usercenter.kids.ManageProfilesActivity"},
            {"/sport/matches", "com.transsion.livesports.ui.matches.MatchesContainerActivity"},
            {"/sport/season_detail", "com.transsion.livesports.ui.matches.SeasonDetailActivity"},
            {"/sport/standings", "com.transsion.livesports.ui.standings.StandingsContainerActivity"},
            {"/sport/match_detail", "com.transsion.livesports.detail.ui.LiveSportsDetailActivity"},
            {"/home/play_list", "com.transsion.home.category.PlayListActivity"},
            {"/member/premium", "com.transsion.member.MemberPremiumFragment"},
            {"/player/long_video", "com.transsion.player.longvideo.LongVodActivity"},
            {"/rewards/center", "com.transsion.rewardscenter.ui.RewardsCenterActivity"},
    };

    /** The service providers for TheRouter.get: interface, then the class that implements it. */
    private static final String[][] SERVICES = {
            {"com.transsion.memberapi.IPremiumApi", "com.transsion.member.PremiumApiProvider"},
            {"com.transsion.postdetailapi.IPostDetailApi", "com.transsion.postdetail.PostDetailApiProvider"},
    };

    private TheRouterServiceProvideInjecter() {
    }

    /** Registers the service providers (run by the router at its start). */
    public static void trojan() {
        TheRouter.getRouterInject().privateAddInterceptor(new Interceptor() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> T interception(Class<T> clazz, Object... params) {
                for (String[] service : SERVICES) {
                    if (!service[0].equals(clazz.getName())) continue;
                    try {
                        return (T) Class.forName(service[1]).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot create " + service[1], e);
                    }
                }
                return null;
            }

            @Override
            public void initFlowTask(Context context, Digraph digraph) {
            }
        });
    }

    /** Runs the {@code X__TheRouter__Autowired} of the target's class and of each of its superclasses. */
    public static void autowiredInject(Object target) {
        if (target == null) return;
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Method inject;
            try {
                inject = Class.forName(c.getName() + "__TheRouter__Autowired").getMethod("autowiredInject", Object.class);
            } catch (ReflectiveOperationException e) {
                continue;
            }
            try {
                inject.invoke(null, target);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("autowired injection failed for " + c.getName(), e);
            }
        }
    }

    public static void addFlowTask(Context context, Digraph digraph) {
    }

    public static void initDefaultRouteMap() {
        for (String[] route : ROUTES) {
            RouteMapKt.addRouteItem(new RouteItem(route[0], route[1], "", ""));
        }
    }
}
