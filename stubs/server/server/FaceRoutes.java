// Stand-in for the app's server: face access, orders and payment.
package server;

class FaceRoutes {
    static void register(AppServer s) {
    }
}
