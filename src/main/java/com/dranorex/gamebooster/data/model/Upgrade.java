/*
 * Holder for one upgrade entry: a res int, id, title, price text, pk and product id, with no JSON
 * annotations.
 */
package com.dranorex.gamebooster.data.model;

public class Upgrade {
    /**
     * Both int fields default to 0 until they are set.
     */
    private int res;
    private int id;
    private String title;
    /**
     * The price is text, so no arithmetic or currency handling happens in this class.
     */
    private String price;
    private String pk;
    private String productId;

    public int getId() {
        return id;
    }

    public String getPk() {
        return pk;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public int getRes() {
        return res;
    }

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
