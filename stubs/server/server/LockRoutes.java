// Stand-in for the app's server: the locks and their open records.
package server;

class LockRoutes {
    static void register(AppServer s) {
    }
}
