// Stand-in for the app's server: the MQTT broker and the messages it sends to an account.
package server;

class MqttRoutes {
    static void register(AppServer s) {
    }
}
