// Stand-in for the app's server: the home data, rooms, keys and opening doors.
package server;

class HomeRoutes {
    static void register(AppServer s) {
    }
}
