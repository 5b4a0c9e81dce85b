/*
 * Event that carries an order id; OrderListFragment reloads its list when it receives one.
 */
package com.base.app1008.client.event;

public class OrderUpdateEvent {
    public String orderId;

    public OrderUpdateEvent(String orderId) {
        this.orderId = orderId;
    }
}
