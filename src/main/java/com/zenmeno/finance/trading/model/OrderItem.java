/*
 * Holds one order record, with trade and ticket ids, instrument code, direction, lots, limit
 * price, stop loss, take profit and frozen margin and commission. Every value is kept as a String
 * exactly as set, with no parsing, checks or defaults, so unset fields read as null and callers
 * must parse numbers themselves.
 */
package com.zenmeno.finance.trading.model;

public class OrderItem {
    // 记录id
    private String id;
    // 成交号码
    private String tradeId;
    // 持仓ID
    private String ticketId;
    // 订单类型
    private String orderType;
    // 开仓时间
    private String openTime;
    // 品种代码
    private String code;
    // 买卖方向
    private String buySell;
    // 手数
    private String units;
    // 委托价格
    private String limitPrice;
    // 止损价格
    private String stopLoss;
    // 止盈价格
    private String takeProfit;
    // 占用保证金
    private String frozenMargin;
    // 占用手续费
    private String frozenCommission;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTradeId() {
        return this.tradeId;
    }

    /**
     * Stores the value as given; no trimming or format check on this or any setter here.
     */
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

    public String getOpenTime() {
        return this.openTime;
    }

    public void setOpenTime(String opentime) {
        this.openTime = opentime;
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

    public String getLimitPrice() {
        return this.limitPrice;
    }

    public void setLimitPrice(String limitprice) {
        this.limitPrice = limitprice;
    }

    public String getStopLoss() {
        return this.stopLoss;
    }

    /**
     * Stop loss is kept as text; the class does not compare it with limitPrice or takeProfit.
     */
    public void setStopLoss(String sl) {
        this.stopLoss = sl;
    }

    public String getTakeProfit() {
        return this.takeProfit;
    }

    public void setTakeProfit(String tp) {
        this.takeProfit = tp;
    }

    public String getFrozenMargin() {
        return this.frozenMargin;
    }

    public void setFrozenMargin(String frozenmargin) {
        this.frozenMargin = frozenmargin;
    }

    public String getFrozenCommission() {
        return this.frozenCommission;
    }

    public void setFrozenCommission(String frozencommission) {
        this.frozenCommission = frozencommission;
    }

    /**
     * Prints all 13 fields in declaration order under the label "TOrderitem", with stopLoss and
     * takeProfit labelled sl and tp; null fields print as "null".
     */
    @Override
    public String toString() {
        return "TOrderitem [id=" + this.id + ", tradeid="
                + this.tradeId + ", ticketid=" + this.ticketId
                + ", ordertype=" + this.orderType + ", opentime="
                + this.openTime + ", code=" + this.code + ", buysell="
                + this.buySell + ", units=" + this.units + ", limitprice="
                + this.limitPrice + ", sl=" + this.stopLoss + ", tp="
                + this.takeProfit + ", frozenmargin=" + this.frozenMargin
                + ", frozencommission=" + this.frozenCommission + "]";
    }
}
