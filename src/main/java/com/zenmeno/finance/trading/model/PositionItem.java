/*
 * Holds one open position: the same first eleven fields as OrderItem, followed by average holding
 * price, last price, floating profit or loss, earnRstCoef and used margin. All values stay Strings
 * exactly as set, with no parsing, validation or computed fields, so floatPl is stored, not
 * derived from keepPrice and lastPrice, and unset fields read as null.
 */
package com.zenmeno.finance.trading.model;

public class PositionItem {

    // 记录id
    private String id;

    // 成交号码
    private String tradeId;

    // 持仓id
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

    // 止损
    private String stopLoss;

    // 止盈
    private String takeProfit;

    // 持仓均价
    private String keepPrice;

    // 最新价格
    private String lastPrice;

    // 浮动盈亏
    private String floatPl;

    /**
     * Stored and printed like the other fields, with no comment or conversion.
     */
    private String earnRstCoef;

    // 使用保证金
    private String usedMargin;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeid) {
        this.tradeId = tradeid;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketid) {
        this.ticketId = ticketid;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String ordertype) {
        this.orderType = ordertype;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String opentime) {
        this.openTime = opentime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBuySell() {
        return buySell;
    }

    public void setBuySell(String buysell) {
        this.buySell = buysell;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(String limitprice) {
        this.limitPrice = limitprice;
    }

    public String getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(String sl) {
        this.stopLoss = sl;
    }

    public String getTakeProfit() {
        return takeProfit;
    }

    public void setTakeProfit(String tp) {
        this.takeProfit = tp;
    }

    public String getKeepPrice() {
        return keepPrice;
    }

    /**
     * Average holding price, kept as text; no setter here updates floatPl when this or lastPrice
     * changes.
     */
    public void setKeepPrice(String keepprice) {
        this.keepPrice = keepprice;
    }

    public String getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(String lastprice) {
        this.lastPrice = lastprice;
    }

    public String getFloatPl() {
        return floatPl;
    }

    /**
     * Set directly by the caller; nothing keeps it in step with keepPrice, lastPrice or units.
     */
    public void setFloatPl(String floatpl) {
        this.floatPl = floatpl;
    }

    public String getEarnRstCoef() {
        return earnRstCoef;
    }

    public void setEarnRstCoef(String earnrstcoef) {
        this.earnRstCoef = earnrstcoef;
    }

    public String getUsedMargin() {
        return usedMargin;
    }

    public void setUsedMargin(String usedmargin) {
        this.usedMargin = usedmargin;
    }

    /**
     * Prints all 16 fields in declaration order under the label "TPositionitem", with stopLoss and
     * takeProfit as sl and tp; null fields print as "null".
     */
    @Override
    public String toString() {
        return "TPositionitem [id=" + this.id + ", tradeid="
                + this.tradeId + ", ticketid=" + this.ticketId
                + ", ordertype=" + this.orderType + ", opentime="
                + this.openTime + ", code=" + this.code + ", buysell="
                + this.buySell + ", units=" + this.units + ", limitprice="
                + this.limitPrice + ", sl=" + this.stopLoss + ", tp="
                + this.takeProfit + ", keepprice=" + this.keepPrice
                + ", lastprice=" + this.lastPrice + ", floatpl="
                + this.floatPl + ", earnrstcoef=" + this.earnRstCoef
                + ", usedmargin=" + this.usedMargin + "]";
    }
}
