/*
 * Serializable record of one product in a package, with prices as doubles and a selection flag
 * isCheck; equality depends on upDetId and productId.
 */
package com.lorletor.user.service.model;

import java.io.Serializable;

public class ProductUpDet implements Serializable {
    public boolean isCheck = false;
    public Long upId;
    public String productName;
    public String childProductNum;
    public String rebate;
    public String isMust;
    public String billWayNum;
    public String billWayName;
    public String productId;
    public double marketPrice;
    public double salePrice;
    public String providerName;
    public long upDetId;

    /**
     * 只匹配upDetId和productId
     */
    @Override
    public boolean equals(Object o) {
        // A null productId makes the object equal to no object, itself included; isCheck and the
        // prices play no part.
        if (o instanceof ProductUpDet) {
            ProductUpDet other = (ProductUpDet) o;
            return this.upDetId == (other.upDetId) &&
                    (this.productId != null && this.productId.equals(other.productId));
        }
        return false;
    }
}
