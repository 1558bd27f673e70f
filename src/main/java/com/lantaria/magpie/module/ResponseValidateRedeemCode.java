/*
 * What a redeem code grants: a group string and the ProductDetail items it covers.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxValidateRedeemCode.
 */
public class ResponseValidateRedeemCode {
	public ErrorCode errorCode;
	public String group;
	public List<ProductDetail> productDetailList;

	public ResponseValidateRedeemCode() {
	}
}
