/*
 * Public fields and a no-argument constructor, so MagpieClient.fill can set each field from the
 * reply key of the same name.
 */
package com.lantaria.magpie.module;

/**
 * A live broadcast in the home.
 */
public class HomeUGL {
	public String mobile;
	public String nickName;
	public String accessid;
	public String programid;
	public String uglName;
	public String ip;
	public String port;
	public int playProfit;

	public HomeUGL() {
	}
}
