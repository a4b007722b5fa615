/*
 * Maps return-code strings from the trading service to message text for display. A chain of exact
 * string comparisons covers the codes "-1000" through "-1034". A null input comes back as an empty
 * string, and any code outside that range comes back unchanged, so the result can always be shown
 * as is. The class holds no state.
 */
package com.zenmeno.finance.trading.errorcodes;

public class ErrorCodeMapper {

	public ErrorCodeMapper() {}

	
	/**
	 * Reuses the parameter as the result. For example, "-1005" becomes its message, while "0" or "
	 * -1000" (with a leading space) match no branch and are returned exactly as given.
	 */
	public String translateErrorCode(String retCode) {
			// Null turns into an empty string rather than null, so callers never need a null check
			// on the result.
			if (retCode == null) {
				retCode = "";
			} else {
				// The comparisons are exact and case-sensitive, and only the first matching branch
				// assigns. Because each branch replaces retCode, a translated message is never
				// compared again.
				if ("-1000".equals(retCode)){
					retCode = "手数不合法";
				} else if ("-1001".equals(retCode)) {
					retCode = "itemConfigInfo is null";
				} else if ("-1002".equals(retCode)) {
					retCode = "交易被拒绝";
				} else if ("-1003".equals(retCode)) {
					retCode = "订单已平仓";
				} else if ("-1004".equals(retCode)) {
					retCode = "订单已撤销";
				} else if ("-1005".equals(retCode)) {
					retCode = "已达到最大持仓和委托单数";
				} else if ("-1006".equals(retCode)) {
					retCode = "所修改的指价单止损止盈和原来一致";
				} else if ("-1007".equals(retCode)) {
					retCode = "你的账号已经被移除";
				} else if ("-1008".equals(retCode)) {
					retCode = "您的交易金额不足";
				} else if ("-1009".equals(retCode)) {
					retCode = "没有行情数据";
				} else if ("-1010".equals(retCode)) {
					retCode = "行情异常，请稍候再试";
				} else if ("-1011".equals(retCode)) {
					retCode = "超过允许成交的最大点差";
				} else if ("-1012".equals(retCode)) {
					retCode = "非法指价建仓价格";
				} else if ("-1013".equals(retCode)) {
					retCode = "订单信息验证失败";
				} else if ("-1014".equals(retCode)) {
					retCode = "当前为闭市时间";
				} else if ("-1015".equals(retCode)) {
					retCode = "当前时间不允许交易";
				} 
				else if ("-1016".equals(retCode)) {
					retCode = "没有结算数据";
				} 
				else if ("-1017".equals(retCode)) {
					retCode = "Account is OnLine";
				} 
				else if ("-1018".equals(retCode)) {
					retCode = "PlaceOrder ok.";
				} 
				else if ("-1019".equals(retCode)) {
					retCode = "登录过期,请重新登录";
				} 
				else if ("-1020".equals(retCode)) {
					retCode = "未登录，请先登录";
				}
				else if ("-1021".equals(retCode)) {
					retCode = "登陆请求参数错误";
				}
				else if ("-1022".equals(retCode)) {
					retCode = "token error";
				}
				else if ("-1023".equals(retCode)) {
					retCode = "手数不可为空";
				}
				else if ("-1024".equals(retCode)) {
					retCode = "手数必须为正整数";
				}
				else if ("-1025".equals(retCode)) {
					retCode = "价格不可为空";
				}
				else if ("-1026".equals(retCode)) {
					retCode = "请求参数中订单类型有误";
				}
				else if ("-1027".equals(retCode)) {
					retCode = "订单参数有误";
				}
				else if ("-1028".equals(retCode)) {
					retCode = "Token丢失";
				}
				else if ("-1029".equals(retCode)) {
					retCode = "修改密码成功";
				}
				else if ("-1030".equals(retCode)) {
					retCode = "修改密码请求参数有误";
				}
				else if ("-1031".equals(retCode)) {
					retCode = "密码格式错误";
				}
				else if ("-1032".equals(retCode)) {
					retCode = "密码输入错误";
				}
				else if ("-1033".equals(retCode)) {
					retCode = "用户不存在";
				}
				else if ("-1034".equals(retCode)) {
					retCode = "账户被删除";
				}
				
			}

			// This is either the translated text, the empty string for null, or the original code
			// when nothing matched.
			return retCode;
	}

}
