/*
 * A plain holder for a face-access purchase order, with an order uid, an out_trade_no and a
 * creation time. All three are strings set through setters.
 */
package com.brimetix.littlesnail.uiservice.beans;

/**
 * /face/buy result: the order made for a face-access price option.
 */
public class FaceOrderBean {
    private String order_uid;
    private String out_trade_no;
    // epoch seconds
    private String created_at;

    public String getOrder_uid() {
        return order_uid;
    }

    public void setOrder_uid(String order_uid) {
        this.order_uid = order_uid;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
