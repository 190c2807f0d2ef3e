package com.calbedor.zhoushannews.model;

/**
 * 舟山主站新闻，只作为类型使用。
 */
public class ZswNews {
}
