package stubserver;

import stubserver.modules.AppTabModule;
import stubserver.modules.CampusModule;
import stubserver.modules.CtrModule;
import stubserver.modules.Msg2Module;
import stubserver.modules.MyModule;
import stubserver.modules.NewsfeedModule;
import stubserver.modules.ImModule;
import stubserver.modules.OpModule;
import stubserver.modules.TeachingModule;
import stubserver.modules.UserApiModule;
import stubserver.modules.WalletModule;
import stubserver.modules.WebScanModule;
import stubserver.modules.WeiboModule;

/** Registers every module's actions and routes on the server: one line a module. */
final class Modules {

    static void registerAll(StubServer s) {
        OpModule.register(s);
        UserApiModule.register(s);
        ImModule.register(s);
        AppTabModule.register(s);
        NewsfeedModule.register(s);
        TeachingModule.register(s);
        MyModule.register(s);
        WeiboModule.register(s);
        CampusModule.register(s);
        Msg2Module.register(s);
        WalletModule.register(s);
        WebScanModule.register(s);
        CtrModule.register(s);
        ImBroker.start(s);
    }
}
