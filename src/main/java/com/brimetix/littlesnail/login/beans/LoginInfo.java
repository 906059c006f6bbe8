/*
 * Data holder for the login result, with three nested holders: User, Mqtt and Sip. Each class has
 * only a public no-argument constructor and getter/setter pairs. Every field, nested objects
 * included, therefore stays null until something sets it.
 */
package com.brimetix.littlesnail.login.beans;

/**
 * 登录返回：用户、令牌、MQTT 和 SIP 信息
 */
public class LoginInfo {

    /**
     * Null until set, so callers reading the uid or phone must check it first.
     */
    private User user;
    private String token;
    /**
     * A second token, kept apart from token.
     */
    private String adToken;
    /**
     * Messaging server address and login, all stored as strings.
     */
    private Mqtt mqtt;
    /**
     * SIP server address, port and password; unlike Mqtt, it has no username field.
     */
    private Sip sip;

    public LoginInfo() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAdToken() {
        return adToken;
    }

    public void setAdToken(String adToken) {
        this.adToken = adToken;
    }

    public Mqtt getMqtt() {
        return mqtt;
    }

    public void setMqtt(Mqtt mqtt) {
        this.mqtt = mqtt;
    }

    public Sip getSip() {
        return sip;
    }

    public void setSip(Sip sip) {
        this.sip = sip;
    }

    /**
     * Identity and contact fields of the logged-in user, all strings and all null until set.
     */
    public static class User {
        private String uid;
        private String user_phone;
        private String user_realname;
        private String user_nickname;

        public User() {
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public void setUser_phone(String user_phone) {
            this.user_phone = user_phone;
        }

        public String getUser_realname() {
            return user_realname;
        }

        public void setUser_realname(String user_realname) {
            this.user_realname = user_realname;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }
    }

    public static class Mqtt {
        private String ip;
        /**
         * The port is kept as a String and nothing here parses or checks it, so callers convert it
         * before using it as a number.
         */
        private String port;
        private String username;
        private String password;

        public Mqtt() {
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    public static class Sip {
        private String ip;
        /**
         * Also a String, handled the same way as the Mqtt port.
         */
        private String port;
        private String password;

        public Sip() {
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}
