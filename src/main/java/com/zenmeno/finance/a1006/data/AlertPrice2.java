package com.zenmeno.finance.a1006.data;

public class AlertPrice2 {
    /*
        {"id":"",//服务器相应id，由server 端填充返回
	"code":"JBCU",//代码
	"code_name":"金属铜",//代码名称
	"excode":"SHFE",//市场代码
	"excode_name":"上海期货",//市场代码名称
	"rate":"2",//预警阈值，添加用户自己设置
	"down":"2000",//下轨阈值
	"up":"4000",//上轨阈值
	"timestamp":"123223113",//时间戳
	"platform":"0",//android平台
	"device_token":"DEVICE_TOKEN",//android设备号
	"token":"TOKEN",//token
	"content":"AAAAAA",//内容
	"status":"1"}//状态使用 活动（1） 失效（0）

     */
    public String id;
    public String code;
    public String code_name;
    public String excode;
    public String excode_name;
    public String rate;
    public String down;
    public String up;
    public String timestamp;
    public String platform;
    public String device_token;
    public String token;
    public String content;
    public String status;
}
