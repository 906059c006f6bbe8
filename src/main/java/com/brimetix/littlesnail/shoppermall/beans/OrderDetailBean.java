/*
 * Order detail as deserialized from the server. Every field is a string, including the money and
 * the seconds stamp, which OrderDetailActivity formats for display.
 */
package com.brimetix.littlesnail.shoppermall.beans;

/**
 * /order/detail result.
 */
public class OrderDetailBean {
    private String out_trade_no;
    private String order_desc;
    /**
     * Kept as text and shown with a ¥ prefix.
     */
    private String money;
    // "1" waiting for payment, "2" paid
    private String status;
    // epoch seconds
    private String created_at;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getOrder_desc() {
        return order_desc;
    }

    public void setOrder_desc(String order_desc) {
        this.order_desc = order_desc;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
