// Stand-in for the app's server: applying for a key and its records.
package server;

class ApplyRoutes {
    static void register(AppServer s) {
    }
}
