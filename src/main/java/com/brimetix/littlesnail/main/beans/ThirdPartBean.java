/*
 * A plain bean for one service tile, holding a name, an icon address and a page address. Each
 * field keeps whatever the parser or setter gave it, and is null when the key was absent.
 */
package com.brimetix.littlesnail.main.beans;

/**
 * A third-party service tile of the service page.
 */
public class ThirdPartBean {

    /**
     * Text shown on the tile.
     */
    private String service_name;
    // icon url
    private String service_icon;
    // page opened in MineWebActivity
    private String service_url;

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_icon() {
        return service_icon;
    }

    public void setService_icon(String service_icon) {
        this.service_icon = service_icon;
    }

    public String getService_url() {
        return service_url;
    }

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }
}
