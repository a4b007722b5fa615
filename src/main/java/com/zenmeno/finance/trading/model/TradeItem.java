/*
 * Holds one closed trade: ids, close time, instrument code, direction, lots, open and close
 * prices, profit or loss, commission and average holding price. Every value is a String stored
 * exactly as set; profitLoss is not computed from the prices, and unset fields read as null.
 */
package com.zenmeno.finance.trading.model;

public class TradeItem {
    // 记录id
    private String id;
    // 成交号码
    private String tradeId;
    // 持仓ID
    private String ticketId;
    // 订单类型
    private String orderType;
    // 平仓时间
    private String closeTime;
    // 品种代码
    private String code;
    // 买卖方向
    private String buySell;
    // 手数
    private String units;
    // 开仓价格
    private String openPrice;
    // 平仓价格
    private String closePrice;
    // 盈亏
    private String profitLoss;
    // 佣金
    private String commission;
    // 持仓均价
    private String keepPrice;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTradeId() {
        return this.tradeId;
    }

    public void setTradeId(String tradeid) {
        this.tradeId = tradeid;
    }

    public String getTicketId() {
        return this.ticketId;
    }

    public void setTicketId(String ticketid) {
        this.ticketId = ticketid;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public void setOrderType(String ordertype) {
        this.orderType = ordertype;
    }

    public String getCloseTime() {
        return this.closeTime;
    }

    public void setCloseTime(String closetime) {
        this.closeTime = closetime;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBuySell() {
        return this.buySell;
    }

    public void setBuySell(String buysell) {
        this.buySell = buysell;
    }

    public String getUnits() {
        return this.units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getOpenPrice() {
        return this.openPrice;
    }

    public void setOpenPrice(String openprice) {
        this.openPrice = openprice;
    }

    public String getClosePrice() {
        return this.closePrice;
    }

    public void setClosePrice(String closeprice) {
        this.closePrice = closeprice;
    }

    public String getProfitLoss() {
        return this.profitLoss;
    }

    /**
     * Set as given; the class never derives it from openPrice, closePrice or units.
     */
    public void setProfitLoss(String profitloss) {
        this.profitLoss = profitloss;
    }

    public String getCommission() {
        return this.commission;
    }

    public void setCommission(String commision) {
        this.commission = commision;
    }

    public String getKeepPrice() {
        return this.keepPrice;
    }

    public void setKeepPrice(String keepprice) {
        this.keepPrice = keepprice;
    }

    /**
     * Prints all 13 fields in declaration order under the label "Tradeitem"; commission appears
     * under the label "commision".
     */
    @Override
    public String toString() {
        return "Tradeitem [id=" + this.id + ", tradeid=" + this.tradeId
                + ", ticketid=" + this.ticketId + ", ordertype="
                + this.orderType + ", closetime=" + this.closeTime + ", code="
                + this.code + ", buysell=" + this.buySell + ", units="
                + this.units + ", openprice=" + this.openPrice
                + ", closeprice=" + this.closePrice + ", profitloss="
                + this.profitLoss + ", commision=" + this.commission
                + ", keepprice=" + this.keepPrice + "]";
    }
}
