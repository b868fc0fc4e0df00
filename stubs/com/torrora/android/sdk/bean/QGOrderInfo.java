/*
 * Stand-in for the QuickGame SDK's order (see QuickGameManager): it carries what pay is given.
 */
package com.torrora.android.sdk.bean;

public class QGOrderInfo {
    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private float amount;
    private String goodsId;
    private String callbackURL;
    private String skuType;

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getSkuType() {
        return skuType;
    }

    @Override
    public String toString() {
        return "order{" + productOrderId + "," + goodsId + "," + amount + "," + orderSubject + ","
                + extrasParams + "," + skuType + "," + callbackURL + "}";
    }
}
