package com.evrivel.dualmode.bean;

/**
 * 提交订单时的商品（与订单里的商品字段相同）
 */
public class OrderGoodsItem extends OrderGoodsBean {
}
