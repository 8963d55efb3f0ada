/*
 * Application subclass that creates one shared, initially empty list of string-keyed records when
 * the process starts.
 */
package com.lanlarix;

import android.app.Application;

import java.util.Hashtable;
import java.util.Vector;

public class ApplicationController extends Application{
public Vector<Hashtable<String, Object>> finnRolleger;

 @Override
 public void onCreate() {
  super.onCreate();
  finnRolleger = new Vector<Hashtable<String, Object>>();
 }




}
