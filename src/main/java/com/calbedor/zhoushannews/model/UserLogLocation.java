package com.calbedor.zhoushannews.model;

/**
 * 用户日志的经纬度信息，只作为类型使用。
 */
public class UserLogLocation {
}
