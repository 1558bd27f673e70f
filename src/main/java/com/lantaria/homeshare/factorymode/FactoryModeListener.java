package com.lantaria.homeshare.factorymode;

/**
 * 自定义Dialog监听接口
 */
public interface FactoryModeListener {
  /**
   * 点击确定按钮时
   */
  public void confirm();
  
  /**
   * 点击取消按钮时
   */
  public void cancel();
}
