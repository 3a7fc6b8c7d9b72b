package com.draberia.aep.bean;

/**
 * 投保详情
 */

public class InsureResult {
}
