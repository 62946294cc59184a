/*
 * Mutable holder for one purchasable item, made either empty and filled through setters or all at
 * once through the four-argument constructor; toString prints the four fields for logs.
 */
package com.garlelia;

public class CkItemInfo {
    private String mPayCode;
    private String mItemName;
    /**
     * Price and count are kept as strings, with no parsing or range check here, so callers must
     * convert and validate them.
     */
    private String mItemPrice;
    private String mItemCount;

    public CkItemInfo() {
    }

    public CkItemInfo(String payCode, String itemName,
            String itemPrice, String itemCount) {
        mPayCode = payCode;
        mItemName = itemName;
        mItemPrice = itemPrice;
        mItemCount = itemCount;
    }

    public void setPayCode(String payCode) {
        mPayCode = payCode;
    }

    public String getPayCode() {
        return mPayCode;
    }

    public void setItemName(String itemName) {
        mItemName = itemName;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setItemPrice(String itemPrice) {
        mItemPrice = itemPrice;
    }

    public String getItemPrice() {
        return mItemPrice;
    }

    public void setItemCount(String itemCount) {
        mItemCount = itemCount;
    }

    public String getItemCount() {
        return mItemCount;
    }

    @Override
    public String toString() {
        // Unset fields print as "null", as in "payCode: P1, name: null, price: null, count: null".
        StringBuilder result = new StringBuilder();
        result.append("payCode: " + mPayCode)
              .append(", name: " + mItemName)
              .append(", price: " + mItemPrice)
              .append(", count: " + mItemCount)
              ;
        return result.toString();
    }
}
