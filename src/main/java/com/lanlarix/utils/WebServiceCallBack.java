package com.lanlarix.utils;

public interface WebServiceCallBack {
  /**
   * 接口回调方法
   * @param aObject Object, 与后台交互返回的对象。
   * @param aWhat	int, 该回调发生的时机。 
   */
  public void getResponse(Object aObject, int aWhat);  
}
