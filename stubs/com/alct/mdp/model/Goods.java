// Stand-in for the ALCT MDP SDK (com.alct.mdp): one goods line signed for at delivery.
package com.alct.mdp.model;

public class Goods {
    private String goodsName;
    private int quantity;
    private int receivedQuantity;
    private int damageQuantity;
    private int lostQuantity;
    private String unit;

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setReceivedQuantity(int receivedQuantity) {
        this.receivedQuantity = receivedQuantity;
    }

    public void setDamageQuantity(int damageQuantity) {
        this.damageQuantity = damageQuantity;
    }

    public void setLostQuantity(int lostQuantity) {
        this.lostQuantity = lostQuantity;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
