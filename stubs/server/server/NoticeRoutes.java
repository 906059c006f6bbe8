// Stand-in for the app's server: notices and opening by QR code.
package server;

class NoticeRoutes {
    static void register(AppServer s) {
    }
}
