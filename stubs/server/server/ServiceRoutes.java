// Stand-in for the app's server: the service screens (door password, visitor code, call transfer, authorisations, records, rooms).
package server;

class ServiceRoutes {
    static void register(AppServer s) {
    }
}
