package com.talnetec.ixvaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ixvaren.centerplatform.model.OPAuthInfo;
import cn.ixvaren.centerplatform.utils.OPCacheUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talnetec.ixvaren.api.biz.UserBiz;
import com.talnetec.ixvaren.im.service.IMService;
import com.talnetec.ixvaren.local.AppLocalCache;
import com.talnetec.ixvaren.model.Auth;
import com.talnetec.ixvaren.model.Token;
import com.talnetec.ixvaren.model.User;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.ImBroker;
import stubserver.StubServer;
import stubserver.Users;

/**
 * Shared test plumbing: the stand-in server (started once, in-process, on the port the app's
 * string resources name), a fresh start for the app's static state, signing in through the app's
 * own UserBiz, and waiting for the app's background tasks.
 */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
        return server;
    }

    /**
     * Seed data back on the server, and the app's process-wide state (current user, token,
     * event subscribers) as in a new process. Call from @Before.
     */
    public static StubServer reset() throws Exception {
        StubServer s = server();
        s.store.reset();
        ImBroker.dropClients();
        setStatic(JobManagerHolder.class, "instance", null);
        setStatic(App.class, "mCurrentUser", null);
        setStatic(App.class, "mToken", null);
        setStatic(EventBus.class, "defaultInstance", null);
        return s;
    }

    /** Signs in as the app does after the OP login: OP token cached, app token for it, user, cached. */
    public static User signIn(String account) throws Exception {
        StubServer s = server();
        JsonObject row = Users.byAccount(s.store, account);
        String opToken = s.store.issueToken(row.get("id").getAsInt());
        JsonObject opAuth = new JsonObject();
        opAuth.addProperty("access_token", opToken);
        OPCacheUtil.saveAuthInfo(new Gson().fromJson(opAuth, OPAuthInfo.class));
        Token token = UserBiz.accessToken(opToken, App.getAppContext().getString(R.string.op_client_id));
        User user = UserBiz.getUserInfo(token.getAccessToken());
        App.cacheAuthInfo(new Auth(token.getAccessToken(), user), true);
        AppLocalCache.setLogin();
        return user;
    }

    /** Starts the push service the app asked for (startService) as the system would; waits till it is connected. */
    public static ServiceController<IMService> startPushService() throws InterruptedException {
        ServiceController<IMService> im = Robolectric.buildService(IMService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> im.get().isConnected());
        return im;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            Thread.sleep(20);
        }
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
