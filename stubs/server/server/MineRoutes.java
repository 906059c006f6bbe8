// Stand-in for the app's server: the mine screens (face photo, feedback, points, update check, uploads).
package server;

class MineRoutes {
    static void register(AppServer s) {
    }
}
