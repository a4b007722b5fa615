/*
 * Holds an account summary: account name, equity, floating profit or loss, available, used and
 * frozen margin, frozen commission and risk rate. All eight values are Strings stored as set, with
 * no arithmetic linking them, so availableMargin is not derived from currentEquity and usedMargin
 * here.
 */
package com.zenmeno.finance.trading.model;

public class UserDataItem {

    // 账号
    private String name;

    // 账户余额
    private String currentEquity;

    // 浮动盈亏
    private String floatPl;

    // 可用保证金
    private String availableMargin;

    // 占用保证金
    private String usedMargin;

    // 冻结保证金
    private String frozenMargin;

    // 冻结手续费
    private String frozenCommission;

    // 风险率
    private String riskRate;

    public String getName() {
        return name;
    }

    /**
     * Setters store the value as given; no setter checks format or updates a related field.
     */
    public void setName(String strname) {
        this.name = strname;
    }

    public String getCurrentEquity() {
        return currentEquity;
    }

    public void setCurrentEquity(String currentequity) {
        this.currentEquity = currentequity;
    }

    public String getFloatPl() {
        return floatPl;
    }

    public void setFloatPl(String floatpl) {
        this.floatPl = floatpl;
    }

    public String getAvailableMargin() {
        return availableMargin;
    }

    public void setAvailableMargin(String availablemargin) {
        this.availableMargin = availablemargin;
    }

    public String getUsedMargin() {
        return usedMargin;
    }

    public void setUsedMargin(String usedmargin) {
        this.usedMargin = usedmargin;
    }

    public String getFrozenMargin() {
        return frozenMargin;
    }

    public void setFrozenMargin(String frozenmargin) {
        this.frozenMargin = frozenmargin;
    }

    public String getFrozenCommission() {
        return frozenCommission;
    }

    public void setFrozenCommission(String frozencommission) {
        this.frozenCommission = frozencommission;
    }

    public String getRiskRate() {
        return riskRate;
    }

    /**
     * Risk rate is kept as text, in whatever form the caller supplies.
     */
    public void setRiskRate(String riskrate) {
        this.riskRate = riskrate;
    }

    /**
     * Prints all eight fields in declaration order under the label "TUserdataitem"; null fields
     * print as "null".
     */
    @Override
    public String toString() {
        return "TUserdataitem [name=" + this.name + ", currentequity="
                + this.currentEquity + ", floatpl=" + this.floatPl
                + ", availablemargin=" + this.availableMargin
                + ", usedmargin=" + this.usedMargin + ", frozenmargin="
                + this.frozenMargin + ", frozencommission="
                + this.frozenCommission + ", riskrate=" + this.riskRate + "]";
    }
}
