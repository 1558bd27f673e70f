/*
 * One page of HomeUGL entries, selected by the index and size that TVBoxListHomeUGL sends.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxListHomeUGL: the home's live broadcasts.
 */
public class ResponseListHomeUGL {
	public ErrorCode errorCode;
	public List<HomeUGL> homeUGList;

	public ResponseListHomeUGL() {
	}
}
