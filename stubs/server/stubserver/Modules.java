package stubserver;

import stubserver.modules.OpModule;
import stubserver.modules.UserApiModule;

/** Registers every module's actions and routes on the server: one line a module. */
final class Modules {

    static void registerAll(StubServer s) {
        OpModule.register(s);
        UserApiModule.register(s);
    }
}
